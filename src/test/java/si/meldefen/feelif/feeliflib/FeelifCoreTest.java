/*
 * Exercises the library's core through DotScreenActivity: dot-to-pixel calibration, per-dot touch
 * events with vibration, gesture listeners, speech order and queuing, vibration patterns, sounds
 * and key handling. Each test starts its own screen with startScreen, and closeScreen destroys it
 * afterwards. Listeners append to the events list so the order of calls can be asserted as a
 * whole, and the spoken list is cleared before each check that reads it. PlatformStandIn's braille
 * fields are set before a screen starts when a test needs a braille strip.
 */
package si.meldefen.feelif.feeliflib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.speech.tts.UtteranceProgressListener;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import si.meldefen.feelif.stubs.PlatformStandIn;
import si.meldefen.feelif.stubs.TtsStandIn;

/** The library's core jobs, driven through a screen that extends BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class FeelifCoreTest {

    private ActivityController<DotScreenActivity> controller;
    private DotScreenActivity screen;
    private Feelif feelif;
    private FeelifPlayer player;
    /**
     * Listener calls are appended here in arrival order, so a test compares the whole sequence at
     * once.
     */
    private final List<String> events = new ArrayList<>();

    private void startScreen() {
        controller = Robolectric.buildActivity(DotScreenActivity.class).setup();
        FeelifPlayer.idle();
        screen = controller.get();
        feelif = screen.getFeelifInstance();
        player = new FeelifPlayer(screen);
    }

    @After
    public void closeScreen() {
        // Every test calls startScreen, so controller is set here; the screen is taken through
        // pause, stop and destroy so each test ends with its screen gone.
        controller.pause().stop().destroy();
    }

    @Test
    public void calibrationFromThePlatformMapsDotsToPixelsAndBack() {
        // A tablet with a strip of 20 x 4 braille dots above its 20 x 28 dot grid.
        PlatformStandIn.brailleColumns = 20;
        // Set before startScreen so the screen starts with the braille strip present.
        PlatformStandIn.brailleRows = 4;
        startScreen();

        // On the 320 x 470 px screen the braille strip takes the top 64 px (pitch 16 px); the grid
        // fills the rest: 16 px across, 14.5 px down, the first dot half a pitch in.
        Feelif.CalibrationSettings calibration = Feelif.getCalibrationSettings();
        assertEquals(20, calibration.getDotColumns());
        assertEquals(28, calibration.getDotRows());
        // Dot (5,10): x = 5 × 16 + 8 = 88, y = 64 + 10 × 14.5 + 7.25 = 216.25, which comes out as
        // 216.
        assertEquals(new Point(88, 216), Feelif.getCoordinatesFromDot(new Point(5, 10)));
        // The way back lands every pixel in a dot's cell on that dot: 92 / 16 = 5.75 gives column
        // 5, and (212 − 64) / 14.5 ≈ 10.2 gives row 10.
        assertEquals(new Point(5, 10), Feelif.getDotFromCoordinates(new Point(92, 212)));
        // (312,463) gives 19.5 and (463 − 64) / 14.5 = 27.5, which land on the last column and
        // row.
        assertEquals(new Point(19, 27), Feelif.getDotFromCoordinates(new Point(312, 463)));

        assertTrue(Feelif.hasBrailleCells());
        assertEquals(7, Feelif.getNumberOfBrailleCells());
        // Braille dots use the 16 px pitch both ways, half a pitch in: 4 × 16 + 8 = 72 and 2 × 16
        // + 8 = 40.
        assertEquals(new Point(72, 40), Feelif.getCoordinatesFromDotUpperBraille(new Point(4, 2)));
        assertEquals(new Point(4, 2), Feelif.getDotFromCoordinatesUpperBraille(new Point(70, 43)));
    }

    @Test
    public void fingerAcrossTheScreenGivesTheDotsItCrossesAndLiftingStopsVibration() {
        startScreen();
        feelif.setDotEventListener(new Feelif.DotEventListener() {
            public void dotActionDown(int col, int row) { events.add("down " + col + "," + row); }
            public void dotHover(int col, int row) { events.add("hover " + col + "," + row); feelif.Vibrate(Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT); }
            public void dotActionUp(int col, int row) { events.add("up " + col + "," + row); }
            public void dotActionCancel(int col, int row) { events.add("cancel " + col + "," + row); }
        });
        player.down(2, 3);
        player.move(3, 3);
        player.move(3, 4);
        assertTrue(feelif.isVibrating());
        player.up(3, 4);

        // The first dot comes as down and each later one as hover; the hover handler starts
        // vibration, and lifting the finger must both end it and cancel the vibrator.
        assertEquals(Arrays.asList("down 2,3", "hover 3,3", "hover 3,4", "up 3,4"), events);
        assertFalse(feelif.isVibrating());
        assertTrue(shadowOf(Feelif.getVibrator()).isCancelled());
    }

    @Test
    public void gesturesReachTheirListeners() {
        startScreen();
        feelif.setDoubleTapListener((x, y) -> events.add("double tap " + x + "," + y));
        player.doubleTap(5, 10);
        // The double-tap listener receives pixels, not dots: dot (5,10) arrives as 88,176.
        assertEquals(Arrays.asList("double tap 88,176"), events);

        events.clear();
        feelif.setMenuOpenListener(new Feelif.OnMenuOpenListener() {
            public void onMenuOpen() { events.add("menu"); }
            public void onMenuOpenDown() { events.add("menu down"); }
            public void onMenuOpenUp() { events.add("menu up"); }
        });
        player.swipeDown(12);
        // A downward swipe reports onMenuOpen and then onMenuOpenUp, with no onMenuOpenDown.
        assertEquals(Arrays.asList("menu", "menu up"), events);

        events.clear();
        feelif.setPageSwitch(new Feelif.OnPageSwitch() {
            public void onLeftPageSwitch() { events.add("left page"); }
            public void onRightPageSwitch() { events.add("right page"); }
        });
        player.swipeRight(14);
        player.swipeRight(-14);
        // A positive argument gives the left page switch and a negative one the right page switch.
        assertEquals(Arrays.asList("left page", "right page"), events);

        events.clear();
        feelif.setOnGameGestureListener(direction -> events.add("game " + direction));
        // Moving from row 20 to row 15 in the same column is an upward game gesture; the listener
        // is removed again right afterwards.
        player.swipe(10, 20, 10, 15);
        assertEquals(Arrays.asList("game " + Feelif.Directions.DIRECTION_UP), events);
        feelif.setOnGameGestureListener(null);

        // A long press on empty space tells the way to the nearest vibrating point.
        screen.vibratingPoints.add(new Point(7, 3));
        screen.vibratingPoints.add(new Point(15, 20));
        TtsStandIn.clear();
        player.down(4, 3);
        // Holding for a second makes a long press on empty space; of the two points, (7,3) is
        // nearest to (4,3), three columns to the right, and vibration runs while the finger stays
        // down.
        FeelifPlayer.idleFor(1000);
        assertEquals(Arrays.asList("The nearest point is 3 dots right."), TtsStandIn.spoken());
        assertTrue(feelif.isVibrating());
        player.up(4, 3);
    }

    @Test
    public void speechReachesTheEngineInOrderAndUtterancesReportBack() {
        startScreen();
        List<String> done = new ArrayList<>();
        feelif.getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {
            public void onStart(String id) { }
            public void onDone(String id) { done.add(id); }
            public void onError(String id) { }
        });
        TtsStandIn.clear();
        feelif.TextToSpeech("Welcome", "welcome");
        feelif.TextToSpeechQueue("Touch the dots", "hint");
        // charToBrailleText turns "?" into its spoken name before it is queued.
        feelif.TextToSpeechQueue(Feelif.charToBrailleText(screen, "?"), "mark");
        FeelifPlayer.idle();
        assertEquals(Arrays.asList("Welcome", "Touch the dots", "Question mark"), TtsStandIn.spoken());
        // Each utterance id reaches onDone once, in the order the lines were given.
        assertEquals(Arrays.asList("welcome", "hint", "mark"), done);
    }

    @Test
    public void linesSpokenBeforeTheEngineIsReadyWaitAndAFlushDropsTheQueuedOnes() {
        startScreen();
        // Two fresh instances speak before their engines are ready: queued lines wait,
        // TextToSpeech on the second drops that instance's own queued "three" but keeps "four",
        // and the first instance's lines are untouched.
        Feelif queued = new Feelif(screen);
        queued.TextToSpeechQueue("one");
        queued.TextToSpeechQueue("two");
        Feelif flushed = new Feelif(screen);
        flushed.TextToSpeechQueue("three");
        flushed.TextToSpeech("four");
        // Cleared after the calls and before idling, so the list holds only what the waiting lines
        // deliver.
        TtsStandIn.clear();
        FeelifPlayer.idle();
        assertEquals(Arrays.asList("one", "two", "four"), TtsStandIn.spoken());
    }

    @Test
    public void vibrationPlaysPresetsColoursAndTimedBuzzes() {
        startScreen();
        ShadowVibrator vibrator = shadowOf(Feelif.getVibrator());

        feelif.Vibrate(Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_SLOW);
        // Half strength: 17 ms on in every 35 ms, for 5 s, repeated.
        assertEquals(284, vibrator.getPattern().length);
        assertArrayEquals(new long[]{18, 17, 18, 17}, Arrays.copyOf(vibrator.getPattern(), 4));
        assertEquals(0, vibrator.getRepeat());

        // Red buzzes at 55 %: 19 ms on in every 35 ms, for one second.
        float[] red = Feelif.AccessibilityColors.generateVibration(Feelif.AccessibilityColors.colorRed,
                Feelif.AccessibilityColors.COLORSPACE.BASIC_COLORS_2, Feelif.AccessibilityColors.FLAVOUR.BASIC_COLORS);
        feelif.Vibrate(red, 0);
        // One second at 35 ms per period: 1000 / 35 = 28 periods, 56 entries, each 16 ms off and
        // 19 on.
        assertEquals(56, vibrator.getPattern().length);
        assertArrayEquals(new long[]{16, 19}, Arrays.copyOf(vibrator.getPattern(), 2));
        feelif.stopVibrate();

        feelif.Vibrate(300);
        assertEquals(300, vibrator.getMilliseconds());
        assertTrue(feelif.isVibrating());
        // A timed buzz ends by itself once its 300 ms have passed.
        FeelifPlayer.idleFor(300);
        assertFalse(feelif.isVibrating());
    }

    @Test
    public void beepAndGoodSoundPlayFromRawResources() {
        startScreen();
        feelif.playBeep(false);
        // The beep plays through the private spCommonSounds pool, read here by reflection.
        SoundPool sounds = ReflectionHelpers.getField(feelif, "spCommonSounds");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.beep));

        feelif.playGoodSound(false);
        Uri played = shadowOf(feelif.getMediaPlayer()).getSourceUri();
        // The good sound is one of the raw resources good0 to good7, played by the media player;
        // the identifier lookup confirms the chosen one exists.
        assertTrue(played.toString().matches("android.resource://" + screen.getPackageName() + "/raw/good[0-7]"));
        assertNotEquals(0, screen.getResources().getIdentifier(played.getLastPathSegment(), "raw", screen.getPackageName()));
        assertTrue(feelif.getMediaPlayer().isPlaying());
    }

    @Test
    public void volumeKeysSpeakAndNavigationKeysReachTheScreen() {
        startScreen();
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 5 leaves room for both keys to change it; down after up brings it back to 5,
        // and each step is spoken.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        TtsStandIn.clear();
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 5);
        FeelifPlayer.idle();
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(Arrays.asList("Volume up", "Volume down"), TtsStandIn.spoken());

        // Key codes 921 to 924 reach the screen's handlers as previous, left, right and next, in
        // that order.
        for (int key = 921; key <= 924; key++) {
            press(key);
        }
        assertEquals(Arrays.asList("previous", "left", "right", "next"), screen.navigation);
    }

    // --- helpers ---

    private void press(int keyCode) {
        // Down then up, as one physical press sends them.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
