package si.meldefen.feelif.feeliflib.graphs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.util.SparseArray;

import java.util.Iterator;
import java.util.LinkedList;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.Vibrate;

/**
 * CSDot
 *
 * A single dot of the coordinate system with its position, look and feedback
 *
 */
public class CSDot {
    /**
     * Static cache shared by every dot, holding one Paint per color value so repeated draws reuse
     * the same object.
     */
    private static SparseArray<Paint> paintMap = new SparseArray<Paint>();

    private Coordinate coordinate;
    /**
     * Row and column on the dot grid, not pixels; paintSelf converts them to screen coordinates
     * when drawing.
     */
    private int posY, posX;

    private int paintColor = 0;
    private Style paintStyle = Style.FILL;

    String dotType = null;
    /**
     * Kept in order, and items can be added at either end.
     */
    LinkedList<String> additionalInformation;

    long[] mVibration;
    String mDotSound;

    /**
     * Create a new dot at the given row and column
     *
     * @param y row of the dot
     * @param x column of the dot
     */
    public CSDot(int y, int x) {
        posY = y;
        posX = x;
        additionalInformation = new LinkedList<String>();
    }

    /**
     * Create a dot at the same position as the given dot
     *
     * @param dot dot whose position is used
     */
    public CSDot(CSDot dot) {
        // Only the position is taken; look, feedback and coordinate start at their defaults, and
        // copyDotTo carries the rest.
        this(dot.posY, dot.posX);
    }

    /**
     * Get coordinate for this CSDot
     *
     * @return the coordinate
     */
    public Coordinate getCoordinate() {
        return coordinate;
    }

    /**
     * Set coordinate for this CSDot
     *
     * @param coordinate the coordinate
     */
    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * Get the row and column of this CSDot
     *
     * @return array of row and column
     */
    public int[] getPosition() {
        // A new array on every call, so callers can change it without moving the dot; index 0 is
        // the row and index 1 the column.
        return new int[]{posY, posX};
    }

    public void onDraw(Canvas canvas) {

    }

    /**
     * Set this dot's color (transparent by default)
     *
     * @param color the color
     */
    public void setColor(int color) {
        paintColor = color;
    }

    /**
     * Get the dot's color
     *
     * @return the color
     */
    public int getColor() {
        return paintColor;
    }

    /**
     * Set this dot's paint style (Paint.Style.FILL by default)
     *
     * @param paintStyle the paint style
     */
    public void setPaintStyle(Style paintStyle) {
        this.paintStyle = paintStyle;
    }

    /**
     * Get the dot's paint style
     *
     * @return the paint style
     */
    public Style getPaintStyle() {
        return paintStyle;
    }

    /**
     * Returns true when the dot's color is not transparent
     *
     * @return whether the dot shows
     */
    public boolean isVisible() {
        return paintColor != Color.TRANSPARENT;
    }

    /**
     * Paint a dot that is represented by this CSdot
     *
     * @param canvas canvas to draw on
     * @param mDrawSettings settings that give the dot size
     */
    public void paintSelf(Canvas canvas, Feelif.CalibrationSettings mDrawSettings) {
        // Reuse paint instance to improve performance
        Paint usePaint;

        // The point is built as (column, row), which is x then y, the reverse of the field order.
        Point dotCoords = Feelif.getCoordinatesFromDot(new Point(posX, posY));

        // The cache lookup uses the color alone.
        if (paintMap.get(paintColor) != null) {
            usePaint = paintMap.get(paintColor);
            usePaint.setStyle(paintStyle);

        } else {
            // No paint exists, create new paint object
            usePaint = new Paint();
            usePaint.setColor(paintColor);
            usePaint.setStyle(paintStyle);
            paintMap.put(paintColor, usePaint);
        }
        if (usePaint != null) {

            // The radius is half the calibrated dot diameter, centered on the dot's pixel
            // position.
            canvas.drawCircle(dotCoords.x, dotCoords.y, mDrawSettings.getDotDiameterInPixels() / 2,
                    usePaint);
        }
    }


    /**
     * Get the dot content type
     *
     * @return the content type
     */
    public String getDotContentType() {
        return dotType;
    }

    /**
     * Set the dot content type
     */
    public void setDotContentType(String type) {
        dotType = type;
    }

    /**
     * Add to the end of queue text to speech feedback or label for a dot
     *
     * @param desc feedback text
     */
    public void addQueueLastAdditionalContentTTSFeedback(String desc) {
        additionalInformation.addLast(desc);
    }

    /**
     * Add as first item in the que a text to speech feedback or label for a dot
     *
     * @param desc feedback text
     */
    public void addQueueFrontAdditionalContentTTSFeedback(String desc) {
        additionalInformation.addFirst(desc);
    }

    /**
     * Reset dot text to speech feedback or label for a dot
     */
    public void resetAdditionContentInformation() {
        additionalInformation.clear();
    }

    /**
     * Get an iterator over the dot's text to speech feedback or labels
     */
    public Iterator<String> getAdditionalContentIterator() {
        return additionalInformation.iterator();
    }

    /**
     * setVibration
     *
     * @param pattern vibration pattern
     */
    public void setVibration(long[] pattern) {
        mVibration = pattern;
    }

    public void setVibration(Feelif.VIBRATION_PATTERN pattern) {
        mVibration = Vibrate.getVibrationPattern(pattern);
    }


    /**
     * getVibration
     *
     * @return vibration
     */
    public long[] getVibration() {
        return mVibration;
    }


    public String getDotSound() {
        return mDotSound;
    }

    public void setDotSound(String mDotSound) {
        this.mDotSound = mDotSound;
    }

    /**
     * Copy this dot's position, look and feedback into another dot
     *
     * @param to dot that receives the values
     */
    public void copyDotTo(CSDot to) {
        // The target keeps its own coordinate; only the fields below are taken over.
        to.posX = this.posX;
        to.posY = this.posY;

        to.paintColor = this.paintColor;
        to.paintStyle = this.paintStyle;
        to.dotType = this.dotType;
        // The pattern is cloned so later changes to one dot's array don't reach the other.
        to.mVibration = mVibration == null ? null : mVibration.clone();
        // A fresh list keeps the two feedback queues independent; the strings themselves are
        // shared.
        to.additionalInformation = new LinkedList<String>();

        Iterator<String> it = additionalInformation.iterator();
        while (it.hasNext()) {
            to.additionalInformation.add(it.next());
        }
        to.mDotSound = mDotSound;
    }

}
