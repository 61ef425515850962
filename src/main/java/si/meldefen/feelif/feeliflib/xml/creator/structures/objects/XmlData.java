package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import org.simpleframework.xml.Element;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.xml.creator.actions.GoToPageAction;

/**
 * Geometric shape that holds an integer value of a chart.
 */
public class XmlData extends XmlGeometricShape{

    private static final String TAG = XmlData.class.getSimpleName();

    /** Integer value that this data represents */
    @Element(required = false)
    int value;

    /** Empty constructor **/
    public XmlData(){
    }

    /**
     * Returns new XmlData with specified inital value.
     * @param value value
     */
    public XmlData(int value){
        this.value = value;
        this.setAction(InteractiveObject.EVENT_TYPE.ON_FIND, new GoToPageAction());
    }

    /**
     * Returns new XmlData with specified instance of {@link VertexList}, {@link EdgeList}, color
     * and value.
     * @param verticies vertext list
     * @param edges edge list
     * @param color color
     * @param value value
     */
    public XmlData(VertexList verticies, EdgeList edges, int color, int value) {
        // The lists pass through clone() before being stored; the bounds below are read from them,
        // so these two calls must run first.
        setVerticies((VertexList) verticies.clone());
        setEdges((EdgeList) edges.clone());

        permittedZoomLevels = new IntegerList();
        fillDots = new ArrayList<>();
        setFillColor(color);

        // Four corner dots are taken from the vertex bounding box, so every corner lies on the
        // box's outer edge.
        RectF bounds = getObjectBounds(Dot.DOT_TYPE.VERTEX);
        topLeftBound = new Dot(bounds.left, bounds.top, Dot.DOT_TYPE.VERTEX);
        topRightBound = new Dot(bounds.right, bounds.top, Dot.DOT_TYPE.VERTEX);
        bottomRightBound = new Dot(bounds.right, bounds.bottom, Dot.DOT_TYPE.VERTEX);
        bottomLeftBound = new Dot(bounds.left, bounds.bottom, Dot.DOT_TYPE.VERTEX);
        this.value = value;
        // Only the constructors that take a value attach the ON_FIND action; the empty constructor
        // attaches none.
        this.setAction(InteractiveObject.EVENT_TYPE.ON_FIND, new GoToPageAction());
    }

    /**
     * Returns copy of specified XmlData.
     * @param copy XmlData to copy
     */
    private XmlData(XmlData copy){
        super(copy);
        this.setValue(copy.getValue());
    }

    /**
     * Returns new instance of XmlData using copy constructor.
     * @param copy xmlData to get copy of
     * @return new instnace of xmlData
     */
    public static XmlData newInstance(XmlData copy){
        return new XmlData(copy);
    }

    @Override
    public void setDefaultMessages(Context context, Locale locale) {
        //TODO nastavi default besede
    }

    /**
     * Returns value of this data object.
     * @return value
     */
    public int getValue() {
        return value;
    }

    /**
     * Sets value of this data object to specified value.
     * @param value value
     */
    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public void dotFound(Dot dot) {
        // Cleared on every call, so only dots reached from the most recent found dot are kept.
        foundDots.clear();

        // A shape taller than wide is scanned downward row by row and spread left and right;
        // otherwise, including equal height and width, it is scanned leftward and spread up and
        // down.
        if(getObjectBounds(Dot.DOT_TYPE.DRAWING).height() > getObjectBounds(Dot.DOT_TYPE.DRAWING).width()){

            // look down
            int i = 0; // starting at the found dot
            // Vertex coordinates are truncated to int and converted to drawing coordinates before
            // the test; the scan stops at the first row whose centre dot falls outside.
            while( containsDot(Feelif.getCoordinatesFromDot(new Point((int) dot.getVertexPoint().x, (int) dot.getVertexPoint().y + i)).x,
                    Feelif.getCoordinatesFromDot(new Point((int) dot.getVertexPoint().x, (int) dot.getVertexPoint().y + i)).y) ){

                // down
                Point drawingLocation = Feelif.getCoordinatesFromDot(new Point((int) dot.getVertexPoint().x, (int) dot.getVertexPoint().y + i));
                if (containsDot(drawingLocation.x, drawingLocation.y)){
                    Dot foundDot = new Dot(dot.getVertexPoint().x, dot.getVertexPoint().y + i, Dot.DOT_TYPE.VERTEX);
                    foundDots.add(foundDot);
                }

                // left
                int j = 0;
                // Pre-increment makes the first probe one column away, so the centre dot is not
                // added twice; the second argument sees j already incremented.
                while( containsDot(Feelif.getCoordinatesFromDot(new Point((int) dot.getVertexPoint().x - ++j, (int) dot.getVertexPoint().y + i)).x,
                        Feelif.getCoordinatesFromDot(new Point((int) dot.getVertexPoint().x - j, (int) dot.getVertexPoint().y + i)).y)){

                    Dot foundDot = new Dot(dot.getVertexPoint().x - j, dot.getVertexPoint().y + i, Dot.DOT_TYPE.VERTEX);
                    foundDots.add(foundDot);

                }

                // right
                j = 0;
                while (containsDot(Feelif.getCoordinatesFromDot(new Point((int) dot.getVertexPoint().x + ++j, (int) dot.getVertexPoint().y + i)).x,
                        Feelif.getCoordinatesFromDot(new Point((int) dot.getVertexPoint().x + j, (int) dot.getVertexPoint().y + i)).y)){

                    Dot foundDot = new Dot(dot.getVertexPoint().x + j, dot.getVertexPoint().y +i, Dot.DOT_TYPE.VERTEX);
                    foundDots.add(foundDot);

                }

                // i starts at 0, so the found dot's own row is collected first.
                i++; // go down more
            }

        }
        else {
            // look left
            int i = 0; // starting left
            // Only columns at and left of the found dot are visited; columns to its right are
            // never collected.
            while( containsDot(Feelif.getCoordinatesFromDot(new Point((int) dot.getVertexPoint().x - i, (int) dot.getVertexPoint().y)).x,
                    Feelif.getCoordinatesFromDot(new Point((int) dot.getVertexPoint().x - i, (int) dot.getVertexPoint().y)).y)){

                // left
                Point drawingLocation = Feelif.getCoordinatesFromDot(new Point((int) dot.getVertexPoint().x - i, (int) dot.getVertexPoint().y));
                if (containsDot(drawingLocation.x, drawingLocation.y)){
                    Dot foundDot = new Dot(dot.getVertexPoint().x - i, dot.getVertexPoint().y, Dot.DOT_TYPE.VERTEX);
                    foundDots.add(foundDot);
                }

                // up
                int j = 0;
                // As above: probing starts one row up, and j in the y argument is already
                // incremented.
                while( containsDot(Feelif.getCoordinatesFromDot(new Point((int) dot.getVertexPoint().x - i, (int) dot.getVertexPoint().y - ++j)).x,
                        Feelif.getCoordinatesFromDot(new Point((int) dot.getVertexPoint().x - i, (int) dot.getVertexPoint().y - j)).y)){

                    Dot foundDot = new Dot(dot.getVertexPoint().x - i, dot.getVertexPoint().y - j, Dot.DOT_TYPE.VERTEX);
                    foundDots.add(foundDot);

                }

                // down
                j = 0;
                while (containsDot(Feelif.getCoordinatesFromDot(new Point((int) dot.getVertexPoint().x - i, (int) dot.getVertexPoint().y + ++j)).x,
                        Feelif.getCoordinatesFromDot(new Point((int) dot.getVertexPoint().x - i, (int) dot.getVertexPoint().y + j)).y)){

                    Dot foundDot = new Dot(dot.getVertexPoint().x - i, dot.getVertexPoint().y + j, Dot.DOT_TYPE.VERTEX);
                    foundDots.add(foundDot);

                }

                i++; // go left more
            }
        }

        Log.d(TAG, "dotFound: size = " + foundDots.size());
    }
}
