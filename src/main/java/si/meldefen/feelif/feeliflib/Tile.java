/*
 * Holds everything one cell of a grid needs: its column and row origin, width and height, either
 * an image Drawable or an icon string drawn with iconPaint, fill and border paints, a vibration, a
 * sound file path, a spoken message and flags for placement and highlighting. The class only
 * stores state; onDraw is empty so subclasses can draw. The public constructors repeat the same
 * defaults (transparent fill, black stroked border, black anti-aliased icon text sized from
 * height), while Builder gathers settings through chained setters and hands itself to
 * Tile(Builder), which makes its own paints, image and vibration so one builder can produce many
 * tiles.
 */
package si.meldefen.feelif.feeliflib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Every tile can have its own vibration, file to sound and/or a drawable or icon.
 */
public class Tile {

    /**
     * Icon text size is height times this value, so a tile of height 10 gets text size 180, the
     * same value the no-argument constructor sets directly.
     */
    public static final int FONT_SIZE_MULTIPLIER = 18;
    public static final int FONT_WIDTH = 1;

    private Drawable image;
    private Vibrate vibration;
    private int width = 0;
    private int height = 0;
    /**
     * Package-private, and used by getDotRect as the left and top of the tile's rectangle.
     */
    int col = 0;
    int row = 0;
    /**
     * The getter hands out this array itself, so a caller that writes into it changes the tile's
     * coordinates.
     */
    private int[] drawingCoordinates = new int[2];
    private String icon;
    private String fileToSound;
    private Paint iconPaint;
    private Paint fillPaint;
    private Paint borderPaint;
    private boolean isCreated;
    private boolean fitToSize;
    private String ttsMessage;
    private String ttsUtteranceId = null;
    /**
     * Used for the border stroke in the public constructors; Builder tiles instead take the border
     * paint from the builder, whose default stroke is 6.
     */
    private int strokeWidth = 8;
    /**
     * Read and written through getCenterHorizontally and setCenterHorizontally.
     */
    private boolean centerIconY = true;
    private boolean useGlobalTextSize = false;
    /**
     * Only changed through its setter; Tile(Builder) does not set it, so built tiles keep the
     * default true.
     */
    private boolean repeatingVibration = true;
    private boolean playBeep = true;
    private IMAGE_POSITION imagePosition = IMAGE_POSITION.DEFAULT; // position of image in a tile

    private DRAW_MODE drawMode;
    private boolean highlightImage;
    private Rect mDrawingRect;
    /**
     * Not taken from the builder, so a built tile starts with 0 until setSeqNumber is called.
     */
    private int seqNumber;
    int id;

    /**
     * Leaves width, height, col and row at 0 and has no icon or image; because height is 0, the
     * text size is fixed at 180 instead of being derived from height.
     */
    public Tile() {
        fitToSize = true;
        drawMode = DRAW_MODE.NORMAL;
        highlightImage = true;
        this.image = null;
        this.vibration = new Vibrate(Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT);
        this.fileToSound = null;
        this.drawingCoordinates = new int[2];

        this.fillPaint = new Paint();
        fillPaint.setColor(Color.TRANSPARENT);
        fillPaint.setStyle(Paint.Style.FILL);

        this.borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);

        this.iconPaint = new Paint();
        iconPaint.setColor(Color.BLACK);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setStrokeWidth(1f);
        iconPaint.setTextSize(180f);
        iconPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setAntiAlias(true);
    }

    public Tile(int col, int row, int width, int height, Drawable image, Feelif.VIBRATION_PATTERN vibrationPattern, String ttsMessage, String fileToSound) {
        fitToSize = true;
        drawMode = DRAW_MODE.NORMAL;
        highlightImage = true;
        this.image = image;
        this.icon = null;
        // The shorter overloads pass null here, so Vibrate is then built from a null pattern.
        this.vibration = new Vibrate(vibrationPattern);
        this.fileToSound = fileToSound;
        this.width = width;
        this.height = height;
        this.col = col;
        this.row = row;
        this.drawingCoordinates = new int[2];

        this.fillPaint = new Paint();
        fillPaint.setColor(Color.TRANSPARENT);
        fillPaint.setStyle(Paint.Style.FILL);

        this.borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);

        this.iconPaint = new Paint();
        iconPaint.setColor(Color.BLACK);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setStrokeWidth(1f);
        iconPaint.setTextSize(height * FONT_SIZE_MULTIPLIER);
        iconPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setAntiAlias(true);

        // The message stays null when called through the shorter overloads, unlike Builder, which
        // defaults it to an empty string.
        setTtsMessage(ttsMessage);
    }

    public Tile(int col, int row, int width, int height, String icon, Feelif.VIBRATION_PATTERN vibrationPattern, String ttsMessage, String fileToSound) {
        fitToSize = true;
        drawMode = DRAW_MODE.NORMAL;
        highlightImage = true;
        this.image = null;
        this.icon = icon;
        this.vibration = new Vibrate(vibrationPattern);
        this.fileToSound = fileToSound;
        this.width = width;
        this.height = height;
        this.col = col;
        this.row = row;
        this.drawingCoordinates = new int[2];

        this.fillPaint = new Paint();
        fillPaint.setColor(Color.TRANSPARENT);
        fillPaint.setStyle(Paint.Style.FILL);

        this.borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);

        this.iconPaint = new Paint();
        iconPaint.setColor(Color.BLACK);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setStrokeWidth(1f);
        iconPaint.setTextSize(height * FONT_SIZE_MULTIPLIER);
        iconPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setAntiAlias(true);

        setTtsMessage(ttsMessage);
    }

    public Tile(Builder b) {
        fitToSize = true;
        drawMode = DRAW_MODE.NORMAL;
        highlightImage = true;
        // A new Drawable is made from the builder image's constant state, so the tile does not
        // hold the same Drawable object the builder was given.
        this.image = (b.image != null) ? b.image.getConstantState().newDrawable() : null;
        this.icon = b.icon;
        this.vibration = b.vibration == null ? null : new Vibrate(b.vibration.getPattern());
        this.fileToSound = b.fileToSound;
        this.width = b.width;
        this.height = b.height;
        this.col = b.col;
        this.row = b.row;
        this.drawingCoordinates = new int[2];
        this.ttsMessage = b.ttsMessage;

        // The Paint copy constructor gives the tile its own paints, so later setIconColor or
        // setIconTypeface calls on the builder affect only tiles built afterwards; a null paint in
        // the builder stays null here.
        this.fillPaint = b.fillPaint == null ? null : new Paint(b.fillPaint);
        this.borderPaint = b.borderPaint == null ? null : new Paint(b.borderPaint);
        this.iconPaint = b.iconPaint == null ? null : new Paint(b.iconPaint);

        centerIconY = b.centerIconY;
        useGlobalTextSize = b.useGlobalTextSize;

        // With auto increment the builder's id is used and then advanced, so a builder made with
        // id 0 yields tiles 0, 1, 2 from successive build calls; with a fixed id every built tile
        // gets the same id.
        if (b.autoIncrement) {
            this.id = b.id++;
        } else {
            this.id = b.id;
        }

        this.ttsUtteranceId = b.ttsUtteranceId;

        // These overwrite the defaults assigned at the top of this constructor with the builder's
        // values.
        fitToSize = b.fitToSize;
        playBeep = b.playBeep;
        imagePosition = b.imagePosition;
        highlightImage = b.highlightImage;
        drawMode = b.drawMode;
    }

    public Tile(int col, int row, int width, int height, Drawable image, Feelif.VIBRATION_PATTERN vibration) {
        this(col, row, width, height, image, vibration, null, null);
    }

    public Tile(int col, int row, int width, int height, String icon, Feelif.VIBRATION_PATTERN vibration) {
        this(col, row, width, height, icon, vibration, null, null);
    }

    public Tile(int col, int row, int width, int height, Drawable image) {
        this(col, row, width, height, image, null);
    }

    public Tile(int col, int row, int width, int height, String icon) {
        this(col, row, width, height, icon, null);
    }

    /**
     * Places the tile at column 0, row 0 with no vibration pattern, message or sound file.
     */
    public Tile(int width, int height, String icon) {
        this(0, 0, width, height, icon, null, null, null);
    }

    public Tile(int width, int height, Drawable image) {
        this(0, 0, width, height, image, null, null, null);
    }

    public void setIsCreated(boolean isCreated) {
        this.isCreated = isCreated;
    }

    public boolean isCreated() {
        return isCreated;
    }

    /**
     * Empty here; subclasses override it to draw on the given canvas.
     */
    public void onDraw(Canvas canvas) {
        // Just for overrides.
    }

    public Drawable getImage() {
        return image;
    }

    /**
     * Does not clear icon, so a tile can end up holding both an image and an icon.
     */
    public void setImage(Drawable image) {
        this.image = image;
    }

    public Vibrate getVibration() {
        return vibration;
    }

    public void setVibration(Feelif.VIBRATION_PATTERN vibrationPattern) {
        vibration = new Vibrate(vibrationPattern);
    }

    /**
     * Replaces the Vibrate object rather than changing the existing one, so a reference obtained
     * from getVibration earlier keeps the old pattern.
     */
    public void setVibration(long[] pattern) {
        vibration = new Vibrate(pattern);
    }

    public String getFileToSound() {
        return fileToSound;
    }

    public boolean isRepeatingVibration() {
        return repeatingVibration;
    }

    public void setRepeatingVibration(boolean repeatingVibration) {
        this.repeatingVibration = repeatingVibration;
    }

    public void setFileToSound(String fileToSound) {
        this.fileToSound = fileToSound;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Recalculates text size from the new height (height 5 gives 90), overwriting any size set on
     * iconPaint before; setWidth has no such effect.
     */
    public void setHeight(int height) {
        this.height = height;
        iconPaint.setTextSize(height * FONT_SIZE_MULTIPLIER);
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Paint getIconPaint() {
        return iconPaint;
    }

    /**
     * Stores the caller's Paint without copying, so later setIconColor, setIconTypeface or
     * setHeight calls change that same object; a null paint makes those three calls fail.
     */
    public void setIconPaint(Paint iconPaint) {
        this.iconPaint = iconPaint;
    }

    public void setIconColor(int color) {
        iconPaint.setColor(color);
    }

    public void setIconFitToSize(boolean fitToSize) {
        this.fitToSize = fitToSize;
    }

    public boolean isIconFitToSize() {
        return fitToSize;
    }

    public void setDrawMode(DRAW_MODE drawMode) {
        this.drawMode = drawMode;
    }

    public DRAW_MODE getDrawMode() {
        return drawMode;
    }

    public void setHighlightImage(boolean highlightImage) {
        this.highlightImage = highlightImage;
    }

    public boolean isHighlightImage() {
        return highlightImage;
    }
    public void setSeqNumber(int currentSeqNum) {
        seqNumber = currentSeqNum;
    }

    public int getSeqNumber() {
        return seqNumber;
    }

    /**
     * The border paint comes first in the argument list, though fill is assigned first; both are
     * stored without copying.
     */
    public void setPaints(Paint border, Paint fill) {
        this.fillPaint = fill;
        this.borderPaint = border;
    }

    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }

    public void setBorderPaint(Paint borderPaint) {
        this.borderPaint = borderPaint;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }

    public void setIconTypeface(Typeface typeface) {
        this.iconPaint.setTypeface(typeface);
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getColumn() {
        return col;
    }

    public void setColumn(int col) {
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getTtsMessage() {
        return ttsMessage;
    }

    public void setTtsMessage(String ttsMessage) {
        this.ttsMessage = ttsMessage;
    }

    /**
     * Builds the rectangle from col and row as left and top; col 2, row 3, width 4, height 1 gives
     * Rect(2, 3, 6, 4).
     */
    public Rect getDotRect() {
        return new Rect(col, row, col + width, row + height);
    }

    public void setTtsUtteranceId(String ttsUtteranceId) {
        this.ttsUtteranceId = ttsUtteranceId;
    }

    public String getTtsUtteranceId() {
        return ttsUtteranceId;
    }

    /**
     * Despite the name, this sets centerIconY.
     */
    public void setCenterHorizontally(boolean center) {
        centerIconY = center;
    }

    public boolean getCenterHorizontally() {
        return centerIconY;
    }

    public void setDrawingCoordinates(int x, int y) {
        drawingCoordinates[0] = x;
        drawingCoordinates[1] = y;
    }

    public int[] getDrawingCoordinates() {
        return drawingCoordinates;
    }

    /**
     * Copies the given rectangle, so later changes to the caller's Rect do not affect the tile;
     * the getter returns the stored copy itself.
     */
    public void setDrawingRect(Rect rect) {
        mDrawingRect = new Rect(rect);
    }

    public Rect getDrawingRect() {
        return mDrawingRect;
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public boolean isPlayBeep() {
        return playBeep;
    }


    public void setUseGlobalTextSize(boolean useGlobalTextSize) {
        this.useGlobalTextSize = useGlobalTextSize;
    }

    public boolean isUseGlobalTextSize() {
        return useGlobalTextSize;
    }


    /**
     * Placement of the image inside the tile; DEFAULT is the initial value in both Tile and
     * Builder.
     */
    public enum IMAGE_POSITION {
        DEFAULT,
        CENTER,
        RIGHT,
        LEFT
    }

    public void setImagePosition(IMAGE_POSITION imagePosition) {
        this.imagePosition = imagePosition;
    }

    public IMAGE_POSITION getImagePosition() {
        return imagePosition;
    }

    /**
     * Every setter returns this so calls can be chained; build can be called many times, and each
     * tile gets copies of the current paints, image and vibration.
     */
    public static class Builder {
        /**
         * Together with autoIncrement, decides the ids handed out by build: auto increment stays
         * on unless a nonzero id is passed to the constructor or setId is called.
         */
        int id;
        private int seqNumber;
        private boolean autoIncrement = true;

        int col;
        int row;
        int width;
        int height;

        Paint fillPaint;
        Paint borderPaint;
        Paint iconPaint;
        String ttsMessage;
        String ttsUtteranceId = null;
        Vibrate vibration;
        String fileToSound;
        boolean centerIconY;
        boolean useGlobalTextSize = false;
        Drawable image;
        String icon;
        boolean fitToSize;
        DRAW_MODE drawMode;
        boolean highlightImage;
        boolean playBeep = true;
        IMAGE_POSITION imagePosition = IMAGE_POSITION.DEFAULT;
        /**
         * Builder tiles therefore get a border stroke of 6, while tiles from the public Tile
         * constructors get 8.
         */
        int strokeWidth = 6;

        /**
         * An id of 0 keeps auto increment on with ids starting from 0; any other id fixes it for
         * every tile built.
         */
        public Builder(int id, int col, int row, int  width, int height) {
            fitToSize = true;
            drawMode = DRAW_MODE.NORMAL;
            highlightImage = true;
            fillPaint = new Paint();
            fillPaint.setColor(Color.TRANSPARENT);
            fillPaint.setStyle(Paint.Style.FILL);

            borderPaint = new Paint();
            borderPaint.setColor(Color.BLACK);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(strokeWidth);

            iconPaint = new Paint();
            iconPaint.setColor(Color.BLACK);
            iconPaint.setStyle(Paint.Style.FILL);
            iconPaint.setStrokeWidth(1f);
            // Derived from the height given here; a later setHeight recalculates it, but setWidth
            // does not.
            iconPaint.setTextSize(height * FONT_SIZE_MULTIPLIER);
            iconPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            iconPaint.setAntiAlias(true);

            this.width = width;
            this.height = height;
            this.col = col;
            this.row = row;

            if (id != 0){
                this.id = id;
                this.autoIncrement = false;
            }

            // An empty string rather than null, so built tiles have a non-null message unless one
            // is set otherwise.
            ttsMessage = "";

            vibration = new Vibrate(Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT);
            centerIconY = true;
        }

        /**
         * Makes a 1 by 1 tile at column 0, row 0 with the given id.
         */
        public Builder(int id) {
            this(id, 0, 0, 1, 1);
        }

        /**
         * Three ints mean id, width and height; two ints mean width and height with id 0.
         */
        public Builder(int id,int width, int height) {
            this(id, 0, 0, width, height);
        }

        public Builder() {
            this(0, 0, 0, 1, 1);
        }

        public Builder(int width, int height) {
            this(0, 0, 0, width, height);
        }

        /**
         * Four ints mean column, row, width and height with id 0, whereas the five-int constructor
         * puts the id first.
         */
        public Builder(int col, int row, int  width, int height) {
            this(0, col, row, width, height);
        }

        public Tile build() {
            return new Tile(this);
        }

        public Builder setAutoIncrement(boolean val) {
            autoIncrement = val;
            return this;
        }

        /**
         * Setting an id this way always turns auto increment off, even when the id is 0.
         */
        public Builder setId(int val){
            id = val;
            autoIncrement = false;
            return this;
        }

        /**
         * Stores references without copying; the copies are made only when build is called.
         */
        public Builder setPaints(Paint borderPaint, Paint fillPaint) {
            this.fillPaint = fillPaint;
            this.borderPaint = borderPaint;
            return this;
        }

        public Builder setFillPaint(Paint fillPaint) {
            this.fillPaint = fillPaint;
            return this;
        }

        public Builder setBorderPaint(Paint borderPaint) {
            this.borderPaint = borderPaint;
            return this;
        }

        public Builder setTtsMessage(String message) {
            // A null message becomes an empty string, and any other message is copied into a new
            // String.
            this.ttsMessage = message == null ?  "" : new String(message);
            return this;
        }

        /**
         * Passing null here makes setIconColor, setIconTypeface and setHeight fail afterwards, and
         * build then gives the tile a null iconPaint.
         */
        public Builder setIconPaint(Paint iconPaint) {
            this.iconPaint = iconPaint;
            return this;
        }

        /**
         * Changes the builder's current icon paint, so the color applies to tiles built after this
         * call and not to those built before it.
         */
        public Builder setIconColor(int color) {
            this.iconPaint.setColor(color);
            return this;
        }

        public Builder setIconTypeface(Typeface typeface) {
            this.iconPaint.setTypeface(typeface);
            return this;
        }

        public Builder setIconFitToSize(boolean fitToSize) {
            this.fitToSize = fitToSize;
            return this;
        }

        public Builder setDrawMode(DRAW_MODE drawMode) {
            this.drawMode = drawMode;
            return this;
        }

        public Builder setHighlightImage(boolean val) {
            this.highlightImage = val;
            return this;
        }

        public Builder setColumn(int col) {
            this.col = col;
            return this;
        }

        public Builder setRow(int row) {
            this.row = row;
            return this;
        }

        public Builder setImage(Drawable image) {
            this.image = image;
            return this;
        }

        public Builder setVibration(Feelif.VIBRATION_PATTERN vibrationPattern) {
            vibration = new Vibrate(vibrationPattern);
            return this;
        }

        public Builder setVibration(long[] pattern) {
            vibration = new Vibrate(pattern);
            return this;
        }

        public Builder setFileToSound(String pathToSoundFile) {
            fileToSound = pathToSoundFile;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        /**
         * Overwrites the text size of the current icon paint, so calling setIconPaint after
         * setHeight keeps the custom paint's own size.
         */
        public Builder setHeight(int height) {
            this.height = height;
            iconPaint.setTextSize(height * FONT_SIZE_MULTIPLIER);
            return this;
        }

        public Builder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public Builder setTtsUtteranceId(String ttsUtteranceId) {
            this.ttsUtteranceId = ttsUtteranceId;
            return this;
        }

        public Builder setCenterHorizontally(boolean centerIconY) {
            this.centerIconY = centerIconY;
            return this;
        }

        public Builder setUseGlobalTextSize(boolean useGlobalTextSize) {
            this.useGlobalTextSize = useGlobalTextSize;
            return this;
        }


        public Builder setPlayBeep(boolean playBeep) {
            this.playBeep = playBeep;
            return this;
        }

        public Builder setImagePosition(IMAGE_POSITION imagePosition) {
            this.imagePosition = imagePosition;
            return this;
        }

    }


    /**
     * Selects how the tile's text is laid out; NORMAL is the default in both Tile and Builder.
     */
    public enum DRAW_MODE {

        NORMAL,
        MULTILINE_TEXT
    }
}
