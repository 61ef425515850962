/*
 * Builds a vertical bar chart on the dot grid, where each data item is one bar: a two-vertex line
 * in the column equal to its list index, based on the bottom dot row and reaching up by its value.
 * Bars are added ready-made or built from a value, in which case they also get a localized spoken
 * message. transformToVertical and recalculate place existing bars by index, and changeValueTo
 * moves only a bar's top. getObjectBounds merges the bars' vertex bounds into one rectangle
 * anchored at the origin.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.Locale;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.R;
import si.meldefen.feelif.feeliflib.xml.creator.edges.LineEdge;

public class XmlVerticalBarChart extends XmlDataChart {

    private static final String TAG = XmlVerticalBarChart.class.getSimpleName();

    public XmlVerticalBarChart() {
        super();
        getYAxis().setVisible(false);
        getXAxis().setVisible(false);
        changeXAxis();
        changeYAxis();
    }

    public XmlVerticalBarChart(XmlVerticalBarChart chart) {
        super(chart);
    }

    public XmlVerticalBarChart(XmlDataChart chart, boolean vertical) {
        super();
        getXAxis().setVisible(chart.getXAxis().isVisible());
        getYAxis().setVisible(chart.getYAxis().isVisible());
        // Copied bars keep their old coordinates until transformToVertical places them by list
        // index.
        data.addAll(chart.getXmlData());
        transformToVertical();
        changeXAxis();
        changeYAxis();
    }

    @Override
    public void addXmlData(XmlData data) {
        data.hasAction(InteractiveObject.EVENT_TYPE.ON_FIND);
        this.data.add(data);
        changeXAxis();
        changeYAxis();
    }

    @Override
    public void addXmlData(Context context, Locale locale, int value, int color) {
        VertexList vertices = new VertexList();
        // The new bar takes the next free column, which is the list size before the add, and its
        // base is on the bottom row, dotRows - 1. Example: with 10 rows and two bars present,
        // value 3 gives a base at (2, 9) and a top at (2, 6).
        Dot start = new Dot(getXmlData().size(), Feelif.getCalibrationSettings().getDotRows() - 1, Dot.DOT_TYPE.VERTEX);
        Dot stop = new Dot(getXmlData().size(), Feelif.getCalibrationSettings().getDotRows() - 1 - value, Dot.DOT_TYPE.VERTEX);
        vertices.add(start);
        vertices.add(stop);
        EdgeList edges = new EdgeList();
        edges.add(new LineEdge(start, stop));
        // A copy of the configuration with the requested locale gives a context whose string
        // lookup returns the bar message in that locale, and the caller's context is left
        // unchanged.
        Configuration configuration = context.getResources().getConfiguration();
        Configuration conf = new Configuration(configuration);
        conf.setLocale(locale);
        Context localizedContext = context.createConfigurationContext(conf);
        XmlData data = new XmlData(vertices, edges, color, value);
        data.getTTSMessage().setEmbededMessage(locale, localizedContext.getString(R.string.tts_bar_chart_vert));
        this.data.add(data);
        changeXAxis();
        changeYAxis();
    }

    @Override
    public void setDefaultMessages(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        Configuration conf = new Configuration(configuration);
        conf.setLocale(locale);
        Context localizedContext = context.createConfigurationContext(conf);
        for (XmlData data : this.data) {
            data.getTTSMessage().setEmbededMessage(locale, localizedContext.getString(R.string.tts_bar_chart_vert));
        }
    }

    public void changeXAxis() {
    }

    public void changeYAxis() {
    }

    @Override
    public RectF getObjectBounds(Dot.DOT_TYPE type) {
        // Left and top start at infinity and right and bottom at zero, so the first bar sets the
        // minimum; each bar's bounds are shifted by its position before merging.
        float left = Float.POSITIVE_INFINITY;
        float top = Float.POSITIVE_INFINITY;
        float right = 0;
        float bottom = 0;


        for (XmlData data : getXmlData()) {
            if (type == Dot.DOT_TYPE.VERTEX) {
                left = Math.min(left, data.getObjectBounds(Dot.DOT_TYPE.VERTEX).left + data.getPosition().getVertexPoint().x);
                top = Math.min(top, data.getObjectBounds(Dot.DOT_TYPE.VERTEX).top + data.getPosition().getVertexPoint().y);
                right = Math.max(right, data.getObjectBounds(Dot.DOT_TYPE.VERTEX).right + data.getPosition().getVertexPoint().x);
                bottom = Math.max(bottom, data.getObjectBounds(Dot.DOT_TYPE.VERTEX).bottom + data.getPosition().getVertexPoint().y);
            }
        }

        // offsetTo keeps the width and height but moves the corner to the origin. Example: bars
        // spanning x 2..5 and y 4..9 give (0, 0, 3, 5).
        RectF result = new RectF(left, top, right, bottom);
        result.offsetTo(0, 0);
        Log.d(TAG, "getObjectBounds: result = " + result);
        return result;
    }

    /**
     * Please make sure you call changeXAxis && changeYAxis after this. Recalculate doesn't change points on YAxis & XAxis
     */
    private void transformToVertical() {
        // Each bar needs at least two vertices and one edge. Its points are rewritten in place: x
        // becomes the index, the base goes to the bottom row and the top goes value rows higher,
        // and the first edge's dots then receive these points.
        for (int i = 0; i < getXmlData().size(); ++i) {
            PointF start = getXmlData().get(i).getVertices().get(0).getVertexPoint();
            PointF stop = getXmlData().get(i).getVertices().get(1).getVertexPoint();
            start.x = i;
            start.y = Feelif.getCalibrationSettings().getDotRows() - 1;
            stop.x = i;
            stop.y = Feelif.getCalibrationSettings().getDotRows() - 1 - getXmlData().get(i).getValue();
            getXmlData().get(i).getEdges().get(0).getFirstDot().setVertexPoint(start);
            getXmlData().get(i).getEdges().get(0).getSecondDot().setVertexPoint(stop);
        }
    }

    @Override
    public void changeValueTo(int index, int newValue) {
        // The base stays put and the top moves to base y minus the new value. Example: base y 9
        // and value 4 give top y 5.
        getXmlData().get(index).setValue(newValue);
        Dot vertex = getXmlData().get(index).getVertices().get(1);
        vertex.getVertexPoint().y = getXmlData().get(index).getVertices().get(0).getVertexPoint().y - newValue;
        getXmlData().get(index).getEdges().get(0).getSecondDot().setVertexPoint(vertex.getVertexPoint());
    }

    @Override
    public boolean containsDotDiff(float x, float y) {
        return containsDot(x, y);
    }

    @Override
    public void recalculate() {
        // Only bars whose top x differs from their index are moved, with both vertices and both
        // edge dots, which keeps columns consecutive in list order; y values are untouched.
        for (int i = 0; i < getXmlData().size(); ++i) {
            if (getXmlData().get(i).getVertices().get(1).getVertexPoint().x != i) {
                getXmlData().get(i).getVertices().get(0).getVertexPoint().x = i;
                getXmlData().get(i).getVertices().get(1).getVertexPoint().x = i;
                getXmlData().get(i).getEdges().get(0).getFirstDot().getVertexPoint().x = i;
                getXmlData().get(i).getEdges().get(0).getSecondDot().getVertexPoint().x = i;
            }
        }
    }
}
