package si.meldefen.feelif.feeliflib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class Feelif {
    private static final String TAG = Feelif.class.getSimpleName();
    private WeakReference<Activity> mWeakReference;
    TextToSpeech ttsObj;
    private boolean textToSpeechInitialized = false;
    private Point currentDot;
    private String pendingSingleTtsMessage = null;
    private Queue<String> pendingTtsMessages = new LinkedList<>();
    private String pendingSingleTTSUtteranceString = null;
    private Queue<String> pendingTtsUtteranceStrings = new LinkedList<>();
    private BrailleDotEventListener brailleDotEventListener;
    private DotEventListener dotEventListener;
    private ConcurrentHashMap<Integer, DotPointer> multiDotEventListenerActionMap;
    private MultiDotEventListener multiDotEventListener;
    private BrailleMultiDotEventListener brailleMultiDotEventListener;
    private MultiDotEventExtendedListener multiDotEventExtendedListener;
    private OnGameGestureListener onGameGestureListener;
    private OnMoveListener onMoveListener;
    private OnSingleMenuOpenListener singleMenuOpenListener;
    private OnSingleDiagonalListener singleDiagonalListener;
    private OnMenuOpenListener menuOpenListener;
    private OnLongPressListener longPressListener;
    private OnInfoGestListener infoGestListener;
    private OnCustomDoubleTapListener doubleTapListener;
    private OnScaleListener onScaleListener;
    private OnSinglePageSwitch singlePageSwitch;
    private OnPageSwitch pageSwitch;
    private String brailleBackText = "";
    private boolean doubleTapListenerCheckCalibrationSettings = true;
    private boolean infoGestTriggered = false;
    private boolean continueInfoGestureOnPalmUp = false;

    /**
     * Speaks the message immediately, interrupting anything playing, after locale-specific
     * rewriting. If the engine is not initialized, the message is held as pending instead.
     */
    public void TextToSpeech(String message, String utteranceString) {
        message = checkText(message);
        if (textToSpeechInitialized) {
            Log.d(TAG, "TextToSpeech: message = " + message);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This must be set before ttsGreater21, because sendAccessibilityEvent publishes
                // brailleBackText. Only the Lollipop-and-newer branch updates it and notifies
                // accessibility.
                brailleBackText = message;
                ttsGreater21(message, utteranceString);
            } else {
                ttsUnder20(message, utteranceString);
            }
        } else {
            // Before the engine is ready, a flushing call drops anything queued so far and keeps
            // only this message. This matches QUEUE_FLUSH semantics once speech is available.
            pendingSingleTtsMessage = message;
            pendingSingleTTSUtteranceString = utteranceString;
            pendingTtsMessages.clear();
            pendingTtsUtteranceStrings.clear();
        }
    }

    public void TextToSpeech(String messsage) {
        TextToSpeech(messsage, null);
    }

    /**
     * Appends the message after current speech. If the engine is not initialized, the message is
     * added to the pending queue.
     */
    public void TextToSpeechQueue(String message, String utteranceString) {
        message = checkText(message);
        if (textToSpeechInitialized) {
            Log.d(TAG, "TextToSpeechQueue: message = " + message);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // While speech is still playing, queued text is appended so the placeholder shows
                // everything queued; otherwise it restarts with this message. For example, "a"
                // then "b" queued during playback leaves brailleBackText as "ab".
                if (getTextToSpeech().isSpeaking()) {
                    brailleBackText += message;
                } else {
                    brailleBackText = message;
                }
                ttsGreater21Queue(message, utteranceString);
            } else {
                ttsUnder20Queue(message, utteranceString);
            }
        } else {
            // The message and utterance queues are filled together, so entries at the same
            // position belong to each other. A null utterance string is stored as is.
            pendingTtsMessages.add(message);
            pendingTtsUtteranceStrings.add(utteranceString);
        }

    }

    private String checkText(String message) {
        // Null becomes an empty string. brailleBackText is therefore never null when it reaches
        // textToBrailleChar, which would throw on null.
        if (message == null) return "";

        String processedText = message;
        Locale currentLocale = getCurrentLocale(mWeakReference.get());
        // contains() is used rather than equals(), so any language code containing "sl" takes this
        // branch.
        if (currentLocale.getLanguage().contains("sl")) {
            processedText = processedText.replace("Feelif", "Filif")
                    .replace("feelif", "filif")
                    .replace("feelbook", "filbuk")
                    .replace("Feelbook", "Filbuk")
                    .replace("feelBook", "filbuk")
                    .replace("FeelBook", "Filbuk");
        }

        // The French rule trims the text, so the returned string loses its outer whitespace. Other
        // locales keep it.
        if (currentLocale.getLanguage().contains("fr")) {
            String trimmedText = processedText.trim();
            // A lone character is spoken by its letter name, so "y " becomes "i-grek".
            if (trimmedText.length() == 1) {
                Log.d(TAG, "checkText: trying to replace one y/Y.");
                processedText = trimmedText.replace("y", "i-grek")
                        .replace("Y", "i-grek");
            } else {
                Log.d(TAG, "checkText: trying to replace multiple y/Y.");
                // Only a y with a space on each side is replaced. Matches do not overlap, so " y y
                // " becomes " i-grek y ". After trimming, "y a" is left unchanged.
                processedText = trimmedText.replaceAll(" y ", " i-grek ")
                        .replaceAll(" Y ", " i-grek ");
            }
        }

        // This applies in every locale. In Slovenian the earlier rule has already rewritten
        // "Feelif", so it never matches there.
        processedText = processedText
                .replace("Feelif's", "Feelyf's");

        return processedText;
    }

    public void TextToSpeechQueue(String message) {
        TextToSpeechQueue(message, null);
    }

    /**
     * Pre-Lollipop engines take the utterance id through the deprecated params map. QUEUE_FLUSH
     * interrupts current speech, while the queued variant uses QUEUE_ADD.
     */
    @SuppressWarnings("deprecation")
    private void ttsUnder20(String text, String utteranceString) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceString);
        ttsObj.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    @SuppressWarnings("deprecation")
    private void ttsUnder20Queue(String text, String utteranceString) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceString);
        ttsObj.speak(text, TextToSpeech.QUEUE_ADD, map);
    }

    private void ttsGreater21(String text, String utteranceId) {
        if (utteranceId == null) {
            // Calls without an id all share this instance's hash code as the utterance id, so
            // progress callbacks cannot tell those utterances apart.
            utteranceId = this.hashCode() + "";
        }
        ttsObj.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        sendAccessibilityEvent();
    }

    private void ttsGreater21Queue(String text, String utteranceId) {
        if (utteranceId == null) {
            utteranceId = this.hashCode() + "";
        }
        ttsObj.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId);
        sendAccessibilityEvent();
    }

    public static TextView generateAccessibilityPlaceHolder(Context context) {
        TextView accessibilityPlaceHolder = new AppCompatTextView(context) {
            @Override
            public boolean onHoverEvent(MotionEvent event) {
                Log.d(TAG, "onHoverEvent: detected pointers = " + event.getPointerCount());
                return super.onHoverEvent(event);
            }
        };
        accessibilityPlaceHolder.setId(R.id.accessibilityPlaceHolder);
        // The near-zero text size keeps the view in the accessibility tree while its text takes up
        // no visible space.
        accessibilityPlaceHolder.setTextSize(0.00000001f);
        return accessibilityPlaceHolder;
    }

    public static TextView generateDebugTextView(Context context) {
        final TextView debugTextView = new AppCompatTextView(context);

        debugTextView.setTextSize(24);
        debugTextView.setTextColor(Color.RED);
        debugTextView.setGravity(Gravity.END);
        debugTextView.setText("DEBUG");

        return debugTextView;
    }

    private void sendAccessibilityEvent() {
        Log.d(TAG, "sendAccessibilityEvent: called.");
        // Nothing is announced unless the activity's layout contains the view made by
        // generateAccessibilityPlaceHolder.
        final TextView accessibilityPlaceHolder = mWeakReference.get().findViewById(R.id.accessibilityPlaceHolder);
        if (accessibilityPlaceHolder != null) {
            Log.d(TAG, "sendAccessibilityEvent: accessibilityPlaceHolder found.");
            // setText has to run on the UI thread, and speech calls may come from any thread.
            mWeakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // brailleBackText is read when the runnable executes, not when it is posted. A
                    // speech call made in between changes what is announced.
                    String placeHolderText = textToBrailleChar(mWeakReference.get(), brailleBackText);
                    accessibilityPlaceHolder.setText(placeHolderText);
                    AccessibilityManager manager = (AccessibilityManager) mWeakReference.get().getSystemService(Context.ACCESSIBILITY_SERVICE);
                    if (manager != null && manager.isEnabled()) {
                        AccessibilityEvent event = AccessibilityEvent.obtain();
                        event.setEventType(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                        event.setClassName(ViewGroup.class.getName());
                        event.setPackageName(mWeakReference.get().getPackageName());
                        event.setEnabled(true);
                        event.setFullScreen(true);
                        List<CharSequence> text = event.getText();
                        text.add(placeHolderText);
                        manager.sendAccessibilityEvent(event);
                        Log.d(TAG, "sendAccessibilityEvent: manager notified.");
                    }
                }
            });
        }
    }

    /**
     * The text is matched case-insensitively against localized punctuation names and mapped to the
     * symbol. Unmatched text is returned lowercased, so "Hello" becomes "hello".
     */
    public static String textToBrailleChar(Context context, String text) {
        String lowercaseText = text.toLowerCase();
        if (lowercaseText.equals(context.getString(R.string.begin_quote).toLowerCase())) {
            return "“"; // Begin quotes
        } else if (lowercaseText.equals(context.getString(R.string.end_quote).toLowerCase())) {
            return "”"; // End quotes
        } else if (lowercaseText.equals(context.getString(R.string.dot).toLowerCase())) {
            return "."; // Dot
        } else if (lowercaseText.equals(context.getString(R.string.comma).toLowerCase())) {
            return ","; // Comma
        } else if (lowercaseText.equals(context.getString(R.string.apostrophe).toLowerCase())) {
            return "'"; // Apostrophe
        } else if (lowercaseText.equals(context.getString(R.string.colon).toLowerCase())) {
            return ":"; // Colon
        } else if (lowercaseText.equals(context.getString(R.string.semicolon).toLowerCase())) {
            return ";"; // Semicolon
        } else if (lowercaseText.equals(context.getString(R.string.question_mark).toLowerCase())) {
            return "?"; // Question mark
        } else if (lowercaseText.equals(context.getString(R.string.exclamation_mark).toLowerCase())) {
            return "!"; // Exclamation mark
        } else if (lowercaseText.equals(context.getString(R.string.begin_bracket).toLowerCase())) {
            return "("; // Begin bracket
        } else if (lowercaseText.equals(context.getString(R.string.end_bracket).toLowerCase())) {
            return ")"; // End bracket
        } else if (lowercaseText.equals(context.getString(R.string.hyphen).toLowerCase())) {
            return "-"; // Hyphen
        } else if (lowercaseText.equals(context.getString(R.string.slash).toLowerCase())) {
            return "/"; // Slash
        }
        return lowercaseText;
    }

    /**
     * This is the reverse mapping of textToBrailleChar, but it only matches exact single symbols.
     * Names come back in resource casing, and other input is returned unchanged. A null text
     * throws in the String switch.
     */
    public static String charToBrailleText(Context context, String text) {
        switch (text) {
            case "“":
                return context.getString(R.string.begin_quote); // Begin quotes
            case "”":
                return context.getString(R.string.end_quote); // End quotes
            case ".":
                return context.getString(R.string.dot); // Dot
            case ",":
                return context.getString(R.string.comma); // Comma
            case "'":
                return context.getString(R.string.apostrophe); // Apostrophe
            case ":":
                return context.getString(R.string.colon); // Colon
            case ";":
                return context.getString(R.string.semicolon); // Semicolon
            case "?":
                return context.getString(R.string.question_mark); // Question mark
            case "!":
                return context.getString(R.string.exclamation_mark); // Exclamation mark
            case "(":
                return context.getString(R.string.begin_bracket); // Begin bracket
            case ")":
                return context.getString(R.string.end_bracket); // End bracket
            case "-":
                return context.getString(R.string.hyphen); // Hyphen
            case "/":
                return context.getString(R.string.slash); // Slash
            default:
                return text;
        }
    }

    public DotEventListener getDotEventListener() {
        return dotEventListener;
    }

    public void setDotEventListener(DotEventListener dotEventListener) {
        this.dotEventListener = dotEventListener;
    }

    public void setBrailleDotEventListener(BrailleDotEventListener dotEventListener) {
        this.brailleDotEventListener = dotEventListener;
    }

    public void setMultiDotEventListener(MultiDotEventListener multiDotEventListener) {
        // Any of the three multi-dot setters creates the shared pointer map once. It is never
        // cleared here, so replacing a listener keeps the tracked pointers.
        if (multiDotEventListenerActionMap == null) {
            multiDotEventListenerActionMap = new ConcurrentHashMap<>();
        }
        this.multiDotEventListener = multiDotEventListener;
    }

    public void setMultiDotEventExtendedListener(MultiDotEventExtendedListener multiDotEventExtendedListener) {
        if (multiDotEventListenerActionMap == null) {
            multiDotEventListenerActionMap = new ConcurrentHashMap<>();
        }
        this.multiDotEventExtendedListener = multiDotEventExtendedListener;
    }

    public void setBrailleMultiDotEventListener(BrailleMultiDotEventListener multiDotEventListener) {
        if (multiDotEventListenerActionMap == null) {
            multiDotEventListenerActionMap = new ConcurrentHashMap<>();
        }
        this.brailleMultiDotEventListener = multiDotEventListener;
    }

    public void setOnGameGestureListener(OnGameGestureListener onGameGestureListener) {
        this.onGameGestureListener = onGameGestureListener;
    }


    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }

    public void setSingleMenuOpenListener(OnSingleMenuOpenListener singleMenuOpenListener) {
        this.singleMenuOpenListener = singleMenuOpenListener;
    }

    public void setOnSingleDiagonalListener(OnSingleDiagonalListener singleDiagonalListener) {
        this.singleDiagonalListener = singleDiagonalListener;
    }

    public void setMenuOpenListener(OnMenuOpenListener menuOpenListener) {
        this.menuOpenListener = menuOpenListener;
    }

    public void setLongPressListener(OnLongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public void setInfoGestListener(OnInfoGestListener infoGestListener) {
        this.infoGestListener = infoGestListener;
    }

    public void setDoubleTapListener(OnCustomDoubleTapListener doubleTapListener) {
        setDoubleTapListener(doubleTapListener, true);
    }

    /**
     * The one-argument overload passes true for the calibration check.
     */
    public void setDoubleTapListener(OnCustomDoubleTapListener doubleTapListener, boolean checkCalibrationSettings) {
        this.doubleTapListener = doubleTapListener;
        this.doubleTapListenerCheckCalibrationSettings = checkCalibrationSettings;
    }

    public void setScaleListener(OnScaleListener onScaleListener) {
        this.onScaleListener = onScaleListener;
    }

    public void setSinglePageSwitch(OnSinglePageSwitch singlePageSwitch) {
        this.singlePageSwitch = singlePageSwitch;
    }

    public void setPageSwitch(OnPageSwitch pageSwitch) {
        this.pageSwitch = pageSwitch;
    }

    public void setContinueInfoGestureOnPalmUp(boolean continueInfoGestureOnPalmUp) {
        this.continueInfoGestureOnPalmUp = continueInfoGestureOnPalmUp;
    }

    /**
     * This reports the info-gesture flag, not whether the speech engine is currently speaking.
     */
    public boolean isSpeakingInfo() {
        return infoGestTriggered;
    }

    private void setCurrentDot(Point currentDot) {
        this.currentDot = currentDot;
    }

    public Point getCurrentDot() {
        return currentDot;
    }

    public static float getSoftNavigationHeight(Context context) {
        // The fixed height is 48 scaled pixels. With scaledDensity 2.0 that gives 96 px.
        // scaledDensity follows the user's font scale, so the result grows with larger system
        // fonts.
        return 48f * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * The real display size includes system decorations, while getMetrics excludes them. A larger
     * real width or height is taken to mean on-screen navigation is present. The result is false
     * if no WindowManager is available.
     */
    public static boolean hasSoftNavigation(Context context) {
        boolean result = false;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(windowManager != null) {
            Display display = windowManager.getDefaultDisplay();

            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);

            int displayHeight = metrics.heightPixels;
            int displayWidth = metrics.widthPixels;

            DisplayMetrics metricsNormal = new DisplayMetrics();
            display.getMetrics(metricsNormal);
            int displayHeightNormal = metricsNormal.heightPixels;
            result = displayWidth > metricsNormal.widthPixels || displayHeight > displayHeightNormal;

            Log.d(TAG, "hasSoftNavigation: result = " + result);
        } else
            Log.d(TAG, "hasSoftNavigation: result = false");

        return result;
    }

    public interface DotEventListener {
        void dotActionDown(int actionIndex, int dotNumber);

        void dotActionUp(int actionIndex, int dotNumber);

        void dotActionCancel(int actionIndex, int dotNumber);

        void dotHover(int actionIndex, int dotNumber);
    }

    public interface BrailleDotEventListener {
        void dotActionDown(int actionIndex, int dotNumber);

        void dotActionUp(int actionIndex, int dotNumber);

        void dotActionCancel(int actionIndex, int dotNumber);

        void dotHover(int actionIndex, int dotNumber);
    }

    public interface MultiDotEventListener {
        void dotActionDown(int actionIndex, int dotNumber, float pressure, int xRel);

        void dotActionUp(int actionIndex, int dotNumber, float pressure, int xRel);

        void dotActionCancel(int actionIndex, int dotNumber, float pressure, int xRel);

        void dotHover(int actionIndex, int dotNumber, float pressure, int xRel);
    }

    public interface MultiDotEventExtendedListener {
        void dotActionDown(int actionIndex, int dotNumber, float pressure, float x, float y, int xRel);

        void dotActionUp(int actionIndex, int dotNumber, float pressure, float x, float y, int xRel);

        void dotActionCancel(int actionIndex, int dotNumber, float pressure, float x, float y, int xRel);

        void dotHover(int actionIndex, int dotNumber, float pressure, float x, float y, int xRel);
    }

    public interface BrailleMultiDotEventListener {
        void dotActionDown(int actionIndex, int dotNumber, float pressure, int xRel);

        void dotActionUp(int actionIndex, int dotNumber, float pressure, int xRel);

        void dotActionCancel(int actionIndex, int dotNumber, float pressure, int xRel);

        void dotHover(int actionIndex, int dotNumber, float pressure, int xRel);
    }

    public interface OnGameGestureListener {
        void onGameGesture(int gestureNumber);
    }

    public interface OnMoveListener {
        void onMoveDown();

        void onMoveUp();

        void onMove(Point start, Point end);
    }

    public interface OnSingleMenuOpenListener {
        void onSingleMenuOpenDown();

        void onSingleMenuOpenUp();

        void onSingleMenuOpen();
    }

    public interface OnSingleDiagonalListener {
        void onSingleDiagonalDownUp();

        void onSingleDiagonalUpDown();
    }

    public interface OnMenuOpenListener {
        void onMenuOpenDown();

        void onMenuOpenUp();

        void onMenuOpen();
    }

    public interface OnLongPressListener {
        void onLongPress(int actionIndex, int dotNumber);
    }

    public interface OnCustomDoubleTapListener {
        void onDoubleTap(int actionIndex, int dotNumber);
    }

    public interface OnInfoGestListener {
        void onInfoGest();
    }

    public interface OnScaleListener {
        void onZoomIn(int actionIndex, int dotNumber, int distance);

        void onZoomOut(int distance);
    }

    public interface OnSinglePageSwitch {
        void onSingleLeftPageSwitch();

        void onSingleRightPageSwitch();
    }

    public interface OnPageSwitch {
        void onLeftPageSwitch();

        void onRightPageSwitch();
    }

}
