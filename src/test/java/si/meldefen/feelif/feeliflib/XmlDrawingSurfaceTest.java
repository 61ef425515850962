/*
 * Checks how XmlDrawingSurface, inside FeelbookReaderActivity, answers touch on a saved feelbook
 * tour. Pressing, moving and lifting on dots gives speech, vibration patterns and sounds for a
 * rectangle, text and a picture tile. Tracing a shape, swiping and long pressing move between
 * pages and find the nearest object. Pinches zoom, function plots describe their points, tile
 * colours are named, amplitude vibrations play their waveform, and edges-mode tiles are followed
 * like lines. FeelbookFixture builds the tour and sends the touches, and TtsStandIn records what
 * is spoken.
 */
package si.meldefen.feelif.feeliflib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import si.meldefen.feelif.examples.FeelbookReaderActivity;
import si.meldefen.feelif.feeliflib.graphs.VibrationsNSounds;
import si.meldefen.feelif.feeliflib.xml.creator.actions.GoToPageAction;
import si.meldefen.feelif.feeliflib.xml.creator.sounds.InstrumentalSoundResource;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.InteractiveObject;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.TTSMessage;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlObject;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlText;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlTile;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Rectangle;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.AmplitudeData;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.CustomVibrationResource;
import si.meldefen.feelif.stubs.TtsStandIn;

@RunWith(RobolectricTestRunner.class)
public class XmlDrawingSurfaceTest {

    /**
     * The reader showing the tour opened again from storage, so each test starts on page 1.
     */
    private FeelbookReaderActivity reader;
    /**
     * The vibrator whose last pattern, read through its Robolectric shadow, shows what the surface
     * played.
     */
    private Vibrator vibrator;

    @Before
    public void openTour() throws Exception {
        // A reader with no title acts as the editor: the fixture builds the tour in it and saves
        // it. A second reader then opens the tour by its title, so the tests exercise the saved
        // and reloaded copy.
        FeelbookReaderActivity creator = FeelbookFixture.startReader(null);
        FeelbookFixture.save(FeelbookFixture.tour(creator));
        reader = FeelbookFixture.startReader(FeelbookFixture.TITLE);
        vibrator = reader.getSystemService(Vibrator.class);
    }

    @Test
    public void exploringByTouchSpeaksVibratesAndSounds() {
        // When a page opens it speaks the book, page number, page text, a summary of its chart and
        // whether other pages exist.
        assertEquals("Feelbook Tour, page 1 of 3.\nShapes and a picture.Vertical bar chart with 2 bars. "
                + "Bar Apples is 3 dots high. Bar Pears is 5 dots high. \nThere is a next page. ", last());

        // Three dots to the right of the rectangle's corner, on its top edge.
        Point edge = new Point(FeelbookFixture.RECTANGLE.x + 3, FeelbookFixture.RECTANGLE.y);
        FeelbookFixture.press(reader, edge);
        assertEquals("Rectangle. the door", last());
        // A touch on the rectangle plays its own vibration pattern and starts its sound.
        assertArrayEquals(FeelbookFixture.RECTANGLE_VIBRATION, shadowOf(vibrator).getPattern());
        ShadowMediaPlayer player = shadowOf(reader.getSurface().mediaPlayer);
        assertEquals(DataSource.toDataSource(reader, Uri.parse("android.resource://si.meldefen.feelif.world/raw/church_bells")),
                player.getDataSource());
        assertTrue(reader.getSurface().mediaPlayer.isPlaying());
        FeelbookFixture.lift(reader, edge);

        Point onText = new Point(2, 11); // on the stem of the H
        FeelbookFixture.press(reader, onText);
        assertEquals("HELLO", last());
        FeelbookFixture.lift(reader, onText);

        // black, then grey: the vibration follows the grey level
        Point black = FeelbookFixture.TILE_LEFT_TOP;
        // The tile's upper-right dot, which the picture makes grey. Its upper-left dot is black.
        Point grey = new Point(FeelbookFixture.TILE_RIGHT_BOTTOM.x, FeelbookFixture.TILE_LEFT_TOP.y);
        FeelbookFixture.press(reader, black);
        assertEquals("a picture", last());
        // Black is played as "Intensity 9" and this grey as "Intensity 5", so moving the finger
        // from one to the other changes the pattern.
        assertArrayEquals(intensity(9), shadowOf(vibrator).getPattern());
        FeelbookFixture.move(reader, grey);
        assertArrayEquals(intensity(5), shadowOf(vibrator).getPattern());
        FeelbookFixture.lift(reader, grey);
    }

    @Test
    public void aTransparentSoundWithNothingBelowLeavesTheSpeech() {
        // the text is hidden, as under the default graphics it claims every dot (see FeelbookFixture.tour)
        find(XmlText.class).setVisible(false);
        find(Rectangle.class).setSoundResource(new InstrumentalSoundResource("Clear", InstrumentalSoundResource.INSTRUMENT.TRANSPARENT));
        FeelbookFixture.press(reader, new Point(FeelbookFixture.RECTANGLE.x + 3, FeelbookFixture.RECTANGLE.y));
        assertEquals("Rectangle. the door", last());
    }

    @Test
    public void tracingSwipesAndLongPressesMoveThroughThePages() {
        // trace the rectangle all round, back next to where the finger started
        Point corner = FeelbookFixture.RECTANGLE;
        // The outline of a rectangle 10 dots wide and 5 high: 10 + 5 + 10 + 4 = 29 dots. It ends
        // one dot below the start, so the loop closes without touching the corner again.
        List<Point> outline = outline(corner, new Point(corner.x + 10, corner.y + 5));
        FeelbookFixture.press(reader, corner);
        FeelbookFixture.move(reader, outline.toArray(new Point[0]));
        List<String> spoken = TtsStandIn.spoken();
        // the corners say where they are, in the order the finger meets them
        assertTrue(spoken.indexOf("Top right corner.") < spoken.indexOf("Bottom right corner."));
        assertTrue(spoken.indexOf("Bottom right corner.") < spoken.indexOf("Bottom left corner."));
        // Following the whole outline triggers the rectangle's find action, which speaks it and
        // goes to page 2.
        assertTrue(spoken.contains("You found Rectangle. the door.  You will go to page 2."));
        assertEquals("Feelbook Tour, page 2 of 3.\nA parabola.\nThere is a previous page. There is a next page. ", last());
        // getPage counts from 0, so page 2 of 3 is 1.
        assertEquals(1, reader.getSurface().getPage());
        FeelbookFixture.lift(reader, outline.get(outline.size() - 1));

        FeelbookFixture.swipe(reader, 3, true);
        spoken = TtsStandIn.spoken();
        // Going back first says the back string, and then the page it arrives on describes itself,
        // so "back" is second to last.
        assertEquals(reader.getString(R.string.back), spoken.get(spoken.size() - 2));
        assertTrue(last().startsWith("Feelbook Tour, page 1 of 3.\nShapes and a picture."));
        assertEquals(0, reader.getSurface().getPage());

        // the nearest object to an empty dot is the pears' bar; the text is hidden first, as under
        // the default graphics it claims every dot (see FeelbookFixture.tour)
        find(XmlText.class).setVisible(false);
        // Dot (5, 25) has nothing on it, so a long press there speaks the way to the nearest
        // object.
        FeelbookFixture.longPress(reader, new Point(5, 25));
        assertEquals("The nearest point is 4 dots left.", last());
        FeelbookFixture.swipe(reader, 3, true);
        // On page 1 there is no page to go back to, so the same swipe gives can_not_back instead.
        assertEquals(reader.getString(R.string.can_not_back), last());
    }

    @Test
    public void zoomingChangesTheDotsAndSaysTheLevel() {
        // dot (16, 16) lies on the grey quarter of the tile; zoomed in around (9, 13) it shows
        // the black quarter
        Point probe = new Point(16, 16);
        FeelbookFixture.press(reader, probe);
        // Before zooming, the probe reads the grey quarter, "Intensity 5".
        assertArrayEquals(intensity(5), shadowOf(vibrator).getPattern());
        FeelbookFixture.lift(reader, probe);

        // A pinch out around (9, 13) zooms in twice. Afterwards the same probe dot shows the black
        // quarter, "Intensity 9". The reverse pinch restores the whole page and the grey reading.
        FeelbookFixture.pinch(reader, new Point(9, 13), true);
        assertEquals("Zoomed in 2 times.", last());
        FeelbookFixture.press(reader, probe);
        assertArrayEquals(intensity(9), shadowOf(vibrator).getPattern());
        FeelbookFixture.lift(reader, probe);

        FeelbookFixture.pinch(reader, new Point(9, 13), false);
        assertEquals("Zoomed out to the whole page.", last());
        FeelbookFixture.press(reader, probe);
        assertArrayEquals(intensity(5), shadowOf(vibrator).getPattern());
        FeelbookFixture.lift(reader, probe);
    }

    @Test
    public void functionPlotsSpeakTheirPointsAndVibrate() {
        // This swipe goes forward to page 2, which holds the parabola.
        FeelbookFixture.swipe(reader, 24, false);
        assertEquals("Feelbook Tour, page 2 of 3.\nA parabola.\nThere is a previous page. There is a next page. ", last());

        // on the plot of x^2-1, x = 1 is a zero at dot (12, 14) and x = 1.22 the next dot up
        FeelbookFixture.press(reader, new Point(12, 14));
        // A zero of the plot has its own pattern, V_CS_ZERO. Any other point on the curve plays
        // the plain function pattern.
        assertArrayEquals(VibrationsNSounds.V_CS_ZERO, shadowOf(vibrator).getPattern());
        FeelbookFixture.move(reader, new Point(12, 13));
        assertArrayEquals(Vibrate.getVibrationPattern(VibrationsNSounds.V_CS_function), shadowOf(vibrator).getPattern());
        FeelbookFixture.lift(reader, new Point(12, 13));
        // Dot (10, 16) is the point x = 0, y = -1 of x squared minus 1. A long press there names
        // every property the point has: the minimum and the crossing of the y axis.
        FeelbookFixture.longPress(reader, new Point(10, 16));
        assertEquals("Point x = 0 . y = -1 . Minimum of the function  x squared minus 1. "
                + "Intersection of y axis and Function  x squared minus 1 ", last());

        // Forward again to page 3, where the dot (16, 14) on sin(x) is x = 3.14, spoken together
        // with its name pi.
        FeelbookFixture.swipe(reader, 24, false);
        FeelbookFixture.longPress(reader, new Point(16, 14));
        assertEquals("Point x = 3.14, which is pi.  . y = 0 . Zero of the function sin( x ). "
                + "Intersection of x axis and Function sin( x ) ", last());
    }

    @Test
    public void tileColoursAreNamedAndTextOnThemGetsTheReadableColour() {
        XmlTile tile = find(XmlTile.class);
        Point red = Feelif.getCoordinatesFromDot(new Point(FeelbookFixture.TILE_LEFT_TOP.x, FeelbookFixture.TILE_RIGHT_BOTTOM.y));
        Point blue = Feelif.getCoordinatesFromDot(FeelbookFixture.TILE_RIGHT_BOTTOM);
        Point grey = Feelif.getCoordinatesFromDot(new Point(FeelbookFixture.TILE_RIGHT_BOTTOM.x, FeelbookFixture.TILE_LEFT_TOP.y));
        // the tile's dots keep the picture's colours, and ColorUtils names them
        ColorUtils colorUtils = new ColorUtils(reader);
        assertEquals("red", colorUtils.getColorNameFromColor(tile.getDot(red.x, red.y).getColor()));
        assertEquals("blue", colorUtils.getColorNameFromColor(tile.getDot(blue.x, blue.y).getColor()));
        assertEquals("gray", colorUtils.getColorNameFromColor(tile.getDot(grey.x, grey.y).getColor()));
        // Text on blue is given white and text on grey is given black, so the chosen font colour
        // depends on the background.
        assertEquals(Color.WHITE, ColorUtils.getFontColorBasedOnBackgroundColor(tile.getDot(blue.x, blue.y).getColor()));
        assertEquals(Color.BLACK, ColorUtils.getFontColorBasedOnBackgroundColor(tile.getDot(grey.x, grey.y).getColor()));

        // fillColors gives the tile's dots a colour and no other dot one. Which colour cannot be
        // checked under the default graphics: the offscreen canvas it draws the tile on is not
        // painted there, so every dot reads black.
        XmlDrawingSurface surface = reader.getSurface();
        surface.fillColors(tile);
        // Dot (2, 20) is off the tile and was given no colour, so it names none.
        assertEquals("", surface.getColorString(Feelif.getCoordinatesFromDot(new Point(2, 20)), 0));
        // The name is built from whatever colour getColorAt reads, so it matches under any
        // graphics.
        assertEquals(colorUtils.getColorNameFromColor(surface.getColorAt(red.x, red.y)), surface.getColorString(red, 0));
        // the same colour again is not named twice
        assertEquals("", surface.getColorString(red, 0));
    }

    @Test
    public void amplitudeVibrationsPlayTheirWaveform() {
        // With amplitude control on, the custom resource is played as a waveform, and its timings
        // become the vibrator's pattern.
        shadowOf(vibrator).setHasAmplitudeControl(true);
        long[] timings = {0, 100, 50, 200};
        find(Rectangle.class).setVibrationResource(
                new CustomVibrationResource("wave", new AmplitudeData(timings, new int[]{0, 255, 0, 120})));
        FeelbookFixture.press(reader, new Point(FeelbookFixture.RECTANGLE.x + 3, FeelbookFixture.RECTANGLE.y));
        assertArrayEquals(timings, shadowOf(vibrator).getPattern());
    }

    @Test
    public void tilesInEdgesModeAreFollowedLikeLines() {
        XmlTile tile = find(XmlTile.class);
        tile.setShowModeEdges(XmlTile.SHOW_MODE.EDGES);
        tile.setAction(InteractiveObject.EVENT_TYPE.ON_FIND,
                new GoToPageAction(new TTSMessage(Locale.ENGLISH, "You followed %s"), 3));
        // A frame is drawn so that the edges mode is applied to the tile's dots before they are
        // read.
        FeelbookFixture.frame(reader);
        // only the border of the picture's dots is kept
        Point inside = new Point(FeelbookFixture.TILE_LEFT_TOP.x + 1, FeelbookFixture.TILE_LEFT_TOP.y + 1);
        // A dot one inside the tile's corner is not on its border, so getDot returns null for it.
        assertNull(tile.getDot(Feelif.getCoordinatesFromDot(inside).x, Feelif.getCoordinatesFromDot(inside).y));

        FeelbookFixture.press(reader, FeelbookFixture.TILE_LEFT_TOP);
        FeelbookFixture.move(reader, outline(FeelbookFixture.TILE_LEFT_TOP, FeelbookFixture.TILE_RIGHT_BOTTOM).toArray(new Point[0]));
        // The %s of the message is filled with the tile's name, "a picture", and the action goes
        // to page 3, which is index 2.
        assertTrue(TtsStandIn.spoken().contains("You followed a picture.  You will go to page 3."));
        assertEquals(2, reader.getSurface().getPage());
    }

    /** The dots round the rectangle clockwise from its upper-left corner, without that corner. */
    private static List<Point> outline(Point leftTop, Point rightBottom) {
        List<Point> outline = new ArrayList<>();
        for (int x = leftTop.x + 1; x <= rightBottom.x; x++) outline.add(new Point(x, leftTop.y));
        for (int y = leftTop.y + 1; y <= rightBottom.y; y++) outline.add(new Point(rightBottom.x, y));
        for (int x = rightBottom.x - 1; x >= leftTop.x; x--) outline.add(new Point(x, rightBottom.y));
        for (int y = rightBottom.y - 1; y > leftTop.y; y--) outline.add(new Point(leftTop.x, y));
        return outline;
    }

    /** The feelbook vibration theme of the grey level. */
    private static long[] intensity(int level) {
        // Reads the pattern of the feelbook theme named "Intensity " plus the level, so the
        // expected patterns come from the same themes the surface uses.
        return DrawingObjectCollection.getInstance().getVibrationThemes(true).get("Intensity " + level).getPattern();
    }

    /**
     * Throws if nothing has been spoken yet, because index -1 is out of range.
     */
    private static String last() {
        List<String> spoken = TtsStandIn.spoken();
        return spoken.get(spoken.size() - 1);
    }

    /**
     * Returns the first object of the type in the surface's list order. Every test expects one, so
     * having none fails the test with an AssertionError.
     */
    private <T extends XmlObject> T find(Class<T> type) {
        for (XmlObject xmlObject : reader.getSurface().getXmlObjects()) {
            if (type.isInstance(xmlObject)) {
                return type.cast(xmlObject);
            }
        }
        throw new AssertionError(type);
    }
}
