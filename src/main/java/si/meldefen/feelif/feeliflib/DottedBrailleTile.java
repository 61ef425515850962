/*
 * A braille tile that also carries its own six-dot pattern and drawing settings: a black paint
 * with stroke width 20, a dot radius, and a boolean matrix queried by cell position. Every
 * constructor runs init, so the paint is never null. The dot matrix is set only by the
 * two-argument constructor or setDots.
 */
package si.meldefen.feelif.feeliflib;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class DottedBrailleTile extends BrailleTile {

    private Paint dotPaint;
    /**
     * Default radius 10; setDotRadius accepts any value without checks.
     */
    private int mDotRadius = 10;
    /**
     * Null until supplied, in which case isDotAt reports every dot as absent.
     */
    private boolean[][] mDots;

    public DottedBrailleTile(int id, int x, int y, Drawable image,
                             Feelif.VIBRATION_PATTERN vibrationPattern, String tts,
                             String fileToSound) {
        super(id, x, y, image, vibrationPattern, tts, fileToSound);
        init();
    }

    public DottedBrailleTile(int id, int x, int y, String braille,
                             Feelif.VIBRATION_PATTERN vibrationPattern,
                             String tts, String fileToSound) {
        super(id, x, y, braille, vibrationPattern, tts, fileToSound);
        init();
    }

    public DottedBrailleTile() {
        init();
    }

    /**
     * init runs before the dots are stored, and the array reference is kept, not copied, so later
     * changes by the caller show through.
     */
    public DottedBrailleTile(int id, boolean[][] dots) {
        super(id);
        init();
        mDots = dots;
    }

    public DottedBrailleTile(Tile.Builder builder) {
        super(builder);
        init();
    }

    /**
     * The shorter constructors pass null for the text and sound file arguments and, one step
     * further down, a null vibration pattern.
     */
    public DottedBrailleTile(int id, int x, int y, Drawable image,
                             Feelif.VIBRATION_PATTERN vibrationPattern) {
        this(id, x, y, image, vibrationPattern, null, null);
    }

    public DottedBrailleTile(int id, int x, int y, String braille,
                             Feelif.VIBRATION_PATTERN vibrationPattern) {
        this(id, x, y, braille, vibrationPattern, null, null);
    }

    public DottedBrailleTile(int id, int x, int y, Drawable image) {
        this(id, x, y, image, null);
    }

    public DottedBrailleTile(int id, int x, int y, String braille) {
        this(id, x, y, braille, null);
    }

    private void init() {
        dotPaint = new Paint();
        dotPaint.setColor(Color.BLACK);
        dotPaint.setStrokeWidth(20);
    }

    /**
     * Returns the live Paint, so changes made by a caller alter this tile's dot style.
     */
    public Paint getDotPaint() {
        return dotPaint;
    }

    public void setDotRadius(int r) {
        mDotRadius = r;
    }

    public int getDotRadius() {
        return mDotRadius;
    }

    public void setDots(boolean[][] dots) {
        mDots = dots;
    }

    // Dots are a 2-column, 3-row braille cell indexed as [row][column]
    public boolean isDotAt(int x, int y) {
        // The bounds check uses the 2x3 cell shape, not the array's length, so a supplied array
        // must have at least 3 rows of 2 entries; for example, isDotAt(1, 2) reads mDots[2][1].
        if (mDots != null && x < 2 && x >= 0 && y < 3 && y >= 0) {
            return mDots[y][x];
        } else {
            return false;
        }
    }
}
