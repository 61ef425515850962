/*
 * Models one point of a shape with two separate positions, a float vertex point and an integer
 * drawing point, plus the text, sound and vibration the point carries. A coordinate of -1 marks a
 * position as unset. The constructors fill one or both points, and equals treats an unset position
 * as matching any other. newInstance builds a copy through the private constructor, and
 * VertexList.duplicate calls it for each element. The isUnchanged checks report whether the point
 * carries no message and no sound or vibration that counts.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.graphics.Point;
import android.graphics.PointF;

import java.io.Serializable;
import java.util.Locale;

import org.simpleframework.xml.Element;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.xml.creator.sounds.InstrumentalSoundResource;
import si.meldefen.feelif.feeliflib.xml.creator.sounds.SoundResource;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.VibrationResource;

public class Dot implements Serializable, InteractiveObject.TextVibrationSound {

    public enum DOT_TYPE {
        VERTEX,
        DRAWING
    }

    /**
     * Both points default to (-1,-1), the unset marker. Because required is false, the XML may
     * omit either point, and it then keeps that default.
     */
    @Element(required = false)
    private PointF vertexPoint = new PointF(-1,-1);
    @Element(required = false)
    private Point drawingPoint = new Point(-1,-1);

    private int color;

    /**
     * Starts at -1 until setPrevDotIndex is called; the copy constructor carries it over.
     */
    private int prevDotIndex = -1;

    @Element(required = false)
    TTSMessage ttsMessage;

    @Element(required = false)
    SoundResource soundResource;

    @Element(required = false)
    VibrationResource vibrationResource;

    /**
     * The no-argument constructor sets this to true, and every public constructor calls it, so new
     * dots start with it true.
     */
    @Element(required = false)
    boolean showAsGreen;

    @Element(required = false)
    boolean matchParent;

    private int index = -1;

    private boolean isEdge = false;

    /**
     * Starts with an empty TTSMessage, so the message methods can be called at once without a null
     * check.
     */
    public Dot() {
        this.ttsMessage = new TTSMessage();
        this.showAsGreen = true;
    }

    public Dot(float x, float y) {
        this();
        this.vertexPoint = new PointF(x,y);
    }

    /**
     * Does not call this(), so each field it needs is set explicitly. Points and the message are
     * fresh objects, the sound goes through SoundResource.newInstance, and the vibration resource
     * is shared by reference. color, index and the edge flag are not copied and keep their
     * defaults.
     */
    private Dot(Dot dot) {
        setShowAsGreen(dot.isShowAsGreen());
        setMatchParent(dot.isMatchParent());
        setVertexPoint(new PointF(dot.getVertexPoint().x, dot.getVertexPoint().y));
        setDrawingPoint(new Point(dot.getDrawingPoint()));
        setPrevDotIndex(dot.getPrevDotIndex());
        setTTSMessage(TTSMessage.newInstance(dot.getTTSMessage()));
        setSoundResource(SoundResource.newInstance(dot.getSoundResource()));
        setVibrationResource(dot.getVibrationResource());
    }


    /**
     * Fills only the point named by type and leaves the other at (-1,-1). The int cast drops
     * fractions from a drawing point, so (2.7, 5.9) becomes (2, 5).
     */
    public Dot(float x, float y, DOT_TYPE type) {
        this();

        if (type.equals(DOT_TYPE.VERTEX)) {
            vertexPoint = new PointF(x,y);
        } else if (type.equals(DOT_TYPE.DRAWING)) {
            drawingPoint = new Point((int) x, (int) y);
        }
    }

    /**
     * Fills both positions, so equals compares both unless a value passed in is -1.
     */
    public Dot(float x, float y, int canvasX, int canvasY) {
        this();

        vertexPoint = new PointF(x,y);
        drawingPoint = new Point(canvasX,canvasY);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /**
     * The flag can only be switched on; nothing in this class clears it.
     */
    public void setEdge() {
        this.isEdge = true;
    }

    public boolean isEdge() {
        return isEdge;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;

    }

    public static Dot newInstance(Dot dot) {
        return new Dot(dot);
    }

    private void setTTSMessage(TTSMessage ttsMessage) {
        this.ttsMessage = ttsMessage;
    }

    private boolean isMatchParent() {
        return matchParent;
    }

    private void setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
    }

    public void setPrevDotIndex(int prevDotIndex) {
        this.prevDotIndex = prevDotIndex;
    }

    public int getPrevDotIndex() {
        return prevDotIndex;
    }

    public void setVertexPoint(PointF vertexPoint) {

        this.vertexPoint = vertexPoint;
    }

    public void setDrawingPoint(Point drawingPoint) {
        this.drawingPoint = drawingPoint;
    }

    public PointF getVertexPoint() {
        return vertexPoint;
    }

    public Point getDrawingPoint() {
        return drawingPoint;
    }

    /**
     * Looks only at the messages map, because getMessagePage with onlyTTS true skips embedded
     * text. Any non-null sound or vibration makes the dot count as changed.
     */
    public boolean isUnchanged(Locale locale) {
        return getTTSMessage().getMessagePage(locale, true).length() == 0 &&
                getVibrationResource() == null &&
                getSoundResource() == null;
    }

    /**
     * Looser than the one-argument form in sound and vibration. A vibration with the flat pattern
     * still counts as unchanged, and so does an InstrumentalSoundResource whose instrument is
     * NONE. The text test is stricter, since getMessage also includes embedded text.
     */
    public boolean isUnchanged(Locale locale, boolean page) {
        return getTTSMessage().getMessage(locale).length() == 0 &&
                ((getVibrationResource() == null ||
                        (getVibrationResource() != null && getVibrationResource().getPatternType().equals(Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT)))) &&
                                (getSoundResource() == null ||
                                        (getSoundResource() != null // this always holds
                                                && getSoundResource() instanceof InstrumentalSoundResource &&
                                                ((InstrumentalSoundResource)getSoundResource()).getSoundResource().equals(InstrumentalSoundResource.INSTRUMENT.NONE)));

    }

    /**
     * Uses the same text and sound test as isUnchanged(Locale, boolean) but ignores the vibration
     * resource entirely.
     */
    public boolean isUnchangedTextSound(Locale locale, boolean page) {
        return getTTSMessage().getMessage(locale).length() == 0 &&
                (getSoundResource() == null ||
                        (getSoundResource() != null // this always holds
                                && getSoundResource() instanceof InstrumentalSoundResource &&
                                ((InstrumentalSoundResource)getSoundResource()).getSoundResource().equals(InstrumentalSoundResource.INSTRUMENT.NONE)));

    }

    public boolean isShowAsGreen() {
        return showAsGreen;
    }

    public void setShowAsGreen(boolean showAsGreen) {
        this.showAsGreen = showAsGreen;
    }

    /**
     * Writes to the ordinary messages map of the TTSMessage, not the embedded one.
     */
    @Override
    public void setTTSMessage(Locale locale, String message) {
        ttsMessage.setMessage(locale, message);
    }

    @Override
    public TTSMessage getTTSMessage() {
        return ttsMessage;
    }

    @Override
    public void setSoundResource(SoundResource soundResource) {
        this.soundResource = soundResource;
    }

    @Override
    public SoundResource getSoundResource() {
        return soundResource;
    }

    @Override
    public void setVibrationResource(VibrationResource vibrationResource) {
        this.vibrationResource = vibrationResource;
    }

    @Override
    public VibrationResource getVibrationResource() {
        return vibrationResource;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // "null instanceof [type]" also returns false
        if (!(o instanceof Dot)) {
            return false;
        }

        // Each position is compared only when both dots have it fully set, and a -1 in either
        // coordinate of either dot skips that position. For example, vertex (3,4) against vertex
        // (3,-1) passes the vertex part, and the result then rests on the drawing points alone.
        Dot c = (Dot) o;

        // a coordinate of -1 means "unset" and matches anything
        return (c.getVertexPoint().x == -1 || this.getVertexPoint().x == -1 || c.getVertexPoint().y == -1 || this.getVertexPoint().y == -1 || (c.getVertexPoint().x == this.getVertexPoint().x && c.getVertexPoint().y == this.getVertexPoint().y)) &&
               (c.getDrawingPoint().x == -1 || this.getDrawingPoint().x == -1 || c.getDrawingPoint().y == -1 || this.getDrawingPoint().y == -1 || ((c.getDrawingPoint().x == this.getDrawingPoint().x) && (c.getDrawingPoint().y == this.getDrawingPoint().y)));

    }

    /**
     * Vertex coordinates are truncated to int before hashing, so 2.3 and 2.9 contribute the same
     * value. The drawing point is left out, because an unset one equals any other in equals.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (int) this.getVertexPoint().x;
        result = 31 * result + (int) this.getVertexPoint().y;
        return result;
    }
}
