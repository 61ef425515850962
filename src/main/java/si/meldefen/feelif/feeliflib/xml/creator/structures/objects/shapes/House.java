/*
 * Builds a house outline as one closed polygon of eleven vertex Dots. The outline is a roof peak
 * over two eaves, two walls and a door notch cut into the bottom edge. The Context constructor
 * creates the Dots with a shared vibration pattern, links them in order with LineEdges, registers
 * them and sets a resource title. setDefaultMessages replaces the title and the TTS text for a
 * given locale, and the copy constructor and newInstance duplicate a house through the superclass.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import si.meldefen.feelif.feeliflib.R;
import si.meldefen.feelif.feeliflib.xml.creator.edges.LineEdge;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.Dot;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlGeometricShape;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlShapeFactory;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.CustomVibrationResource;

public class House extends XmlGeometricShape {
    private String[] messages;

    @Override
    public void setDefaultMessages(Context context, Locale locale) {
        super.setDefaultMessages(context, XmlShapeFactory.SHAPE.HOUSE, locale);
        Configuration configuration = context.getResources().getConfiguration();
        Configuration customConfig = new Configuration(configuration);
        customConfig.setLocale(locale);
        Context customContext = context.createConfigurationContext(customConfig);
        this.setTitle(customContext.getString(R.string.house));
        this.getTTSMessage().setEmbededMessage(locale, getSentenceCase(getTitle()));
    }

    /**
     * Leaves the house empty in this class; no outline or title is created.
     */
    public House() {
    }

    public House(Context context) {
        // The first argument runs from 0 to 12 and the second from 0 to 10. The peak sits at (6,0)
        // and the eaves at (0,5) and (12,5). The walls drop at 10 and 2 to the base at 10. Between
        // (7,10) and (5,10) the outline rises to 7, forming a door 2 wide and 3 high.
        Dot dot = new Dot(0, 5, Dot.DOT_TYPE.VERTEX);
        dot.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot1 = new Dot(6, 0, Dot.DOT_TYPE.VERTEX);
        dot1.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot2 = new Dot(12, 5, Dot.DOT_TYPE.VERTEX);
        dot2.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot3 = new Dot(10, 5, Dot.DOT_TYPE.VERTEX);
        dot3.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot4 = new Dot(10, 10, Dot.DOT_TYPE.VERTEX);
        dot4.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot5 = new Dot(7, 10, Dot.DOT_TYPE.VERTEX);
        dot5.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot6 = new Dot(7, 7, Dot.DOT_TYPE.VERTEX);
        dot6.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot7 = new Dot(5, 7, Dot.DOT_TYPE.VERTEX);
        dot7.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot8 = new Dot(5, 10, Dot.DOT_TYPE.VERTEX);
        dot8.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot9 = new Dot(2, 10, Dot.DOT_TYPE.VERTEX);
        dot9.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot10 = new Dot(2, 5, Dot.DOT_TYPE.VERTEX);
        dot10.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));

        // Eleven edges link dot through dot10 in creation order, and the last returns from dot10
        // to dot. Reordering the Dots would change which points are joined and so distort the
        // outline.
        this.addEdge(new LineEdge(dot, dot1));
        this.addEdge(new LineEdge(dot1, dot2));
        this.addEdge(new LineEdge(dot2, dot3));
        this.addEdge(new LineEdge(dot3, dot4));
        this.addEdge(new LineEdge(dot4, dot5));
        this.addEdge(new LineEdge(dot5, dot6));
        this.addEdge(new LineEdge(dot6, dot7));
        this.addEdge(new LineEdge(dot7, dot8));
        this.addEdge(new LineEdge(dot8, dot9));
        this.addEdge(new LineEdge(dot9, dot10));
        this.addEdge(new LineEdge(dot10, dot));

        this.addVertex(dot);
        this.addVertex(dot1);
        this.addVertex(dot2);
        this.addVertex(dot3);
        this.addVertex(dot4);
        this.addVertex(dot5);
        this.addVertex(dot6);
        this.addVertex(dot7);
        this.addVertex(dot8);
        this.addVertex(dot9);
        this.addVertex(dot10);

        // Uses the context's current locale; no TTS message is set here.
        this.setTitle(context.getString(R.string.house));
    }

    /**
     * House has its own field, but this constructor passes only the original to the superclass.
     */
    public House(House original) {
        super(original);
    }

    public static House newInstance(House original) {
        return new House(original);
    }
}
