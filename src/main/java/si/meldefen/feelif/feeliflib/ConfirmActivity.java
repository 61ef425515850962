/*
 * Yes/no confirmation screen built on the menu base class. The caller passes a spoken prompt,
 * labels and icons as Intent extras. The screen shows two menu cards and announces the prompt with
 * the first label. Double-tapping position 1 or 2 finishes with RESULT_OK, with the CONFIRMED
 * extra set to true only for the first.
 */
package si.meldefen.feelif.feeliflib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Vector;

public class ConfirmActivity extends MenuActivity {
	
	/**
	 * Extra keys the launching Intent fills in; labels are kept in fields because the gesture
	 * listener and onResume reuse them.
	 */
	public static final String CONFIRM_TTS = "confirmTTS";
	public static final String INFO_YES = "infoYES";
	public static final String ICON_YES = "iconYES";
	public static final String INFO_NO = "infoNO";
	public static final String ICON_NO = "iconNO";

	public static final String CONFIRMED = "confirmed";


    private String confirmTTS;
	private	String infoYES;
	private	String infoNO;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        confirmTTS = intent.getStringExtra(CONFIRM_TTS);
        infoYES = intent.getStringExtra(INFO_YES);
        infoNO = intent.getStringExtra(INFO_NO);
        
        Vector<MenuCard> cards = new Vector<MenuCard>();
        // Card order fixes what the positions mean: 1 is yes, 2 is no.
        cards.add(new MenuCard(infoYES, intent.getStringExtra(ICON_YES), null, MenuCard.Action.NOTHING));
        cards.add(new MenuCard(infoNO, intent.getStringExtra(ICON_NO), null, MenuCard.Action.NOTHING));
        generateMenu(cards);
        getFeelifInstance().TextToSpeech(confirmTTS + " " + infoYES);
        

        // The info gesture repeats the current option's label, falling back to the card's own name
        // for any other position.
        getFeelifInstance().setInfoGestListener(new Feelif.OnInfoGestListener() {

            @Override
            public void onInfoGest() {
                if (getCurrentPosition() == 1) {
                    getFeelifInstance().TextToSpeech(infoYES);
                } else if (getCurrentPosition() == 2) {
                    getFeelifInstance().TextToSpeech(infoNO);
                } else {
                    getFeelifInstance().TextToSpeech(getCard(getCurrentPosition()).getName());
                }
            }
        });
        
	}
	
	@Override	
	public void onMenuCardDoubleTap(MenuCard card) {
		Intent resultIntent = new Intent();
		// Both choices return RESULT_OK, so a caller can tell them apart only by the CONFIRMED
		// extra, which is absent for no; read it with a false default.
		if (getCurrentPosition() == 1) {
			resultIntent.putExtra(CONFIRMED, true);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		} else if (getCurrentPosition() == 2) {
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
		// Runs for every double tap, including after finish() has been requested.
		super.onMenuCardDoubleTap(card);
	}


	@Override
	public void onResume() {
		// Re-announces the prompt with the currently selected option when the screen comes back to
		// the foreground.
		super.onResume();
        if (getCurrentPosition() == 1) {
            getFeelifInstance().TextToSpeech(confirmTTS + " " + infoYES);
        } else if (getCurrentPosition() == 2) {
            getFeelifInstance().TextToSpeech(confirmTTS + " " + infoNO);
        } else {
            getFeelifInstance().TextToSpeech(confirmTTS);
        }
	}

}
