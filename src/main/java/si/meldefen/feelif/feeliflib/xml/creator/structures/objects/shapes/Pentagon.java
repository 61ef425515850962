/*
 * Builds a pentagon outline from five vertex Dots in a closed ring of LineEdges, each Dot with the
 * same custom vibration pattern. The Context constructor sets up the geometry and a resource
 * title. setDefaultMessages swaps in a title and TTS text resolved for a given locale, and the
 * copy constructor and newInstance duplicate a pentagon through the superclass.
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

public class Pentagon extends XmlGeometricShape {
    @Override
    public void setDefaultMessages(Context context, Locale locale) {
        super.setDefaultMessages(context, XmlShapeFactory.SHAPE.PENTAGON, locale);
        Configuration configuration = context.getResources().getConfiguration();
        Configuration customConfig = new Configuration(configuration);
        customConfig.setLocale(locale);
        Context customContext = context.createConfigurationContext(customConfig);
        this.setTitle(customContext.getString(R.string.pentagon));
        this.getTTSMessage().setEmbededMessage(locale, getSentenceCase(getTitle()));
    }

    /**
     * Adds no outline or title in this class.
     */
    public Pentagon() {
    }

    public Pentagon(Context context) {
        // The shape is mirror-symmetric about 5 in the first argument. The apex is at (5,0), the
        // side vertices (0,4) and (10,4) are each 5 away from it, and the base vertices (2,10) and
        // (8,10) are each 3 away, giving a base of width 6.
        Dot dot = new Dot(5, 0, Dot.DOT_TYPE.VERTEX);
        dot.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot1 = new Dot(10, 4, Dot.DOT_TYPE.VERTEX);
        dot1.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot2 = new Dot(8, 10, Dot.DOT_TYPE.VERTEX);
        dot2.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot3 = new Dot(2, 10, Dot.DOT_TYPE.VERTEX);
        dot3.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot4 = new Dot(0, 4, Dot.DOT_TYPE.VERTEX);
        dot4.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));

        // Five edges follow the Dots in order, and the last closes the ring from dot4 back to dot.
        this.addEdge(new LineEdge(dot, dot1));
        this.addEdge(new LineEdge(dot1, dot2));
        this.addEdge(new LineEdge(dot2, dot3));
        this.addEdge(new LineEdge(dot3, dot4));
        this.addEdge(new LineEdge(dot4, dot));

        this.addVertex(dot);
        this.addVertex(dot1);
        this.addVertex(dot2);
        this.addVertex(dot3);
        this.addVertex(dot4);

        // Uses the context's current locale; the TTS message is not set here.
        this.setTitle(context.getString(R.string.pentagon));
    }

    /**
     * No Pentagon state exists, so only the superclass copy runs.
     */
    public Pentagon(Pentagon original) {
        super(original);

    }

    public static Pentagon newInstance(Pentagon original) {
        return new Pentagon(original);
    }
}
