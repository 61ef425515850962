package si.meldefen.feelif.feeliflib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.AmplitudeData;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.VibrationResource;

/**
 * Entry point for text-to-speech engine and locale selection and for all vibration output.
 * Vibration goes through the system Vibrator, or through an audio sine wave played on a separate
 * thread when smooth output is requested.
 */
public class Feelif {

    //Attributes
    private static final String TAG = Feelif.class.getSimpleName();
    private static String supportedTtsEnginePackageName;
    static boolean[][] patterns;
    protected static FeelifSupportedLocale[] feelifSupportedLocales;
    TextToSpeech ttsObj;
    private WeakReference<Activity> mWeakReference;

    // Vibration and sound attributes
    private static Vibrator vibrator;
    /**
     * volatile, so the value written by the vibration calls is seen by isVibrating() on other
     * threads.
     */
    private volatile boolean isVibrating = false;
    private CountDownTimerVibratingUpdator isVibratingUpdator = new CountDownTimerVibratingUpdator();
    private boolean stopFrequencyVibrationThread;
    private Thread frequencyVibrationThread;

    public enum FEELIF_COLORSPACE{
        GRAYSCALE,
        COLORS_MSE
    }

    public static String getTTSEnginePackageName(Context context, Locale locale) {
        Log.d(TAG, "getTTSEnginePackageName: called.");
        LinkedList<String> engines = getAvailableTTSEngines(context);
        String result = null;
        Log.d(TAG, "getTTSEnginePackageName: engines = " + Arrays.toString(engines.toArray()));
        // For Slovenian, the one engine that is installed wins. If both or neither is present, the
        // DIS package is returned even if it is not installed. Other languages get the first
        // listed engine, or null when none exists.
        if (locale.getLanguage().equals("sl")) {
            // locale is slovene
            if (engines.contains("si.ijs.dis.ebralec") && !engines.contains("es.codefactory.vocalizertts")) {
                // only DIS is installed
                result = "si.ijs.dis.ebralec";
                Log.d(TAG, "getTTSEnginePackageName: returning " + "si.ijs.dis.ebralec".getClass().getSimpleName());
            } else if (!engines.contains("si.ijs.dis.ebralec") && engines.contains("es.codefactory.vocalizertts")) {
                // only vocalizer is installed
                result = "es.codefactory.vocalizertts";
                Log.d(TAG, "getTTSEnginePackageName: returning " + "es.codefactory.vocalizertts".getClass().getSimpleName());
            } else {
                // fall back to default language engine: DIS
                result = "si.ijs.dis.ebralec";
                Log.d(TAG, "getTTSEnginePackageName: returning default.");
            }
        } else {
            // locale is different from slovene
            if (engines.size() > 0) {
                // list is not empty
                result = engines.getFirst();
                Log.d(TAG, "getTTSEnginePackageName: returning first supported.");
            }
        }
        Log.d(TAG, "getTTSEnginePackageName: result = " + result);
        return result;
    }

    // list of available TTS engines
    public static LinkedList<String> getAvailableTTSEngines(Context context) {
        Log.d(TAG, "getAvailableTTSEngines: called.");
        LinkedList<String> result = new LinkedList<>();
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> engines = pm.queryIntentServices(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), PackageManager.MATCH_DEFAULT_ONLY);
        if (engines.size() == 0) {
            // do nothing
        } else {
            for (ResolveInfo info : engines) {
                // System engines go to the front of the list
                Log.d(TAG, "getAvailableTTSEngines: tts = " + info.serviceInfo.packageName);
                // System engines are pushed to the front, so several system engines end up in
                // reverse discovery order. A null applicationInfo counts as non-system.
                if (info.serviceInfo.applicationInfo != null
                        && (info.serviceInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    result.addFirst(info.serviceInfo.packageName);
                } else {
                    result.addLast(info.serviceInfo.packageName);
                }
            }
        }
        Log.d(TAG, "getAvailableTTSEngines: result = " + result);
        return result;
    }

    public void changeTtsLanguageAndLocale(Context context, Locale locale) {
        Log.d(TAG, "changeTtsLanguageAndLocale: called. Switching to locale = " + locale);
        setCurrentLocale(locale);
        // The engine is chosen from the requested locale, not from any earlier stored one.
        createTtsObj(context, getTTSEnginePackageName(context, locale));
    }

    @Deprecated
    public void Vibrate(VIBRATION_PATTERN pattern) {
        if (pattern == null) {
            return;
        }
        if (pattern == VIBRATION_PATTERN.VIBRATION_OFF) {
            if (isVibrating)
                stopVibrate();
            return;
        }

        if (pattern == VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT) {
            // Integer.MAX_VALUE stands for an endless flat vibration. Vibrate(int) starts no timer
            // for it, so it lasts until stopVibrate().
            Vibrate(Integer.MAX_VALUE);
        }
        else {
            // Repeat index 0 loops the pattern from its start. Any pending timer is cancelled and
            // none is started.
            vibrator.vibrate(Vibrate.getVibrationPattern(pattern), 0);
            isVibratingUpdator.cancel();
            isVibrating = true;
        }
    }

    public void Vibrate(int time)
    {
        vibrator.vibrate(time);
        isVibratingUpdator.cancel();
        isVibrating = true;
        // A finite duration restarts the updater with the same time. Only Integer.MAX_VALUE skips
        // it.
        if (time != Integer.MAX_VALUE) {
            isVibratingUpdator.start(time);
        }
    }

    // Vibration pattern and repeats
    public void Vibrate(float[] pattern, int repeats, boolean smoothly) {
        if (smoothly) {
            frequencyVibration(pattern, repeats);
        }
        else{
            Vibrate(pattern, repeats);
        }
    }
    public void Vibrate(float[] pattern, int repeats) {
        if (pattern == null) {
            return;
        }
        Vibrate(Vibrate.customPatternGen(pattern), repeats);
    }

    // Looping vibration with a long pattern
    public void Vibrate(long[] pattern) {
        Log.d(TAG, "Vibrate: called.");
        if (pattern == null)
            return;
        vibrator.vibrate(pattern, 0);
        isVibratingUpdator.cancel();
        isVibrating = true;
    }

    // Radar
    public void Vibrate(int num, ArrayList<Integer> poslist) {
        long[] selectpattern = Vibrate.customPatternGen(Vibrate.generateDirectionPattern(Vibrate.getColorAmplitude(num), poslist));
        vibrator.vibrate(selectpattern, 0);
    }

    // Base vibration pattern
    public void Vibrate(long[] pattern, int numOfVibs) {
        if (pattern == null || pattern.length == 0) {
            return;
        }
        // numOfVibs is the Vibrator repeat index: -1 plays once, 0 loops from the first element.
        // Empty patterns are ignored.
        vibrator.vibrate(pattern, numOfVibs);
        isVibratingUpdator.cancel();
        isVibrating = true;
    }

    public void frequencyVibration(final float[] pattern, final int numOfVibs) {
        // At least one amplitude/duration pair is needed. A null pattern, such as one from an
        // unknown Morse index, does nothing.
        if (pattern == null || pattern.length < 2) {
            return;
        }
        // Only one audio vibration thread should run. The previous one is interrupted so its write
        // loop exits before the new one starts.
        if (frequencyVibrationThread != null) {
            frequencyVibrationThread.interrupt();
        }
        stopFrequencyVibrationThread = false;
        frequencyVibrationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int endTime = 0;
                for (int i = 1; i < pattern.length; i+=2) {
                    endTime += pattern[i];
                }
                // Odd indices hold durations in milliseconds and even indices hold amplitudes. The
                // buffer covers the whole pattern once: for {1, 100, 0, 100} the durations total
                // 200 ms, giving 0.2 * 44100 = 8820 samples.
                int mSamples = (int) ((endTime / 1000f) * 44100);
                int bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT);
                final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                double mSound[] = new double[mSamples];
                short mBuffer[] = new short[mSamples];

                // Generate sinewave
                int patternIndex = 0;
                int timeChangeNext = (int) ((pattern[patternIndex + 1] / 1000f) * 44100);
                for (int i = 0; i < mSound.length; i++) {
                    // The integer division 44100 / 90 gives 490 samples per period, which is
                    // exactly 90 Hz at 44100 samples per second.
                    mSound[i] = Math.sin((2.0 * Math.PI * i / (44100 / 90)));
                    // The amplitude comes from the even-index entry, scaled to Short.MAX_VALUE.
                    // Values are expected in 0..1; callers pass intensity / 10f, which is 0.1..1.0
                    // for intensities 1..10.
                    mBuffer[i] = (short) (mSound[i] * (pattern[patternIndex] * Short.MAX_VALUE));
                    // Once the sample index passes the end of the current segment, move to the
                    // next amplitude/duration pair and push the boundary forward by that segment's
                    // sample count.
                    if (i > timeChangeNext) {
                        patternIndex+=2;
                        timeChangeNext += (int) ((pattern[patternIndex + 1] / 1000f) * 44100);
                    }
                }

                // setVolume exists from API 21. Older devices take the per-channel call.
                if (Build.VERSION.SDK_INT >= 21) {
                    audioTrack.setVolume(AudioTrack.getMaxVolume());
                }
                else {
                    audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
                }
                // Playback, stop and release happen only when the track initialized.
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.play();
                    // This follows the Vibrator repeat convention. A negative count plays the
                    // buffer once. Any other value keeps rewriting it until the thread is
                    // interrupted or stopFrequencyVibration() sets the flag.
                    if (numOfVibs < 0) {
                        audioTrack.write(mBuffer, 0, mSound.length);
                    } else {
                        // Repeat until interrupted or stopped via the flag
                        while (!Thread.interrupted() && !stopFrequencyVibrationThread) {
                            audioTrack.write(mBuffer, 0, mSound.length);
                        }
                    }
                    audioTrack.stop();
                    audioTrack.release();
                }
            }
        });
        frequencyVibrationThread.start();
    }
    public void stopFrequencyVibration() {
        stopFrequencyVibrationThread = true;
        if (frequencyVibrationThread != null) frequencyVibrationThread.interrupt();
    }

    // ICON pattern with repeats
    public void Vibrate(VibrationResource vibration, int numOfVibs) {
        // The amplitude waveform is used only on API 26+ with hardware amplitude control and when
        // the resource carries amplitude data. Otherwise the on/off timing pattern is played.
        if (android.os.Build.VERSION.SDK_INT >= 26 && vibrator.hasAmplitudeControl() && vibration.hasAmplitudeData()) {
            Vibrate(vibration.getAmplitudeData(), numOfVibs);
        } else {
            Vibrate(vibration.getPattern(), numOfVibs);
        }
    }

    public void Vibrate(AmplitudeData amplitudeData, int numOfVibs) {
        if (amplitudeData == null) {
            return;
        }
        // Without API 26 or amplitude control this does nothing, and isVibrating is left as it
        // was.
        if (android.os.Build.VERSION.SDK_INT >= 26 && vibrator.hasAmplitudeControl()) {
            // createWaveform needs timings and amplitudes of equal length and a repeat index of -1
            // or inside the array. Otherwise it throws IllegalArgumentException.
            VibrationEffect ve = VibrationEffect.createWaveform(amplitudeData.getTimings(), amplitudeData.getAmplitudes(), numOfVibs);
            vibrator.vibrate(ve);
            isVibratingUpdator.cancel();
            isVibrating = true;
        }
    }

    /**
     * Maps an index 0..7 to four on-durations of 100 or 300 ms. Any other index yields null, which
     * the vibration methods ignore.
     */
    private float[] genMorse(int num) {
        switch (num) {
            case 0:
                return genMorseReal(new float[]{100, 100, 100, 100});
            case 1:
                return genMorseReal(new float[]{300, 300, 300, 300});
            case 2:
                return genMorseReal(new float[]{100, 100, 300, 300});
            case 3:
                return genMorseReal(new float[]{300, 300, 100, 100});
            case 4:
                return genMorseReal(new float[]{300, 100, 100, 100});
            case 5:
                return genMorseReal(new float[]{300, 300, 300, 100});
            case 6:
                return genMorseReal(new float[]{100, 100, 100, 300});
            case 7:
                return genMorseReal(new float[]{100, 300, 300, 300});
            default:
                return null;
        }
    }

    /**
     * Each of the four raw durations becomes {1, duration, 0, pause}. The pause is 100 ms, or 300
     * ms after the last element. For example, {100, 100, 300, 300} becomes {1,100,0,100,
     * 1,100,0,100, 1,300,0,100, 1,300,0,300}. pattRaw needs at least four entries.
     */
    private float[] genMorseReal(float[] pattRaw) {
        float[] result = new float[16];
        for (int i = 0; i < result.length; i += 4) {
            result[i] = 1;
            result[i + 1] = pattRaw[i / 4];
            result[i + 2] = 0;
            result[i + 3] = i / 4 == pattRaw.length - 1 ? 300 : 100;
        }
        Log.d(TAG, "genMorseReal: pattern = " + Arrays.toString(result));
        return result;
    }

    /**
     * Triggers vibration, based on submitted parameters.
     * Uses {@link #generateVibrationPattern(ArrayList, FEELIF_VIB_PATTERN, int, boolean, int)}.
     * @param color source color (ARGB)
     * @param directions list of directions (if needed)
     * @param colorSpace use grayscale or colors MSE
     * @param pattern pattern to use (one of {@link FEELIF_VIB_PATTERN}).
     * @param loop if true - pattern will be looped (infinity)
     */
    public void Vibrate(int color, ArrayList<Integer> directions, FEELIF_COLORSPACE colorSpace, FEELIF_VIB_PATTERN pattern, boolean loop) {
        this.Vibrate(color, directions, colorSpace, pattern, loop, false);
    }

    /**
     * Triggers vibration, based on submitted parameters.
     * Uses {@link #generateVibrationPattern(ArrayList, FEELIF_VIB_PATTERN, int, boolean, int)}.
     * @param color source color (ARGB)
     * @param directions list of directions (if needed)
     * @param colorSpace use grayscale or colors MSE
     * @param pattern pattern to use (one of {@link FEELIF_VIB_PATTERN}).
     * @param loop if true - pattern will be looped (infinity)
     * @param smooth if true - frequency controlled strength of vibrations (non linear step)
     */
    public void Vibrate(int color, ArrayList<Integer> directions, FEELIF_COLORSPACE colorSpace, FEELIF_VIB_PATTERN pattern, boolean loop, boolean smooth) {
        this.Vibrate(color, directions, colorSpace, pattern, loop, smooth, false);
    }

    /**
     * Triggers vibration, based on submitted parameters.
     * Uses {@link #generateVibrationPattern(ArrayList, FEELIF_VIB_PATTERN, int, boolean, int)}.
     * @param color source color (ARGB)
     * @param directions list of directions (if needed)
     * @param colorSpace use grayscale or colors MSE
     * @param pattern pattern to use (one of {@link FEELIF_VIB_PATTERN}).
     * @param loop if true - pattern will be looped (infinity)
     * @param smooth if true - frequency controlled strength of vibrations (non linear step)
     * @param startPause if true - will start with pause (silence)
     */
    public void Vibrate(int color, ArrayList<Integer> directions, FEELIF_COLORSPACE colorSpace, FEELIF_VIB_PATTERN pattern, boolean loop, boolean smooth, boolean startPause) {
        this.Vibrate(color, directions, colorSpace, pattern, loop, smooth, startPause, 0);
    }

    /**
     * Triggers vibration, based on submitted parameters.
     * Uses {@link #generateVibrationPattern(ArrayList, FEELIF_VIB_PATTERN, int, boolean, int)}.
     * @param color source color (ARGB)
     * @param directions list of directions (if needed)
     * @param colorSpace use grayscale or colors MSE
     * @param pattern pattern to use (one of {@link FEELIF_VIB_PATTERN}).
     * @param loop if true - pattern will be looped (infinity)
     * @param smooth if true - frequency controlled strength of vibrations (non linear step)
     * @param startPause if true - will start with pause (silence)
     * @param extraSeparationPeriod extra time between vibrations.
     */
    public void Vibrate(int color, ArrayList<Integer> directions, FEELIF_COLORSPACE colorSpace, FEELIF_VIB_PATTERN pattern, boolean loop,
                        boolean smooth, boolean startPause, int extraSeparationPeriod) {
        Log.d(TAG, "Vibrate: called.");
        int intensity = getVibrationIntensity(color, colorSpace);
        float [] allVibrations = generateVibrationPattern(directions, pattern, intensity, startPause, extraSeparationPeriod);
        // loop maps to repeat index 0, meaning endless from the start, and otherwise to -1,
        // meaning once.
        Vibrate(allVibrations, loop ? 0 : -1, smooth);
    }

    /**
     * Generates vibration pattern from directions and pattern type.
     * @param directions list of directions (if needed)
     * @param pattern pattern to use (one of {@link FEELIF_VIB_PATTERN}).
     * @param intensity intensity of pattern
     * @param startPause adds extra silence at the start
     * @param extraSeparationPeriod additional pause time between directions
     * @return vibration pattern
     */
    public float[] generateVibrationPattern(ArrayList<Integer> directions, FEELIF_VIB_PATTERN pattern, int intensity,
                                             boolean startPause, int extraSeparationPeriod) {
        switch (pattern) {
            case RADAR:
                // RADAR is deprecated
                Log.e(TAG, "Vibrate: using deprecated RADAR!");
                return Vibrate.generateDirectionPattern(intensity / 10f, directions);
            case RADAR_V2:
                Log.i(TAG, "Vibrate: using RADAR_V2.");
                return Vibrate.generateDirectionPattern2(intensity / 10f, directions);
            case PREDETERMINED:
                Log.i(TAG, "Vibrate: using PREDETERMINED.");
                // The first direction selects a row of patterns, so directions must be non-empty
                // and in range of patterns.
                return generatePattern(patterns[directions.get(0)], intensity / 10f);
            case MORSE:
                return genMorse(directions.get(0)); // only the first direction is used
            case MATRIX:
                // Directions are placed at row/column positions. The row and column of a match
                // choose the matrix vibration, and -1 marks a cell with no direction.
                int[][] matrixDirectionIndexes = new int[][]{
                        new int[]{-1, -1, -1, -1},
                        new int[]{6, 7, 5, 4},
                        new int[]{-1, -1, -1, -1},
                        new int[]{0, 2, 1, 3}
                };
                Log.i(TAG, "Vibrate: using MATRIX.");
                float[] allVibrations = new float[0];
                // The optional leading 200 ms of silence is appended as an amplitude 0 / duration
                // 200 pair.
                if (startPause) allVibrations = ArrayUtils.addAll(allVibrations, 0, 200);
                // Directions are emitted in the order returned by orderDirections. Each one is
                // followed by the optional extra pause.
                for (int unorderedDirection : Directions.orderDirections(directions)) {
                    for (int matrixIndexRow = 0; matrixIndexRow < matrixDirectionIndexes.length; matrixIndexRow++) {
                        int[] matrixIndexeRawValues = matrixDirectionIndexes[matrixIndexRow];
                        for (int matrixIndexColumnIndex = 0; matrixIndexColumnIndex < matrixIndexeRawValues.length; matrixIndexColumnIndex++) {
                            int matrixIndexColumnValue = matrixIndexeRawValues[matrixIndexColumnIndex];
                            if (matrixIndexColumnValue == unorderedDirection) {
                                allVibrations = ArrayUtils.addAll(allVibrations, AccessibilityColors.getMatrixVib(matrixIndexRow, matrixIndexColumnIndex));
                                if (extraSeparationPeriod > 0) allVibrations = ArrayUtils.addAll(allVibrations, 0, extraSeparationPeriod);
                            }
                        }
                    }
                }
                // A trailing 200 ms pause is added only for several directions, so a looped
                // sequence has a gap before it starts over.
                if (directions.size() > 1) {
                    allVibrations = ArrayUtils.addAll(allVibrations, 0, 200);
                }
                Log.d(TAG, "Vibrate: allVibrations = " + Arrays.toString(allVibrations));
                return allVibrations;
            default:
                return null;
        }
    }

    /**
     * Call is same as {@link #Vibrate(int, ArrayList, FEELIF_COLORSPACE, FEELIF_VIB_PATTERN, boolean)} but without any direction information.
     * Calls {@link #Vibrate(int, ArrayList, FEELIF_COLORSPACE, long)} with no directions and timeout set.
     * See {@link #Vibrate(int, ArrayList, FEELIF_COLORSPACE, long)} for info
     */
    public void Vibrate(int color, FEELIF_COLORSPACE colorspace, long timeout) {
        Vibrate(color, null, colorspace, timeout);
    }

    /**
     * Call is same as {@link #Vibrate(int, ArrayList, FEELIF_COLORSPACE, FEELIF_VIB_PATTERN, boolean)} but without any direction information.
     * Calls {@link #Vibrate(int, ArrayList, FEELIF_COLORSPACE, long)} with no directions and timeout set to default (OFF).
     * See {@link #Vibrate(int, ArrayList, FEELIF_COLORSPACE, long)} for info
     */
    public void Vibrate(int color, FEELIF_COLORSPACE colorspace) {
        Vibrate(color, null, colorspace, -1);
    }

    /**
     * Only empty or null directions produce output. A negative timeout loops a 5000 ms intensity
     * pattern until stopped. Otherwise the pattern plays once for the timeout.
     */
    private void Vibrate(int color, ArrayList<Integer> directions, FEELIF_COLORSPACE colorspace, long timeout){
        Log.d(TAG, "Vibrate: called.");
        int intensity = getVibrationIntensity(color, colorspace);
        if(null==directions || directions.size() <= 0) {
            if(timeout < 0) {
                long[] customPattern = Vibrate.genIntensityPattern(intensity / 10f, 5000L);
                Vibrate(customPattern, 0);
            }
            else {
                long[] customPattern = Vibrate.genIntensityPattern(intensity / 10f, timeout);
                Vibrate(customPattern, -1);
                Log.d(TAG, "Vibrate: VIBRATE duration = " + timeout + ", intensity = " + intensity);
            }
        }
    }

    public int getVibrationIntensity(int color, FEELIF_COLORSPACE colorspace) {
        int intensity = 0;
        if (colorspace == FEELIF_COLORSPACE.GRAYSCALE) {
            // Luma uses the 0.299/0.587/0.114 weights, giving 0..255.
            double gray = Math.round(
                    Color.red(color) * 0.299
                            + Color.green(color) * 0.587
                            + Color.blue(color) * 0.114
            );
            // Gray is bucketed by 28, capped at 9 and inverted, so darker colors vibrate stronger.
            // The range is 1..10: white 255 gives 9 and intensity 1, mid gray 128 gives 5 and
            // intensity 5, black gives 10. Any other colorspace, including null, returns 0.
            intensity = 9 - Math.min(Math.round(Math.round(gray) / 28.0F), 9) + 1;
        } else if (colorspace == FEELIF_COLORSPACE.COLORS_MSE) {
            // This uses the activity held by the weak reference, which must still be reachable.
            ColorUtils colorUtils = new ColorUtils(mWeakReference.get());
            AccessibilityColors.COLOR type = colorUtils.getColorTypeFromColor(color);
            Log.d(TAG, "getVibrationIntensity: type = " + type);
            intensity = AccessibilityColors.getIntensityForColor(type);
        }
        return intensity;
    }


    /**
     * Each boolean becomes a 100 ms slot at full intensity or 0. For example, {true, false} at 0.5
     * gives {0.5, 100, 0, 100}.
     */
    private static float[] generatePattern(boolean[] pattern, float intensity) {
        float[] result = new float[pattern.length * 2];
        for (int i = 0; i < pattern.length; i += 1) {
            result[i * 2] = pattern[i] ? intensity : 0;
            result[(i * 2) + 1] = 100;
        }
        return result;
    }

    public boolean isVibrating() {
        return isVibrating;
    }

    public void stopVibrate() {
        Log.d(TAG, "stopVibrate: called.");
        vibrator.cancel();
        isVibratingUpdator.cancel();
        isVibrating = false;
        // This also ends any audio-driven vibration thread.
        stopFrequencyVibration();
    }

    private Locale currentLocale;

    public void setCurrentLocale(Locale currentLocale) {
        this.currentLocale = currentLocale;
    }

    public static Locale getDeviceLocale(Context context) {
        // From API 24 the first locale in the device list is used.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale;
        return locale;
    }

    public static FeelifSupportedLocale[] getFeelifSupportedLocales() {
        return feelifSupportedLocales;
    }

    public Locale getCurrentLocale(Context context) {
        // The resolved locale is cached. Later device locale changes are not picked up until
        // setCurrentLocale replaces it.
        if (currentLocale == null) {
            Log.d(TAG, "getCurrentLocale: null.");
            Locale locale = getDeviceLocale(context);
            Log.d(TAG, "getCurrentLocale:" +
                    "\nlocale ISO3Language = " + locale.getISO3Language() +
                    "\ncountry = " + locale.getCountry() +
                    "\ndisplayCountry = " + locale.getDisplayCountry() +
                    "\ndisplayName = " + locale.getDisplayName() +
                    "\ndisplayLanguage = " + locale.getDisplayLanguage()
            );
            boolean localeAlreadySupported = false;
            // feelifSupportedLocales must be set before this runs; a null array throws
            // NullPointerException here. Matching compares the three-letter ISO language, such as
            // "eng", against languageTag.
            for (FeelifSupportedLocale fsl : getFeelifSupportedLocales()) {
                if (locale.getISO3Language().equals(fsl.getLanguageTag())) {
                    localeAlreadySupported = true;
                    break;
                }
            }
            if (localeAlreadySupported) {
                Log.d(TAG, "getCurrentLocale: locale " + locale.getISO3Language() + " supported.");
                currentLocale = locale;
            } else {
                Log.d(TAG, "getCurrentLocale: locale " + locale.getISO3Language() + " not yet supported, returning Locale.ENGLISH.");
                currentLocale = Locale.ENGLISH;
            }
        }
        return currentLocale;
    }

    public static Locale getCurrentLocaleSimplified(Context context) {
        Locale locale = getDeviceLocale(context);
        for (FeelifSupportedLocale fsl : getFeelifSupportedLocales()) {
            // This is not cached and returns the entry's own Locale, so any region in the device
            // locale is dropped. Entries without a Locale are skipped.
            if (locale.getISO3Language().equals(fsl.getLanguageTag()) && fsl.getLocale() != null) {
                return fsl.getLocale();
            }
        }
        return Locale.ENGLISH;
    }

    /* Getters and Setters */
    public static void setSupportedTtsEnginePackageName(String supportedTtsEnginePackageName) {
        Feelif.supportedTtsEnginePackageName = supportedTtsEnginePackageName;
    }

    public static String getSupportedTtsEnginePackageName() {
        return supportedTtsEnginePackageName;
    }

    public static Vibrator getVibrator() {
        return vibrator;
    }

    public TextToSpeech getTextToSpeech() {
        return ttsObj;
    }

    public enum VIBRATION_PATTERN {
        VIBRATION_OFF,
        VIBRATION_PATTERN_NONE,
        VIBRATION_PATTERN_FLAT,
        VIBRATION_PATTERN_SLOW,
        VIBRATION_PATTERN_MEDIUM,
        VIBRATION_PATTERN_FAST,
        /**
         * Vibration pattern: A low intensity feedback
         */
        VIBRATION_PATTERN_LOW_INTENSITY,

        /**
         * Vibration pattern: A medium intensity feedback
         */
        VIBRATION_PATTERN_MED_INTENSITY,

        /**
         * Vibration pattern: Transparent, no vibration
         */
        VIBRATION_TRANSPARENT,

        /**
         * Vibration pattern: custom, creates own vibration pattern based on amplitudes
         */
        VIBRATION_PATTERN_CUSTOM
    }

    /**
     * The trailing numbers are the ordinals. Reordering the constants changes them.
     */
    public enum FEELIF_VIB_PATTERN{
        RADAR, //0
        RADAR_V2, //1
        PREDETERMINED, //2
        MATRIX, //3
        MORSE //4
    }

    public static class FeelifSupportedLocale {
        private String languageTag;
        private Locale locale;

        FeelifSupportedLocale(String languageTag, Locale locale) {
            this.languageTag = languageTag;
            this.locale = locale;
        }

        public String getLanguageTag() {
            return languageTag;
        }

        public Locale getLocale() {
            return locale;
        }
    }

}
