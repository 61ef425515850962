/*
 * XmlText is a drawing object that renders a string onto a canvas, samples the rendered pixels
 * against the dot grid and tracks which grid dots a user has found. On each draw, the text size is
 * rescaled for the current zoom level and the typeface is resolved once from /system/fonts. The
 * text is then drawn both onto the given canvas and onto an offscreen white bitmap; when dot
 * filling is on, every grid dot over a non-white pixel becomes a fill dot. containsDot tests
 * touches against those fill dots, or against the bitmap when there are none. dotFound,
 * hasBeenFound and resetFound maintain the found set, and hasBeenFound's ratio depends on fill
 * dots that only draw builds. All instances share one static fill-dot paint.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextPaint;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.simpleframework.xml.Element;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.XmlDrawingSurface;
import si.meldefen.feelif.feeliflib.XmlTextCanvas;

public class XmlText extends XmlObject {
    private static final String TAG = XmlText.class.getSimpleName();

    /**
     * Optional XML elements keep their Java defaults when absent, but text must be non-null before
     * getObjectBounds, draw or getTileBounds run, since each calls text.length().
     */
    @Element(required = false)
    String text;

    /**
     * ARGB text color; draw applies it only while the object is enabled and uses grey otherwise.
     */
    @Element(required = false)
    int color;

    /**
     * Modified in place both by scale and by zoom changes in draw, so the stored value reflects
     * the zoom level it was last drawn at.
     */
    @Element(required = false)
    float textSize;

    /**
     * Matched case-insensitively against file names in /system/fonts on the first draw that has no
     * typeface yet.
     */
    @Element(required = false)
    String typefaceName;

    @Element(required = false)
    boolean isFilledWithDots;

    @Element(required = false)
    boolean hasDrawingDot;

    /**
     * Rebuilt on every draw and cleared even when dot filling is off; containsDot and
     * getAllAproximateDotsSize both depend on its contents.
     */
    public ArrayList<Dot> fillDots;

    /**
     * Zoom level whose factor is currently folded into textSize; starts at 0, whose factor is 1.
     */
    private int currentZoomLevel;
    /**
     * Reused across draws and returned directly by getBounds, so callers see it change on the next
     * draw.
     */
    private Rect destinationBounds;
    /**
     * Offscreen copy of the text from the last draw; null until the first draw.
     */
    private Bitmap bitmap;
    private TextPaint textPaint;
    private Context context;
    private Typeface typeface;
    /**
     * Static, so a color set here by one instance applies to all instances until it is set again.
     */
    private static Paint filldotsPaint;
    /**
     * Created lazily by getVisibleWindow and never refreshed afterwards.
     */
    private RectF visibleWindow;

    static {
        // Runs once at class load so the shared paint exists before any instance draws.
        createPaints();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Becomes 1 once draw has attempted to write the sampled bitmap to storage.
     */
    private int bitmapSaved = 0;

    public XmlText() {
        super();
        lastFoundDot = null;
        prevLastFoundDot = null;
        currentZoomLevel = 0;

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        Log.d(TAG, "XmlText: called XmlText()");
        // Fields are not yet set at this point, so this always logs null.
        Log.d(TAG, "XmlText: typefaceName = " + typefaceName);
        this.fillDots = new ArrayList<>();
        this.isFilledWithDots = false;
        destinationBounds = new Rect();

        createPaints();
    }

    /**
     * Keeps the caller's paint object itself, so size, color and typeface changes made by this
     * object also change that paint. The vertex starts at the upper-left calibrated dot, moved
     * down by half the text height: text 40 pixels tall gives y = upperLeft.y + 20.
     */
    public XmlText(String text, TextPaint textPaint) {
        super();
        lastFoundDot = null;
        prevLastFoundDot = null;
        currentZoomLevel = 0;
        this.text = text;
        this.textPaint = textPaint;
        this.color = textPaint.getColor();
        this.textSize = textPaint.getTextSize();
        Log.d(TAG, "XmlText: called XmlText(String text, TextPaint textPaint)");
        this.fillDots = new ArrayList<>();
        this.isFilledWithDots = false;
        Rect bounds = new Rect();
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        Point upperLeftDotCoords = Feelif.getCalibrationSettings().getUpperLeftDotCoords();
        getPosition().getVertexPoint().x = upperLeftDotCoords.x;
        getPosition().getVertexPoint().y = upperLeftDotCoords.y + bounds.height() / 2.0f;
        destinationBounds = new Rect();

        createPaints();
    }

    private XmlText(XmlText srcText) {
        super(srcText);
        lastFoundDot = null;
        prevLastFoundDot = null;
        currentZoomLevel = 0;
        // Mutable values are copied. Context, the Dot objects inside fillDots and those inside
        // foundDots are shared with the source. currentZoomLevel restarts at 0 while textSize is
        // copied as is.
        setContext(srcText.getContext());
        setColor(srcText.getColor());
        setTextSize(srcText.getTextSize());
        setText(srcText.getText());
        setTypefaceName(srcText.getTypefaceName());
        setFilledWithDots(srcText.isFilledWithDots());
        setHasDrawingDot(srcText.hasDrawingDot());
        setBitmapSaved(srcText.getBitmapSaved());
        setTextPaint(new TextPaint(srcText.getTextPaint()));
        // Must follow setTextPaint because setTypeface also writes into textPaint; a null typeface
        // makes the next draw resolve typefaceName again.
        setTypeface(null);
        setFillDots(srcText.getFillDots() != null ? (ArrayList<Dot>) srcText.getFillDots().clone() : new ArrayList<Dot>());
        setFoundDots(new HashSet<>(srcText.getFoundDots()));
        setLastFoundDot(srcText.getLastFoundDot() != null ? new Point(srcText.getLastFoundDot()) : null);
        setPrevLastFoundDot(srcText.getPrevLastFoundDot() != null ? new Point(srcText.getPrevLastFoundDot()) : null);
        // Replaces the static paint used by every instance with a copy.
        setFillDotsPaint(new Paint(srcText.getFillDotsPaint()));
        setDestinationBounds(new Rect(srcText.getDestinationBounds()));

    }

    public static XmlText newInstance(XmlText oldText) {
        return new XmlText(oldText);
    }

    private ArrayList<Dot> getFillDots() {
        return fillDots;
    }

    private Rect getDestinationBounds() {
        return destinationBounds;
    }

    private void setDestinationBounds(Rect destinationBounds) {
        this.destinationBounds = destinationBounds;
    }

    private Paint getFillDotsPaint() {
        return filldotsPaint;
    }

    private void setFillDotsPaint(Paint filldotsPaint) {
        XmlText.filldotsPaint = filldotsPaint;
    }

    private void setPrevLastFoundDot(Point srcPrevLastFoundDot) {
        prevLastFoundDot = srcPrevLastFoundDot;
    }

    private void setLastFoundDot(Point lastFoundDot) {
        this.lastFoundDot = lastFoundDot;
    }

    private Set<Dot> getFoundDots() {
        return foundDots;
    }

    private void setFoundDots(Set<Dot> foundDots) {
        this.foundDots = foundDots;
    }

    private TextPaint getTextPaint() {
        return textPaint;
    }

    private void setTextPaint(TextPaint textPaint) {
        this.textPaint = textPaint;
    }

    private void setFillDots(ArrayList<Dot> fillDots) {
        this.fillDots = fillDots;
    }

    private int getBitmapSaved() {
        return bitmapSaved;
    }

    private void setBitmapSaved(int bitmapSaved) {
        this.bitmapSaved = bitmapSaved;
    }

    private boolean hasDrawingDot() {
        return hasDrawingDot;
    }

    private void setHasDrawingDot(boolean hasDrawingDot) {
        this.hasDrawingDot = hasDrawingDot;
    }

    private void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    private float getTextSize() {
        return textSize;
    }

    private void setColor(int color) {
        this.color = color;
    }

    private int getColor() {
        return color;
    }

    public boolean hasScaleDrawingDot() {
        return hasDrawingDot;
    }

    public Rect getBounds() {
        return destinationBounds;
    }


    @Override
    public void normalize() {

    }

    /**
     * ratio is taken relative to the last absolute factor stored in scaled. Example: scaled 2,
     * tempRatio 3 gives ratio 1.5, so size 40 becomes 60. The result is clamped to the range 20 to
     * 2600. isAbsoluteScale is only logged.
     */
    @Override
    public void scale(float tempRatio, boolean isAbsoluteScale) {
        Log.d(TAG, "scale: called");
        float ratio = tempRatio / scaled;
        Log.d(TAG, "scale: ratio = " + ratio);
        Log.d(TAG, "scale: tempRatio = " + tempRatio);
        Log.d(TAG, "scale: center = " + isAbsoluteScale);
        // Syncs the paint with the fields first, so getTextSize below reads the stored size.
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);
        textSize = Math.min(ratio * textPaint.getTextSize(), 2600);
        if (textSize < 20) {
            textSize = 20;
        }
        textPaint.setTextSize(textSize);
        Log.d(TAG, "scale: new text size = " + textSize);
        scaled = tempRatio;
    }

    @Override
    public void rotate(float theta) {

    }

    /**
     * Shifts the pixel vertex, then rounds it and stores the grid dot returned by
     * Feelif.getDotFromCoordinates as the drawing point.
     */
    @Override
    public void translate(float x, float y) {
        getPosition().getVertexPoint().x += x;
        getPosition().getVertexPoint().y += y;
        Point newPos = Feelif.getDotFromCoordinates(new Point(Math.round(getPosition().getVertexPoint().x), Math.round(getPosition().getVertexPoint().y)));
        getPosition().getDrawingPoint().x = newPos.x;
        getPosition().getDrawingPoint().y = newPos.y;
        hasDrawingDot = true;
    }

    @Override
    public boolean containsDot(float x, float y) {
        RectF boundingBox;
        // These bounds are measured at the text origin, not offset by the vertex position.
        boundingBox = getObjectBounds(Dot.DOT_TYPE.DRAWING);
        if (fillDots.size() == 0) {
            // Bitmaps created by draw are RGB_565, which has no alpha, so they take the else
            // branch.
            if (bitmap != null && bitmap.hasAlpha()) { // has transparent background
                // Maps the touch proportionally into the bitmap: with left 100 and width 200, x =
                // 150 gives 0.25 of the bitmap width.
                PointF relativePosition = new PointF((x - boundingBox.left) / boundingBox.width(),
                        (y - boundingBox.top) / boundingBox.height());
                int xPixelInBitmap = Math.round(relativePosition.x * bitmap.getWidth());
                int yPixelInBitmap = Math.round(relativePosition.y * bitmap.getHeight());
                if (!bitmap.isRecycled() && xPixelInBitmap < bitmap.getWidth() &&
                        yPixelInBitmap < bitmap.getHeight() && bitmap.getHeight() != 0 && bitmap.getWidth() != 0) {
                    if (Color.alpha(bitmap.getPixel(xPixelInBitmap, yPixelInBitmap)) == 0) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            } else { // no transparent background
                // Treats the touch as raw bitmap pixels; before any draw the null bitmap makes
                // every point count as contained.
                int px = Math.round(x);
                int py = Math.round(y);
                return bitmap == null || (px >= 0 && py >= 0 && px < bitmap.getWidth()
                        && py < bitmap.getHeight() && bitmap.getPixel(px, py) != Color.WHITE);
            }
        } else {
            // Matches when the touch and a fill dot fall on the same grid dot, not only on the
            // exact same pixel.
            for (Dot fillDot : fillDots) {
                Point dotUnderFinger = new Point((int) x, (int) y);
                dotUnderFinger = Feelif.getDotFromCoordinates(dotUnderFinger);
                Point testDot = new Point((int) fillDot.getVertexPoint().x,
                        (int) fillDot.getVertexPoint().y);
                testDot = Feelif.getDotFromCoordinates(testDot);
                if (dotUnderFinger.x == testDot.x && dotUnderFinger.y == testDot.y) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Dot-index rectangle spanning columns 0 to columns-1 and rows 0 to rows-1, cached on the
     * first call.
     */
    public RectF getVisibleWindow() {
        if (visibleWindow != null) {
            return visibleWindow;
        } else {
            visibleWindow = new RectF(0, 0, Feelif.getCalibrationSettings().getDotColumns() - 1,
                    Feelif.getCalibrationSettings().getDotRows() - 1);
            return visibleWindow;
        }
    }

    @Override
    public boolean containsDotDiff(float x, float y) {
        return containsDot(x, y);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        this.color = color;
    }

    public int getTextColor() {
        return color;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        textPaint.setTypeface(typeface);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypefaceName(String typefaceName) {
        this.typefaceName = typefaceName;
    }

    public String getTypefaceName() {
        return typefaceName;
    }

    public boolean isFilledWithDots() {
        return isFilledWithDots;
    }

    public void setFilledWithDots(boolean filledWithDots) {
        isFilledWithDots = filledWithDots;
    }

    private Point lastFoundDot = null;
    private Point prevLastFoundDot = null;
    @Override
    public void resetFound(){
        lastFoundDot = null;
        prevLastFoundDot = null;
        foundDots.clear();
    }
    @Override
    public Point getLastFoundDot() {
        return lastFoundDot;
    }
    @Override
    public Point getPrevLastFoundDot() {
        return prevLastFoundDot;
    }
    private Set<Dot> foundDots = new HashSet<>();

    @Override
    public void dotFound(Dot dot) {
        // The set ignores a Dot equal to one already found, so the count measures distinct dots.
        foundDots.add(dot);
        Log.d(TAG, "dotFound: " + foundDots.size());
        // The last and previous positions move only when the grid position changes: finding (3,4),
        // (3,4) and then (5,4) leaves last at (5,4) and previous at (3,4).
        if (lastFoundDot == null || lastFoundDot.x != (int) dot.getVertexPoint().x || lastFoundDot.y != (int) dot.getVertexPoint().y) {
            if (lastFoundDot != null) prevLastFoundDot = new Point(lastFoundDot.x, lastFoundDot.y);
            lastFoundDot = new Point((int) dot.getVertexPoint().x, (int) dot.getVertexPoint().y);
        }
    }

    @Override
    public int getAllAproximateDotsSize() {
        return fillDots.size();
    }

    /**
     * With no fill dots, 0/0 gives NaN and the result is false, while any found dot gives Infinity
     * and the result is true. Otherwise, 12 found out of 40 gives 0.3, which meets a perc of 0.25.
     */
    @Override
    public boolean hasBeenFound(float perc) {
        Log.d(TAG, "hasBeenFound: " + (float) foundDots.size() / (float) getAllAproximateDotsSize());
        return (float) foundDots.size() / (float) getAllAproximateDotsSize() >= perc;
    }

    @Override
    public PointF containsDot(float x, float y, int pointerID) {
        return new PointF(-1, -1);
    }

    @Override
    public RectF getObjectBounds(Dot.DOT_TYPE dotType) {
        Rect nonScaledBounds = new Rect();
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);
        // Measures the whole string as one run at the origin; the top is negative because it lies
        // above the baseline.
        textPaint.getTextBounds(text, 0, text.length(), nonScaledBounds);
        if (dotType == Dot.DOT_TYPE.VERTEX) {
            // For the VERTEX type the two pixel corners are turned into grid dots; otherwise the
            // pixel bounds are returned unchanged.
            Point tempLeftDot = Feelif.getDotFromCoordinates(new Point(nonScaledBounds.left,
                    nonScaledBounds.top));
            Point tempRightDot = Feelif.getDotFromCoordinates(new Point(nonScaledBounds.right,
                    nonScaledBounds.bottom));
            return new RectF(tempLeftDot.x, tempLeftDot.y, tempRightDot.x, tempRightDot.y);
        } else {
            return new RectF(nonScaledBounds.left, nonScaledBounds.top,
                    nonScaledBounds.right,
                    nonScaledBounds.bottom);
        }
    }

    @Override
    public RectF getNormalizedObjectBounds() {
        // Example: left 150 with upper-left x 50 and calibrated width 1000 gives 0.1.
        RectF nonNormalizedBounds = getObjectBounds(Dot.DOT_TYPE.DRAWING);
        Point upperLeftDot = Feelif.getCalibrationSettings().getUpperLeftDotCoords();
        nonNormalizedBounds.offset(-upperLeftDot.x, -upperLeftDot.y);
        nonNormalizedBounds.left /= Feelif.getCalibrationSettings().getWidth();
        nonNormalizedBounds.top /= Feelif.getCalibrationSettings().getHeight();
        nonNormalizedBounds.right /= Feelif.getCalibrationSettings().getWidth();
        nonNormalizedBounds.bottom /= Feelif.getCalibrationSettings().getHeight();
        return nonNormalizedBounds;
    }

    @Override
    public void removeInnerOffsets() {

    }

    /**
     * Levels 0, 1, 2 and 3 give 1, 1.5, 3 and 6.
     */
    private static double zoomFactor(int level) {
        return level == 0 ? 1 : 0.75 * Math.pow(2, level);
    }

    private static void createPaints() {
        filldotsPaint = new Paint();
        filldotsPaint.setColor(Color.GRAY);
        filldotsPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Needs context set, text non-null and visibleArea non-null. Order matters: the size and
     * typeface must be on the paint before measuring, and measuring must precede both text draws
     * and the grid sampling.
     */
    @Override
    public void draw(Canvas canvas, Locale locale, int size, int width, int
            height, boolean showAllDots, RectF visibleArea) {
        // Each level has a factor of 0.75 * 2^level (1 at level 0), and a zoom change rescales
        // textSize by the ratio of the new factor to the old one. Going from 0 to 1 multiplies by 1.5
        // and going back divides by 0.75 * 2^1 = 1.5, so returning to the earlier level restores
        // the size. Going from 0 to 2 multiplies by 3, and going from 2 to 0 divides by 3.
        int zoomLevel = XmlDrawingSurface.calculateZoomLevel(visibleArea.width());
        if (zoomLevel != currentZoomLevel) {
            textSize *= zoomFactor(zoomLevel) / zoomFactor(currentZoomLevel);
            currentZoomLevel = zoomLevel;
        }
        textPaint.setTextSize(textSize);

        if (enabled) {
            textPaint.setColor(color);
        } else {
            textPaint.setColor(Color.GRAY);
        }

        if (typeface == null && typefaceName != null) {

            // look the typeface up among the system fonts by file name
            Typeface externalTypeface;
            // Once a match is found the loop stops. DEFAULT is chosen only after the last entry
            // fails to match, so an empty listing leaves typeface null and the lookup runs again
            // on the next draw.
            File dir = new File("/system/fonts");
            File[] fonts = dir.listFiles();
            for (int j = 0; j < fonts.length; j++) {
                if (fonts[j].getName().equalsIgnoreCase(typefaceName)) {
                    externalTypeface = Typeface.createFromFile(fonts[j].getAbsoluteFile());
                    typeface = externalTypeface;
                    Log.d(TAG, "onDraw: found typeface " + fonts[j].getName());

                    break;
                } else {
                    if (j == fonts.length - 1) {
                        Log.d(TAG, "onDraw: typeface not found, using default");
                        typeface = Typeface.DEFAULT;
                    }
                }
            }
            textPaint.setTypeface(typeface);
        }
        // Bounds are measured at the origin and then offset by the vertex to get page coordinates.
        textPaint.getTextBounds(text, 0, text.length(), destinationBounds);
        Log.d(TAG, "onDraw: destinationBounds = " + destinationBounds.toShortString());

        destinationBounds.left += getPosition().getVertexPoint().x;
        destinationBounds.right += getPosition().getVertexPoint().x;
        destinationBounds.top += getPosition().getVertexPoint().y;
        destinationBounds.bottom += getPosition().getVertexPoint().y;

        Log.d(TAG, "onDraw: (post position) destinationBounds = " + destinationBounds.toShortString());
        // Lines wrap at the full display width, regardless of the object's position.
        int spaceForTextWidth = context.getResources().getDisplayMetrics().widthPixels;

        float textX = destinationBounds.left;
        // The baseline is placed three quarters down the box: top 100 and height 40 give y = 130.
        float textY = (int) (destinationBounds.top + destinationBounds.height() * 0.75);

        XmlTextCanvas.drawMultilineText(canvas, text, textPaint, spaceForTextWidth, textX,
                textY);

        Log.d(TAG, "onDraw: currentText = " + text);
        // A fresh white bitmap sized to the canvas on every draw, so any non-white pixel comes
        // from this text.
        bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.RGB_565);
        Canvas temp = new Canvas(bitmap);
        temp.drawColor(Color.WHITE);
        XmlTextCanvas.drawMultilineText(temp, text, textPaint, spaceForTextWidth, textX, textY);
        fillDots.clear();
        if (isFilledWithDots()) {
            filldotsPaint.setColor(Color.GRAY);
            // Visits every grid dot and skips those whose pixel position falls outside the bitmap.
            for (int i = 0; i < Feelif.getCalibrationSettings().getDotColumns(); i++) {
                for (int j = 0; j < Feelif.getCalibrationSettings()
                        .getDotRows(); j++) {
                    Point dotCoords = Feelif.getCoordinatesFromDot(new Point(i, j));
                    if (dotCoords.x < 0 || dotCoords.y < 0 || dotCoords.x >= bitmap.getWidth() ||
                            dotCoords.y >= bitmap.getHeight()) continue;
                    if (Color.red(bitmap.getPixel(dotCoords.x, dotCoords.y)) != 255 ||
                            Color.green(bitmap.getPixel(dotCoords.x, dotCoords.y)) != 255 ||
                            Color.blue(bitmap.getPixel(dotCoords.x, dotCoords.y)) != 255) {
                        fillDots.add(new Dot(dotCoords.x, dotCoords.y, dotCoords.x, dotCoords.y));
                        // Dots already found are skipped here because they are repainted in the
                        // text color below; the lookup uses a Dot built from grid indices (i, j).
                        if (!foundDots.contains(new Dot(i, j, Dot.DOT_TYPE.VERTEX))) {
                            canvas.drawCircle(dotCoords.x, dotCoords.y, size / 2f, filldotsPaint);
                        }
                    }
                }
            }
            // The sampled bitmap is written out only once per instance, and the flag is set even
            // if writing failed. Copies inherit the flag through setBitmapSaved.
            if (bitmapSaved != 1) {

                FileOutputStream out = null;
                try {
                    // Writes to Documents/Feelif/temp/tempBitmap.png under external storage; any
                    // failure is only printed.
                    out = new FileOutputStream(Environment.getExternalStorageDirectory() + File
                            .separator + "Documents" + File
                            .separator + "Feelif" + File
                            .separator + "temp" + File
                            .separator + "tempBitmap.png");
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // PNG is a lossless format, the compression factor (100) is ignored
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                bitmapSaved = 1;
            }
        }

        // Changes the shared static paint, so the later grey reset at the top of the filling loop
        // is needed.
        filldotsPaint.setColor(textPaint.getColor());

        // Found dots' vertex coordinates are read as grid indices. The radius uses integer
        // division, so size 5 gives 2 here but 2.5 for grey dots.
        for (Dot dot : foundDots) {
            Point tempDot = new Point((int)dot.getVertexPoint().x, (int)dot.getVertexPoint().y);
            Point tempPixels = Feelif.getCoordinatesFromDot(new Point((int)
                    dot.getVertexPoint().x, (int)dot.getVertexPoint().y));
            canvas.drawCircle(tempPixels.x, tempPixels.y, size / 2, filldotsPaint);
            dot.setDrawingPoint(tempDot);
        }
    }

    /**
     * Takes the union of each line's bounds, with height equal to the line count times the rounded
     * size. "ab\ncd" at size 30.4 gives top + 60; empty text still counts as one line.
     */
    Rect getTileBounds() {
        String[] pieces = text.split("\n");
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < pieces.length; i++) {
            Rect bounds = new Rect();
            textPaint.getTextBounds(pieces[i], 0, pieces[i].length(), bounds);
            if (bounds.left < left) left = bounds.left;
            if (bounds.top < top) top = bounds.top;
            if (bounds.right > right) right = bounds.right;
            if (bounds.bottom > bottom) bottom = bounds.bottom;
        }
        Rect tempBounds = new Rect();
        tempBounds.set(left, top, right, top + pieces.length * Math.round(textSize));
        tempBounds.left += getPosition().getVertexPoint().x;
        tempBounds.right += getPosition().getVertexPoint().x;
        tempBounds.top += getPosition().getVertexPoint().y;
        tempBounds.bottom += getPosition().getVertexPoint().y;
        return tempBounds;
    }

}
