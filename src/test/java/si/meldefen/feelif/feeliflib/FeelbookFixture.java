package si.meldefen.feelif.feeliflib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Locale;

import si.meldefen.feelif.examples.FeelbookReaderActivity;
import si.meldefen.feelif.feeliflib.graphs.VibrationsNSounds;
import si.meldefen.feelif.feeliflib.xml.creator.actions.GoToPageAction;
import si.meldefen.feelif.feeliflib.xml.creator.sounds.InstrumentalSoundResource;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlDocument;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlPage;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlResource;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.InteractiveObject;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.TTSMessage;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlMathChart;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlText;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlTile;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlVerticalBarChart;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Rectangle;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.CustomVibrationResource;

/**
 * The feelbook the feelbook tests share, built from the model classes as a creator app builds it,
 * and the reader and touch steps they drive it with (default grid: 20 x 28 dots).
 */
public final class FeelbookFixture {

    static final String TITLE = "Tour";
    /** Upper-left corner of the 10 x 5 rectangle on page 1. */
    static final Point RECTANGLE = new Point(2, 2);
    /** The tile covers these dots: black | grey over red | blue. */
    static final Point TILE_LEFT_TOP = new Point(12, 14), TILE_RIGHT_BOTTOM = new Point(18, 20);
    static final long[] RECTANGLE_VIBRATION = VibrationsNSounds.V_CS_ordinate;

    private static long downTime;

    private FeelbookFixture() {
    }

    /** Starts the example host as a reader app does and lets the platform answer. */
    public static FeelbookReaderActivity startReader(String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra(FeelbookReaderActivity.EXTRA_TITLE, title);
        FeelbookReaderActivity activity = Robolectric.buildActivity(FeelbookReaderActivity.class, intent)
                .setup().get();
        shadowOf(getMainLooper()).idle();
        frame(activity);
        return activity;
    }

    /**
     * Draws the screen as the display would after each change: Robolectric lays views out but
     * does not draw them, and the surface computes its dots while drawing.
     */
    static void frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        screen.recycle();
    }

    /**
     * Page 1: a rectangle whose tracing goes to page 2, a vertical bar chart, a tile in GRAYSCALE
     * mode and a text; page 2: the plot of x^2-1; page 3: the plot of sin(x).
     */
    static XmlDocument tour(Context context) throws IOException {
        XmlDocument document = new XmlDocument(1, TITLE, null);

        XmlPage first = new XmlPage(context, 1);
        first.setOnStartTTSMessage(Locale.ENGLISH, "Shapes and a picture.");

        Rectangle rectangle = new Rectangle(context);
        rectangle.setDefaultMessages(context, Locale.ENGLISH);
        rectangle.getPosition().getVertexPoint().set(RECTANGLE.x, RECTANGLE.y);
        rectangle.setTTSMessage(Locale.ENGLISH, "the door");
        rectangle.setSoundResource(new InstrumentalSoundResource("Church bells", InstrumentalSoundResource.INSTRUMENT.CHURCH_BELLS));
        rectangle.setVibrationResource(new CustomVibrationResource("Fast", RECTANGLE_VIBRATION));
        rectangle.setAction(InteractiveObject.EVENT_TYPE.ON_FIND,
                new GoToPageAction(new TTSMessage(Locale.ENGLISH, "You found %s"), 2));
        first.addXmlObject(rectangle);

        XmlVerticalBarChart chart = new XmlVerticalBarChart();
        chart.addXmlData(context, Locale.ENGLISH, 3, Color.BLUE);
        chart.addXmlData(context, Locale.ENGLISH, 5, Color.GREEN);
        chart.getXmlData().get(0).setTitle("apples");
        chart.getXmlData().get(1).setTitle("pears");
        first.addXmlObject(chart);

        File image = new File(context.getCacheDir(), "tile.png");
        writeTileImage(image);
        document.addXmlResource(new XmlResource(image, XmlResource.RESOURCE_TYPE.PICTURE, "tile.png"));
        Point leftTop = Feelif.getCoordinatesFromDot(TILE_LEFT_TOP);
        Point rightBottom = Feelif.getCoordinatesFromDot(TILE_RIGHT_BOTTOM);
        XmlTile tile = new XmlTile("tile.png", new RectF(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y));
        tile.setShowMode(XmlTile.SHOW_MODE.GRAYSCALE);
        tile.setTTSMessage(Locale.ENGLISH, "a picture");
        first.addXmlObject(tile);

        // The text comes last, below the others: under the default (LEGACY) graphics the
        // offscreen copy it samples its dots from is never painted, so it claims every dot.
        TextPaint paint = new TextPaint();
        paint.setTextSize(90);
        paint.setFakeBoldText(true);
        paint.setColor(Color.BLACK);
        XmlText text = new XmlText("HELLO", paint);
        text.setContext(context);
        text.setFilledWithDots(true);
        Point textAt = Feelif.getCoordinatesFromDot(new Point(1, 9));
        text.getPosition().getVertexPoint().set(textAt.x, textAt.y);
        first.addXmlObject(text);
        document.addXmlPage(first);

        XmlPage second = new XmlPage(context, 2);
        second.setOnStartTTSMessage(Locale.ENGLISH, "A parabola.");
        second.addXmlObject(new XmlMathChart("x^2-1"));
        document.addXmlPage(second);

        XmlPage third = new XmlPage(context, 3);
        third.setOnStartTTSMessage(Locale.ENGLISH, "A sine wave.");
        third.addXmlObject(new XmlMathChart("sin(x)"));
        document.addXmlPage(third);
        return document;
    }

    /** Saves the feelbook in the new format, as a creator app saves the one it is editing. */
    public static void save(XmlDocument document) {
        DrawingObjectCollection.getInstance().setCurrentDocument(document);
        assertTrue(DrawingObjectCollection.getInstance().saveAll(document, document.getTitle(), true));
    }

    /** A 2 x 2 picture: black, grey / red, blue. */
    private static void writeTileImage(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(1, 0, Color.rgb(128, 128, 128));
        bitmap.setPixel(0, 1, Color.RED);
        bitmap.setPixel(1, 1, Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Puts a finger down on the dot and keeps it there. */
    static void press(Activity activity, Point dot) {
        downTime = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, dot);
    }

    /** Moves the finger that is down over the dots, one after the other. */
    static void move(Activity activity, Point... dots) {
        for (Point dot : dots) {
            touch(activity, MotionEvent.ACTION_MOVE, dot);
        }
    }

    static void lift(Activity activity, Point dot) {
        touch(activity, MotionEvent.ACTION_UP, dot);
    }

    /** Holds a finger on the dot for longer than a long press and lifts it. */
    static void longPress(Activity activity, Point dot) {
        press(activity, dot);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        lift(activity, dot);
    }

    /**
     * Two fingers on the row swipe sideways by a quarter of the screen and more: to the right is
     * the left page switch (back), to the left the right page switch (forward).
     */
    static void swipe(Activity activity, int row, boolean toTheRight) {
        Point first = Feelif.getCoordinatesFromDot(new Point(toTheRight ? 3 : 16, row));
        Point second = Feelif.getCoordinatesFromDot(new Point(toTheRight ? 3 : 16, row + 2));
        int step = toTheRight ? 20 : -20;
        long down = SystemClock.uptimeMillis();
        dispatch(activity, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, first.x, first.y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        dispatch(activity, twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                first.x, first.y, second.x, second.y));
        for (int i = 1; i <= 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            dispatch(activity, twoFingers(down, MotionEvent.ACTION_MOVE, first.x + i * step, first.y, second.x + i * step, second.y));
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        dispatch(activity, twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                first.x + 10 * step, first.y, second.x + 10 * step, second.y));
        dispatch(activity, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, first.x + 10 * step, first.y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        frame(activity);
    }

    /** Two fingers around the dot move apart (zoom in) or together (zoom out). */
    static void pinch(Activity activity, Point dot, boolean apart) {
        Point centre = Feelif.getCoordinatesFromDot(dot);
        int from = apart ? 60 : 225, to = apart ? 200 : 40;
        long down = SystemClock.uptimeMillis();
        dispatch(activity, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, centre.x, centre.y - from, 0));
        dispatch(activity, twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                centre.x, centre.y - from, centre.x, centre.y + from));
        for (int i = 1; i <= 20; i++) {
            int half = from + (to - from) * i / 20;
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            dispatch(activity, twoFingers(down, MotionEvent.ACTION_MOVE, centre.x, centre.y - half, centre.x, centre.y + half));
        }
        dispatch(activity, twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                centre.x, centre.y - to, centre.x, centre.y + to));
        dispatch(activity, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, centre.x, centre.y - to, 0));
        shadowOf(getMainLooper()).idle();
        frame(activity);
    }

    private static MotionEvent twoFingers(long down, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] at = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0];
            coords[i].y = at[i][1];
            coords[i].pressure = 1;
            coords[i].size = 0.05f;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void dispatch(Activity activity, MotionEvent event) {
        activity.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(getMainLooper()).idle();
    }

    private static void touch(Activity activity, int action, Point dot) {
        Point at = Feelif.getCoordinatesFromDot(dot);
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at.x, at.y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(getMainLooper()).idle();
        frame(activity);
    }
}
