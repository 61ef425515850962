package si.meldefen.feelif.feeliflib.xml.creator.edges;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;

import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.Dot;

/**
 * Basic edge object from which other edges inherit.
 */
public abstract class Edge implements Serializable{



    // First and second dot of the edge
    @Element(required = false)
    private Dot first;
    /**
     * Not annotated, so approximatedDots is never serialised. The list is rebuilt by
     * recalculateApproximatedDots.
     */
    @Element(required = false)
    private Dot second;

    // Approximated dots
    private ArrayList<Dot> approximatedDots;

    // Boolean that indicates if edge can be placed between two dots
    @Element(required = false)
    private boolean allowBetweenDots = false;

    /**
     * Empty constructor.
     */
    public Edge(){
        // Starts empty so subclasses can clear and fill the list without a null check.
        approximatedDots = new ArrayList<Dot>();
    }

    public Edge(Edge edgeToCopy){
        // The end dots are copied through Dot.newInstance.
        this.setFirstDot(Dot.newInstance(edgeToCopy.getFirstDot()));
        this.setSecondDot(Dot.newInstance(edgeToCopy.getSecondDot()));
        this.setAllowBetweenDots(edgeToCopy.isAllowBetweenDots());
        // ArrayList.clone is shallow: the new list holds the same Dot objects as the source. A
        // null source list stays null.
        this.setApproximatedDots(
                edgeToCopy.getApproximatedDots() != null ?
                        (ArrayList<Dot>) edgeToCopy.getApproximatedDots().clone() : null);
    }

    /**
     * <p>
     * Creates a new edge object for given edge object.
     * </p>
     * <p>
     * Copies all attributes of the edge.
     * </p>
     *
     * @param original edge that is copied.
     * @return copied edge.
     */
    public static Edge newInstance(Edge original){
        // Dispatches on the runtime type. Null or any other Edge subclass returns null.
        if(original instanceof ArcEdge){
            return new ArcEdge((ArcEdge) original);
        } else if(original instanceof CircleEdge) {
            return new CircleEdge((CircleEdge) original);
        } else if(original instanceof CurveEdge) {
            return new CurveEdge((CurveEdge) original);
        } else if(original instanceof LineEdge) {
            return new LineEdge((LineEdge) original);
        } else {
            return null;
        }
    }

    public Edge(Dot from, Dot to) {
        // Calls Object's constructor, not Edge(), so the list is created again on the next line.
        super();
        this.first = from;
        this.second = to;
        this.approximatedDots = new ArrayList<>();
    }

    /**
     * Sets whether edge can be placed between dots.
     */
    public void setAllowBetweenDots(boolean allowBetweenDots){
        this.allowBetweenDots = allowBetweenDots;
    }

    /**
     * Returns true if edge can be placed between dots
     * and false otherwise.
     *
     * @return true if edge can be placed between dots
     */
    public boolean isAllowBetweenDots() {return allowBetweenDots;}

    /**
     * Sets first dot of the edge.
     */
    private void setFirstDot(Dot dot){
        this.first = dot;
    }

    /**
     * Sets second dot of the edge.
     */
    private void setSecondDot(Dot dot){
        this.second = dot;
    }

    /**
     * Returns first dot of the edge.
     *
     * @return first dot of the edge.
     */
    public Dot getFirstDot() {
        return first;
    }

    /**
     * Returns second dot of the edge.
     *
     * @return second dot of the edge.
     */
    public Dot getSecondDot() {
        return second;
    }

    /**
     * <p>
     * Returns ArrayList of approximated dots.
     * </p>
     * <p>
     * Approximated dots are localised on the same edge on different place than real dots.
     * </p>
     *
     * @return ArrayList of approximated dots.
     */
    public ArrayList<Dot> getApproximatedDots() {
        return approximatedDots;
    }

    /**
     * Sets approximated dots attribute.
     *
     * @param approximatedDots ArrayList of approximated dots.
     */
    public void setApproximatedDots(ArrayList<Dot> approximatedDots) {
        this.approximatedDots = approximatedDots;
    }

    /**
     * <p>
     * Draws the edge on canvas.
     * </p>
     *
     * @param canvas canvas where edge is drawn.
     * @param paint object to set colors and options.
     * @param dx position of the edge (x-axis).
     * @param dy position of the edge (y-axis)
     * @param size of the drawing area.
     */
    public abstract void drawEdge(Canvas canvas, Paint paint, float dx, float dy, int size, RectF grid);

    /**
     * <p>
     * Recalculates approximated dots for the edge.
     * </p>
     * <p>
     * Approximated dots are points localised on a edge, different then real vertices but quite close to them.
     * </p>
     * <p>
     * Only after this method was called you can call getApproximatedDots method to get an array of
     * approximated dots.
     * </p>
     *
     * @param dx position of the edge on the scrren (x-axis).
     * @param dy position of the edge on the screen (y-axis).
     * @param size tells zooming level or size of drawing.
     */
    public abstract void recalculateApproximatedDots(float dx, float dy, int size, RectF grid);

    /**
     * Draws approximate points to check that
     * they will make gaps where needed.
     * @param canvas, on which approximated dots are drawn.
     * @param paint to use
     * @param dpi unit conversion from inches to dots.
     */
    public abstract void drawApproximatedDots(Canvas canvas, Paint paint, int dpi, RectF grid);

    /**
     * Returns true if edge has next approximated dot
     * and false otherwise.
     * @return true if edge has next approximated dot
     */
    public abstract boolean hasNextApproximatedDot();

    /**
     * Returns next approximated dot of the edge.
     * @return next approximated dot
     */
    public abstract Dot getNextApproximatedDot();
}
