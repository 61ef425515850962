package si.meldefen.feelif.world.feelif;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Calendar;

import si.meldefen.feelif.feeliflib.Feelif;

/**
 * The player's fingers on the dot grid of a started screen: positions come from Feelif's
 * dot-to-pixel conversion, and gestures are timed as Feelif's detectors expect them (the double
 * tap is timed by the wall clock, the two-finger swipes by timers on the main looper).
 */
public final class Touch {

    private final Activity activity;
    private long downTime;
    /** Wall-clock time of the last lift: Feelif times double taps by the wall clock. */
    private long lastUp;

    public Touch(Activity activity) {
        this.activity = activity;
    }

    /** Pixel position of a dot of the grid. */
    public static Point dot(int column, int row) {
        return Feelif.getCoordinatesFromDot(new Point(column, row));
    }

    public void down(Point p) {
        downTime = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, p);
    }

    public void move(Point p) {
        send(MotionEvent.ACTION_MOVE, p);
    }

    public void up(Point p) {
        send(MotionEvent.ACTION_UP, p);
        lastUp = Calendar.getInstance().getTimeInMillis();
    }

    public void doubleTap(Point p) {
        // a finger lifted less than 300 ms ago would pair with the first tap
        sleep(lastUp + 350 - Calendar.getInstance().getTimeInMillis());
        down(p);
        up(p);
        sleep(100);
        down(p);
        up(p);
        idle(0);
    }

    /** A finger held still on p for longer than the long-press delay, then lifted. */
    public void longPress(Point p) {
        down(p);
        idle(1100);
        up(p);
    }

    /** One finger from a to b, in steps. */
    public void swipe(Point a, Point b) {
        down(a);
        for (int i = 1; i <= 5; i++) {
            idle(20);
            move(new Point(a.x + (b.x - a.x) * i / 5, a.y + (b.y - a.y) * i / 5));
        }
        up(b);
        idle(0);
    }

    /** Two fingers, starting at a and b, both moved by (dx, dy) in steps. */
    public void twoFingerSwipe(Point a, Point b, int dx, int dy) {
        downTime = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, a);
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, b);
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            send(MotionEvent.ACTION_MOVE, new Point(a.x + dx * i / steps, a.y + dy * i / steps),
                    new Point(b.x + dx * i / steps, b.y + dy * i / steps));
            idle(20);
        }
        Point a2 = new Point(a.x + dx, a.y + dy), b2 = new Point(b.x + dx, b.y + dy);
        send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a2, b2);
        send(MotionEvent.ACTION_UP, a2);
        frames(500);
    }

    /**
     * Runs the main looper for the given time, drawing the screen every 16 ms as the display does
     * (a card of the menu slides into place as it is drawn).
     */
    public void frames(long millis) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            screen.draw(canvas);
        }
    }

    /** Runs the main looper for the given time of the fake clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void send(int action, Point... fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers[i].x;
            coords[i].y = fingers[i].y;
            coords[i].pressure = 1;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, fingers.length,
                properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void sleep(long millis) {
        if (millis <= 0) {
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
