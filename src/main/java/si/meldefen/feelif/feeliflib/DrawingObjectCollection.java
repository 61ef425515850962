/*
 * Holds one process-wide set of editing state for feelbooks: the document being edited, the list
 * of stored titles, the vibration and sound theme choices, per-page border colors and the locale
 * for default message strings. setContext (or setContext2, or loadDocumentTitles(Context)) must
 * run first, because it stores the weak context and creates the XmlCreatorManager that every load,
 * list, save and delete goes through. The three load methods pick a document through that manager,
 * make it currentDocument and clear the changed flag. saveAll and saveAllAs stamp calibration
 * corner dots and can render a 200x200 JPEG icon before handing the document to the manager. The
 * storage folder is state on the manager (fExternalPublicStorage), and setContext2,
 * setExternalStorageFile and load(Uri) each change it.
 */
package si.meldefen.feelif.feeliflib;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import si.meldefen.feelif.feeliflib.graphs.VibrationsNSounds;
import si.meldefen.feelif.feeliflib.xml.creator.XmlCreatorManager;
import si.meldefen.feelif.feeliflib.xml.creator.sounds.InstrumentalSoundResource;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlDocument;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlObjectList;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlPage;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlPageList;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlResource;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.Dot;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlData;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlDataChart;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlGeometricShape;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlMask;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlMathChart;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlObject;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlShape;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlTile;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.CustomVibrationResource;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.PatternVibrationResource;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.VibrationResource;

/**
 * This singleton class is used to control all the data used in creating new feelbooks.
 * Data is processed here.
 */
public class DrawingObjectCollection {
    /**
     * Log tag for every message this class writes.
     */
    private static final String TAG = DrawingObjectCollection.class.getSimpleName();

    /**
     * Eager singleton created when the class loads. All state lives in this one instance and
     * outlives any single activity, so each field holds whatever the last caller set.
     */
    private static final DrawingObjectCollection instance = new DrawingObjectCollection();
    /**
     * Context holding weak reference.
     */
    private WeakReference<Context> mContextWeakReference;
    /**
     * Context built from a copy of the app configuration with its locale set to the locale field.
     * setCurrentSelectedContext builds it, and unlike mContextWeakReference it is held strongly.
     */
    private Context selectedContext;
    /**
     * Titles of stored feelbooks.
     */
    public LinkedList<String> documentTitles;
    /**
     * List of vibration themes.
     */
    private LinkedHashMap<String, VibrationResource> vibrationThemes;
    /**
     * List of sound themes.
     */
    private LinkedHashMap<String, InstrumentalSoundResource.INSTRUMENT> soundThemes;
    /**
     * Xml creator manager used to load, save, delete feelbooks.
     */
    private XmlCreatorManager xmlCreatorManager;
    /**
     * Current feelbook user is working on.
     */
    private XmlDocument currentDocument;
    /**
     * Root external storage path for external storage.
     */
    public File rootFExternalPublicStorage;
    /**
     * Locale for default message strings. It starts as English and is replaced by
     * updateCurrentLocale, setCurrentSelectedLocale, or the locale of a document loaded with
     * load(String).
     */
    private Locale locale = Locale.ENGLISH;
    /**
     * Variable that informs us if user made any changes to the feelbook.
     */
    private boolean feelBookChanged = false;

    // Border colors of objects, per page.
    public HashMap<Integer, ArrayList<Integer>> allColors;

    /**
     * Dates stored under string keys by addAdditionalInfo and read back by getAdditionalDate. The
     * map is public, so other code can change it directly.
     */
    public Map<String, Date> additionalInfo = new HashMap<>();

    /**
     * Used only inside updateCurrentLocale, as a step between the device's ISO3 language code and
     * the Locale it selects.
     */
    private enum locales {SLO, TUR, FRE, GER}

    /**
     * Private so that getInstance is the only way in. Nothing is set here, so every field except
     * locale, feelBookChanged and additionalInfo stays null until a setContext variant runs.
     */
    private DrawingObjectCollection() {
    }

    /**
     * Always returns the same instance. Callers must still initialise it through setContext before
     * most methods will work.
     */
    public static DrawingObjectCollection getInstance() {
        return instance;
    }

    /**
     * Each call replaces the weak reference and builds a new XmlCreatorManager, so any storage
     * folder set on the previous manager is discarded.
     */
    private void setUp(Context context) {
        mContextWeakReference = new WeakReference<>(context);

        // The context is read back out of the new reference, which still holds the object just
        // passed in.
        xmlCreatorManager = new XmlCreatorManager(mContextWeakReference.get());
    }

    /**
     * Creates all data necessary to run feelbooks.
     *
     * @param context Activity's context.
     */
    public void setContext(Context context) {

        // setUp has to come first: setCurrentSelectedContext reads mContextWeakReference and
        // loadDocumentTitles reads xmlCreatorManager.
        setUp(context);

        // The configured context is built only the first time. Later calls replace the weak
        // context but keep the earlier selectedContext until setCurrentSelectedLocale rebuilds it.
        if (selectedContext == null) {
            setCurrentSelectedContext();
        }

        // A fresh empty map on every call, so colors gathered earlier are dropped. fillWithColors
        // needs this map to be non-null.
        allColors = new HashMap<>();

        // Both theme maps are rebuilt on every call. The getters hand out these exact instances
        // when the transparent entries are requested.
        createVibrationThemes();
        createSoundThemes();
        loadDocumentTitles();
    }

    /**
     * Lighter setup than setContext: it builds no themes, titles, colors or selectedContext. It
     * only points the new manager at the VISION directory and records that directory as the root.
     */
    public void setContext2(Context context){
        setUp(context);

        // Keeps the folder the newly built manager started with, so it can be restored below.
        File previousStorage = xmlCreatorManager.fExternalPublicStorage;
        xmlCreatorManager.fExternalPublicStorage = Feelif.getDirectory(Feelif.DIRECTORY.VISION);

        // The folder is created if it is missing. If mkdirs throws SecurityException, the manager
        // goes back to its starting folder.
        if (!xmlCreatorManager.fExternalPublicStorage.exists()){
            try {
                xmlCreatorManager.fExternalPublicStorage.mkdirs();
            }catch (SecurityException exception){
                xmlCreatorManager.fExternalPublicStorage = previousStorage;
            }
        }

        // setExternalStorageFile resolves subfolders against this root, so setContext2 should run
        // before it.
        rootFExternalPublicStorage = xmlCreatorManager.fExternalPublicStorage;
    }

    /**
     * Create vibration themes.
     */
    private void createVibrationThemes() {
        // LinkedHashMap keeps insertion order, so lists built from it show themes in the order
        // below. The key is the label shown to the user, and the resource name can differ: the
        // "Normal (default)" key holds a resource named "Flat (default)".
        vibrationThemes = new LinkedHashMap<>();

        vibrationThemes.put("Normal (default)", new PatternVibrationResource("Flat (default)", Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT));
        vibrationThemes.put("Transparent", new PatternVibrationResource("Transparent", Feelif.VIBRATION_PATTERN.VIBRATION_TRANSPARENT));
        vibrationThemes.put("none", new PatternVibrationResource("none", Feelif.VIBRATION_PATTERN.VIBRATION_OFF));
        vibrationThemes.put("Slow", new CustomVibrationResource("Slow", VibrationsNSounds.V_CS_ZERO));
        vibrationThemes.put("Medium", new CustomVibrationResource("Medium", VibrationsNSounds.V_CS_origin));
        vibrationThemes.put("Fast", new CustomVibrationResource("Fast", VibrationsNSounds.V_CS_ordinate));

        // Adds nine entries, "Intensity 1" to "Intensity 9". For i = 3 the label is "Intensity 3",
        // the resource name is "intensity_3", and Vibrate.customPatternGen receives {about 0.3f,
        // 1000f}.
        for (int i = 1; i < 10; i++) {
            vibrationThemes.put("Intensity " + i, new CustomVibrationResource("intensity_" + i, Vibrate.customPatternGen(new float[]{i * 0.1f, 1000f})));
        }
    }

    /**
     * Create sound themes.
     */
    private void createSoundThemes() {
        // Insertion order sets the order in which choices are shown. "Transparent" is the key
        // getSoundThemes(false) removes from its copy.
        soundThemes = new LinkedHashMap<>();

        soundThemes.put("none (default)", InstrumentalSoundResource.INSTRUMENT.NONE);
        soundThemes.put("Transparent", InstrumentalSoundResource.INSTRUMENT.TRANSPARENT);
        soundThemes.put("Fire", InstrumentalSoundResource.INSTRUMENT.FIRE);
        soundThemes.put("Walking", InstrumentalSoundResource.INSTRUMENT.WALKING);
        soundThemes.put("Church bells", InstrumentalSoundResource.INSTRUMENT.CHURCH_BELLS);
        soundThemes.put("Place for gathering", InstrumentalSoundResource.INSTRUMENT.PLACE_FOR_GATHERING);
        soundThemes.put("Trampoline", InstrumentalSoundResource.INSTRUMENT.TRAMPOLINE);
        soundThemes.put("Nature", InstrumentalSoundResource.INSTRUMENT.NATURE);
        soundThemes.put("Walking in nature", InstrumentalSoundResource.INSTRUMENT.WALKING_IN_NATURE);
        soundThemes.put("Car", InstrumentalSoundResource.INSTRUMENT.CAR);
        soundThemes.put("Train", InstrumentalSoundResource.INSTRUMENT.TRAIN);
        soundThemes.put("Plane", InstrumentalSoundResource.INSTRUMENT.PLANE);
        soundThemes.put("Ambulance", InstrumentalSoundResource.INSTRUMENT.AMBULANCE);
        soundThemes.put("Bike", InstrumentalSoundResource.INSTRUMENT.BIKE);
        soundThemes.put("Motorbike", InstrumentalSoundResource.INSTRUMENT.MOTORBIKE);
        soundThemes.put("Helicopter", InstrumentalSoundResource.INSTRUMENT.HELICOPTER);
        soundThemes.put("Cow", InstrumentalSoundResource.INSTRUMENT.COW);
        soundThemes.put("Horse", InstrumentalSoundResource.INSTRUMENT.HORSE);
        soundThemes.put("Rooster", InstrumentalSoundResource.INSTRUMENT.ROOSTER);
        soundThemes.put("Dog", InstrumentalSoundResource.INSTRUMENT.DOG);
        soundThemes.put("Cat", InstrumentalSoundResource.INSTRUMENT.CAT);
        soundThemes.put("Sheep", InstrumentalSoundResource.INSTRUMENT.SHEEP);
        soundThemes.put("Duck", InstrumentalSoundResource.INSTRUMENT.DUCK);
        soundThemes.put("Goat", InstrumentalSoundResource.INSTRUMENT.GOAT);
        soundThemes.put("Blender", InstrumentalSoundResource.INSTRUMENT.BLENDER);
        soundThemes.put("Boiling", InstrumentalSoundResource.INSTRUMENT.BOILING);
        soundThemes.put("Cutlery", InstrumentalSoundResource.INSTRUMENT.CUTLERY);
        soundThemes.put("Egg crack", InstrumentalSoundResource.INSTRUMENT.EGG_CRACK);
        soundThemes.put("Glass break", InstrumentalSoundResource.INSTRUMENT.GLASS_BREAK);
        soundThemes.put("Knife", InstrumentalSoundResource.INSTRUMENT.KNIFE);
        soundThemes.put("Sink", InstrumentalSoundResource.INSTRUMENT.SINK);
        soundThemes.put("Teapot", InstrumentalSoundResource.INSTRUMENT.TEAPOT);
        soundThemes.put("Chimpanzee", InstrumentalSoundResource.INSTRUMENT.CHIMPANZEE);
        soundThemes.put("Elephant", InstrumentalSoundResource.INSTRUMENT.ELEPHANT);
        soundThemes.put("Frog", InstrumentalSoundResource.INSTRUMENT.FROG);
        soundThemes.put("Gorilla", InstrumentalSoundResource.INSTRUMENT.GORILLA);
        soundThemes.put("Lemur", InstrumentalSoundResource.INSTRUMENT.LEMUR);
        soundThemes.put("Alligator", InstrumentalSoundResource.INSTRUMENT.ALLIGATOR);
        soundThemes.put("Rattlesnake", InstrumentalSoundResource.INSTRUMENT.RATTLESNAKE);
        soundThemes.put("Tiger", InstrumentalSoundResource.INSTRUMENT.TIGER);
        soundThemes.put("Bear", InstrumentalSoundResource.INSTRUMENT.BEAR);
        soundThemes.put("Deer", InstrumentalSoundResource.INSTRUMENT.DEER);
        soundThemes.put("Raccoon", InstrumentalSoundResource.INSTRUMENT.RACCOON);
        soundThemes.put("River", InstrumentalSoundResource.INSTRUMENT.RIVER);
        soundThemes.put("Tree fall", InstrumentalSoundResource.INSTRUMENT.TREE_FALL);
        soundThemes.put("Wolf", InstrumentalSoundResource.INSTRUMENT.WOLF);
        soundThemes.put("Woodpecker", InstrumentalSoundResource.INSTRUMENT.WOODPECKER);
        soundThemes.put("Dolphin", InstrumentalSoundResource.INSTRUMENT.DOLPHIN);
        soundThemes.put("Seal", InstrumentalSoundResource.INSTRUMENT.SEAL);
        soundThemes.put("Ship", InstrumentalSoundResource.INSTRUMENT.SHIP);
        soundThemes.put("Splash", InstrumentalSoundResource.INSTRUMENT.SPLASH);
        soundThemes.put("Underwater", InstrumentalSoundResource.INSTRUMENT.UNDERWATER);
        soundThemes.put("Waves", InstrumentalSoundResource.INSTRUMENT.WAVES);
        soundThemes.put("Whale", InstrumentalSoundResource.INSTRUMENT.WHALE);
        soundThemes.put("Bee", InstrumentalSoundResource.INSTRUMENT.BEE);
        soundThemes.put("Cicada", InstrumentalSoundResource.INSTRUMENT.CICADA);
        soundThemes.put("Cricket", InstrumentalSoundResource.INSTRUMENT.CRICKET);
        soundThemes.put("Dragonfly", InstrumentalSoundResource.INSTRUMENT.DRAGONFLY);
        soundThemes.put("Fly", InstrumentalSoundResource.INSTRUMENT.FLY);
        soundThemes.put("Grasshopper", InstrumentalSoundResource.INSTRUMENT.GRASSHOPPER);
        soundThemes.put("Mosquito", InstrumentalSoundResource.INSTRUMENT.MOSQUITO);
        soundThemes.put("Wasp", InstrumentalSoundResource.INSTRUMENT.WASP);
        soundThemes.put("Crow", InstrumentalSoundResource.INSTRUMENT.CROW);
        soundThemes.put("Hawk", InstrumentalSoundResource.INSTRUMENT.HAWK);
        soundThemes.put("Parrot", InstrumentalSoundResource.INSTRUMENT.PARROT);
        soundThemes.put("Peacock", InstrumentalSoundResource.INSTRUMENT.PEACOCK);
        soundThemes.put("Pigeon", InstrumentalSoundResource.INSTRUMENT.PIGEON);
        soundThemes.put("Tit", InstrumentalSoundResource.INSTRUMENT.TIT);
        soundThemes.put("Owl", InstrumentalSoundResource.INSTRUMENT.OWL);
        soundThemes.put("Seagull", InstrumentalSoundResource.INSTRUMENT.SEAGULL);
        soundThemes.put("Clarinet", InstrumentalSoundResource.INSTRUMENT.CLARINET);
        soundThemes.put("Drum", InstrumentalSoundResource.INSTRUMENT.DRUM);
        soundThemes.put("Flute", InstrumentalSoundResource.INSTRUMENT.FLUTE);
        soundThemes.put("Guitar", InstrumentalSoundResource.INSTRUMENT.GUITAR);
        soundThemes.put("Harmonica", InstrumentalSoundResource.INSTRUMENT.HARMONICA);
        soundThemes.put("Piano", InstrumentalSoundResource.INSTRUMENT.PIANO);
        soundThemes.put("Trumpet", InstrumentalSoundResource.INSTRUMENT.TRUMPET);
        soundThemes.put("Violin", InstrumentalSoundResource.INSTRUMENT.VIOLIN);
        soundThemes.put("Burp", InstrumentalSoundResource.INSTRUMENT.BURP);
        soundThemes.put("Cough", InstrumentalSoundResource.INSTRUMENT.COUGH);
        soundThemes.put("Gasp", InstrumentalSoundResource.INSTRUMENT.GASP);
        soundThemes.put("Hiccup", InstrumentalSoundResource.INSTRUMENT.HICCUP);
        soundThemes.put("Kiss", InstrumentalSoundResource.INSTRUMENT.KISS);
        soundThemes.put("Sigh", InstrumentalSoundResource.INSTRUMENT.SIGH);
        soundThemes.put("Sneeze", InstrumentalSoundResource.INSTRUMENT.SNEEZE);
        soundThemes.put("Yawn", InstrumentalSoundResource.INSTRUMENT.YAWN);
        soundThemes.put("Hail", InstrumentalSoundResource.INSTRUMENT.HAIL);
        soundThemes.put("Heavy rain", InstrumentalSoundResource.INSTRUMENT.HEAVY_RAIN);
        soundThemes.put("Rain", InstrumentalSoundResource.INSTRUMENT.RAIN);
        soundThemes.put("Snow", InstrumentalSoundResource.INSTRUMENT.SNOW);
        soundThemes.put("Sunny", InstrumentalSoundResource.INSTRUMENT.SUNNY);
        soundThemes.put("Thunder", InstrumentalSoundResource.INSTRUMENT.THUNDER);
        soundThemes.put("Tornado", InstrumentalSoundResource.INSTRUMENT.TORNADO);
        soundThemes.put("Windy", InstrumentalSoundResource.INSTRUMENT.WINDY);
    }

    /**
     * Note's that feelbook has changed.
     */
    public void setFeelBookChanged() {
        // This is the only place the flag is set. Loads and successful saves clear it, so callers
        // must call this after every edit they want reported.
        feelBookChanged = true;
    }

    /**
     * Note that feelbook has not changed.
     */
    private void resetFeelBookChanged() {
        // Called after a matching load and after a save that reports success.
        feelBookChanged = false;
    }

    /**
     * @return Returns true, if feelbook changed.
     */
    public boolean hasFeelBookChanged() {
        // Reports edits made since the last load or successful save.
        return feelBookChanged;
    }

    /**
     * Tries to load the feelbook.
     *
     * @param name Feelbook name.
     */
    public void load(String name) {
        // Searches the manager's document list for an exact, case-sensitive title match. If
        // nothing matches, currentDocument and the changed flag are left as they were.
        Log.d(TAG, "load: called.");

        for (String title : xmlCreatorManager.listCreatorDocuments()) {
            Log.d(TAG, "load: title = " + title + ", name = " + name);
            // On a match the flag is cleared even when loading returns null. In that case
            // currentDocument becomes null and the locale is left unchanged.
            if (title.equals(name)) {
                // Load feelbook xml document.
                this.currentDocument = xmlCreatorManager.loadCreatorDocumentXML(title);

                if (currentDocument != null) {
                    // Set curent locale for feelbook (for default message strings) based on feelbook's locale.
                    setCurrentSelectedLocale(currentDocument.getCurrentLocale());
                }

                resetFeelBookChanged();
                // Stops at the first matching title.
                break;
            }
        }
    }

    /**
     * Loads the feelbook and collects its colors.
     *
     * @param name FEELBOOK NAME
     */
    public void loadFB(String name) {
        // Same search as load(String), but it gathers border colors instead of taking the
        // document's locale. The color step needs allColors, which setContext creates.
        Log.d(TAG, "loadFB: called.");

        for (String title : xmlCreatorManager.listCreatorDocuments()) {
            Log.d(TAG, "loadFB: title = " + title + ", name = " + name);
            if (title.equals(name)) {
                this.currentDocument = xmlCreatorManager.loadCreatorDocumentXML(title);

                if (currentDocument != null) {
                    // Fills allColors with one entry per page of the loaded document.
                    fillWithColors();
                }

                resetFeelBookChanged();
                break;
            }
        }
    }

    /**
     * Returns null once the referenced context has been garbage collected. It throws if no
     * setContext variant has run yet.
     */
    public Context getContext() {
        return mContextWeakReference.get();
    }

    /**
     * The shared manager. Changes made through it, such as to fExternalPublicStorage, affect every
     * later load and save.
     */
    public XmlCreatorManager getXmlCreatorManager() {
        return xmlCreatorManager;
    }

    /**
     * Empties only the cached titles and colors. The document, themes, locale and storage folder
     * stay as they are. The null checks let this run before setContext.
     */
    public void clearAll() {
        if (documentTitles != null) {
            documentTitles.clear();
        }
        if (allColors != null) {
            allColors.clear();
        }
    }

    /**
     * With true the caller gets the shared map itself, so any change to it is seen by every later
     * caller. With false, LinkedHashMap.clone makes a shallow copy: the map is new, but the
     * VibrationResource values are the same objects.
     */
    public LinkedHashMap<String, VibrationResource> getVibrationThemes(boolean withTransparent) {
        if (withTransparent) {
            return vibrationThemes;
        } else {
            // Clone into new object, not the reference to vibrationThemes!!!
            LinkedHashMap<String, VibrationResource> vibrationThemesTransparentRemoved = (LinkedHashMap<String, VibrationResource>) vibrationThemes.clone();
            // Removing from the copy leaves the shared map with all its entries.
            vibrationThemesTransparentRemoved.remove("Transparent");

            return vibrationThemesTransparentRemoved;
        }
    }

    /**
     * Same pattern as getVibrationThemes. With true the shared map is returned; with false a
     * shallow copy without the "Transparent" entry.
     */
    public LinkedHashMap<String, InstrumentalSoundResource.INSTRUMENT> getSoundThemes(boolean withTransparent) {
        if (withTransparent) {
            return soundThemes;
        } else {
            // Clone into new object, not the reference to soundThemes!!!
            LinkedHashMap<String, InstrumentalSoundResource.INSTRUMENT> soundThemesTransparentRemoved = (LinkedHashMap<String, InstrumentalSoundResource.INSTRUMENT>) soundThemes.clone();
            soundThemesTransparentRemoved.remove("Transparent");

            return soundThemesTransparentRemoved;
        }
    }

    /**
     * Same result as getContext.
     */
    public Context getWeakContext() {
        return mContextWeakReference.get();
    }

    /**
     * Copies a ".feel" document from a content Uri into the FEELIF_TEMP directory under its
     * display name, then loads that copy through load(Uri). The singleton is reinitialised with
     * the given context first. Any exception closes the streams, deletes the temp file and logs. A
     * name without a dot, or with another extension, is logged and the method returns without
     * copying anything.
     */
    public void createAndLoadTemporaryFile(Context context, Uri data) {
        InputStream in = null;
        FileOutputStream out = null;
        String tempFilePath = null;

        try {
            // Rebuilds themes and titles and empties allColors. load(Uri) later fills allColors
            // through fillWithColors.
            DrawingObjectCollection.getInstance().setContext(context);

            Cursor returnCursor = context.getContentResolver().query(data, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            // A null cursor is turned into an exception so the catch block handles it.
            // tempFilePath is still null at that point, so nothing is deleted.
            if (returnCursor != null) {
                returnCursor.moveToFirst();
            } else {
                throw new NullPointerException("Cursor inputStream null.");
            }

            // getColumnIndex returns -1 when the provider does not supply the column. fileName
            // then keeps its initial value, and the dot check below returns early.
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

            String fileName = "";

            if (nameIndex >= 0) {
                fileName = returnCursor.getString(nameIndex);
            }

            // The cursor is closed before the name is used.
            returnCursor.close();

            // Keep only the last path segment of the provided name.
            fileName = new File(fileName).getName();

            // The last dot splits the name: "My Book.feel" gives fName "My Book" and fExtension
            // ".feel", and "a.b.feel" gives "a.b" and ".feel".
            int lastIndex = fileName.lastIndexOf(".");

            String fName;
            String fExtension;

            if (lastIndex != -1) {
                fName = fileName.substring(0, lastIndex);
                fExtension = fileName.substring(lastIndex);
            } else {
                Log.e(TAG, "createAndLoadTemporaryFile: cant find last index");
                return;
            }

            // The comparison is exact, so "x.FEEL" is rejected.
            if (!fExtension.equals(".feel")) {
                Log.e(TAG, "createAndLoadTemporaryFile: -" + fExtension + "- : -.feel-");
                return;
            } else {
                tempFilePath = Feelif.getDirectory(Feelif.DIRECTORY.FEELIF_TEMP).getAbsolutePath() + File.separator + fName + fExtension;
            }

            // Copy the stream to the temp file after we know that it has proper extension. (can take some time)

            tempFilePath.replaceAll("%20", " ");

            in = context.getContentResolver().openInputStream(data);
            // FileOutputStream replaces any earlier temp file with the same name.
            out = new FileOutputStream(tempFilePath);

            // Copies in 4 KiB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[4 * 1024]; // Use 4k buffer

            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            // Both streams are closed before loading, so the copy is fully written to disk when
            // load(Uri) reads it.
            out.close();
            in.close();

            // Load the document.

            load(Uri.fromFile(new File(tempFilePath)));
        } catch (Exception e) {
            // Cleanup happens only on failure. After a successful load the temp copy stays on
            // disk.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    Log.e(TAG, "exception closing inputStream = " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                    Log.e(TAG, "exception closing outputStream = " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            // Also removes a complete copy when the failure came from load(Uri) after copying.
            if (tempFilePath != null) {
                File file = new File(tempFilePath);
                file.delete();
            }
            // Exceptions whose message is null are neither logged nor printed.
            if (e.getMessage() != null) {
                Log.e(TAG, "InteractActivity_prip: error: " + e.getMessage());
                e.printStackTrace();
            }
        }

    }

    /**
     * Same routine as loadDocumentTitles(), but creates the creator manager if it is missing.
     */
    public void loadDocumentTitles(Context context) {
        // Unlike the no-argument overload, this one creates the manager when it is missing. It
        // does not set the weak context, so getContext can still fail afterwards.
        if (xmlCreatorManager == null) {
            xmlCreatorManager = new XmlCreatorManager(context);
        }

        // The list is cloned so the removal below does not change the manager's own list.
        // LinkedList.remove(Object) removes only the first "demo_launcher" entry.
        documentTitles = (LinkedList<String>) xmlCreatorManager.listCreatorDocuments().clone();

        // Remove demo files listed in app.
        documentTitles.remove("demo_launcher");
    }


    /**
     * Points the manager's storage folder at the file's parent directory, lists the documents
     * there and loads the one whose title matches. The folder change stays on the manager, so
     * later lists and saves use it until setExternalStorageFile or setUp replaces it. Unlike
     * load(String), this does not adopt the document's locale.
     */
    public void load(Uri uriToLoad) {
        Log.e(TAG, "load: uriToFile = " + uriToLoad.getEncodedPath());

        // Load from temporary path.
        String xmlPage = "";

        // Splits the decoded path. All segments but the last form the directory, and the last is
        // the file name. For example, "/storage/x/temp/My%20Book.feel" gives the directory
        // "/storage/x/temp" and the title "My Book". The leading empty segment restores the
        // leading slash.
        String[] splittedPath = uriToLoad.getPath().split("/");

        // Joins segments 0 to n-2, with "/" between them and none after the last one.
        for (int i = 0; i < splittedPath.length - 1; i++) {
            xmlPage += splittedPath[i];

            if (i < splittedPath.length - 2) {
                xmlPage += "/";
            }
        }

        // String.replace removes every ".feel" in the name, not only the ending.
        String docTitle = splittedPath[splittedPath.length - 1].replace(".feel", "");

        xmlCreatorManager.fExternalPublicStorage = new File(xmlPage);

        Log.d(TAG, "load: xmlPage = " + xmlPage);

        LinkedList<String> names = xmlCreatorManager.listCreatorDocuments();

        // There is no break here, so every matching name is processed. A null result keeps
        // whichever document was current before.
        for (int i = 0; i < names.size(); i++) {
            Log.d(TAG, "load: ..:" + names.get(i) + " : " + docTitle);
            if (names.get(i).equals(docTitle)) {
                // Load feelbook xml document.
                XmlDocument xmlDocument = xmlCreatorManager.loadCreatorDocumentXML(names.get(i));

                if (xmlDocument != null) {
                    this.currentDocument = xmlDocument;
                }

                resetFeelBookChanged();
            }
        }

        // Runs even when nothing matched, so it needs a non-null currentDocument and allColors.
        fillWithColors();

    }

    /**
     * Reads the whole file into one array. Casting a length of 2^31 or more to int changes its
     * value, so such files fail the comparison and are rejected. For example, 3,000,000,000
     * becomes a negative int.
     */
    public static byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        // The finally block closes the file even when the size check or readFully throws.
        try {
            // Get and check FEELBOOK size
            long longlength = f.length();
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read FEELBOOK OR FEELIF_PACKAGE contents
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }

    /**
     * Get byte array of feelbook's embedded resource.
     *
     * @param xmlDocument  Feelbook document.
     * @param name         Name of embedded resource.
     * @return Returns byte array.
     */
    public static byte[] getResourceByteArray(XmlDocument xmlDocument, String name) {
        // Resolves a named embedded resource. Its own temp file is used if it has one; otherwise
        // its bytes are cut out of the packed document file in the FEELIF directory. The result is
        // null when the file name is missing, the packed file does not exist, the resource map is
        // empty, the name is unknown or reading fails. The log call runs first and dereferences
        // xmlDocument.
        Log.d(TAG, "getResourceByteArray: xmlDocument fileName = " + xmlDocument.getFileName());

        if (xmlDocument.getFileName() == null) {
            return null;
        }

        File feeliFFile = new File(Feelif.getDirectory(Feelif.DIRECTORY.FEELIF), xmlDocument.getFileName());

        // This check runs before the temp-pointer branch, so even a resource with its own temp
        // file returns null when the packed file is absent.
        if (!feeliFFile.exists()) {
            return null;
        }

        if (xmlDocument.getXmlResources() != null && xmlDocument.getXmlResources().size() > 0) {
            Map<String, XmlResource> allResources = xmlDocument.getXmlResources();

            XmlResource xmlResource = allResources.get(name);

            if (xmlResource != null) {
                // A resource with a temp file is read from that file in full.
                if (xmlResource.getTempFilePointer() != null) {
                    try {
                        return readFile(xmlResource.getTempFilePointer());
                    } catch (Exception e) {
                        Log.e(TAG, "getResourceByteArray: exception = " + e.getMessage());
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    try {
                        byte[] array = null;

                        // try-with-resources closes the packed file once the slice has been read.
                        try (RandomAccessFile randomAccessFile = new RandomAccessFile(feeliFFile, "rw");
                        ) {
                            // The slice starts at getStartByte and is getByteLength long. For
                            // example, start 1024 and length 300 copy bytes 1024 to 1323.
                            array = new byte[(int) xmlResource.getByteLength()];
                            randomAccessFile.seek(xmlResource.getStartByte());
                            randomAccessFile.read(array, 0, (int) xmlResource.getByteLength());
                        }

                        return array;
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "fileNotFound: " + e.getMessage());
                    } catch (IOException e) {
                        Log.e(TAG, "IOException: " + e.getMessage());
                    }
                }
            }
        }

        return null;
    }

    /**
     * Get all different colors for active feelbook.
     */
    public void fillWithColors() {
        // Page keys are zero-based positions in page order. Colors are appended in object order,
        // and repeated colors are kept. Only XmlShape objects (one color each) and XmlDataChart
        // objects (one color per data entry) contribute.
        int pagePos = 0;
        for (XmlPage xmlPage : currentDocument.getXmlPages()) {
            ArrayList<Integer> colors = new ArrayList<>();
            for (XmlObject xmlObject : xmlPage.getXmlObjects()) {
                if (xmlObject instanceof XmlShape) {
                    XmlShape xmlShape = (XmlShape) xmlObject;
                    // Check for color.
                    colors.add(xmlShape.getBorderColor());
                } else if (xmlObject instanceof XmlDataChart) {
                    XmlDataChart xmlDataChart = (XmlDataChart) xmlObject;

                    for (XmlData xmlData : xmlDataChart.getXmlData()) {
                        colors.add(xmlData.getBorderColor());
                    }
                }
            }

            // put replaces an existing entry for the same page position. Positions beyond this
            // document's page count keep whatever an earlier call stored, unless clearAll or
            // setContext emptied the map.
            allColors.put(pagePos, colors);
            pagePos++;
        }
    }

    /**
     * Active feelbook getter.
     *
     * @return Returns active feelbook.
     */
    public XmlDocument getCurrentDocument() {
        // May be null before any load or create, or after a load that failed.
        return currentDocument;
    }

    /**
     * Create a new empty document.
     *
     * @param xmlDocument Feelbook (document) object.
     */
    public void createNewEmptyDocument(XmlDocument xmlDocument) {

        // The given document's pages are replaced by a new list holding exactly one page with an
        // empty object list.
        XmlPageList xmlPageList = new XmlPageList();
        xmlDocument.setXmlPageList(xmlPageList);

        // The page number is one more than the page count of the freshly set list.
        XmlPage xmlPage = new XmlPage(mContextWeakReference.get(), xmlDocument.getXmlPages().size() + 1);

        XmlObjectList xmlObjectList = new XmlObjectList();
        xmlPage.setXmlObjectList(xmlObjectList);

        xmlDocument.addXmlPage(xmlPage);

        // This replaces the current document without clearing the changed flag or rebuilding
        // selectedContext.
        this.currentDocument = xmlDocument;

        // The device language wins over any locale chosen earlier with setCurrentSelectedLocale.
        updateCurrentLocale();

        xmlDocument.setCurrentLocale(locale);
    }

    /**
     * Updates locale for default messages, based on device's default locale.
     */
    private void updateCurrentLocale() {
        // Maps the device's ISO3 language code to one of four supported locales. For example, a
        // device set to "de-AT" reports "deu" and gets Locale("de"). Any other language falls back
        // to English.
        Locale deviceLocale = Feelif.getDeviceLocale(mContextWeakReference.get());
        // Check locale.
        locales supportedLocalesEnum = null;

        switch (deviceLocale.getISO3Language()) {
            case "slv":
                supportedLocalesEnum = locales.SLO;
                break;
            case "tur":
                supportedLocalesEnum = locales.TUR;
                break;
            case "fra":
                supportedLocalesEnum = locales.FRE;
                break;
            case "deu":
                supportedLocalesEnum = locales.GER;
                break;
        }

        // Set proper default strings.
        if (supportedLocalesEnum != null) {
            switch (supportedLocalesEnum) {
                case SLO:
                    locale = new Locale("sl");
                    break;
                case TUR:
                    locale = new Locale("tr");
                    break;
                case FRE:
                    locale = new Locale("fr");
                    break;
                case GER:
                    locale = new Locale("de");
                    break;
                default:
                    locale = Locale.ENGLISH;
                    break;
            }
        } else {
            locale = Locale.ENGLISH;
        }
    }

    /**
     * Exact, case-sensitive match against the cached title list, which needs loadDocumentTitles to
     * have run. That list leaves out "demo_launcher", so that name returns false.
     */
    public boolean hasFile(String filename) {
        for (String documentTitle : documentTitles) {
            if (documentTitle.equals(filename)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The position indexes the cached title list. The stored document is deleted first and the
     * cached entry removed afterwards. An out-of-range position throws before anything is deleted.
     */
    public void deleteDocument(int position) {
        xmlCreatorManager.deleteCreatorDocument(documentTitles.get(position));
        documentTitles.remove(position);
    }

    /**
     * First we check and read in only the dimensions using inJustDecodeBounds set to true in our *5* BitmapFactory.Options, then we pass in the
     * dimensions we want to display the bitmap at, and get our final bitmap.
     *
     * @param file [File]
     * @param reqWidth  Requested width.
     * @param reqHeight Requested height.
     * @return Returns decoded bitmap.
     */
    public static Bitmap decodeSampledBitmapFromResource(String file, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the decode only fills outWidth and outHeight and returns no
        // bitmap, so the whole image is not loaded just to measure it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);

        // Calculate inSampleSize...
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set.
        options.inJustDecodeBounds = false;

        // The second decode shrinks each side by inSampleSize, which calculateInSampleSize keeps
        // to a power of two.
        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * First we check and read in only the dimensions using inJustDecodeBounds set to true in our *5* BitmapFactory.Options, then we pass in the
     * dimensions we want to display the bitmap at, and get our final bitmap.
     *
     * @param fileAsByteArray [Array of bytes]
     * @param reqWidth   Requested width.
     * @param reqHeight  Requested height.
     * @return Returns decoded bitmap.
     */
    public static Bitmap decodeSampledBitmapFromResource(byte[] fileAsByteArray, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Log.d(TAG, "decodeSampledBitmapFromResource: 1.");
        // Same two-pass decode as the String overload, applied to an in-memory array such as the
        // one from getResourceByteArray. The log lines mark each stage.
        BitmapFactory.decodeByteArray(fileAsByteArray,0, fileAsByteArray.length, options);
        Log.d(TAG, "decodeSampledBitmapFromResource: 2.");
        // Calculate inSampleSize...
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        Log.d(TAG, "decodeSampledBitmapFromResource: inSampleSize: " + options.inSampleSize);

        // Decode bitmap with inSampleSize set.
        options.inJustDecodeBounds = false;
        Log.d(TAG, "decodeSampledBitmapFromResource: 3.");
        // This is the real decode, now scaled down by the computed sample size.
        Bitmap bm = BitmapFactory.decodeByteArray(fileAsByteArray,0, fileAsByteArray.length, options);
        Log.d(TAG, "decodeSampledBitmapFromResource: 4.");

        return bm;
    }

    /**
     * @param options   bitmap factory options
     * @param reqWidth  requested width
     * @param reqHeight requested height
     * @return returns in sample size
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image.
        final int height = options.outHeight;
        final int width = options.outWidth;
        // 1 means no downsampling, which is the result when both sides already fit within the
        // requested size.
        int inSampleSize = 1;

        // Example: a 4000x3000 image with a 500x500 request gives halves of 2000x1500. The loop
        // goes 1 to 2 (2000 and 1500 are at least 500), then 2 to 4 (1000 and 750). At 4, 500 is
        // still enough but 375 is not, so the result is 4 and the decode is about 1000x750.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Get byte array of feelbook's embedded resource.
     *
     * @param name Name of embedded resource.
     * @return Returns byte array.
     */
    public byte[] getResourceByteArray(String name) {
        // Uses whatever currentDocument holds, so resources resolve against the active document.
        return getResourceByteArray(currentDocument, name);
    }

    /**
     * Check if user selected the same locale as active feelbook. If not change strings in messages.
     */
    public void checkCurrentDocumentForLocale() {
        // Rewrites default message strings in the current locale on every page. Geometric shapes
        // are updated only when hasDefaultMessages says they carry defaults, but data charts are
        // always updated. The two checks are separate, so an object matching both types gets both
        // calls. currentDocument must be non-null.
        for (int i = 0; i < currentDocument.getXmlPages().size(); i++) {
            for (XmlObject xmlObject : currentDocument.getXmlPage(i).getXmlObjects()) {
                if (xmlObject instanceof XmlGeometricShape) {
                    XmlGeometricShape xmlGeometricShape = (XmlGeometricShape) xmlObject;

                    if (xmlGeometricShape.hasDefaultMessages()) {
                        xmlGeometricShape.setDefaultMessages(mContextWeakReference.get(), locale);
                    }
                }

                if (xmlObject instanceof XmlDataChart) {
                    XmlDataChart xmlDataChart = (XmlDataChart) xmlObject;
                    xmlDataChart.setDefaultMessages(mContextWeakReference.get(), locale);
                }
            }
        }
    }

    /**
     * Resources from this context resolve strings in the chosen locale. It can return null when
     * selectedContext was never built and the weak context has been collected.
     */
    public Context getCurrentSelectedContext() {
        // Falls back to the plain context when no configured context has been built.
        if (selectedContext != null) {
            return selectedContext;
        } else {
            return mContextWeakReference.get();
        }
    }

    /**
     * The app configuration is copied so its own locale is not changed. createConfigurationContext
     * returns a new context whose resources use the copy. Nothing happens if the weak context is
     * gone, and the call throws if setUp never ran.
     */
    public void setCurrentSelectedContext() {
        if (mContextWeakReference.get() != null) {
            Configuration configuration = mContextWeakReference.get().getResources().getConfiguration();
            Configuration copiedConfiguration = new Configuration(configuration);

            copiedConfiguration.setLocale(locale);

            selectedContext = mContextWeakReference.get().createConfigurationContext(copiedConfiguration);
        }
    }

    public Locale getCurrentSelectedLocale() {
        return locale;
    }

    /**
     * The order is: store the locale, write it into the current document if there is one, then
     * rebuild selectedContext so new string lookups use it.
     */
    public void setCurrentSelectedLocale(Locale givenLocale) {
        locale = givenLocale;
        if (getCurrentDocument() != null) {
            getCurrentDocument().setCurrentLocale(locale);
        }

        setCurrentSelectedContext();

        Log.d(TAG, "setCurrentSelectedLocale: " + locale.getDisplayLanguage() + ".");
    }

    /**
     * Same as above but without context.....
     */
    public void loadDocumentTitles() {
        // Needs xmlCreatorManager, so it must follow setUp. Otherwise it behaves like the Context
        // overload: a cloned list with the first "demo_launcher" removed.
        documentTitles = (LinkedList<String>) xmlCreatorManager.listCreatorDocuments().clone();

        // Remove demo files listed in app.
        documentTitles.remove("demo_launcher");
    }

    /**
     * Records the device's calibration corners on the document. The bottom-right dot takes the dot
     * column and row counts, the x of the upper-right calibration point and the y of the
     * bottom-left one. The upper-left dot takes 0,0 and the upper-left calibration coordinates. It
     * runs before every save, so a saved document always carries the current device calibration.
     */
    private void addDots(XmlDocument xmlDocument) {
        // Bottom right.
        Dot bottomRight = new Dot(Feelif.getCalibrationSettings().getDotColumns(), Feelif.getCalibrationSettings().getDotRows(),
                Feelif.getCalibrationSettings().getUpperRightDotCoords().x,
                Feelif.getCalibrationSettings().getBottomLeftDotCoords().y
        );

        //set upperleft on default coordinate system is always 0,0
        Dot upperLeft = new Dot(0, 0, Feelif.getCalibrationSettings().getUpperLeftDotCoords().x, Feelif.getCalibrationSettings().getUpperLeftDotCoords().y);

        xmlDocument.setBottomRightDotOriginalDevice(bottomRight);
        xmlDocument.setUpperLeftDotOriginalDevice(upperLeft);
    }

    /**
     * Always regenerates the icon and saves to the given location. The changed flag is cleared
     * only when the manager reports success.
     */
    public boolean saveAllAs(XmlDocument xmlDocument, String newFileName, String location){
        // Must come before generateIcon, which returns null when the bottom-right dot is missing.
        addDots(xmlDocument);

        // Save feelbook icon.
        byte[] bitmapByteArray = generateIcon(xmlDocument);
        xmlDocument.setIconBytes(bitmapByteArray);

        boolean result = xmlCreatorManager.saveCreatorDocumentXML(xmlDocument, newFileName, true, true, location);

        if (result) {
            resetFeelBookChanged();
        }

        return result;
    }

    /**
     * Like saveAllAs, but the icon is regenerated only when saveIcon is true. saveIcon is also
     * passed on to the manager.
     */
    public boolean saveAll(XmlDocument xmlDocument, String newFileName, boolean saveIcon) {
        addDots(xmlDocument);

        // Save feelbook icon.
        if (saveIcon){
            byte[] bitmapByteArray = generateIcon(xmlDocument);
            xmlDocument.setIconBytes(bitmapByteArray);
        }

        boolean result = xmlCreatorManager.saveCreatorDocumentXML(xmlDocument, newFileName, true, saveIcon);

        if (result) {
            resetFeelBookChanged();
        }

        return result;
    }

    /**
     * Generate icon for document (page).
     * @param xmlDocument The whole feelbook document object.
     * @return Returns icon as byte array.
     */
    private byte[] generateIcon(XmlDocument xmlDocument) {
        // ICON WIDTH AND HEIGHT
        final int bitmapWidth = 200;
        // Draws page 0 into a 200x200 white bitmap and returns it as JPEG bytes. It returns null
        // when the document or its bottom-right dot is missing, or when compression throws. The
        // objects drawn come from the singleton's current document, while the fill color and scale
        // come from the xmlDocument argument.
        final int bitmapHeight = 200;
        final int padding = 20;

        // Create and set background color for map bitmap
        Bitmap iconBitmap = null;
        iconBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
        Canvas bitmapCanvas = new Canvas(iconBitmap);

        bitmapCanvas.drawColor(Color.WHITE);

        if (xmlDocument == null || xmlDocument.getBottomRightDotOriginalDevice() == null) {
            return null;
        }


        // Each object's Z order is used as an index into this list, so it must be between 0 and
        // the object count minus one.
        ArrayList<XmlObject> sortedObjects = new ArrayList<>();

        // Fill the map container.
        for (int i = 0; i < getInstance().getCurrentDocument().getXmlPage(0).getXmlObjects().size(); i++) {
            sortedObjects.add(null);
        }

        // Sort all the drawing objects ascending with respect to their Z order.
        for (XmlObject xmlObject : getInstance().getCurrentDocument().getXmlPage(0).getXmlObjects()) {
            // When two objects share a Z order, the later one goes to the front of the list, which
            // adds one slot. For Z orders 0, 1, 1 the list [A, B, null] becomes [C, A, B, null].
            if (sortedObjects.get(xmlObject.getZOrder()) != null) {
                sortedObjects.add(0, xmlObject);
            } else {
                sortedObjects.set(xmlObject.getZOrder(), xmlObject);
            }
        }

        Paint dashedLinePaint = new Paint();
        dashedLinePaint.setColor(Color.LTGRAY);
        dashedLinePaint.setStyle(Paint.Style.STROKE);
        dashedLinePaint.setStrokeWidth(6);
        dashedLinePaint.setPathEffect(new DashPathEffect(new float[]{15, 10}, 0));

        // Painter's canvas fill.
        Paint fillPainter = new Paint();
        fillPainter.setColor(xmlDocument.getXmlPage(0).getFillColor());
        fillPainter.setStyle(Paint.Style.FILL);

        // SAVE THE STATE OF THE CANVAS.
        bitmapCanvas.save();

        // Scales device coordinates so the bottom-right dot's y meets the icon's bottom edge. For
        // example, a y of 1000 gives 0.2, so 1000 device pixels become 200 icon pixels.
        float scaleFactor = bitmapHeight / (float) xmlDocument.getBottomRightDotOriginalDevice().getDrawingPoint().y;

        // Translating before scaling keeps the 20 px padding in icon pixels. In the other order
        // the offset would be multiplied by scaleFactor.
        bitmapCanvas.translate(padding, 0); // If we scale first and then do translate it 1. translates and then scales -> something goes wrong.
        bitmapCanvas.scale(scaleFactor, scaleFactor);

        // Goes from the highest index down to 0, so objects at the front of the list are drawn
        // last and end up on top.
        for (int i = sortedObjects.size() - 1; i >= 0; i--) {
            if (sortedObjects.get(i) != null && sortedObjects.get(i).isVisible()) {
                XmlObject xmlObject = sortedObjects.get(i);

                // XmlMask objects are skipped entirely. Math charts and tiles get missing context,
                // canvas size and bitmap filled in before drawing.
                if (!(xmlObject instanceof XmlMask)) {
                    if (xmlObject instanceof XmlMathChart) {
                        XmlMathChart xmlMathChart = ((XmlMathChart) xmlObject);
                        if (xmlMathChart.getContext() == null) {
                            xmlMathChart.setContext(mContextWeakReference.get());
                        }
                    } else if (xmlObject instanceof XmlTile) {
                        XmlTile xmlTile = ((XmlTile) xmlObject);

                        // -1 marks an unset canvas size. Values set here are the icon's 200x200
                        // and stay on the tile afterwards.
                        if (xmlTile.getCanvasHeight() == -1 || xmlTile.getCanvasWidth() == -1) {
                            xmlTile.setCanvasWidth(bitmapCanvas.getWidth());
                            xmlTile.setCanvasHeight(bitmapCanvas.getHeight());
                        }

                        // A missing or recycled bitmap is decoded again from the embedded
                        // resource, downsampled to about the tile's bounds. If the resource cannot
                        // be read, the tile is drawn without a new bitmap.
                        if (xmlTile.getBitmap() == null || xmlTile.getBitmap().isRecycled()) {
                            byte[] resourceByteArray = DrawingObjectCollection.getInstance().getResourceByteArray(xmlTile.getXmlResourceName());
                            if (resourceByteArray != null) {
                                Bitmap bitmap = DrawingObjectCollection.decodeSampledBitmapFromResource(resourceByteArray, Math.round(xmlTile.getBounds().width()),
                                        Math.round(xmlTile.getBounds().height()));
                                xmlTile.setBitmap(bitmap);
                                // Update rotation matrix - if rotated.
                                xmlTile.setRotation();
                                xmlTile.setSize();
                            }
                        }
                    }

                    if (xmlObject instanceof XmlShape) {
                        XmlShape xmlShape = ((XmlShape) xmlObject);

                        // Shapes flagged as masks are made fully transparent so they do not cover
                        // the icon. They are still drawn.
                        if (xmlShape.isTypeMask()) {
                            // Hide masks while drawing the icon.
                            xmlShape.setFillColor(Color.TRANSPARENT);
                            xmlShape.setBorderColor(Color.TRANSPARENT);
                            xmlShape.setFillDotsColor(Color.TRANSPARENT);
                        }
                    }

                    // Every object is drawn with English strings and the dot grid's full extent,
                    // from 0 to columns-1 by 0 to rows-1.
                    xmlObject.draw(bitmapCanvas, Locale.ENGLISH, Feelif.getCalibrationSettings().getDotDiameterInPixels(), bitmapWidth, bitmapHeight, true,
                            new RectF(0, 0, Feelif.getCalibrationSettings().getDotColumns() - 1, Feelif.getCalibrationSettings().getDotRows() - 1));

                    // The restored colors come from the mask's zoom level, not from the values the
                    // shape had before. Any other mask color is replaced here.
                    if (xmlObject instanceof XmlShape && ((XmlShape) xmlObject).isTypeMask()) {
                        XmlShape xmlShape = ((XmlShape) xmlObject);
                        // Set it back.
                        // Set adapted mask color.
                        int maskColor = Feelif.AccessibilityColors.getMaskColor(xmlShape.getZoomLevel());
                        xmlShape.setFillColor(maskColor);
                        xmlShape.setBorderColor(maskColor);
                        xmlShape.setFillDotsColor(maskColor);
                    }
                }
            }
        }

        // RESTORE THE STATE BEFORE THE MAP BITMAP CANVAS ROTATION.
        bitmapCanvas.restore();

        try {
            // Save all changes.
            Log.d(TAG, "generateIcon: trying to save...");

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG quality 90. Any exception is logged and null is returned, so the save then
            // stores a null icon.
            iconBitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
            Log.d(TAG, "generateIcon: trying to saved");

            return byteArrayOutputStream.toByteArray();
        }
        catch (Exception e)
        {
            Log.e(TAG,"generateIcon: exception: "+ e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Sets the document directly, without touching the locale, colors or changed flag.
     */
    public void setCurrentDocument(XmlDocument xmlDocument) {
        currentDocument = xmlDocument;
    }

    /**
     * Sets the manager's storage folder to a subfolder of the root, for example "class5/math"
     * under the VISION root, creating it if missing. A null or empty argument, or a
     * SecurityException while creating the folder, falls back to the root. If the root is still
     * null, java.io.File treats the argument as a path on its own.
     */
    public void setExternalStorageFile(String fileFullAddress) {
        if (fileFullAddress != null && fileFullAddress.length() >= 1) {
            xmlCreatorManager.fExternalPublicStorage = new File(rootFExternalPublicStorage, fileFullAddress);
            if (!xmlCreatorManager.fExternalPublicStorage.exists()) {
                try {
                    xmlCreatorManager.fExternalPublicStorage.mkdirs();
                } catch (SecurityException e) {
                    // If we cannot create folder just set root.
                    xmlCreatorManager.fExternalPublicStorage = rootFExternalPublicStorage;
                }
            }
        } else {
            xmlCreatorManager.fExternalPublicStorage = rootFExternalPublicStorage;
        }
    }

    public void addAdditionalInfo(String key, Date value) {
        // An existing key is overwritten.
        additionalInfo.put(key, value);
    }

    public Date getAdditionalDate(String key) {
        // A key stored with a null value also returns null, so null alone cannot tell a missing
        // key from one mapped to null.
        if (additionalInfo.containsKey(key)) {
            return additionalInfo.get(key);
        }
        else {
            return null;
        }
    }
}
