/*
 * Lays out a horizontal bar chart on the dot grid, with each XmlData bar as a two-vertex line from
 * (0, i) to (value, i), where i is the bar's list index. Adding, converting or editing bars
 * rewrites those coordinates, and changeXAxis and changeYAxis are called after each size change so
 * the axes follow the bar count. The x-axis sits on row data.size(), just below the last bar, and
 * the y-axis runs from row 0 down to that same row.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Locale;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.R;
import si.meldefen.feelif.feeliflib.xml.creator.edges.LineEdge;

/**
 * Class representing a horizontal bar chart.
 */

public class XmlHorizontalBarChart extends XmlDataChart {

    /**
     * Returns new instance of XmlHorizontalBarChart with hidden axes.
     */
    public XmlHorizontalBarChart(){
        this.getXAxis().setVisible(false);
        this.getYAxis().setVisible(false);
        // The data list is still empty here, so the x-axis starts on row 0 and the y-axis has zero
        // length.
        changeXAxis();
        changeYAxis();
    }

    /**
     * Returns new instance of XmlHorizontalBarChart
     * @param copy xmlHorizontalBarDhat to get copy of
     */
    public XmlHorizontalBarChart(XmlHorizontalBarChart copy){
        super(copy);
    }

    /**
     * Creates instace of XmlHorizontalBarChart from XmlDataChart
     * @param xmlDataChart graph
     * @param horizontal unused
     */
    public XmlHorizontalBarChart(XmlDataChart xmlDataChart, boolean horizontal){
        this.getXAxis().setVisible(xmlDataChart.getXAxis().isVisible());
        this.getYAxis().setVisible(xmlDataChart.getYAxis().isVisible());
        // These are the source chart's own XmlData objects, not copies, so the coordinate rewrite
        // below also changes them in the source chart.
        data.addAll(xmlDataChart.getXmlData());
        transformToHorizontal();
        changeXAxis();
        changeYAxis();
    }

    /**
     * Changes xAxis end points to fit current data size and size of calibration
     */
    public void changeXAxis(){

        // Vertex 0 is the left end of the axis and vertex 1 the right end; with 3 bars the axis
        // runs along row 3, spanning every dot column.
        Dot firstDot = getXAxis().getVertices().get(0);
        Dot secondDot = getXAxis().getVerticies().get(1);

        firstDot.setVertexPoint(new PointF(0, data.size()));
        secondDot.setVertexPoint(new PointF(Feelif.getCalibrationSettings().getDotColumns()-1, data.size()));
    }

    /**
     * Changes yAxis end points to fit current data size and size of calibration
     */
    public void changeYAxis(){
        Dot firstDot = getYAxis().getVertices().get(0);
        Dot secondDot = getYAxis().getVerticies().get(1);

        firstDot.setVertexPoint(new PointF(0, 0));
        secondDot.setVertexPoint(new PointF(0, data.size()));
    }

    /**
     * Transforms all data shapes in list to horizontal shapes and recalculates end points.
     */
    private void transformToHorizontal(){

        // The vertices and the first edge's dots are both set to the new points, so the drawn line
        // matches the vertex list.
        for (int i = 0; i<getXmlData().size(); i++){
            PointF dotFirst = getXmlData().get(i).getVertices().get(0).getVertexPoint();
            PointF dotSecond = getXmlData().get(i).getVertices().get(1).getVertexPoint();
            dotFirst.x = 0;
            dotFirst.y = i;
            dotSecond.x = getXmlData().get(i).getValue();
            dotSecond.y = i;

            getXmlData().get(i).getEdges().get(0).getFirstDot().setVertexPoint(dotFirst);
            getXmlData().get(i).getEdges().get(0).getSecondDot().setVertexPoint(dotSecond);
        }
    }

    @Override
    public void recalculate(){

        // Only rows are fixed here; bar lengths stay as they are. For example, a bar at index 2
        // whose vertices lie on row 3 is moved up to row 2.
        for(int i = 0; i<getXmlData().size(); i++){
            if(  getXmlData().get(i).getVertices().get(1).getVertexPoint().y != i){
                getXmlData().get(i).getVertices().get(0).getVertexPoint().y = i;
                getXmlData().get(i).getVertices().get(1).getVertexPoint().y = i;

                getXmlData().get(i).getEdges().get(0).getFirstDot().getVertexPoint().y = i;
                getXmlData().get(i).getEdges().get(0).getSecondDot().getVertexPoint().y = i;
            }
        }
    }

    @Override
    public void addXmlData(Context context, Locale locale, int value, int color) {

        VertexList vertices = new VertexList();
        // The row is the list size before the add; with 3 bars present, the new bar runs from (0,
        // 3) to (value, 3).
        Dot d1 = new Dot(0, getXmlData().size(), Dot.DOT_TYPE.VERTEX);
        Dot d2 = new Dot(value, getXmlData().size(), Dot.DOT_TYPE.VERTEX);
        vertices.add(d1);
        vertices.add(d2);

        EdgeList edgeList = new EdgeList();
        edgeList.add(new LineEdge(d1, d2));

        // must create new configuration, for returning things in given language
        Configuration conf = context.getResources().getConfiguration();
        Configuration modifiedConf = new Configuration(conf);
        modifiedConf.setLocale(locale);
        Context modifiedContext = context.createConfigurationContext(modifiedConf);

        XmlData data = new XmlData(vertices, edgeList, color, value);
        data.getTTSMessage().setEmbededMessage(locale, modifiedContext.getString(R.string.tts_bar_chart_hori));
        // The axes are moved only after the add, so the x-axis ends up one row below the new bar.
        this.data.add(data);
        changeXAxis();
        changeYAxis();

    }

    @Override
    public void addXmlData(XmlData xmlData) {

        xmlData.hasAction(InteractiveObject.EVENT_TYPE.ON_FIND);
        // The bar is appended with its own coordinates as given; only the axes are moved.
        this.data.add(xmlData);

        changeXAxis();
        changeYAxis();
    }

    @Override
    public boolean containsDotDiff(float x, float y) {
        // Skips the path-region test inherited from XmlGeometricShape and uses only the direct dot
        // test.
        return containsDot(x, y);
    }

    @Override
    public void setDefaultMessages(Context context, Locale locale){
        // must create new configuration, for returning things in given language
        Configuration conf = context.getResources().getConfiguration();
        Configuration modifiedConf = new Configuration(conf);
        modifiedConf.setLocale(locale);
        Context modifiedContext = context.createConfigurationContext(modifiedConf);

        // Every bar gets the same localized bar-chart message, set for the given locale.
        for(XmlData item : getXmlData()){
            item.getTTSMessage().setEmbededMessage(locale, modifiedContext.getString(R.string.tts_bar_chart_hori));
        }
    }

    @Override
    public RectF getObjectBounds(Dot.DOT_TYPE type) {
        // Right and bottom start at 0, so with no bars the bounds shrink to the y-axis's left and
        // top edges.
        float bottom = 0;
        float right = 0;
        for(XmlData xmlData : getXmlData()){
            if(xmlData.getObjectBounds(type).bottom > bottom){
                bottom = xmlData.getObjectBounds(type).bottom;
            }
            if (xmlData.getObjectBounds(type).right > right){
                right = xmlData.getObjectBounds(type).right;
            }
        }
        // Left and top come from the y-axis, so the bounds always start at the axis even if the
        // bars lie further right.
        return new RectF(yAxis.getObjectBounds(type).left, yAxis.getObjectBounds(type).top, right, bottom);
    }

    @Override
    public void changeValueTo(int index, int newvalue){
        // The index must be a valid list position, or ArrayList throws IndexOutOfBoundsException.
        getXmlData().get(index).setValue(newvalue);
        Dot dot = getXmlData().get(index).getVertices().get(1);
        // The length is measured from the bar's start, so a start at x 0 with newvalue 5 puts the
        // end at x 5.
        dot.getVertexPoint().x = getXmlData().get(index).getVertices().get(0).getVertexPoint().x + newvalue;

        getXmlData().get(index).getEdges().get(0).getSecondDot().setVertexPoint(dot.getVertexPoint());
    }
}
