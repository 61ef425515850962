/*
 * Describes a named rectangular region with a vibration type, a color and a visibility flag.
 * Simple XML annotations map it to XML, and as a Parcelable it can be passed between Android
 * components. scale resizes the bounds relative to the last factor applied.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects.detection;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;

import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.TileRectF;

public class Detection implements Parcelable {

    //Serialization start

    @Element(required = false)
    String name;
    @Element(required = false)
    TileRectF bounds;
    @Element(required = false)
    int vibrationType;
    @Element(required = false)
    int color = Color.BLUE;
    @Element(required = false)
    boolean visible = true;

    //Serialization end

    public float scaled = 1;

    Detection() {

    }

    /**
     * Reads the name and then left, top, right and bottom, in the order writeToParcel writes them;
     * the other fields keep their defaults.
     */
    private Detection(Parcel in) {
        name = in.readString();
        bounds = new TileRectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
    }

    public Detection(String name, TileRectF bounds, int vibrationType) {
        this.name = name;
        this.bounds = bounds;
        this.vibrationType = vibrationType;
    }

    public Detection(String name, TileRectF bounds, int color, int vibrationType) {
        this(name, bounds, vibrationType);
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TileRectF getBounds() {
        return bounds;
    }

    public void setBounds(TileRectF bounds) {
        this.bounds = bounds;
    }

    public int getVibrationType() {
        return vibrationType;
    }

    public void setVibrationType(int vibrationType) {
        this.vibrationType = vibrationType;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void scale(float scale, boolean toCenter) {
        // Each side moves in by half of the size lost. Example: width 10, scaled 1, scale 2 give
        // newRatio 2 and ratioWidth -5, so the box grows by 5 per side to width 20 around the same
        // center.
        float newRatio = scale / this.scaled;
        float ratioWidth = (getBounds().width() / 2) - ((newRatio * getBounds().width()) / 2);
        float ratioHeight = (getBounds().height() / 2) - ((newRatio * getBounds().height()) / 2);
        getBounds().inset(ratioWidth, ratioHeight);

        // Shifting back by the inset amount returns left and top to where they were, so the box
        // changes size from its top-left corner.
        if (!toCenter)
            getBounds().offset(-ratioWidth, -ratioHeight);

        this.scaled = scale;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public static final Creator<Detection> CREATOR = new Creator<Detection>() {
        @Override
        public Detection createFromParcel(Parcel in) {
            return new Detection(in);
        }

        @Override
        public Detection[] newArray(int size) {
            return new Detection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the private Parcel constructor.
        dest.writeString(getName());

        dest.writeFloat(getBounds().left);
        dest.writeFloat(getBounds().top);
        dest.writeFloat(getBounds().right);
        dest.writeFloat(getBounds().bottom);
    }
}
