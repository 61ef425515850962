/*
 * Turns the inherited input grid into a phone dial pad with an input bar showing the typed number,
 * a delete-last key, twelve keys for 0 to 9, * and #, and a call key spanning a full row. Touching
 * a tile vibrates it and speaks its label once each time the finger enters it, and double-tapping
 * edits the input or activates the key. onConfirm normalises the number. With an "intent" extra
 * the number is forwarded inside a Contact; otherwise a "calling" message is spoken, and the
 * utterance listener places the call only when that "call" utterance ends. The same listener sets
 * isNoticeSpeaking, which mutes hover announcements while a delete notice plays.
 */
package si.meldefen.feelif.feeliflib.telephony;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;

import si.meldefen.feelif.feeliflib.BrailleTile;
import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.R;
import si.meldefen.feelif.feeliflib.Tile;
import si.meldefen.feelif.feeliflib.Vibrate;
import si.meldefen.feelif.feeliflib.graphs.InputGridActivity;

public class DialPadActivity extends InputGridActivity {

    private static final String TAG = DialPadActivity.class.getSimpleName();
    /**
     * Holds the sanitized number written by onConfirm and read by startCallActivity; it stays null
     * until onConfirm has run.
     */
    String input;
    /**
     * Input bar tile, id -99, whose icon invalidate refreshes from the typed string.
     */
    Tile tInput;
    /**
     * Delete-last tile, id -100.
     */
    Tile tRemoveLast;
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState){
        if (getIntent() != null) {
            // Optional Intent under "intent". When present, onConfirm hands the number to it
            // instead of calling. Read before super.onCreate, whose fillWithButtons uses it.
            intent = getIntent().getParcelableExtra("intent");
        }
        super.onCreate(savedInstanceState);

        // This replaces the engine's progress listener so the activity sees utterance ids. The id
        // "call" triggers dialing and "_notice" toggles isNoticeSpeaking, and every callback also
        // forwards the id to handleUtteranceLongPress.
        getFeelifInstance().getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                getFeelifInstance().handleUtteranceLongPress(s, true);
                if (s != null && s.equals("_notice")) {
                    isNoticeSpeaking = true;
                }
            }

            @Override
            public void onDone(String s) {
                getFeelifInstance().handleUtteranceLongPress(s, false);
                // onConfirm speaks the number with id "call", so dialing begins only once that
                // announcement completes.
                if (s.equalsIgnoreCase("call")){
                    startCallActivity();
                }
                if (s.equals("_notice")) {
                    isNoticeSpeaking = false;
                }
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onStop(String s, boolean interrupted){
                getFeelifInstance().handleUtteranceLongPress(s, false);
                // A stopped "call" utterance still dials, so interrupting the announcement does
                // not cancel the call.
                if (s.equalsIgnoreCase("call")){
                    startCallActivity();
                }
                if (s.equals("_notice")) {
                    isNoticeSpeaking = false;
                }
            }
        });
    }

    @Override
    protected void fillWithButtons() {
        // tipke maps a tile id to its key: slots 0 to 11 hold the digit and symbol keys and slot
        // 12 holds the call key, and only those 13 slots are filled.
        tipke = new Tipka[27];
        llInputChain = new LinkedList<>();
        inputString = new StringBuilder();

        // set grid dimensions to fit graphic mode or braille cell
        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {
            // 5 rows x 3 columns
            setGridSize(3, 5);
        } else {
            // 6 rows x 3 columns
            setGridSize(3, 6);
            setTileSpacingY(0);
        }

        setGridStretch(true);

        Paint p = new Paint();
        p.setColor(textColorWhite);
        // The text size is given in dp and multiplied by the screen density to get pixels, e.g. 20
        // dp at density 2.0 gives 40 px.
        p.setTextSize(buttonsTextDpSize * getResources().getDisplayMetrics().density);
        p.setAntiAlias(true);

        // input string
        Tile.Builder tile = new Tile.Builder();
        // One builder is reused for every tile below, so settings such as vibration carry over to
        // later tiles unless they are set again.
        tile.setIconFitToSize(!Feelif.hasBrailleCells());
        tile.setBorderPaint(null);
        tile.setIconPaint(p);
        tile.setCenterHorizontally(false);
        tile.setId(-99);
        tile.setIcon("");
        tile.setVibration(Vibrate.customPatternGen(new float[]{1,80,0,80,1,80,0,300}));

        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {

            // full Braille-cells
            tInput = new BrailleTile(tile);
            // The bar leaves the last Braille cell free for the delete-last tile; e.g. with 10
            // cells its width is (10 - 1) * 3 - 1 = 26.
            tInput.setWidth((Feelif.getNumberOfBrailleCells() - 1) * 3 - 1);
            tInput.getFillPaint().setColor(0xFFF7941E);
            ((BrailleTile) tInput).setPosition(0);
            addBrailleTile((BrailleTile) tInput);
        } else {

            // graphic mode
            tInput = tile.build();
            tInput.setColumn(0);
            tInput.setRow(0);
            // The bar spans every dot column except the last two, which hold the delete-last tile,
            // and covers two rows, so the keys start at row 2.
            tInput.setWidth(Feelif.getCalibrationSettings().getDotColumns() - 2);
            tInput.setHeight(2);
            tInput.getFillPaint().setColor(0xFFF7941E);
            addTile(tInput);
        }

        // <
        tile.setId(-100);
        tile.setIcon("<");
        tile.setVibration(Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT);
        // This is the column right after the input bar; graphic mode overwrites it below with the
        // same value, dotColumns - 2.
        tile.setColumn(tInput.getWidth());

        if (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) {

            // full Braille-cells
            tRemoveLast = new BrailleTile(tile);
            tRemoveLast.setWidth(2);
            tRemoveLast.getFillPaint().setColor(0xFFF7941E);
            ((BrailleTile) tRemoveLast).setPosition(Feelif.getNumberOfBrailleCells() - 1);
            addBrailleTile((BrailleTile) tRemoveLast);
        } else {
            tRemoveLast = tile.build();

            // graphic mode
            tRemoveLast.setWidth(2);
            tRemoveLast.setHeight(2);
            tRemoveLast.setColumn(Feelif.getCalibrationSettings().getDotColumns() - 2);
            tRemoveLast.setRow(0);
            tRemoveLast.getFillPaint().setColor(0xFFF7941E);
            addTile(tRemoveLast);
        }

        // load buttons
        ArrayList<Tipka> btns = new ArrayList<>();

        btns.add(new Tipka("1", getString(R.string.input_btn_1), "1"));
        btns.add(new Tipka("2", getString(R.string.input_btn_2), "2"));
        btns.add(new Tipka("3", getString(R.string.input_btn_3), "3"));
        btns.add(new Tipka("4", getString(R.string.input_btn_4), "4"));
        btns.add(new Tipka("5", getString(R.string.input_btn_5), "5"));
        btns.add(new Tipka("6", getString(R.string.input_btn_6), "6"));
        btns.add(new Tipka("7", getString(R.string.input_btn_7), "7"));
        btns.add(new Tipka("8", getString(R.string.input_btn_8), "8"));
        btns.add(new Tipka("9", getString(R.string.input_btn_9), "9"));
        btns.add(new Tipka("*", getString(R.string.input_btn_star_message), "*"));
        btns.add(new Tipka("0", getString(R.string.input_btn_0), "0"));
        btns.add(new Tipka("#", getString(R.string.input_btn_hash), "#"));


        // Ids auto-increment from 0, and the hover and double-tap handlers look up
        // tipke[tile.getId()], so each key's id must equal its loop index i.
        tile.setId(0);
        tile.setAutoIncrement(true);
        tile.setWidth(1);
        tile.setHeight(1);

        // sequenchial colors
        int color = 0;
        for (int i = 0; i < btns.size(); i++) {
            Tipka tip = btns.get(i);

            tile.setIcon(tip.getIcon());

            Tile t = tile.build();

            // Keys fill the grid row by row, and graphic mode shifts them down two rows past the
            // input bar; e.g. i = 4 gives x = 1, with y = 1 when Braille cells are used or y = 3
            // in graphic mode.
            int x = i % getGridWidth();
            int y = (Feelif.hasBrailleCells() && !Feelif.hasBrailleHardwareButtons()) ?
                    (i / getGridWidth()) :
                    (i / getGridWidth() + 2);

            // Each row starts its colour from the row parity and then alternates per column, which
            // gives a checkerboard: row 2 is orange, brown, orange and row 3 is brown, orange,
            // brown.
            if (x == 0) {
                color = y % 2;
            }

            t.getFillPaint().setColor(color % 2 == 0 ? 0xFFF7941E : 0xFF35241C);
            t.setVibration(color % 2 == 0 ? vibFeelifOrange : vibFeelifBrown);

            color++;

            setTileOnGridNew(x, y, t);

            tipke[i] = tip;
        }

        // call button
        int i = btns.size();

        tile.setIcon(getString(R.string.input_btn_call));
        // The builder still carries the flat vibration set for the delete-last tile, so the call
        // key gets the custom pattern only when a forwarding intent is present.
        if(intent!=null){
            tile.setVibration(Vibrate.customPatternGen(new float[]{1,80,0,80,1,80,0,300}));
        }
        Tile t = tile.build();

        t.getFillPaint().setColor(0xFFF7941E);
        // A width of 3 makes the call key span all three grid columns.
        t.setWidth(3);

        int x = i % getGridWidth();
        int y = i / getGridWidth();

        setTileOnGridNew(x,y,t);

        // The call key takes slot 12, right after the twelve keys.
        tipke[i] = new Tipka(getString(R.string.input_btn_call), getString(R.string.input_btn_call), "-2");
    }

    @Override
    protected void sayStartMessage() {
        getFeelifInstance().TextToSpeech(getString(R.string.input_instructions));
    }

    @Override
    public void invalidate() {
        // tInput stays null until fillWithButtons has built it.
        if (tInput != null) {
            tInput.setIcon(getInputString());
        }

        super.invalidate();
    }

    // every touch on a tile counts as a touch in its center
    public boolean touchInCenterOfTile(Tile t){
        return true;
    }

    /**
     * Expects onConfirm to have set input already. On Android 6.0 and later, a missing CALL_PHONE
     * runtime permission only logs and returns, so no call is placed.
     */
    public void startCallActivity(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "startCallActivity: permission not granted. ");
                return;
            }
        }

        setBlocking(false);

        // This local intent shadows the field, so the forwarding target is left untouched.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + input));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onResume(){
        // The blocking flag is saved before super.onResume and restored afterwards, so whatever
        // the superclass resume sets is undone, e.g. the false set in startCallActivity survives
        // the return from the call.
        boolean blocking = getBlocking();
        super.onResume();
        setBlocking(blocking);
        Log.d(TAG, "onResume: called");
    }

    private void TextToSpeech(String speech) {
        TextToSpeech(speech, null);
    }

    private void TextToSpeech(String speech, String utteranceId) {
        // Hover announcements are dropped while a "_notice" utterance plays, so delete and clear
        // notices are heard in full.
        if (!isNoticeSpeaking){
            getFeelifInstance().TextToSpeech(speech, utteranceId);
        }
    }

    @Override
    public void onTileHoverDown(Tile tile){
        // Graphic tiles react only when the current dot lies inside their dot rectangle; Braille
        // tiles react to any touch.
        if(tile.getDotRect().contains(getCurrentDot().x, getCurrentDot().y) || tile instanceof BrailleTile){

            onPointInVibrateArea(tile,null);

            if(tile.getId()==-99) {
                if (llInputChain.size() != 0) {
                    Log.d(TAG, "TextToSpeech11");
                    TextToSpeech(getLiteralInputString() + ".        " + getString(R.string.input_btn_delete_all));
                } else {
                    TextToSpeech(getString(R.string.input_notice_empty_inputbar));
                }
                // Recording lastTile lets onTileHover skip repeating this announcement while the
                // finger stays on the tile.
                lastTile = tile;
            }else if(tile.getId()==-100){
                TextToSpeech(getString(R.string.input_btn_delete_last));
                lastTile = tile;
            } else if(touchInCenterOfTile(tile)) {
                getFeelifInstance().playBeep(false);
                TextToSpeech(tipke[tile.getId()].getTtsMessage());
                lastTile = tile;
            }else{
                getFeelifInstance().stopVibrate();
            }
        }
    }

    @Override
    public void onTileHoverUp(Tile tile) {
        Log.d(TAG, "onTileHoverUp called");
        super.onTileHoverUp(tile);

        getFeelifInstance().stopVibrate();
        // Clearing lastTile makes the next touch announce its tile again, even when it is the same
        // tile.
        lastTile=null;
    }
    @Override
    public void onTileHover(Tile tile){
        if(tile.getDotRect().contains(getCurrentDot().x, getCurrentDot().y) || tile instanceof BrailleTile) {
            // Vibration restarts whenever it has stopped or the finger has moved to another tile.
            if (!getFeelifInstance().isVibrating() || tile != lastTile) {
                if (touchInCenterOfTile(tile)) {
                    Log.d(TAG, "onTileHover: start vibration.");
                    onPointInVibrateArea(tile, null);
                }
            }
            // Speech happens once per entry into a tile, only when the tile differs from lastTile.
            if (tile != lastTile) {
                Log.d(TAG, "onTileHover: not the same tile.");
                if (tile.getId() == -99) {
                    if (llInputChain.size() != 0) {
                        Log.d(TAG, "TextToSpeech9");
                        TextToSpeech(getLiteralInputString() + ".\n" + getString(R.string.input_btn_delete_all));
                    } else {
                        TextToSpeech(getString(R.string.input_notice_empty_inputbar));
                    }
                    lastTile = tile;
                } else if (tile.getId() == -100) {
                    TextToSpeech(getString(R.string.input_btn_delete_last));
                    lastTile = tile;
                } else if (touchInCenterOfTile(tile)) {
                    getFeelifInstance().playBeep(false);
                    Log.d(TAG, "onTileHover: trying to speak.");
                    TextToSpeech(tipke[tile.getId()].getTtsMessage());
                    Log.d(TAG, "onTileHover: speaking.");
                    lastTile = tile;
                } else {
                    Log.d(TAG, "onTileHover: not in center.");
                }
            }
            if (!touchInCenterOfTile(tile) && getFeelifInstance().isVibrating()) {
                Log.d(TAG, "onTileHover: stop vibration...");
                lastTile = null;
                stopVibration();
            }
        }
        else{
            // Leaving the dot rectangle resets lastTile and stops vibration, so re-entering the
            // same tile speaks it again.
            Log.d(TAG, "onTileHover: reseting...");
            lastTile = null;
            stopVibration();
        }
    }


    @Override
    public void onTileDoubleTap(Tile tile){
        if(tile.getId() == -99){
            // Clears the whole input. The notice uses id "_notice", so hover speech stays muted
            // until it ends; an empty bar only gets the empty-input notice, which has no id and
            // mutes nothing.
            if(llInputChain.size() != 0) {
                llInputChain.clear();
                invalidate();
                Log.d(TAG, "TextToSpeech7");
                getFeelifInstance().TextToSpeech(getString(R.string.input_notice_delete_inputbar), "_notice");
            }
            else{
                Log.d(TAG, "TextToSpeech6");
                getFeelifInstance().TextToSpeech(getString(R.string.input_notice_empty_inputbar));
            }
        }else if(tile.getId() == -100){
            if(llInputChain.size() != 0) {
                // Removes only the last entry of the input chain.
                llInputChain.removeLast();
                invalidate();
                Log.d(TAG, "TextToSpeech7");
                getFeelifInstance().TextToSpeech(getString(R.string.input_notice_delete_last_inputbar), "_notice");
            }
            else{
                Log.d(TAG, "TextToSpeech6");
                getFeelifInstance().TextToSpeech(getString(R.string.input_notice_empty_inputbar));
            }
        }
        else{
            // Ids 0 to 12, the call key included, activate the matching entry in tipke.
            tipke[tile.getId()].activate();
        }
    }

    @Override
    protected void onConfirm() {
        Log.d(TAG, "onConfirm: called.");
        // input is taken from getInputString and rewritten below; startCallActivity later dials
        // whatever it holds afterwards.
        input = getInputString();

        // sanitize input
        String temp = "";
        boolean justWrittenStar = false;

        // Inserts '*' next to 'x' and digits according to the neighbour sets beforeX, afterX,
        // beforeNumber, afterNumber and numbers. justWrittenStar stops two stars being written
        // back to back, and a digit arriving right after a star is copied unchanged and clears the
        // flag. Example, if numbers holds '2' and '3' and afterNumber lacks 'x': "2x3" gives '2',
        // then '*' because the preceding '2' is a number, then "x*" because '3' follows, then a
        // plain '3', so "2*x*3".
        for (int i = 0; i < input.length(); i++) {
            char znak = input.charAt(i);

            if (znak == 'x') {
                if (!justWrittenStar && i != 0 && (beforeX.contains(input.charAt(i - 1)) || numbers.contains(input.charAt(i - 1)))) {
                    temp += "*";
                    justWrittenStar = true;
                }
                if (i < input.length() - 1 && (afterX.contains(input.charAt(i + 1)) || numbers.contains(input.charAt(i + 1)))) {
                    temp += znak + "*";
                    justWrittenStar = true;
                } else {
                    temp += znak;
                }
            } else if (numbers.contains(znak) && !justWrittenStar) {
                if (!justWrittenStar && i != 0 && beforeNumber.contains(input.charAt(i - 1))) {
                    temp += "*";
                    justWrittenStar = true;
                }
                if (i < input.length() - 1 && afterNumber.contains(input.charAt(i + 1))) {
                    temp += znak + "*";
                    justWrittenStar = true;
                } else {
                    temp += znak;
                }
            } else {
                temp += znak;
                justWrittenStar = false;
            }
        }

        input = temp;

        // With a forwarding intent the number is sent as a Contact with only the number set, and
        // no call is placed.
        if (intent != null) {
            Contact contact = new Contact(null, null, input);
            intent.putExtra("contact", contact);
            startActivity(intent);
        }
        else {
            Log.d(TAG, "it is valid input: " + input);

            try {
                TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // A null line-1 number counts as no service, and only an error is spoken.
                // Otherwise the number, passed through PeopleListActivity.getSingleDigits, is
                // announced with id "call", and the listener dials when that speech ends.
                if (telMgr != null && telMgr.getLine1Number() == null) {
                    getFeelifInstance().TextToSpeech(getString(R.string.error_no_service));
                } else {
                    getFeelifInstance().TextToSpeech(String.format(getString(R.string.calling), PeopleListActivity.getSingleDigits(input)), "call");
                }
            } catch (SecurityException e) {
                Log.d(TAG, "handleCallActivity: securitiException: " + e.getMessage());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // When request code 100 comes back cancelled, the error is spoken and the typed input
        // chain is cleared.
        if(requestCode==100){
            if(resultCode==RESULT_CANCELED) {
                getFeelifInstance().TextToSpeech("Error while trying to call. Is your phone registered on the network?");
                Log.d(TAG, "UBT: start--");

                llInputChain.clear();
            }
        }
    }
}
