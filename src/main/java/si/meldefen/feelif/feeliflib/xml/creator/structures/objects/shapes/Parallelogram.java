/*
 * Builds a parallelogram outline from four vertex Dots linked in a closed ring of LineEdges, each
 * with the same custom vibration pattern. The Context constructor creates the geometry and a
 * resource title. setDefaultMessages replaces the title and TTS text for a chosen locale. The copy
 * constructor and newInstance duplicate a parallelogram through the superclass.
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

public class Parallelogram extends XmlGeometricShape {
    @Override
    public void setDefaultMessages(Context context, Locale locale) {
        super.setDefaultMessages(context, XmlShapeFactory.SHAPE.PARALLELOGRAM, locale);
        Configuration configuration = context.getResources().getConfiguration();
        Configuration customConfig = new Configuration(configuration);
        customConfig.setLocale(locale);
        Context customContext = context.createConfigurationContext(customConfig);
        this.setTitle(customContext.getString(R.string.parallelogram));
        this.getTTSMessage().setEmbededMessage(locale, getSentenceCase(getTitle()));
    }

    public Parallelogram() {
    }

    public Parallelogram(Context context) {
        // The Dots are (3,0), (13,0), (10,5) and (0,5). Both horizontal sides are 10 long (13-3
        // and 10-0), and the top is shifted 3 units relative to the bottom, which makes the
        // slanted sides parallel.
        Dot dot = new Dot(3, 0, Dot.DOT_TYPE.VERTEX);
        dot.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot1 = new Dot(13, 0, Dot.DOT_TYPE.VERTEX);
        dot1.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot2 = new Dot(10, 5, Dot.DOT_TYPE.VERTEX);
        dot2.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot3 = new Dot(0, 5, Dot.DOT_TYPE.VERTEX);
        dot3.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));

        // Four edges run around the Dots in creation order, and the last joins dot3 back to dot.
        this.addEdge(new LineEdge(dot, dot1));
        this.addEdge(new LineEdge(dot1, dot2));
        this.addEdge(new LineEdge(dot2, dot3));
        this.addEdge(new LineEdge(dot3, dot));

        this.addVertex(dot);
        this.addVertex(dot1);
        this.addVertex(dot2);
        this.addVertex(dot3);

        // Uses the context's current locale and leaves the TTS message unset.
        this.setTitle(context.getString(R.string.parallelogram));
    }

    /**
     * Copying is left to the superclass because Parallelogram has no fields.
     */
    public Parallelogram(Parallelogram original) {
        super(original);

    }

    public static Parallelogram newInstance(Parallelogram original) {
        return new Parallelogram(original);
    }
}
