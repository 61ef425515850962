/*
 * Stand-in for the text-to-speech engine (a Robolectric shadow of TextToSpeech): initialisation
 * succeeds, each utterance reports start and done to the UtteranceProgressListener on the main
 * looper (Robolectric's ShadowTextToSpeech does that part), and every spoken line is printed and
 * kept, in order, for the start command and the tests to read.
 */
package si.meldefen.feelif.stubs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@Implements(TextToSpeech.class)
public class TtsStandIn extends ShadowTextToSpeech {

    private static final List<String> SPOKEN = Collections.synchronizedList(new ArrayList<String>());

    /**
     * How long saying one character takes, in milliseconds of the main looper's clock: with 0 (the
     * default) each line is done as soon as the looper idles; above 0 a line is done when it has
     * been said (the game, for one, waits for its animations while a line is said).
     */
    public static int millisPerCharacter = 0;

    /** Every line spoken since the test (or the start) began, in order. */
    public static List<String> spoken() {
        return new ArrayList<>(SPOKEN);
    }

    public static void clear() {
        SPOKEN.clear();
    }

    @Override
    @Implementation
    protected int initTts() {
        new Handler(Looper.getMainLooper()).post(() -> getOnInitListener().onInit(TextToSpeech.SUCCESS));
        return TextToSpeech.SUCCESS;
    }

    @Override
    @Implementation
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        if (millisPerCharacter > 0) {
            SPOKEN.add(text.toString());
            System.out.println("[speech] " + text);
            UtteranceProgressListener listener = getUtteranceProgressListener();
            if (listener != null) {
                Handler mainLooper = new Handler(Looper.getMainLooper());
                mainLooper.post(() -> listener.onStart(utteranceId));
                mainLooper.postDelayed(() -> listener.onDone(utteranceId), (long) text.length() * millisPerCharacter);
            }
            return TextToSpeech.SUCCESS;
        }
        int result = super.speak(text, queueMode, params, utteranceId);
        if (result == TextToSpeech.SUCCESS) {
            SPOKEN.add(text.toString());
            System.out.println("[speech] " + text);
        }
        return result;
    }

    @Override
    @Implementation
    protected int isLanguageAvailable(Locale locale) {
        return TextToSpeech.LANG_COUNTRY_AVAILABLE;
    }

    @Implementation
    protected Set<Locale> getAvailableLanguages() {
        Set<Locale> languages = new HashSet<>();
        languages.add(Locale.ENGLISH);
        languages.add(Locale.getDefault());
        return languages;
    }

    @Resetter
    public static void reset() {
        ShadowTextToSpeech.reset();
        SPOKEN.clear();
        millisPerCharacter = 0;
    }
}
