/*
 * An abstract base holds what every accessible object shares: identity, enabled and visible flags,
 * zoom, z-order, position, a per-language TTS message, sound and vibration resources, and a map
 * from event types to actions. Most of these are optional Simple XML elements. Subclasses supply
 * bounds, hit tests, drawing and transforms. The base also tracks exploration state: the set of
 * found dots plus the first, last and previous-last found points, updated by dotFound and cleared
 * by resetFound. The copy constructor copies identity, flags, resources, position, name, actions
 * and scale, while uniqueId, zoomLevel, zOrder, the draw flag and the found-dot state keep their
 * field defaults.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.xml.creator.actions.Action;
import si.meldefen.feelif.feeliflib.xml.creator.sounds.InstrumentalSoundResource;
import si.meldefen.feelif.feeliflib.xml.creator.sounds.SoundResource;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.PatternVibrationResource;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.VibrationResource;

/**
 * This class denotes a single feelif-accessible object, that can be accessed, drawn and
 * interacted with.
 */
@Root
public abstract class XmlObject implements Serializable, InteractiveObject.TextVibrationSound, InteractiveObject.Identifiable, InteractiveObject.Findable {
    private static final String TAG = XmlObject.class.getSimpleName();

    @Element(required = false)
    int identifier;

    @Element(required = false)
    String objectName; // used for identifying (in MathChart) objects.

    @Element(required = false)
    public boolean enabled = true;

    @Element(required = false)
    boolean visible = true;

    /**
     * Starts at -1, and the copy constructor doesn't copy it.
     */
    @Element(required = false)
    long uniqueId = -1;

    /**
     * XmlMask uses this zoom for its mask colour and, when rounding is forced, for coordinate
     * rounding.
     */
    @Element(required = false)
    int zoomLevel = 0;

    // tmp variable
    public float scaled = 1;

    /**
     * Not persisted. XmlMask stops painting when this is false.
     */
    private boolean drawObject = true;

    public XmlObject() {
        zOrder = 0;

        position = new Dot(0f, 0f, 0, 0);

        enabled = true;
        visible = true;

        ttsMessage = new TTSMessage();
        actions = new EventMap();

        // Defaults make sure the message, actions and resources are non-null for objects built in
        // code.
        vibrationResource = new PatternVibrationResource("Flat (default)", Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT);
        soundResource = new InstrumentalSoundResource("none (default)", InstrumentalSoundResource.INSTRUMENT.NONE);
    }

    public XmlObject(XmlObject other) {
        // setEnabled is overridable, so a subclass override runs here before that subclass's own
        // fields are set.
        Log.d(TAG, "XmlObject: called.");
        // copy enabled value:
        setEnabled(other.isEnabled());
        setVisible(other.isVisible());

        // copy identifier of another object:
        setIdentifier(other.getIdentifier());
        setTTSMessage(TTSMessage.newInstance(other.getTTSMessage()));
        setSoundResource(SoundResource.newInstance(other.getSoundResource()));
        setVibrationResource(VibrationResource.newInstance(other.getVibrationResource()));

        setPosition(Dot.newInstance(other.getPosition()));

        // copy object's name:
        setObjectName(other.getObjectName());

        // The actions are duplicated, and a source without actions gets a fresh empty map so the
        // copy's lookups don't hit null.
        setActions(other.getActions() != null ? other.getActions().duplicate() : new EventMap());

        setScaled(other.getScaled());
    }

    @Override
    public long getUniqueId() {
        return uniqueId;
    }

    @Override
    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    private void setTTSMessage(TTSMessage ttsMessage) {
        this.ttsMessage = ttsMessage;
    }

    private void setPosition(Dot position) {
        this.position = position;
    }

    private void setActions(EventMap actions) {
        this.actions = actions;
    }

    private void setScaled(float scaled) {
        this.scaled = scaled;
    }

    private float getScaled() {
        return scaled;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public abstract RectF getNormalizedObjectBounds();

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public int getIdentifier() {
        return identifier;
    }

    /**
     * Resets the temporary scale factor to 1.
     */
    public void setNewScaled() {
        this.scaled = 1;
    }

    public Dot getPosition() {
        return position;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Deprecated
    public abstract RectF getObjectBounds(Dot.DOT_TYPE dotType);

    @Element(required = false)
    int zOrder;

    @Element(required = false)
    Dot position;

    public int getZOrder() {
        return this.zOrder;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    /**
     * There is no upper limit, so this always succeeds.
     */
    public boolean increaseZOrder() {
        zOrder++;
        return true;
    }

    public boolean decreaseZOrder() {
        // The order stops at 0; at 0 the call returns false and leaves zOrder unchanged.
        if (this.zOrder > 0) {
            this.zOrder--;
            return true;
        }

        return false;
    }

    // ================== LINE FOLLOWING ===========================================================
    // region line following
    public void setDrawObject(boolean value) {
        this.drawObject = value;
    }

    public boolean isDrawObject() {
        return this.drawObject;
    }
    // endregion

    // ================== ACTIONS ==================================================================
    // region actions
    Set<Dot> foundDots = new HashSet<>();
    /**
     * The found set relies on Dot equality to drop duplicates. firstFoundDot is set only while
     * that set is empty.
     */
    Point firstFoundDot = null;
    Point lastFoundDot = null;
    Point prevLastFoundDot = null;

    @ElementMap(entry = "eventMap", inline = true, key = "event", keyType = InteractiveObject.EVENT_TYPE.class, required = false, valueType = Action.class)
    EventMap actions;

    public void setAction(InteractiveObject.EVENT_TYPE eventType, Action action) {
        // A second action for the same event replaces the first.
        actions.put(eventType, action);
    }

    @Override
    public boolean hasAction(InteractiveObject.EVENT_TYPE eventType) {
        return actions.containsKey(eventType);
    }

    public Action getAction(InteractiveObject.EVENT_TYPE eventType) {
        return actions.get(eventType);
    }

    public EventMap getActions() {
        return actions;
    }

    public void removeAction(InteractiveObject.EVENT_TYPE eventType) {
        actions.remove(eventType);
    }

    /**
     * Prepare the object to be in the default state - like it was just loaded.
     */
    public void reset() {
        Log.d(TAG, "reset: called.");
        // Only visibility is restored; actions, found dots and the enabled flag are left as they
        // are.
        setVisible(true);
    }
    // endregion

    // ================== FIND DOT =================================================================
    //region find dot
    @Override
    public void resetFound() {
        // firstFoundDot is not cleared, but because the set is emptied the next found dot
        // overwrites it.
        this.lastFoundDot = null;
        this.prevLastFoundDot = null;
        this.foundDots.clear();
    }

    @Override
    public boolean isInRangeOfStartDot() {
        // The base defaults report no progress and no direction; subclasses override them.
        return false;
    }

    @Override
    public boolean hasBeenFound(float radius) {
        return false;
    }

    @Override
    public Point getFirstFoundDot() {
        return firstFoundDot;
    }

    @Override
    public Point getLastFoundDot() {
        return lastFoundDot;
    }

    @Override
    public Point getPrevLastFoundDot() {
        return prevLastFoundDot;
    }

    @Override
    public boolean isOnTheSameLine(Dot firstDot, Dot secondDot) {
        return false;
    }

    @Override
    public void dotFound(Dot dot) {
        // Coordinates are truncated by the int cast, so (3.7, 2.2) is recorded as (3, 2). Finding
        // A(1,1), then B(2,1), then B again leaves last = B and previous = A.
        if (isOnTheEdge(dot)) {
            if (foundDots.size() == 0) {
                firstFoundDot = new Point((int)dot.getVertexPoint().x, (int)dot.getVertexPoint().y);
            }

            foundDots.add(dot);

            Log.d(TAG, "dotFound: size = " + foundDots.size());

            if (this.lastFoundDot != null && this.lastFoundDot.x == (int)dot.getVertexPoint().x && this.lastFoundDot.y == (int)dot.getVertexPoint().y) {
                // for now do nothing - this lastfounddot is same as the one that was found last
            } else {
                if (this.lastFoundDot != null)
                    this.prevLastFoundDot = new Point(this.lastFoundDot.x, this.lastFoundDot.y);
                this.lastFoundDot = new Point((int)dot.getVertexPoint().x, (int)dot.getVertexPoint().y);
            }
        }
    }

    @Override
    public boolean isOnTheEdge(Dot dot) {
        // The base treats every dot as on its edge, so dotFound records all of them.
        return true;
    }

    @Override
    public int getAllAproximateDotsSize() {
        return 0;
    }

    @Override
    public boolean hasDotAtDirection(float xCenter, float yCenter, int direction) {
        return false;
    }

    @Override
    public int modifyDirection(Point dot, int direction) {
        // Returns the direction unchanged unless a subclass adjusts it.
        return direction;
    }
    // endregion

    // ================== ABSTRACTS ================================================================
    // region abstract methods
    public abstract PointF containsDot(float x, float y, int scale);
    /**
     * The boolean variant is a plain hit test; XmlMathChart's scaled variant returns (-1,-1) for
     * no hit, while XmlMask's returns null.
     */
    public abstract boolean containsDot(float x, float y);

    public abstract boolean containsDotDiff(float x, float y);

    public abstract void draw(Canvas canvas, Locale currentLanguage, int size, int width, int height, boolean showAllDots, RectF visibleWindow);

    public abstract void normalize();
    public abstract void removeInnerOffsets();
    public abstract void rotate(float angle);
    public abstract void scale(float scale, boolean isMovement);
    public abstract void translate(float deltaX, float deltaY);
    // endregion

    // ================== TTS MESSAGE ==============================================================
    // region tts message
    @Element(required = false)
    TTSMessage ttsMessage;

    @Override
    public void setTTSMessage(Locale language, String message) {
        // Writes into the existing message object, so it needs the message set by a constructor or
        // by XML.
        ttsMessage.setMessage(language, message);
    }

    @Override
    public TTSMessage getTTSMessage() {
        return this.ttsMessage;
    }
    // endregion

    // ================== SOUND ====================================================================
    // region sound
    @Override
    public int getSoundColor(Point dot) {
        // Every dot gets the same red value unless a subclass overrides this.
        return Feelif.AccessibilityColors.colorRed.getValue(); // should be overriden
    }

    @Element(required = false)
    SoundResource soundResource;

    @Override
    public SoundResource getSoundResource() {
        return soundResource;
    }

    @Override
    public void setSoundResource(SoundResource soundResource) {
        this.soundResource = soundResource;
    }

    @Element(required = false)
    VibrationResource vibrationResource;

    @Override
    public void setVibrationResource(VibrationResource vibrationResource) {
        this.vibrationResource = vibrationResource;
    }

    @Override
    public VibrationResource getVibrationResource() {
        return this.vibrationResource;
    }
    // endregion
}
