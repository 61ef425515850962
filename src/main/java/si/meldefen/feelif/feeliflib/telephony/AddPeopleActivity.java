/*
 * Shows the inherited paged contact list so the user can choose one contact, and returns that
 * contact to the calling activity. The page announcement, followed by a queued select-contact
 * prompt, is spoken on the info gesture and on every resume unless skipTTS is set. Double-tapping
 * a contact tile puts that contact into the result under "contact" with RESULT_OK and finishes the
 * activity.
 */
package si.meldefen.feelif.feeliflib.telephony;

import android.content.Intent;
import android.os.Bundle;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.R;
import si.meldefen.feelif.feeliflib.Tile;

public class AddPeopleActivity extends PeopleListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        getFeelifInstance().setInfoGestListener(new Feelif.OnInfoGestListener() {
            @Override
            public void onInfoGest() {
                //TextToSpeech with info message
                String infoMessage = String.format(getString(R.string.info_page_contacts),
                        getCurrentPageNumber() + 1, getTotalPageNumber(), id);
                getFeelifInstance().TextToSpeech(infoMessage);
                getFeelifInstance().TextToSpeechQueue(getString(R.string.select_contact));
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        if (!skipTTS) {
            // The current page number gets 1 added before it is spoken, so a current page of 0 is
            // announced as page 1 of getTotalPageNumber.
            String infoMessage = String.format(getString(R.string.info_page_contacts),
                    getCurrentPageNumber() + 1, getTotalPageNumber(), id);
            getFeelifInstance().TextToSpeech(infoMessage);
            getFeelifInstance().TextToSpeechQueue(getString(R.string.select_contact));
        }
        // Resetting here means skipTTS silences the announcement for a single resume only.
        skipTTS = false;
    }

    @Override
    public void onTileDoubleTap(Tile tile){
        int tileId = tile.getId();

        // Tiles with negative ids are ignored; a non-negative id is used directly as the index
        // into contacts.
        if (tileId >= 0){
            Intent returnIntent = new Intent();
            returnIntent.putExtra("contact", contacts.get(tileId));
            setResult(RESULT_OK,returnIntent);
            finish();
        }
    }
}
