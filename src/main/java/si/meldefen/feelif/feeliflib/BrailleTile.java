/*
 * Tile placed by a braille position instead of a row and column: position n puts it at column 3n
 * on row -4, with the fixed values 2 and 3, and clears its border and fill paints. The public
 * setRow and setColumn do nothing, so placement changes go through setPosition or, in subclasses,
 * overrideRow and overrideColumn. The drawing rect is stored as a copy held by this tile.
 */
package si.meldefen.feelif.feeliflib;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BrailleTile extends Tile {

    /**
     * Stays -1 for the no-arg and Builder constructors; only the position constructors and
     * setPosition set it.
     */
    private int mPosition = -1;
    private Rect mDrawingRect;

    public BrailleTile() {

        super();
    }

    /**
     * Position 2 gives column 6 on row -4.
     */
    public BrailleTile(int position) {

        super(3 * position, -4, 2, 3, (String) null);
        mPosition = position;

        setBorderPaint(null);
        setFillPaint(null);

    }

    /**
     * The row and column arguments are ignored; placement comes only from position.
     */
    public BrailleTile(int position, int row, int column, Drawable drawable, Feelif.VIBRATION_PATTERN vibrationPattern, String textToSpeech, String fileToSound) {

        super(3 * position, -4, 2, 3, drawable, vibrationPattern, textToSpeech, fileToSound);
        mPosition = position;

        setBorderPaint(null);
        setFillPaint(null);
    }

    public BrailleTile(int position, int row, int column, String icon, Feelif.VIBRATION_PATTERN vibrationPattern, String textToSpeech, String fileToSound) {

        super(3 * position, -4, 2, 3, icon, vibrationPattern, textToSpeech, fileToSound);
        mPosition = position;

        setBorderPaint(null);
        setFillPaint(null);

    }

    /**
     * Position stays -1 and the paints are not cleared here.
     */
    public BrailleTile(Builder builder) {

        super(builder);
    }

    public BrailleTile(int position, int row, int column, Drawable drawable, Feelif.VIBRATION_PATTERN vibrationPattern) {

        this(position, row, column, drawable, vibrationPattern, null, null);
    }

    public BrailleTile(int position, int row, int column, String icon, Feelif.VIBRATION_PATTERN vibrationPattern) {

        this(position, row, column, icon, vibrationPattern, null, null);
    }

    public BrailleTile(int position, int row, int column, Drawable drawable) {

        this(position, row, column, drawable, null);
    }

    public BrailleTile(int position, int row, int column, String icon) {

        this(position, row, column, icon, null);
    }

    /**
     * Ignored so the position-derived placement cannot be changed through the general Tile
     * setters.
     */
    @Deprecated
    @Override
    public void setRow(int row) {
        // Do nothing
    }

    @Deprecated
    @Override
    public void setColumn(int column) {
        // Do nothing
    }

    /**
     * Lets subclasses reach the real setters that the overrides above block.
     */
    protected void overrideRow(int row) {
        super.setRow(row);
    }

    protected void overrideColumn(int column) {
        super.setColumn(column);
    }

    /**
     * Recomputes the same row and column the position constructors use, so position 4 gives column
     * 12 on row -4.
     */
    public void setPosition(int position) {

        super.setRow(-4);
        super.setColumn(3 * position);
        mPosition = position;
    }

    public int getPosition() {

        return mPosition;
    }

    @Override
    public void setDrawingRect(Rect drawingRect) {
        // Copies the caller's Rect so later changes to it do not move this tile; getDrawingRect
        // returns the stored copy itself, and it is null until this is called.
        mDrawingRect = new Rect(drawingRect);
    }

    @Override
    public Rect getDrawingRect() {
        return mDrawingRect;
    }
}
