/*
 * Builds a one-page document whose only shape has an arc edge and a cubic curve edge. It saves the
 * document as a feelbook through FeelbookFixture and loads it back through
 * DrawingObjectCollection. The saved file must not contain a native path object. The loaded edges
 * must keep their stored geometry and must be able to rebuild their paths. A reader activity is
 * started first because XmlPage is constructed with it.
 */
package si.meldefen.feelif.feeliflib.xml.creator.edges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import si.meldefen.feelif.examples.FeelbookReaderActivity;
import si.meldefen.feelif.feeliflib.DrawingObjectCollection;
import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.FeelbookFixture;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlDocument;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlPage;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.Dot;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlShape;

@RunWith(RobolectricTestRunner.class)
public class ArcEdgeTest {

    @Test
    public void arcsAndCurvesAreSavedAndOpened() throws Exception {
        FeelbookReaderActivity creator = FeelbookFixture.startReader(null);
        XmlShape shape = new XmlShape();
        // Arc on the vertex (5,5) with radius 3 and a sweep of 90; radius and sweep are both read
        // back after loading.
        shape.addEdge(new ArcEdge(new Dot(5, 5, Dot.DOT_TYPE.VERTEX), 3, 0, 90));
        // The third dot, at x 4, is the one read back as the curve's second control point.
        shape.addEdge(new CurveEdge(new Dot(1, 1, Dot.DOT_TYPE.VERTEX), new Dot(2, 4, Dot.DOT_TYPE.VERTEX),
                new Dot(4, 4, Dot.DOT_TYPE.VERTEX), new Dot(5, 1, Dot.DOT_TYPE.VERTEX)));
        XmlDocument document = new XmlDocument(1, "Curves", null);
        XmlPage page = new XmlPage(creator, 1);
        page.addXmlObject(shape);
        document.addXmlPage(page);
        FeelbookFixture.save(document);
        // a Path's native pointer means nothing to the process that opens the feelbook
        File saved = new File(Feelif.getDirectory(Feelif.DIRECTORY.FEELIF), "Curves.feel");
        // Reading the bytes as ISO-8859-1 maps each byte to one char, so the class name can be
        // searched for in binary serialized data without decoding errors.
        assertFalse(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1).contains("NativePath"));

        DrawingObjectCollection.getInstance().load("Curves");
        XmlDocument loaded = DrawingObjectCollection.getInstance().getCurrentDocument();
        // The document must be a new object, so the edges checked below come from the file and not
        // from the instance still in memory.
        assertNotSame(document, loaded);
        XmlShape loadedShape = (XmlShape) loaded.getXmlPage(0).getXmlObject(0);
        ArcEdge arc = (ArcEdge) loadedShape.getEdges().get(0);
        assertEquals(3, arc.getDotRadius());
        assertEquals(90, arc.getSweepAngle(), 0);
        CurveEdge curve = (CurveEdge) loadedShape.getEdges().get(1);
        assertEquals(4, curve.getSecondControl().getVertexPoint().x, 0);
        // the paths are built again from the stored geometry
        arc.recalculateApproximatedDots(0, 0, 0, null);
        curve.recalculateApproximatedDots(0, 0, 0, null);
        // The arc's path and the curve's cubic Bezier are empty until they are recalculated, and
        // non-empty afterwards.
        assertFalse(arc.arc.isEmpty());
        assertFalse(curve.getCubicBezier().isEmpty());
    }
}
