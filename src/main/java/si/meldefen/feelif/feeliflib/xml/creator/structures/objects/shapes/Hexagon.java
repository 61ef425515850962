/*
 * Builds a hexagon outline for the XML shape creator. The Context constructor creates six vertex
 * Dots that share one vibration pattern, joins them with LineEdges into a closed ring, registers
 * them as vertices and takes a title from resources. setDefaultMessages can later replace the
 * title and the spoken text with strings for a chosen locale. The copy constructor and newInstance
 * duplicate an existing hexagon through the superclass.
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

public class Hexagon extends XmlGeometricShape {
    @Override
    public void setDefaultMessages(Context context, Locale locale) {
        super.setDefaultMessages(context, XmlShapeFactory.SHAPE.HEXAGON, locale);
        Configuration configuration = context.getResources().getConfiguration();
        Configuration customConfig = new Configuration(configuration);
        customConfig.setLocale(locale);
        Context customContext = context.createConfigurationContext(customConfig);
        this.setTitle(customContext.getString(R.string.hexagon));
        this.getTTSMessage().setEmbededMessage(locale, getSentenceCase(getTitle()));
    }

    /**
     * Adds no vertices, edges or title in this class.
     */
    public Hexagon() {
    }

    public Hexagon(Context context) {
        // The first Dot argument takes the values 0, 3, 9 and 12, and the second takes 0, 5 and
        // 10, so the outline spans 12 by 10 units. Each Dot gets its own pattern array holding the
        // same values.
        Dot dot = new Dot(3, 0f, Dot.DOT_TYPE.VERTEX);
        dot.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot1 = new Dot(9, 0f, Dot.DOT_TYPE.VERTEX);
        dot1.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot2 = new Dot(12, 5, Dot.DOT_TYPE.VERTEX);
        dot2.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot3 = new Dot(9, 10, Dot.DOT_TYPE.VERTEX);
        dot3.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot4 = new Dot(3, 10, Dot.DOT_TYPE.VERTEX);
        dot4.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot5 = new Dot(0, 5, Dot.DOT_TYPE.VERTEX);
        dot5.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));

        // Each edge joins consecutive dots, and the last one returns from dot5 to dot to close the
        // ring: six edges for six vertices.
        this.addEdge(new LineEdge(dot, dot1));
        this.addEdge(new LineEdge(dot1, dot2));
        this.addEdge(new LineEdge(dot2, dot3));
        this.addEdge(new LineEdge(dot3, dot4));
        this.addEdge(new LineEdge(dot4, dot5));
        this.addEdge(new LineEdge(dot5, dot));


        this.addVertex(dot);
        this.addVertex(dot1);
        this.addVertex(dot2);
        this.addVertex(dot3);
        this.addVertex(dot4);
        this.addVertex(dot5);

        // Reads the string in the context's current locale and sets no TTS message.
        this.setTitle(context.getString(R.string.hexagon));
    }

    /**
     * Hexagon has no fields of its own, so copying is left entirely to the superclass.
     */
    public Hexagon(Hexagon original) {
        super(original);

    }

    public static Hexagon newInstance(Hexagon original) {
        return new Hexagon(original);
    }
}
