package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.Locale;

import org.simpleframework.xml.ElementList;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.xml.creator.edges.LineEdge;

/**
 * Class representing a graph in xml creator. Graph has its own xAxis, yAxis with scales and list of
 * values.
 */
public abstract class XmlDataChart extends XmlChart{

    private static final String TAG = XmlDataChart.class.getSimpleName();

    /** Data in graph */
    @ElementList(entry = "XmlDataShape", inline=true)
    XmlDataList data;

    /** Empty constructor **/
    public XmlDataChart(){
        // Axis sizes come from the calibration settings, so they must be available when a chart is
        // built.
        createXAxis();
        createYAxis();
        data = new XmlDataList();
    }

    /**
     * Returns new instance of XmlDataChart
     * @param copy xmlDataChart to get copy of
     */
    public XmlDataChart(XmlDataChart copy){
        super(copy);
        // When the source holds no data list, data stays null in the copy.
        if(copy.getXmlData() != null) {
            Log.d(TAG, "XmlDataChart: setXmlData.");
            // duplicate() gives the copy its own XmlData objects.
            setXmlData(copy.getXmlData().duplicate());
        }
    }

    /**
     * Create new instance of XmlDataChart
     * @param copy instnace of XmlDataChart
     * @return new instane of XmlDataChart using copy constructor
     */
    public static XmlDataChart newInstance(XmlDataChart copy){
        if(copy instanceof XmlHorizontalBarChart){
            Log.d(TAG, "newInstance: creating copy of XmlHorizontalBarChart...");
            return new XmlHorizontalBarChart((XmlHorizontalBarChart) copy);

        }else if(copy instanceof XmlVerticalBarChart){
            Log.d(TAG, "newInstance: creating copy of XmlVerticalBarChart...");
            return new XmlVerticalBarChart((XmlVerticalBarChart) copy);

        }
        // Any subclass other than these two yields null.
        return null;
    }

    /**
     * Recalculates positions of xAxis and yAxis and everything connected with them.
     */
    public abstract void recalculate();

    /**
     * Sets default messages in specifies context and local for all items inside this graph.
     * @param context current context
     * @param locale locale
     */
    public abstract void setDefaultMessages(Context context, Locale locale);

    /**
     * Adds data to this graph using specified xmlData object.
     * @param xmlData xmlData object to add to graph
     */
    public abstract void addXmlData(XmlData xmlData);

    /**
     * Creates a new instance of XmlData with specified values.
     * @param context current context
     * @param locale locale
     * @param value value
     * @param color color
     */
    public abstract void addXmlData(Context context, Locale locale, int value, int color);

    /**
     * Changes value at specified index to new value.
     * @param index index in xmlData list
     * @param newvalue new value
     */
    public abstract void changeValueTo(int index, int newvalue);

    /**
     * Does nothing; charts are not scaled.
     * @param scale scale
     */
    public void scale(float scale) {
        // not for this object
    }

    /**
     * Does nothing; charts are not rotated.
     * @param angle angle
     */
    @Override
    public void rotate(float angle) {
        // not for this object
    }

    @Override
    public void resetFound(){
        // Null entries are skipped here.
        for (XmlGeometricShape shape : getXmlData()){
            if(shape == null)
                continue;
            shape.resetFound();
        }
    }

    @Override
    public boolean containsDot(float x, float y) {
        // The chart's own geometry is tested first; the first data shape that matches then ends
        // the search.
        if(super.containsDot(x, y)) {
            return true;
        }

        for(XmlData shape : getXmlData()){
            if(shape.containsDot(x, y)){
                return true;
            }
        }

        return false;
    }

    @Override
    public PointF containsDot(float x, float y, int zoomLevel) {
        PointF point = super.containsDot(x, y, zoomLevel);

        // (-1, -1) marks "not found".
        if(!point.equals(-1, -1)){
            return point;
        }

        // Every shape is tested and a later match replaces an earlier one, so the last matching
        // shape wins.
        for(XmlData shape : getXmlData() ) {
            if(!shape.containsDot(x, y, zoomLevel).equals(-1,-1)) { //returns point not -1,-1
                point = shape.containsDot(x, y, zoomLevel);
            }
        }

        return point;
    }

    /**
     * Creates x-axis as a horizontal line along the bottom dot row.
     */
    private void createXAxis(){
        VertexList axis = new VertexList();
        // The axis runs along the bottom row; with 20 rows and 40 columns it spans (0,19) to
        // (39,19), and its value is 40.
        Dot firstDot = new Dot(0, Feelif.getCalibrationSettings().getDotRows()-1, Dot.DOT_TYPE.VERTEX);
        Dot secondDot = new Dot(Feelif.getCalibrationSettings().getDotColumns()-1, Feelif.getCalibrationSettings().getDotRows()-1, Dot.DOT_TYPE.VERTEX);
        axis.add(firstDot);
        axis.add(secondDot);

        EdgeList edges = new EdgeList();
        LineEdge line = new LineEdge(firstDot, secondDot);
        edges.add(line);

        xAxis = new XmlData(axis, edges, Color.BLACK, Feelif.getCalibrationSettings().getDotColumns());
    }

    /**
     * Creates y-axis as a vertical line along the first dot column.
     */
    private void createYAxis(){

        VertexList axis = new VertexList();
        Dot firstDot = new Dot(0, 0, Dot.DOT_TYPE.VERTEX);
        // Runs down the first column; with 20 rows it spans (0,0) to (0,19), and its value is 20.
        Dot secondDot = new Dot(0, Feelif.getCalibrationSettings().getDotRows()-1, Dot.DOT_TYPE.VERTEX);
        axis.add(firstDot);
        axis.add(secondDot);

        EdgeList edges = new EdgeList();
        LineEdge line = new LineEdge(firstDot, secondDot);
        edges.add(line);

        yAxis = new XmlData(axis, edges, Color.BLACK, Feelif.getCalibrationSettings().getDotRows());
    }

    /**
     * Returns xmlDataShape items inside this shape as {@link XmlDataList}.
     * @return list of items in xmlDataShape
     */
    public XmlDataList getXmlData(){
        return data;
    }

    /**
     * Sets data inside this shape to the specified one.
     * @param data data to set into this shape.
     */
    public void setXmlData(XmlDataList data) {
        this.data = data;
    }

    @Override
    public Dot getPosition() {

        // get first dot that is most up left
        float top = Float.MAX_VALUE;
        float left = Float.MAX_VALUE;
        // Each shape's position plus its bounds' left/top gives its top-left dot; the minimum over
        // all shapes is kept. With no data both coordinates stay Float.MAX_VALUE.
        for (XmlData xmlData : getXmlData()){
            left = Math.min(left, xmlData.getPosition().getVertexPoint().x + xmlData.getObjectBounds(Dot.DOT_TYPE.VERTEX).left);
            top = Math.min(top, xmlData.getPosition().getVertexPoint().y + xmlData.getObjectBounds(Dot.DOT_TYPE.VERTEX).top);
        }

        return new Dot(left, top, Dot.DOT_TYPE.VERTEX);
    }

    @Override
    public void translate(float deltaX, float deltaY) {
        // Data shapes are moved by the same offset as the chart so bars stay aligned with the
        // axes.
        super.translate(deltaX, deltaY);
        for(XmlData data : getXmlData())
            data.translate(deltaX, deltaY);
    }

    @Override
    public void setEnabled(boolean enable){
        super.setEnabled(enable);

        if(getXmlData()!= null)
            for(XmlData xmlData : getXmlData()){
                xmlData.setEnabled(enable);
            }
    }

    @Override
    public void draw(Canvas canvas, Locale locale, int size, int width, int height, boolean showAllDots, RectF visibleWindow) {
        // Data shapes are drawn after the chart's own drawing, so they paint over it.
        super.draw(canvas, locale, size, width, height, showAllDots, visibleWindow);

        for(XmlData shape : getXmlData()) {
            shape.draw(canvas, locale, size, width, height, showAllDots, visibleWindow);
        }
    }

}
