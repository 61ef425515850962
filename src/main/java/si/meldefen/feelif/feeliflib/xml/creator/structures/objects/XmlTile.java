package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import org.simpleframework.xml.Element;

import si.meldefen.feelif.feeliflib.DrawingObjectCollection;
import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.Vibrate;
import si.meldefen.feelif.feeliflib.XmlDrawingSurface;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.CustomVibrationResource;

/**
 * A picture on a page. The image bytes live in the document's resources under xmlResourceName, or
 * inline in data in the old format. Bounds are in pixels, relative to the position's drawing
 * point, which is the tile's upper-left corner on screen. Its dots are the grid dots over the
 * non-white, non-transparent pixels of the image; in GRAYSCALE mode each dot vibrates with the
 * "intensity_n" theme of its grey level, and in EDGES mode only the dots on the border of the dark
 * areas are kept and can be followed like a line.
 */
public class XmlTile extends XmlObject {
    private static final String TAG = XmlTile.class.getSimpleName();

    public enum SHOW_MODE {
        NONE,
        GRAYSCALE,
        EDGES
    }

    /**
     * Grey levels from this value up count as white background and get no dot.
     */
    private static final int WHITE_LEVEL = 250;

    @Element(required = false)
    String xmlResourceName;

    @Element(required = false)
    TileRectF bounds;

    @Element(required = false)
    SHOW_MODE showMode = SHOW_MODE.NONE;

    @Element(required = false)
    SHOW_MODE showModeEdges = SHOW_MODE.NONE;

    @Element(required = false)
    boolean isFilledWithDots;

    @Element(required = false)
    float rotation;

    /**
     * The image itself in the old format, where documents carried no resources.
     */
    @Deprecated
    @Element(required = false)
    byte[] data;

    /**
     * Not serialized; rebuilt from the bitmap for the current window. Vertex points are the
     * absolute dot column and row, drawing points the dot's pixel coordinates.
     */
    public ArrayList<Dot> fillDots = new ArrayList<>();

    private int canvasWidth = -1;
    private int canvasHeight = -1;

    private Bitmap bitmap;
    private Matrix rotationMatrix = new Matrix();
    private Matrix drawMatrix = new Matrix();
    private boolean dotsValid = false;
    private RectF visibleWindow;

    private static Paint bitmapPaint;
    private static Paint filldotsPaint;

    static {
        createPaints();
    }

    private static void createPaints() {
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

        filldotsPaint = new Paint();
        filldotsPaint.setStyle(Paint.Style.FILL);
    }

    // Empty tile constructor for xml parsing
    public XmlTile() {
        super();
        bounds = new TileRectF();
    }

    /**
     * @param xmlResourceName name of the image in the document's resources
     * @param bounds          pixel rectangle of the tile on screen
     */
    public XmlTile(String xmlResourceName, RectF bounds) {
        super();
        this.xmlResourceName = xmlResourceName;
        this.bounds = new TileRectF(bounds);
        normalize();
    }

    /**
     * The bitmap is not shared; the copy decodes its own on the next draw.
     */
    private XmlTile(XmlTile other) {
        super(other);
        this.xmlResourceName = other.xmlResourceName;
        this.bounds = new TileRectF(other.bounds);
        this.showMode = other.showMode;
        this.showModeEdges = other.showModeEdges;
        this.isFilledWithDots = other.isFilledWithDots;
        this.rotation = other.rotation;
        this.data = other.data;
        this.canvasWidth = other.canvasWidth;
        this.canvasHeight = other.canvasHeight;
    }

    public static XmlTile newInstance(XmlTile xmlTile) {
        return new XmlTile(xmlTile);
    }

    public String getXmlResourceName() {
        return xmlResourceName;
    }

    public void setXmlResourceName(String xmlResourceName) {
        this.xmlResourceName = xmlResourceName;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        dotsValid = false;
    }

    public RectF getBounds() {
        return bounds;
    }

    public void insetBounds(float dx, float dy) {
        bounds.inset(dx, dy);
        dotsValid = false;
        if (!bounds.isEmpty()) {
            setSize();
        }
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public SHOW_MODE getShowMode() {
        return showMode;
    }

    public void setShowMode(SHOW_MODE showMode) {
        this.showMode = showMode;
        dotsValid = false;
    }

    public SHOW_MODE getShowModeEdges() {
        return showModeEdges;
    }

    public void setShowModeEdges(SHOW_MODE showModeEdges) {
        this.showModeEdges = showModeEdges;
        dotsValid = false;
    }

    public boolean isFilledWithDots() {
        return isFilledWithDots;
    }

    public void setFilledWithDots(boolean filledWithDots) {
        isFilledWithDots = filledWithDots;
    }

    @Deprecated
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Rotates the image about its own centre by the tile's rotation.
     */
    public void setRotation() {
        rotationMatrix.reset();
        if (bitmap != null) {
            rotationMatrix.setRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        }
    }

    /**
     * Fits the rotated image into the bounds. A tile without bounds takes the image's size.
     */
    public void setSize() {
        if (bitmap == null) {
            return;
        }
        RectF rotated = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        rotationMatrix.mapRect(rotated);
        if (bounds.isEmpty()) {
            bounds.set(0, 0, rotated.width(), rotated.height());
        }
        Matrix fit = new Matrix();
        fit.setRectToRect(rotated, new RectF(0, 0, bounds.width(), bounds.height()), Matrix.ScaleToFit.FILL);
        drawMatrix.set(rotationMatrix);
        drawMatrix.postConcat(fit);
        dotsValid = false;
        calculateFillDots();
    }

    /**
     * Old feelbooks kept the image inline; without it the tile stays without a bitmap.
     */
    public void generateBitmapOldFeelBookFormat() {
        if (data == null || data.length == 0) {
            return;
        }
        setBitmap(DrawingObjectCollection.decodeSampledBitmapFromResource(data,
                Math.round(bounds.width()), Math.round(bounds.height())));
        setRotation();
        setSize();
    }

    public RectF getVisibleWindow() {
        if (visibleWindow == null) {
            visibleWindow = new RectF(0, 0, Feelif.getCalibrationSettings().getDotColumns() - 1,
                    Feelif.getCalibrationSettings().getDotRows() - 1);
        }
        return visibleWindow;
    }

    /**
     * The tile's rectangle on screen for the current zoom window.
     */
    private RectF getScreenBounds() {
        return XmlDrawingSurface.alignRectCoordinates(getObjectBounds(Dot.DOT_TYPE.DRAWING),
                getVisibleWindow());
    }

    /**
     * Samples the image under every grid dot that falls on the tile.
     */
    private void calculateFillDots() {
        fillDots.clear();
        dotsValid = true;
        if (bitmap == null || bitmap.isRecycled() || bounds.isEmpty()) {
            return;
        }

        int columns = Feelif.getCalibrationSettings().getDotColumns();
        int rows = Feelif.getCalibrationSettings().getDotRows();
        RectF screenBounds = getScreenBounds();

        Matrix inverse = new Matrix();
        drawMatrix.invert(inverse);

        // grey level per dot, -1 where the tile shows nothing
        int[][] levels = new int[columns][rows];
        int[][] colors = new int[columns][rows];
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                levels[i][j] = -1;
                Point coords = Feelif.getCoordinatesFromDot(new Point(i, j));
                if (!isOnTile(screenBounds, coords.x, coords.y)) {
                    continue;
                }
                // screen pixel -> tile pixel -> image pixel
                float[] point = {
                        (coords.x - screenBounds.left) / screenBounds.width() * bounds.width(),
                        (coords.y - screenBounds.top) / screenBounds.height() * bounds.height()};
                inverse.mapPoints(point);
                int bx = Math.min(bitmap.getWidth() - 1, Math.max(0, (int) point[0]));
                int by = Math.min(bitmap.getHeight() - 1, Math.max(0, (int) point[1]));
                int color = bitmap.getPixel(bx, by);
                int grey = Math.round(0.299f * Color.red(color) + 0.587f * Color.green(color)
                        + 0.114f * Color.blue(color));
                if (Color.alpha(color) != 0 && grey < WHITE_LEVEL) {
                    levels[i][j] = grey;
                    colors[i][j] = color;
                }
            }
        }

        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                if (levels[i][j] == -1) {
                    continue;
                }
                // in EDGES mode a dot stays only if one of its four neighbours shows nothing
                if (showModeEdges == SHOW_MODE.EDGES
                        && i > 0 && levels[i - 1][j] != -1
                        && i < columns - 1 && levels[i + 1][j] != -1
                        && j > 0 && levels[i][j - 1] != -1
                        && j < rows - 1 && levels[i][j + 1] != -1) {
                    continue;
                }
                Point coords = Feelif.getCoordinatesFromDot(new Point(i, j));
                Dot dot = new Dot(i, j, coords.x, coords.y);
                dot.setColor(colors[i][j]);
                if (showMode == SHOW_MODE.GRAYSCALE) {
                    // darker is stronger: black gives intensity 9, light grey 1
                    int intensity = 1 + (255 - levels[i][j]) * 9 / 256;
                    dot.setVibrationResource(new CustomVibrationResource("intensity_" + intensity,
                            Vibrate.customPatternGen(new float[]{intensity * 0.1f, 1000f})));
                }
                fillDots.add(dot);
            }
        }
        Log.d(TAG, "calculateFillDots: " + fillDots.size() + " dots.");
    }

    private ArrayList<Dot> getFillDots() {
        if (!dotsValid) {
            calculateFillDots();
        }
        return fillDots;
    }

    /**
     * Returns the tile's dot at the screen coordinates, or null.
     */
    public Dot getDot(float x, float y) {
        Point touched = Feelif.getDotFromCoordinates(new Point((int) x, (int) y));
        for (Dot dot : getFillDots()) {
            if ((int) dot.getVertexPoint().x == touched.x && (int) dot.getVertexPoint().y == touched.y) {
                return dot;
            }
        }
        return null;
    }

    @Override
    public boolean containsDot(float x, float y) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        if (isFilledWithDots) {
            return getDot(x, y) != null;
        }
        return isOnTile(getScreenBounds(), x, y);
    }

    /**
     * Unlike RectF.contains, the right and bottom edges count, so dots on them belong to the tile.
     */
    private static boolean isOnTile(RectF screenBounds, float x, float y) {
        return x >= screenBounds.left && x <= screenBounds.right
                && y >= screenBounds.top && y <= screenBounds.bottom;
    }

    @Override
    public PointF containsDot(float x, float y, int zoomLevel) {
        Dot dot = getDot(x, y);
        if (dot != null) {
            return new PointF(dot.getDrawingPoint());
        }
        return new PointF(-1, -1);
    }

    @Override
    public boolean containsDotDiff(float x, float y) {
        return containsDot(x, y);
    }

    @Override
    public RectF getObjectBounds(Dot.DOT_TYPE dotType) {
        RectF drawingBounds = new RectF(bounds);
        drawingBounds.offset(getPosition().getDrawingPoint().x, getPosition().getDrawingPoint().y);
        if (dotType == Dot.DOT_TYPE.VERTEX) {
            PointF leftTop = Feelif.getDotFromCoordinatesPrecise(new Point(Math.round(drawingBounds.left),
                    Math.round(drawingBounds.top)));
            PointF rightBottom = Feelif.getDotFromCoordinatesPrecise(new Point(Math.round(drawingBounds.right),
                    Math.round(drawingBounds.bottom)));
            return new RectF(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);
        }
        return drawingBounds;
    }

    @Override
    public RectF getNormalizedObjectBounds() {
        RectF normalizedBounds = getObjectBounds(Dot.DOT_TYPE.DRAWING);
        Point upperLeftDot = Feelif.getCalibrationSettings().getUpperLeftDotCoords();
        normalizedBounds.offset(-upperLeftDot.x, -upperLeftDot.y);
        normalizedBounds.left /= Feelif.getCalibrationSettings().getWidth();
        normalizedBounds.top /= Feelif.getCalibrationSettings().getHeight();
        normalizedBounds.right /= Feelif.getCalibrationSettings().getWidth();
        normalizedBounds.bottom /= Feelif.getCalibrationSettings().getHeight();
        return normalizedBounds;
    }

    /**
     * Moves the bounds' offset into the position, so the bounds start at (0, 0).
     */
    @Override
    public void normalize() {
        getPosition().getDrawingPoint().offset(Math.round(bounds.left), Math.round(bounds.top));
        removeInnerOffsets();
    }

    @Override
    public void removeInnerOffsets() {
        bounds.offsetTo(0, 0);
        dotsValid = false;
    }

    /**
     * Turns the tile about its centre; a quarter turn swaps its width and height.
     */
    @Override
    public void rotate(float angle) {
        rotation = (rotation + angle) % 360;
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, bounds.centerX(), bounds.centerY());
        matrix.mapRect(bounds);
        setRotation();
        setSize();
    }

    /**
     * Scales the bounds by the change from the last applied scale, about their centre or their
     * upper-left corner.
     */
    @Override
    public void scale(float scale, boolean toCenter) {
        float ratio = scale / scaled;
        Matrix matrix = new Matrix();
        if (toCenter) {
            matrix.setScale(ratio, ratio, bounds.centerX(), bounds.centerY());
        } else {
            matrix.setScale(ratio, ratio, bounds.left, bounds.top);
        }
        matrix.mapRect(bounds);
        scaled = scale;
        setSize();
    }

    /**
     * Moves the tile by pixels.
     */
    @Override
    public void translate(float deltaX, float deltaY) {
        getPosition().getDrawingPoint().offset(Math.round(deltaX), Math.round(deltaY));
        PointF dot = Feelif.getDotFromCoordinatesPrecise(getPosition().getDrawingPoint());
        getPosition().getVertexPoint().set(dot.x, dot.y);
        dotsValid = false;
    }

    @Override
    public void draw(Canvas canvas, Locale currentLanguage, int size, int width,
                     int height, boolean showAllDots, RectF visibleWindow) {
        if (!getVisibleWindow().equals(visibleWindow)) {
            this.visibleWindow = new RectF(visibleWindow);
            dotsValid = false;
        }

        if (bitmap == null || bitmap.isRecycled() || bounds.isEmpty()) {
            return;
        }

        RectF screenBounds = getScreenBounds();
        bitmapPaint.setAlpha(isEnabled() ? 255 : 100);

        canvas.save();
        canvas.translate(screenBounds.left, screenBounds.top);
        canvas.scale(screenBounds.width() / bounds.width(), screenBounds.height() / bounds.height());
        canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
        canvas.restore();

        if (isFilledWithDots && showAllDots) {
            for (Dot dot : getFillDots()) {
                // dots already found are black, the others grey
                filldotsPaint.setColor(foundDots.contains(new Dot(dot.getVertexPoint().x,
                        dot.getVertexPoint().y, Dot.DOT_TYPE.VERTEX)) ? Color.BLACK : Color.GRAY);
                canvas.drawCircle(dot.getDrawingPoint().x, dot.getDrawingPoint().y, size / 2f,
                        filldotsPaint);
            }
        }
    }

    // ================== LINE FOLLOWING ===========================================================
    // region line following
    @Override
    public boolean isOnTheEdge(Dot dot) {
        for (Dot fillDot : getFillDots()) {
            if ((int) fillDot.getVertexPoint().x == (int) dot.getVertexPoint().x
                    && (int) fillDot.getVertexPoint().y == (int) dot.getVertexPoint().y) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasDotAtDirection(float x, float y, int direction) {
        Point point = Feelif.getDotFromCoordinates(new Point((int) x, (int) y));
        for (Dot fillDot : getFillDots()) {
            Point dot = new Point((int) fillDot.getVertexPoint().x, (int) fillDot.getVertexPoint().y);
            if (Feelif.Directions.checkAllDirections(direction, dot, point)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getAllAproximateDotsSize() {
        return getFillDots().size();
    }

    @Override
    public boolean hasBeenFound(float percentage) {
        return getAllAproximateDotsSize() > 0
                && (float) foundDots.size() / (float) getAllAproximateDotsSize() >= percentage;
    }

    /**
     * The colour of the image under the dot.
     */
    @Override
    public int getSoundColor(Point coordinates) {
        Dot dot = getDot(coordinates.x, coordinates.y);
        return dot != null ? dot.getColor() : super.getSoundColor(coordinates);
    }
    // endregion
}
