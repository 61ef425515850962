/*
 * Builds an octagon outline of eight vertex Dots joined in a closed ring of LineEdges, each Dot
 * carrying the same custom vibration pattern. The Context constructor builds the geometry and a
 * resource title. setDefaultMessages replaces the title and TTS text with strings resolved for a
 * given locale. The copy constructor and newInstance duplicate an octagon through the superclass.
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

public class Octagon extends XmlGeometricShape {
    @Override
    public void setDefaultMessages(Context context, Locale locale) {
        super.setDefaultMessages(context, XmlShapeFactory.SHAPE.OCTAGON, locale);
        Configuration configuration = context.getResources().getConfiguration();
        Configuration customConfig = new Configuration(configuration);
        customConfig.setLocale(locale);
        Context customContext = context.createConfigurationContext(customConfig);
        this.setTitle(customContext.getString(R.string.octagon));
        this.getTTSMessage().setEmbededMessage(locale, getSentenceCase(getTitle()));
    }

    /**
     * Creates no vertices, edges or title in this class.
     */
    public Octagon() {
    }

    public Octagon(Context context) {
        // Both Dot arguments take only the values 0, 3, 7 and 10. The result is a 10 by 10 square
        // with each corner cut 3 units in; for example, the cut from (7,0) to (10,3) replaces the
        // corner at (10,0). Each Dot gets its own pattern array with equal values.
        Dot dot = new Dot(3, 0, Dot.DOT_TYPE.VERTEX);
        dot.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot1 = new Dot(7, 0, Dot.DOT_TYPE.VERTEX);
        dot1.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot2 = new Dot(10, 3, Dot.DOT_TYPE.VERTEX);
        dot2.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot3 = new Dot(10, 7, Dot.DOT_TYPE.VERTEX);
        dot3.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot4 = new Dot(7, 10, Dot.DOT_TYPE.VERTEX);
        dot4.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot5 = new Dot(3, 10, Dot.DOT_TYPE.VERTEX);
        dot5.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot6 = new Dot(0, 7, Dot.DOT_TYPE.VERTEX);
        dot6.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot7 = new Dot(0, 3, Dot.DOT_TYPE.VERTEX);
        dot7.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));

        // Eight edges join consecutive Dots, and the final one, from dot7 back to dot, closes the
        // outline.
        this.addEdge(new LineEdge(dot, dot1));
        this.addEdge(new LineEdge(dot1, dot2));
        this.addEdge(new LineEdge(dot2, dot3));
        this.addEdge(new LineEdge(dot3, dot4));
        this.addEdge(new LineEdge(dot4, dot5));
        this.addEdge(new LineEdge(dot5, dot6));
        this.addEdge(new LineEdge(dot6, dot7));
        this.addEdge(new LineEdge(dot7, dot));

        this.addVertex(dot);
        this.addVertex(dot1);
        this.addVertex(dot2);
        this.addVertex(dot3);
        this.addVertex(dot4);
        this.addVertex(dot5);
        this.addVertex(dot6);
        this.addVertex(dot7);

        // Reads the title in the context's current locale without setting a TTS message.
        this.setTitle(context.getString(R.string.octagon));
    }

    /**
     * Octagon adds no state, so the superclass does all of the copying.
     */
    public Octagon(Octagon original) {
        super(original);

    }

    public static Octagon newInstance(Octagon original) {
        return new Octagon(original);
    }
}
