/*
 * Builds new geometric shape objects from a SHAPE value and keeps, per shape, an array of
 * localized labels read from string resources. loadMessages swaps the stored Context for one set
 * to the requested locale and fills the label map. getShape then passes that same Context to each
 * shape it creates. getDefaultMessage reads the map, so loadMessages has to run first.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.content.Context;
import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Locale;

import si.meldefen.feelif.feeliflib.R;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Circle;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Hexagon;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.House;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Line;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Octagon;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Parallelogram;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Pentagon;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Rectangle;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.SingleDot;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Square;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Trapeze;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Triangle;

public class XmlShapeFactory {
    /**
     * Shape kinds known here; NONE and CHART_BAR have no case in getShape and no entry in the
     * label map.
     */
    public enum SHAPE{NONE, SINGLE_DOT, LINE, CIRCLE, TRIANGLE, SQUARE, RECTANGLE, PENTAGON, HEXAGON, OCTAGON, PARALLELOGRAM, TRAPEZE, HOUSE, CHART_BAR}

    /**
     * Replaced by loadMessages with a locale-specific Context, so shapes created afterwards get
     * that Context rather than the one given to the constructor.
     */
    public Context mContext;

    /**
     * Null until loadMessages runs; each array lists labels in a fixed order per shape, e.g.
     * TRIANGLE holds top, right, then left corner.
     */
    public HashMap<SHAPE, String[]> messages;

    public void loadMessages(Locale loc) {

        // load messages for the given locale
        Configuration config = mContext.getResources().getConfiguration();
        // Works on a copy so the Configuration held by the current resources is not altered by
        // setLocale.
        Configuration destConfig = new Configuration(config);
        destConfig.setLocale(loc);
        // createConfigurationContext returns a new Context whose resources use destConfig, so
        // every getString below resolves in loc; a second call to loadMessages derives from this
        // already derived Context.
        mContext = mContext.createConfigurationContext(destConfig);

        // A new map on each call, so a reload drops all labels of the previous locale.
        messages = new HashMap<>();
        messages.put(SHAPE.CIRCLE, new String[]{mContext.getString(R.string.center)});
        messages.put(SHAPE.TRIANGLE, new String[]{mContext.getString(R.string.top_corner), mContext.getString(R.string.right_corner), mContext.getString(R.string.left_corner)});
        // Four-corner shapes share one order: top left, top right, bottom right, bottom left;
        // RECTANGLE, PARALLELOGRAM and TRAPEZE repeat it.
        messages.put(SHAPE.SQUARE, new String[]{mContext.getString(R.string.top_left_corner), mContext.getString(R.string.top_right_corner),
                mContext.getString(R.string.bottom_right_corner), mContext.getString(R.string.bottom_left_corner)});

        messages.put(SHAPE.RECTANGLE, new String[]{mContext.getString(R.string.top_left_corner), mContext.getString(R.string.top_right_corner),
                mContext.getString(R.string.bottom_right_corner), mContext.getString(R.string.bottom_left_corner)});

        // Pentagon, hexagon and octagon repeat one generic corner label, giving arrays of 5, 6 and
        // 8 entries.
        messages.put(SHAPE.PENTAGON, new String[]{mContext.getString(R.string.corner), mContext.getString(R.string.corner),
                mContext.getString(R.string.corner), mContext.getString(R.string.corner), mContext.getString(R.string.corner)});

        messages.put(SHAPE.PARALLELOGRAM, new String[]{mContext.getString(R.string.top_left_corner), mContext.getString(R.string.top_right_corner),
                mContext.getString(R.string.bottom_right_corner), mContext.getString(R.string.bottom_left_corner)});

        messages.put(SHAPE.HEXAGON, new String[]{mContext.getString(R.string.corner), mContext.getString(R.string.corner),
                mContext.getString(R.string.corner), mContext.getString(R.string.corner), mContext.getString(R.string.corner),
                mContext.getString(R.string.corner)});

        messages.put(SHAPE.OCTAGON, new String[]{mContext.getString(R.string.corner), mContext.getString(R.string.corner),
                mContext.getString(R.string.corner), mContext.getString(R.string.corner), mContext.getString(R.string.corner),
                mContext.getString(R.string.corner), mContext.getString(R.string.corner), mContext.getString(R.string.corner)});

        // HOUSE has 11 labels, and three appear twice: bottom roof, top door and bottom door
        // corner.
        messages.put(SHAPE.HOUSE, new String[]{mContext.getString(R.string.left_roof_corner), mContext.getString(R.string.rooftop), mContext.getString(R.string.right_roof_corner),
                mContext.getString(R.string.bottom_roof_corner), mContext.getString(R.string.bottom_right_corner), mContext.getString(R.string.bottom_door_corner),
                mContext.getString(R.string.top_door_corner), mContext.getString(R.string.top_door_corner), mContext.getString(R.string.bottom_door_corner),
                mContext.getString(R.string.bottom_left_corner), mContext.getString(R.string.bottom_roof_corner)});

        messages.put(SHAPE.TRAPEZE, new String[]{mContext.getString(R.string.top_left_corner), mContext.getString(R.string.top_right_corner),
                mContext.getString(R.string.bottom_right_corner), mContext.getString(R.string.bottom_left_corner)});

    }

    /**
     * Only stores the Context; the label map stays null until loadMessages is called.
     */
    public XmlShapeFactory(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns the map's stored array itself, so changes made by the caller show in later calls.
     * Gives null for NONE, SINGLE_DOT, LINE and CHART_BAR, and throws NullPointerException if
     * loadMessages has not run.
     */
    public String[] getDefaultMessage(SHAPE type) {
        return messages.get(type);
    }

    /**
     * Creates a fresh shape on each call, built with the current mContext; null input, NONE and
     * CHART_BAR all return null.
     */
    public XmlGeometricShape getShape(SHAPE type) {

        if(type==null){
            return null;
        }else if (type == SHAPE.SINGLE_DOT) // single dot
            return new SingleDot(mContext);
        else if (type == SHAPE.LINE) // line
            return new Line(mContext);
        else if (type == SHAPE.CIRCLE) // circle
            return new Circle(mContext);
        else if (type == SHAPE.TRIANGLE) // triangle
            return new Triangle(mContext);
        else if (type == SHAPE.SQUARE) // square
            return new Square(mContext);
        else if (type == SHAPE.RECTANGLE) // rectangle
            return new Rectangle(mContext);
        else if (type == SHAPE.PENTAGON) // pentagon
            return new Pentagon(mContext);
        else if (type == SHAPE.HEXAGON) // hexagon
            return new Hexagon(mContext);
        else if (type == SHAPE.OCTAGON) // octagon
            return new Octagon(mContext);
        else if (type == SHAPE.PARALLELOGRAM) // parallelogram
            return new Parallelogram(mContext);
        else if (type == SHAPE.TRAPEZE) // trapeze
            return new Trapeze(mContext);
        else if (type == SHAPE.HOUSE) // house
            return new House(mContext);


        return null;
    }



}
