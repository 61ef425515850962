package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import java.util.Locale;

import org.simpleframework.xml.Element;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.xml.creator.edges.Edge;

/**
 * Class representing a basic geometric shape. All geometric shape have vertices and edges.
 */
public abstract class XmlGeometricShape extends XmlShape {

    private static final String TAG = XmlGeometricShape.class.getSimpleName();

    /** Boolean indicating if embeds default messages */
    @Element(required = false)
    public boolean hasDefaultMessages = true;

    /** Empty constructor */
    public XmlGeometricShape(){
    }

    /**
     * Returns new shape object with specified vertex list, edge list and insider color.
     * @param vertexList list of vertex dots
     * @param edgeList list of edge lines between vertex dots.
     * @param borderColor border color for this shape
     */
    public XmlGeometricShape(VertexList vertexList, EdgeList edgeList, int borderColor){
        super(vertexList, edgeList, borderColor);

    }

    /**
     * Returns new instance of XmlGeometricShape
     * @param copy xmlGeometricShape to get copy of
     */
    public XmlGeometricShape(XmlGeometricShape copy){
        super(copy);
        // Carries the flag over so a copy keeps its default-message state.
        this.hasDefaultMessages = copy.hasDefaultMessages();
    }

    /**
     * Sets default messages into all vertices in this shape.
     * @param context current context
     * @param shape shape which is equal to creator shape type
     * @param local locale
     */
    protected void setDefaultMessages(Context context, XmlShapeFactory.SHAPE shape, Locale local) {
        XmlShapeFactory shapeFactory = new XmlShapeFactory(context);
        shapeFactory.loadMessages(local);
        for(int i =0; i<getVerticies().size(); i++) {
            // The vertex index selects a message from the default array, so the vertex count must
            // not exceed that array's length.
            if(shape != null && shapeFactory.messages.containsKey(shape))
                getVerticies().get(i).getTTSMessage().setEmbededMessage(local, shapeFactory.getDefaultMessage(shape)[i]);
        }
        // Set to true even when no message was written, for example when shape is null.
        hasDefaultMessages = true;
    }

    /**
     * Removes default messages, vibrations, sounds of vertex dots. Also, removes eventual default
     * message from this object.
     * @param local current locale
     */
    public void removeDefaultMessages(Locale local){
        for(int i =0; i<getVerticies().size(); i++){
            getVerticies().get(i).getTTSMessage().removeEmbededMessage(local);
            // Vibration and sound resources are cleared together with the message.
            getVerticies().get(i).setVibrationResource(null);
            getVerticies().get(i).setSoundResource(null);
        }
        getTTSMessage().removeEmbededMessage(local);
        hasDefaultMessages = false;
    }

    /**
     * Return true if this object has default TTS messages.
     * @return hasDefaultMessages
     */
    public boolean hasDefaultMessages() {
        return hasDefaultMessages;
    }

    @Override
    public int getAllAproximateDotsSize() {
        int approxDotsNumber = 0;
        for (Edge edge : getEdges()){
            // A dot shared by two edges is counted once for each edge.
            for (Dot dot : edge.getApproximatedDots()){
                approxDotsNumber++;
            }
        }
        return approxDotsNumber;
    }

    /**
     * True if x,y is inside geometric shape. False otherwise.
     * @param x x coordinate
     * @param y y coordinate
     * @return true if x,y is inside geometric shape.
     */
    @Override
    public boolean containsDotDiff(float x, float y) {
        if (containsDot(x, y)){
            return true;
        }else{

            Log.d(TAG, "containsDotDiff: trying to get in path");
            Path path = new Path();
            // if it is not contains dot, maybe we are in path

            int centerX = Math.round(getPosition().getVertexPoint().x);
            int centerY = Math.round(getPosition().getVertexPoint().y);
            for(int i = 0; i < getEdges().size(); i++){

                Dot dotA = getEdges().get(i).getFirstDot();
                Dot dotB = getEdges().get(i).getSecondDot();

                Point drawingA = Feelif.getCoordinatesFromDot(new Point(Math.round(dotA.getVertexPoint().x + centerX), Math.round(dotA.getVertexPoint().y + centerY)));
                Point drawingB = Feelif.getCoordinatesFromDot(new Point(Math.round(dotB.getVertexPoint().x + centerX), Math.round(dotB.getVertexPoint().y + centerY)));

                // The path starts at the first edge's first dot; after that only second dots are
                // appended, so edges must be ordered end to start.
                if(i==0) {
                    path.moveTo(drawingA.x, drawingA.y);
                }

                path.lineTo(drawingB.x, drawingB.y);
            }

            // close drawing path
            path.close();

            Region region = new Region();
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            // setPath needs a clip region, so the path's rounded bounds are used as the clip.
            region.set(new Rect(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.right), Math.round(bounds.bottom)));
            region.setPath(path, region);

            // The queried point is rounded to the nearest whole drawing coordinate.
            return region.contains(Math.round(x), Math.round(y));
        }
    }

    @Override
    public void draw(Canvas canvas, Locale locale, int size, int width, int height,
                     boolean showAllDots, RectF visibleWindow) {
        super.draw(canvas, locale, size, width, height, showAllDots, visibleWindow);

        // fill the shape with correct color
        if(this.getFillColor() != (Color.TRANSPARENT)) {
                getVertexPaint().setColor(getFillColor());
        } else {
            // A transparent fill is drawn as white.
            getVertexPaint().setColor(Color.WHITE);
        }

        for(Dot dot : foundDots){
            Point vertexPoint = new Point((int) dot.getVertexPoint().x, (int) dot.getVertexPoint().y);
            Point drawingPoint = Feelif.getCoordinatesFromDot(new Point(((int) dot.getVertexPoint().x), ((int) dot.getVertexPoint().y)));
            // Each found dot is drawn with radius size / 2; a size of 10 gives a circle radius
            // of 5.
            canvas.drawCircle(drawingPoint.x, drawingPoint.y, size / 2.0F, getVertexPaint());
            dot.setDrawingPoint(vertexPoint);
        }
    }

    /**
     * Sets default messages into all vertices in this shape.
     * @param context current context
     * @param locale locale
     */
    public abstract void setDefaultMessages(Context context, Locale locale);
}
