package si.meldefen.feelif.feeliflib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import si.meldefen.feelif.stubs.TtsStandIn;

/**
 * Test helper: the player's hands on a Feelif screen. Touches and gestures are MotionEvents at the
 * pixels of dots (Feelif's dot to pixel conversion), dispatched to the activity as the touch screen
 * does, with the timing Feelif's gesture detection needs: its timers run on the main looper's
 * clock, a double tap's two taps are judged by the wall clock.
 */
public final class FeelifPlayer {

    private final Activity activity;
    private long downTime;
    /** Wall-clock time of the last lift of a lone finger: Feelif times double taps by the wall clock. */
    private long lastUp;

    public FeelifPlayer(Activity activity) {
        this.activity = activity;
    }

    /** Starts a plain Feelif screen, as a calling app has open, and waits for its calibration. */
    public static Activity caller() {
        Activity caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
        idle();
        return caller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for the given time of the fake clock. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Pixel position of a dot of the grid. */
    public static Point pixel(int column, int row) {
        return Feelif.getCoordinatesFromDot(new Point(column, row));
    }

    /** The last line spoken so far. */
    public static String lastSpoken() {
        List<String> spoken = TtsStandIn.spoken();
        return spoken.get(spoken.size() - 1);
    }

    public void down(int column, int row) {
        send(MotionEvent.ACTION_DOWN, pixel(column, row));
    }

    public void move(int column, int row) {
        send(MotionEvent.ACTION_MOVE, pixel(column, row));
    }

    public void up(int column, int row) {
        send(MotionEvent.ACTION_UP, pixel(column, row));
        lastUp = System.currentTimeMillis();
    }

    /** One finger down on a dot and up again. */
    public void touch(int column, int row) {
        down(column, row);
        up(column, row);
        idle();
    }

    /** Two taps on a dot, 100 ms apart by the wall clock (Feelif takes two taps 80 to 400 ms apart). */
    public void doubleTap(int column, int row) {
        // A finger lifted less than 300 ms before would be taken as this double tap's first tap.
        sleep(lastUp + 350 - System.currentTimeMillis());
        touch(column, row);
        sleep(100);
        touch(column, row);
        lastUp = 0;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(Math.max(0, millis));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger held still on a dot for longer than the long-press delay, then lifted. */
    public void longPress(int column, int row) {
        down(column, row);
        idleFor(1100);
        up(column, row);
    }

    /** One finger from a dot to another, in steps. */
    public void swipe(int column, int row, int toColumn, int toRow) {
        down(column, row);
        Point a = pixel(column, row), b = pixel(toColumn, toRow);
        for (int i = 1; i <= 5; i++) {
            idleFor(20);
            send(MotionEvent.ACTION_MOVE, new Point(a.x + (b.x - a.x) * i / 5, a.y + (b.y - a.y) * i / 5));
        }
        up(toColumn, toRow);
        idle();
    }

    /** Double taps, one after another, the tiles of a tile screen that show these labels. */
    public void doubleTapTiles(String... labels) {
        for (String label : labels) {
            Rect tile = tile(label);
            doubleTap(tile.centerX(), tile.centerY());
        }
    }

    /** Touches the tile of a tile screen that shows this label. */
    public void touchTile(String label) {
        Rect tile = tile(label);
        touch(tile.centerX(), tile.centerY());
    }

    private Rect tile(String label) {
        for (Tile tile : ((TileActivity) activity).getTiles()) {
            if (label.equals(tile.getIcon())) {
                return tile.getDotRect();
            }
        }
        throw new AssertionError("No tile shows " + label);
    }

    /** The info gesture: the palm, five fingers, on the screen. */
    public void palm() {
        Point[] fingers = new Point[5];
        for (int i = 0; i < 5; i++) {
            fingers[i] = pixel(3 + 3 * i, 10 + i % 2);
        }
        for (int n = 1; n <= 5; n++) {
            Point[] down = new Point[n];
            System.arraycopy(fingers, 0, down, 0, n);
            send(n == 1 ? MotionEvent.ACTION_DOWN : pointer(MotionEvent.ACTION_POINTER_DOWN, n - 1), down);
        }
        // The first finger lifts first, so the palm ends away from where it began and is no tap.
        for (int k = 0; k < 5; k++) {
            send(k == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP, k, copy(fingers, k));
        }
        idle();
    }

    /** Two fingers side by side moved down the screen (menu open); negative rows move up. */
    public void swipeDown(int rows) {
        int start = rows > 0 ? 7 : 7 - rows;
        twoFingers(pixel(5, start), pixel(14, start), 0, rows);
    }

    /** Two fingers one above the other moved across the screen (page switch, the next card); negative is left. */
    public void swipeRight(int columns) {
        int start = columns > 0 ? 3 : 3 - columns;
        twoFingers(pixel(start, 10), pixel(start, 16), columns, 0);
    }

    private void twoFingers(Point a, Point b, int columns, int rows) {
        Point end = pixel(columns, rows), origin = pixel(0, 0);
        int dx = end.x - origin.x, dy = end.y - origin.y;
        Point a2 = new Point(a.x + dx, a.y + dy), b2 = new Point(b.x + dx, b.y + dy);
        // A first touch on a view is slow on a fresh JVM, and Feelif times the fingers by the wall
        // clock: the views (not Feelif) get the same fingers, still, first.
        for (MotionEvent event : new MotionEvent[]{event(MotionEvent.ACTION_DOWN, a),
                event(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), a, b), event(MotionEvent.ACTION_MOVE, a, b),
                event(pointer(MotionEvent.ACTION_POINTER_UP, 1), a, b), event(MotionEvent.ACTION_UP, a)}) {
            activity.getWindow().superDispatchTouchEvent(event);
        }
        send(MotionEvent.ACTION_DOWN, a);
        send(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), a, b);
        send(MotionEvent.ACTION_MOVE, a, b);
        idleFor(10);
        send(MotionEvent.ACTION_MOVE, new Point((a.x + a2.x) / 2, (a.y + a2.y) / 2), new Point((b.x + b2.x) / 2, (b.y + b2.y) / 2));
        idleFor(10);
        send(MotionEvent.ACTION_MOVE, a2, b2);
        idleFor(10);
        send(pointer(MotionEvent.ACTION_POINTER_UP, 1), a2, b2);
        send(MotionEvent.ACTION_UP, a2);
        frames(600);
    }

    /**
     * Runs the main looper for the given time, drawing the screen every 16 ms as the display does
     * (a card of a menu slides into place as it is drawn).
     */
    public void frames(long millis) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            idleFor(16);
            screen.draw(canvas);
        }
    }

    private static int pointer(int action, int index) {
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    private static Point[] copy(Point[] points, int from) {
        Point[] out = new Point[points.length - from];
        System.arraycopy(points, from, out, 0, out.length);
        return out;
    }

    private void send(int action, Point... fingers) {
        send(action, 0, fingers);
    }

    /** Sends an event of the fingers with pointer ids firstId, firstId + 1, ... */
    private void send(int action, int firstId, Point... fingers) {
        MotionEvent event = event(action, firstId, fingers);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    private MotionEvent event(int action, Point... fingers) {
        return event(action, 0, fingers);
    }

    private MotionEvent event(int action, int firstId, Point... fingers) {
        long now = SystemClock.uptimeMillis();
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = firstId + i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers[i].x;
            coords[i].y = fingers[i].y;
            coords[i].pressure = 1;
            coords[i].size = 0.1f;
        }
        return MotionEvent.obtain(downTime, now, action, fingers.length, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** How many times the screen's Feelif has played its beep. */
    public static int beeps(Feelif feelif) {
        SoundPool sounds = ReflectionHelpers.getField(feelif, "spCommonSounds");
        return shadowOf(sounds).getResourcePlaybacks(R.raw.beep).size();
    }

    /** Whether the last sound of the screen's Feelif was one of its good sounds (good0 to good7). */
    public static boolean playedGoodSound(Feelif feelif, Activity activity) {
        DataSource played = shadowOf(feelif.getMediaPlayer()).getDataSource();
        for (int i = 0; i < 8; i++) {
            Uri good = Uri.parse("android.resource://" + activity.getPackageName() + "/raw/good" + i);
            if (DataSource.toDataSource(activity, good).equals(played)) {
                return true;
            }
        }
        return false;
    }
}
