/*
 * Collects static helpers that the app's screens share. They style shared layouts (top bar, player
 * bar, list items, edit fields) with Titillium typefaces from assets, keep an offline store of
 * game statistics, build written and spoken duration strings, log to Crashlytics and pass through
 * flags from MainFunctions and CheckAccessibility. The offline store is one serialized list of
 * XmlGame in the app's files directory. Saving reads the current list without deleting it, appends
 * to it and writes it back through a temporary file. The public read returns the list and deletes
 * the file, so a read drains the store. The view helpers expect views that contain the shared
 * layouts' ids.
 */
package si.meldefen.feelif.world.general;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.crashlytics.android.Crashlytics;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import si.meldefen.feelif.feeliflib.CheckAccessibility;
import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.playstore.PSShopActivity;
import si.meldefen.feelif.world.playstore.fragments.EditAccountFragment;
import si.meldefen.feelif.world.playstore.fragments.FragmentInteractionListener;
import si.meldefen.feelif.world.xml.request.XmlGameStatsRequest;
import si.meldefen.feelif.world.xml.structures.XmlGame;

public class Functions {

    private final static String TAG = Functions.class.getSimpleName();

    public final static String TYPEFACE_TITILLIUM_BOLD = "fonts/titilliumweb_bold.ttf";
    public final static String TYPEFACE_TITILLIUM_SEMIBOLD = "fonts/titilliumweb_semibold.ttf";
    public final static String TYPEFACE_TITILLIUM_BLACK = "fonts/titilliumweb_black.ttf";
    private final static String OFFLINE_STORAGE_FILENAME = "offline_storage.bin";

    /**
     * Each call loads a new Typeface from the asset path. Nothing is cached, so the styling
     * helpers below load their fonts again on every call.
     */
    public static Typeface getCustomTypeface(Context context, String fontPath) {
        return Typeface.createFromAsset(context.getAssets(), fontPath);
    }

    /***
     * metoda, ki preveri, ali je akriviran PS ključ
     */
    public static boolean isPlayStoreApp(Context context) {
        // Returns true when MainFunctions reports the APP_PLAYSTORE_KEY feature as activated.
        return MainFunctions.isActivated(context, "APP_PLAYSTORE_KEY");
    }

    /***
     * preveri, ali je prikazana stran igrica
     */
    public static boolean isGameplayShown() {
        return MainFunctions.isGameplayShown();
    }


    /***
     * metoda, ki vrne, ali je nastavljen način zvočnega obraza
     */
    public static boolean isSoundVibration() {
        // Returns MainFunctions' basslet mode under this name.
        return MainFunctions.isBassletMode();
    }

    public static boolean isTalkBackOn(Context context) {
        return CheckAccessibility.isTalkbackEnabled(context);
    }

    /**
     * Returns false on every call, and so does isAlwaysWin below.
     */
    public static boolean areColorsLevelsActivated() {
        return false;
    }

    public static boolean isAlwaysWin() {
        return false;
    }

    /**
     * A null Feelif or a null speech engine makes this a no-op. stop is called only while
     * something is being spoken.
     */
    public static void stopTts(Feelif feelif) {
        if (feelif != null) {
            TextToSpeech textToSpeech = feelif.getTextToSpeech();

            if (textToSpeech != null && textToSpeech.isSpeaking()) {
                textToSpeech.stop();
            }
        }
    }

    /***
     * Shrani igre v datoteko
     */
    public static boolean saveGamesToFile(XmlGameStatsRequest gameStatsRequest, Context context) {
        // Takes the request's game list and hands it to the list overload, which merges it with
        // the stored games.
        return saveGamesToFile(gameStatsRequest.getXmlGamesList(), context);
    }

    /***
     * Shrani igro v datoteko
     */
    public static boolean saveGameToFile(XmlGame xmlGame, Context context) {
        // Wraps the single game in a one-element list so it takes the same merge-and-write path.
        List<XmlGame> gamesList = new ArrayList<>();
        gamesList.add(xmlGame);
        return saveGamesToFile(gamesList, context);
    }

    /***
     * Prebere shranjene igre iz datoteke
     */
    public static XmlGameStatsRequest readGameStatsFromFile(Context context) {
        // This is a draining read: the file is deleted after a successful read, so the request
        // holds every game saved so far and the next read finds none.
        return new XmlGameStatsRequest(readGamesFromFile(context));
    }

    /***
     * Shrani igre v datoteko
     */
    public static boolean saveGamesToFile(List<XmlGame> gamesList, Context context) {
        // Stored games are read first, and the file is kept until the new one replaces it. The
        // merged list is then written back as one serialized object. Writing only the new games
        // would drop the stored ones.
        List<XmlGame> existGamesList = readGamesFromFile(context, false);
        existGamesList.addAll(gamesList);

        File dataFile;
        File tempFile;
        FileOutputStream fos = null;
        ObjectOutputStream oos;
        try {
            dataFile = new File(context.getFilesDir(), OFFLINE_STORAGE_FILENAME);
            // The temporary file sits in the same directory as the data file so renameTo can move
            // it into place. Any failure before the rename leaves the previous data file
            // untouched.
            tempFile = new File(context.getFilesDir(), OFFLINE_STORAGE_FILENAME + ".tmp");
            fos = new FileOutputStream(tempFile);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(existGamesList);
            // Closing the object stream flushes the serialized bytes before the rename. The later
            // closes of fos, here and in finally, have no further effect.
            oos.close();
            fos.close();
            // If the rename fails, false is returned and the merged list exists only in the .tmp
            // file.
            if (!tempFile.renameTo(dataFile)) {
                return false;
            }
        } catch (IOException ex) {
            Log.d(TAG, String.valueOf(ex.getMessage()));
            return false;
        } finally {
            closeQuietly(fos);
        }

        return true;
    }

    /***
     * Prebere igre iz datoteke in hkrati datoteko izbriše
     */
    public static List<XmlGame> readGamesFromFile(Context context) {
        return readGamesFromFile(context, true);
    }

    /**
     * Returns an empty list when the file is missing (FileNotFoundException is an IOException) or
     * cannot be deserialized. In those cases nothing is deleted.
     */
    private static List<XmlGame> readGamesFromFile(Context context, boolean deleteFile) {
        ArrayList<XmlGame> games = new ArrayList<>();
        File dataFile;
        FileInputStream fis = null;
        ObjectInputStream ois;
        try {
            dataFile = new File(context.getFilesDir(), OFFLINE_STORAGE_FILENAME);
            fis = new FileInputStream(dataFile);
            ois = new ObjectInputStream(fis);
            // This is an unchecked cast: the file is expected to hold the ArrayList that
            // saveGamesToFile wrote.
            games = (ArrayList) ois.readObject();

            fis.close();
            ois.close();
            // The file is deleted only after readObject succeeds, so a failed read never removes
            // stored games.
            if (deleteFile) {
                dataFile.delete();
            }
        } catch (IOException | ClassNotFoundException ex) {
            Log.d(TAG, String.valueOf(ex.getLocalizedMessage()));
        } finally {
            closeQuietly(fis);
        }

        return games;
    }

    /**
     * Close errors are swallowed because the caller already has its result and the same stream may
     * be closed twice.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /***
     * preveri, ali datoteka ne obstaja
     */
    public static boolean offlineStorageIsEmpty(Context context) {
        // Only checks whether the file exists. A file that holds an empty list still counts as not
        // empty, and a draining read makes this return true again.
        return !(new File(context.getFilesDir(), OFFLINE_STORAGE_FILENAME)).exists();
    }

    /***
     * inicializacija poletne vrstice
     */
    public static void handleTopBar(Context context, View view, String title) {
        handleTopBar(context, view, title, null);
    }

    /***
     * inicializacija poletne vrstice
     */
    public static void handleTopBar(Context context, View view, String title, String desc) {
        final TextView topBarTitle = (TextView) view.findViewById(R.id.top_bar_title);
        final TextView topBarDesc = (TextView) view.findViewById(R.id.top_bar_desc);

        final Typeface titillium_semibold = getCustomTypeface(context, TYPEFACE_TITILLIUM_SEMIBOLD);
        final Typeface titillium_black = getCustomTypeface(context, TYPEFACE_TITILLIUM_BLACK);

        topBarTitle.setText(title);
        topBarTitle.setTypeface(titillium_black);
        // Newlines become spaces in the content description so screen readers speak the title as
        // one line. The visible text keeps its line breaks.
        topBarTitle.setContentDescription(title.replace("\n", " "));

        // A null description hides the description view. A non-null one, even an empty string, is
        // shown.
        if (desc != null) {
            topBarDesc.setVisibility(View.VISIBLE);

            topBarDesc.setText(desc);
            topBarDesc.setTypeface(titillium_semibold);
            topBarDesc.setContentDescription(desc);
        } else {
            topBarDesc.setVisibility(View.GONE);
        }
    }

    /***
     * nastavi pisavo uporabniškega imena
     */
    public static void setFeelifTypeface(Context context, View view) {
        if (view == null) {
            Log.e(TAG, "setFeelifTypeface: view = null");
            return;
        }

        Log.d(TAG, "setFeelifTypeface: view = " + view);

        final Typeface titillium_semibold = getCustomTypeface(context, TYPEFACE_TITILLIUM_SEMIBOLD);
        // The view must contain a username TextView; only the view itself is checked for null.
        TextView username = (TextView) view.findViewById(R.id.username);

        username.setTypeface(titillium_semibold);    
    }

    /***
     * inicializacija predloge
     */
    public static void handleItemView(Context context, View view, String title, String desc, int srcId, boolean isEnable) {
        TextView itemTitle = (TextView) view.findViewById(R.id.item_title);
        itemTitle.setText(title);
        itemTitle.setContentDescription(title);

        FrameLayout layout = (FrameLayout) view;
        Typeface titillium_bold = getCustomTypeface(context, TYPEFACE_TITILLIUM_BOLD);
        itemTitle.setTypeface(titillium_bold);
        if (!isEnable) {
            itemTitle.setTextColor(Color.GRAY);
        } else {
            // Text is white when the layout_button background has the same constant state as the
            // orange button drawable, and black for any other background. Disabled items are gray
            // in either case. For example, BasicDialog sets the orange background first, so its
            // buttons get white text.
            itemTitle.setTextColor(context.getResources().getDrawable(R.drawable.button_shape_orange).getConstantState().equals(view.findViewById(R.id.layout_button).getBackground().getConstantState()) ? Color.WHITE : Color.BLACK);
        }

        TextView itemDesc = (TextView) view.findViewById(R.id.item_description);
        // A null description hides its view. Otherwise the description gets the same colour rule
        // as the title.
        if (desc != null) {
            itemDesc.setText(desc);
            itemDesc.setContentDescription(desc);
            Typeface titillium_semibold = getCustomTypeface(context, TYPEFACE_TITILLIUM_SEMIBOLD);
            itemDesc.setTypeface(titillium_semibold);
            if (!isEnable) {
                itemDesc.setTextColor(Color.GRAY);
            } else {
                itemDesc.setTextColor(context.getResources().getDrawable(R.drawable.button_shape_orange).getConstantState().equals(view.findViewById(R.id.layout_button).getBackground().getConstantState()) ? Color.WHITE : Color.BLACK);
            }
        } else {
            itemDesc.setVisibility(View.GONE);
        }

        // A srcId of 0 means no image: the image is hidden and both texts are centred. Any other
        // value is shown as the image resource.
        if (srcId != 0) {
            AppCompatImageView itemImage = (AppCompatImageView) view.findViewById(R.id.item_image);
            itemImage.setVisibility(View.VISIBLE);
            itemImage.setImageResource(srcId);
        } else {
            view.findViewById(R.id.item_image).setVisibility(View.GONE);

            itemTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            itemDesc.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
    }

    /***
     * inicializacija predloge
     */
    public static void handleItemView(Context context, View view, String title, String desc, boolean isEnable) {
        // The shorter overloads fill in defaults: no image (0), no description (null) and enabled
        // (true). All of them end in the six-argument version.
        handleItemView(context, view, title, desc, 0, isEnable);
    }

    /***
     * inicializacija predloge
     */
    public static void handleItemView(Context context, View view, String title, String desc, int srcId) {
        handleItemView(context, view, title, desc, srcId, true);
    }

    /***
     * inicializacija predloge
     */
    public static void handleItemView(Context context, View view, String title, int srcId) {
        handleItemView(context, view, title, null, srcId, true);
    }

    /***
     * inicializacija predloge
     */
    public static void handleItemView(Context context, View view, String title, String desc) {
        handleItemView(context, view, title, desc, 0, true);
    }

    /***
     * inicializacija predloge
     */
    public static void handleItemView(Context context, View view, String title) {
        handleItemView(context, view, title, null);
    }

    public static void handleEditText(Context context, EditText editText) {
        editText.setTypeface(getCustomTypeface(context, TYPEFACE_TITILLIUM_SEMIBOLD));
    }

    /**
     * Writes the message to the Crashlytics log and records a non-fatal Throwable built from the
     * tag and message. Any exception is caught and logged locally, so the caller never sees it.
     */
    public static void crashlyticsLogException(int priority, String tag, String msg) {
        try {
            if (Crashlytics.getInstance() != null) {
                Crashlytics.log(priority, tag, msg);

                Crashlytics.logException(new Throwable("TAG = " + tag + ", MESSAGE = " + msg));
            }
        } catch (Exception e) {
            Log.e(TAG, "crashlyticsLogException: exception = " + e.getMessage());

            e.printStackTrace();
        }
    }

    /***
     * inicializacija poletne vrstice
     */
    public static void handlePlayerTopBar(Context context, View view, FragmentInteractionListener listener) {
        final Typeface titillium_semibold = getCustomTypeface(context, TYPEFACE_TITILLIUM_SEMIBOLD);

        TextView username = (TextView) view.findViewById(R.id.username);
        TextView discount = (TextView) view.findViewById(R.id.discount_textview);

        // Levels 0, 1 and 2 each pick their own discount string. Any other level, including a
        // negative one, gets the redeem string.
        int discountLevel = MainFunctions.getLevel(context);
        String discountPercentageString;
        switch (discountLevel) {
            case 0:
                discountPercentageString = context.getString(R.string.main_0_50);
                break;
            case 1:
                discountPercentageString = context.getString(R.string.main_10_50);
                break;
            case 2:
                discountPercentageString = context.getString(R.string.main_30_50);
                break;
            default:
                discountPercentageString = context.getString(R.string.main_redeem);
                break;
        }

        LinearLayout layoutPlayer = (LinearLayout) view.findViewById(R.id.layout_player);
        LinearLayout layoutDiscount = (LinearLayout) view.findViewById(R.id.discount_button);

        username.setTypeface(titillium_semibold);
        discount.setTypeface(titillium_semibold);

        username.setText(MainFunctions.getNickname(context));
        discount.setText(discountPercentageString);

        // Tapping the player area asks the listener to switch to EditAccountFragment. Tapping the
        // discount area starts PSShopActivity from the given context.
        layoutPlayer.setOnClickListener(view1 -> {
            listener.switchToFragment(EditAccountFragment.class, null);
        });

        layoutDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PSShopActivity.class);
                context.startActivity(i);
            }
        });
    }

    /***
     * sestavi niz s trajanjem v minutah in sekundah
     */
    public static String timeString(Context context, long millis) {
        // Seconds are what remains after the whole minutes, and fractions of a second are dropped.
        // For example, 125000 ms gives 2 minutes and 5 seconds.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(minutes);

        String time = "";

        // Zero parts are left out: 120000 ms gives only minutes, 5000 ms gives only seconds, and
        // under 1000 ms the result is an empty string. The joining word appears only when both
        // parts are present.
        if (minutes > 0) {
            time += minutes + " " + context.getString(R.string.finish_min);
        }

        if (minutes > 0 && seconds > 0) {
            time += " " + context.getString(R.string.finish_and) + " ";
        }

        if (seconds > 0) {
            time += seconds + " " + context.getString(R.string.finish_sec);
        }

        return time;
    }

    /***
     * sestavi niz s trajanjem za branje s TTS, s pravo sklanjatvijo
     */
    public static String timeStringTTS(Context context, long millis) {
        // Splits the time the same way as timeString, but the unit word depends on the count, with
        // one form for 1, one for 2 and one for any other count. For example, 61000 ms uses
        // finish_minute_1 and finish_second_1, and 125000 ms uses finish_minute_2 and
        // finish_second_n.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(minutes);

        String time = "";

        if (minutes > 0) {
            if (minutes == 1) {
                time += minutes + " " + context.getString(R.string.finish_minute_1);
            } else if (minutes == 2) {
                time += minutes + " " + context.getString(R.string.finish_minute_2);
            } else {
                time += minutes + " " + context.getString(R.string.finish_minute_n);
            }

            // The joining word is added only when a seconds part follows.
            if (seconds > 0) {
                time += " " + context.getString(R.string.finish_and) + " ";
            }
        }


        if (seconds > 0) {
            if (seconds == 1) {
                time += seconds + " " + context.getString(R.string.finish_second_1);
            } else if (seconds == 2) {
                time += seconds + " " + context.getString(R.string.finish_second_2);
            } else {
                time += seconds + " " + context.getString(R.string.finish_second_n);
            }
        }

        return time;
    }

    public static boolean hasVibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The result is logged and then returned unchanged.
        boolean hasVibrator = vibrator.hasVibrator();

        Log.d(TAG, hasVibrator ? "Device supports vibration." : "Device does not support vibration.");

        return hasVibrator;
    }
}
