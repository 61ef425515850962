/*
 * Shows the device's phone contacts as pageable tiles, either every contact with a phone number or
 * only a custom set whose contact ids are stored in a content provider. onCreate loads the saved
 * id set first, because getContactList filters against it, then builds one tile per contact plus a
 * trailing "+" tile in custom mode. Double-tapping a contact hands it to the shared static intent
 * held by SelectContactCategoryActivity, sometimes after first speaking that intent's message.
 * Results that come back add or remove ids, save the set and rebuild every tile, while the skipTTS
 * flag keeps onResume from talking over those announcements.
 */
package si.meldefen.feelif.feeliflib.telephony;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.R;
import si.meldefen.feelif.feeliflib.Tile;
import si.meldefen.feelif.feeliflib.TilePagingActivity;
import si.meldefen.feelif.feeliflib.graphs.VibrationsNSounds;

public class PeopleListActivity extends TilePagingActivity {

    private static final String TAG = PeopleListActivity.class.getSimpleName();

    public enum SORT_TYPE {
        NAME_ASC,
    }

    //contacts shown as tiles; a tile id is the index into this list
    ArrayList<Contact> contacts;
    /**
     * Sort clause passed to the contacts query in getContactList; onCreate sets it to display name
     * ascending before the first fill.
     */
    private String sortOrder;
    /**
     * Contact ids, as strings from the _ID column, that make up the custom set; getContactList
     * keeps only contacts whose id is here unless mode is ALL, and saveCustomContacts writes the
     * set back in Arrays.toString form.
     */
    HashSet<String> keys;

    private boolean isGridMode;
    SORT_TYPE type = SORT_TYPE.NAME_ASC;

    public enum SHOW_MODE {
        CUSTOM, ALL;
    }
    Paint paint;
    SHOW_MODE mode = SHOW_MODE.ALL;
    /**
     * Counts contact tiles during fillWithTiles, so afterwards it equals contacts.size(); sayInfo
     * treats zero as an empty list.
     */
    int id = 0;
    final Tile.Builder builder = new Tile.Builder();
    /**
     * Set when a result message has just been spoken, so the next onResume does not replace it
     * with the page info; onResume clears it again.
     */
    boolean skipTTS = false;
    /**
     * Provider holding the custom id set: getContacts reads it and saveCustomContacts writes it.
     */
    String CONTACTS_URL = "content://si.meldefen.feelif.feelifplatform.systemspecific/contacts";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // speaking on resume is handled by this activity's own onResume
        mSpeakOnResume = false;

        isGridMode = getIntent().getBooleanExtra("gridMode", false); //used for grid versus list mode
        if (isGridMode) {
            setGridSize(4);
        }
        else {
            setGridSize(1, 7);
        }
        setGridStretch(true);

        mode = (SHOW_MODE) getIntent().getSerializableExtra("mode");
        sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC";
        // The keys must be loaded before fillWithTiles, because getContactList filters contacts
        // against them in CUSTOM mode.
        keys = getContacts();
        Log.d(TAG, keys + ", loaded");
        fillWithTiles();

        //speak contacts group info (all or custom) on the Info gesture
        getFeelifInstance().setInfoGestListener(new Feelif.OnInfoGestListener() {
            @Override
            public void onInfoGest() {
                sayInfo();
            }
        });

        getFeelifInstance().setMenuOpenListener(new Feelif.OnMenuOpenListener() {
            @Override
            public void onMenuOpen() {
                finish();
            }

            @Override
            public void onMenuOpenDown() {

            }

            @Override
            public void onMenuOpenUp() {

            }
        });

        // Reports each utterance's start and end to the Feelif instance, and resumes a pending
        // contact action once its message is done.
        getFeelifInstance().getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {

            @Override
            public void onStart(String utteranceId) {
                getFeelifInstance().handleUtteranceLongPress(utteranceId, true);
            }

            @Override
            public void onDone(String utteranceId) {
                getFeelifInstance().handleUtteranceLongPress(utteranceId, false);

                //continue with the pending intent once the TTS message has been spoken
                if (utteranceId.contains("tts_message")) {
                    // Ids of the form "tts_message:<index>" come from onTileDoubleTap, and the
                    // part after the colon is the contacts index; for example "tts_message:3"
                    // selects contacts.get(3).
                    int currId = Integer.parseInt(utteranceId.split(":")[1]);
                    // Progress callbacks are not guaranteed to run on the main thread, so starting
                    // the next activity is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleIntent(SelectContactCategoryActivity.intent, contacts.get(currId));
                        }
                    });
                }
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                getFeelifInstance().handleUtteranceLongPress(utteranceId, false);

                //continue with the pending intent once the TTS message has been stopped
                if (utteranceId.contains("tts_message")) {
                    // A stopped message counts as finished too, so an interrupted message still
                    // lets the contact action go ahead.
                    int currId = Integer.parseInt(utteranceId.split(":")[1]);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleIntent(SelectContactCategoryActivity.intent, contacts.get(currId));
                        }
                    });
                }
            }

            @Override
            public void onError(String utteranceId) {

            }
        });

        setCurrentPage(0);
    }

    /**
     * In CUSTOM mode, reads the provider rows and turns the stored text back into a set of ids; in
     * ALL mode it returns an empty set without querying.
     */
    private HashSet<String> getContacts() {
        Uri mSettings = Uri.parse(CONTACTS_URL);
        HashSet<String> result = new HashSet<>();
        if (mode == SHOW_MODE.CUSTOM) {
            if (getContentResolver() != null) {
                Cursor cursor = getContentResolver().query(mSettings, null, null, null, "name");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String urlString = cursor.getString(0);
                        Log.d(TAG, "onCreate: contacts = " + urlString);
                        // Undoes the Arrays.toString format written by saveCustomContacts: "[12,
                        // 34]" becomes "12,34" and then the ids 12 and 34.
                        String commaSeparatedString = urlString.replaceAll(" ", "").replaceAll("\\[", "").replaceAll("\\]", "");
                        String[] resultString = commaSeparatedString.split(",");
                        for (String s : resultString) {
                            Log.d(TAG, "onCreate: component = " + s);
                        }
                        // Each row replaces the result, so only the last row's set is kept.
                        result = new HashSet<>(Arrays.asList(resultString));
                    }
                    cursor.close();
                }
            }
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // One resume is silenced when skipTTS is set, and speaking resumes on the next.
        if(!skipTTS) {
            sayInfo();
        }
        skipTTS = false;
    }

    @Override
    protected void sayInfo() {
        // In CUSTOM mode the code counts one tile fewer on the last page, where the "+" tile goes;
        // for example, 3 contacts plus "+" on one page are spoken as page 1 of 1 with 3 contacts.
        if(id > 0) {
            getFeelifInstance().TextToSpeech(getString(R.string.info_page_contacts, getCurrentPageNumber() + 1, getTotalPageNumber(), mode.equals(SHOW_MODE.CUSTOM) && getCurrentPageNumber() + 1 == getTotalPageNumber() ? getNumOfTilesOnCurrPage()-1 : getNumOfTilesOnCurrPage()));
        }
        else {

            // With no contact tiles, custom mode prompts the user to add contacts, while ALL mode
            // says the list is empty.
            if(mode == SHOW_MODE.CUSTOM) {
                getFeelifInstance().TextToSpeech(getString(R.string.info_no_contacts) + " " + getString(R.string.add_contacts_info));
            }
            else {
                getFeelifInstance().TextToSpeech(getString(R.string.page_desc_empty) + " " + getString(R.string.no_contacts));
            }
        }
    }

    /**
     * Rebuilds contacts and tiles from scratch; remake calls clear and reset first so the old
     * tiles are gone. Settings on the shared builder field carry over from one tile to the next.
     */
    public void fillWithTiles(){
        id = 0;
        contacts = getContactList();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        builder.setIconPaint(paint); //default icon paint for all tiles
        builder.setIconFitToSize(false);
        builder.setVibration(Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT);

        for(int i = 0; i < contacts.size(); i++) {
            builder.setId(id); //used as a location in the ArrayList
            builder.setTtsMessage(String.format(getString(R.string.contact_info), contacts.get(i).getName(), getSingleDigits(contacts.get(i).getPhoneNumber())));
            Tile t = builder.build();
            t.getIconPaint().setStyle(Paint.Style.FILL_AND_STROKE);
            t.setIconFitToSize(true);
            // Grid cells show initials, such as "J S " for "John Smith", and list rows show the
            // full name.
            if(isGridMode) {
                t.setIcon(getContactInitials(contacts.get(i).getName()));
            }
            else {
                t.setIcon(contacts.get(i).getName());
            }
            t.setVibration(VibrationsNSounds.V_CS_ZERO);
            t.setRepeatingVibration(false);
            addTileToLastPosition(t);
            id++;
        }

        // Id -1 marks the add tile, and onTileDoubleTap sends any negative id to
        // AddPeopleActivity.
        if(mode == SHOW_MODE.CUSTOM) { //add last tile with + (Add person option)
            builder.setId(-1);
            builder.setIcon("+");
            builder.setTtsMessage(getString(R.string.add_contact));
            Tile t = builder.build();
            t.setIconFitToSize(true);
            //special icon
            t.getIconPaint().setStyle(Paint.Style.FILL_AND_STROKE);
            t.setVibration(VibrationsNSounds.V_CS_ZERO);
            t.setRepeatingVibration(false);
            addTileToLastPosition(t);
        }

    }

    //returns the characters separated by spaces, ex: "+123" -> "+ 1 2 3"
    public static String getSingleDigits(String in) {
        // The lookahead stops the last character from getting a trailing space.
        return in.replaceAll(".(?!$)", "$0 ");
    }

    /**
     * Takes the first character of each space-separated word after dropping dots and commas, each
     * followed by a space: "Smith, J." gives "S J ". Repeated spaces produce empty words, which
     * are skipped.
     */
    public static String getContactInitials(String from) {
        String initials = "";
        String[] temp = from.replaceAll("[.,]", "").split(" ");
        for(String s : temp) {
            if(s.isEmpty()) {
                continue;
            }
            initials += s.charAt(0) + " ";
        }
        return initials;
    }

    /**
     * Splits a number into three lines by its length: 9 characters as 3/3/3, 7 as 3/2/2, and 12
     * containing a plus as 6/3/3, e.g. "+12345678901" gives "+12345", "678", "901"; any other
     * length is returned unchanged.
     */
    public static String formatPhoneNumber(String number) {
        if(number.length() == 9) {
            return number.substring(0, 3) + "\n" + number.substring(3, 6) + "\n" + number.substring(6, 9);
        }
        else if(number.length() == 7) {
            return number.substring(0, 3) + "\n" + number.substring(3, 5) + "\n" + number.substring(5, 7);
        }
        else if(number.length() == 12 && number.contains("+")) {
            return number.substring(0, 6) + "\n" + number.substring(6, 9) + "\n" + number.substring(9, 12);
        }
        else {
            return number;
        }

    }

    /**
     * @return a list of contacts with id, name, and phone number; empty if the query failed
     * or returned no results.
     */
    private ArrayList<Contact> getContactList() {
        Log.d(TAG, "getContactList: called.");
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null,
                null, null, sortOrder);

        // A null cursor is treated as no contacts, and the cursor is closed only if it exists.
        int count = cur != null ? cur.getCount() : 0;
        ArrayList<Contact> list = new ArrayList<>();

        if (count > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // Contacts without a phone number are skipped. Each number of a contact becomes
                // its own Contact entry, and entries already in the list by Contact.equals are not
                // added twice.
                if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID  + " = ?",
                            new String[]{id}, null);
                    if(pCur != null) {
                        while (pCur.moveToNext()) {
                            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            Contact c = new Contact(id, name, phoneNo);
                            Log.d(TAG, "getContactsList: id = " + id + ", name = " + name + ", phone = " + phoneNo);
                            if (!list.contains(c) && (keys.contains(id) || mode == SHOW_MODE.ALL)) //get only phone numbers for custom contacts, or add all in ALL mode
                                list.add(c);
                        }
                        pCur.close();
                    }

                }
            }
        }

        if(cur!=null){
            cur.close();
        }

        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 100 returns from AddPeopleActivity with the picked contact; request 101 returns
        // from the activity started by handleIntent and may report that the contact was removed.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if(data != null) {
                    Log.d(TAG, "onActivityResult");
                    Contact c = (Contact) data.getSerializableExtra("contact");
                    // A contact already in the set is only announced, with skipTTS set so that
                    // onResume does not speak over it.
                    if(!keys.contains(c.getId())) {
                        keys.add(c.getId());
                        remake(c);
                    }
                    else {
                        skipTTS = true;
                        getFeelifInstance().TextToSpeech(String.format(getString(R.string.already_added), c.getName()));
                    }
                }
            }

            if(requestCode == 101) {
                if(data != null) {
                    boolean removed = data.getBooleanExtra("removed", false);
                    if(removed) {
                        Contact c = (Contact) data.getSerializableExtra("contact");
                        keys.remove(c.getId());
                        remake(c);
                    }
                }
            }
        }
    }

    /**
     * Saves the set before rebuilding so the provider matches the tiles. A contact no longer in
     * keys was just removed and is announced here, while an added one is not, so onResume speaks
     * the page info instead.
     */
    private void remake(Contact changedContact) {
        saveCustomContacts();
        if(!keys.contains(changedContact.getId())) {
            skipTTS = true;
            getFeelifInstance().TextToSpeech(String.format(getString(R.string.removed), changedContact.getName()));
        }
        clear();
        reset();
        fillWithTiles();
        setCurrentPage(0);
    }

    private void saveCustomContacts() {
        Uri mSettings = Uri.parse(CONTACTS_URL);
        ContentValues cv = new ContentValues();
        cv.put("contactsHashMap", Arrays.toString(keys.toArray()));
        getContentResolver().insert(mSettings, cv);
    }

    @Override
    public void onTileDoubleTap(Tile selected) {
        super.onTileDoubleTap(selected);
        int location = selected.getId();
        // Contact tiles have ids 0 and up. The shared intent may carry a one-time message, which
        // is removed before it is spoken so later taps skip it, and the utterance listener then
        // calls handleIntent with this index.
        if(location >= 0) {
            Intent i = SelectContactCategoryActivity.intent;
            // Without an intent from SelectContactCategoryActivity, contact taps do nothing.
            if(i != null) {
                String tts = i.getStringExtra("ttsMessage");
                if(tts != null) {
                    i.removeExtra("ttsMessage");
                    getFeelifInstance().TextToSpeech(tts, "tts_message:"+location);
                }
                else {
                    handleIntent(i, contacts.get(location));
                }
            }
        }
        else {
            if(mode == SHOW_MODE.CUSTOM) {
                Intent i = new Intent(this, AddPeopleActivity.class);
                i.putExtra("type", SORT_TYPE.NAME_ASC);
                i.putExtra("mode", SHOW_MODE.ALL);
                startActivityForResult(i, 100);
            }
        }
    }

    /**
     * ACTION_VIEW intents are pointed at an sms: URI for the contact's number, and any other
     * intent gets the contact and the current mode as extras. Both are started with request 101,
     * and the shared static intent itself is changed.
     */
    private void handleIntent(Intent i, Contact c) {
        if(i.getAction() != null && i.getAction().equals(Intent.ACTION_VIEW)) {
            Log.d(TAG, "onTileDoubleTap: samsung messages app intent detected.");
            Log.d(TAG, "onTileDoubleTap: contains TTS message ? " + i.getStringExtra("ttsMessage"));
            Log.d(TAG, "onTileDoubleTap: sms = " + c.getPhoneNumber());
            i.setData(Uri.parse("sms:" + c.getPhoneNumber()));
        }
        else {
            Log.d(TAG, "onTileDoubleTap: feelif intent detected.");
            i.putExtra("contact", c);
            i.putExtra("mode", mode);
        }
        startActivityForResult(i, 101);
    }

}
