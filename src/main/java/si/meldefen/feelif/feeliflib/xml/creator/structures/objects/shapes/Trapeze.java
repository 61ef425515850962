/*
 * Builds a four-sided tactile outline whose two horizontal sides differ in length. The Context
 * constructor creates four vertex dots with separate custom vibration resources, links them in a
 * ring of line edges and reads a title from resources. setDefaultMessages applies the TRAPEZE
 * defaults through the superclass. It then resolves the title in the requested locale and stores
 * it, in sentence case, as that locale's TTS message.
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

/**
 * A Trapeze which is automatically set to FEEL-IF
 * standards
 */
public class Trapeze extends XmlGeometricShape {


    public Trapeze() {
    }

    public Trapeze(Context context) {
        // The y=0 side runs from x 3 to 7 (length 4) and the y=5 side from x 0 to 10 (length 10).
        // Each slanted side therefore shifts 3 units across 5 rows.
        Dot d1 = new Dot(3, 0, Dot.DOT_TYPE.VERTEX);
        d1.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot d2 = new Dot(7, 0, Dot.DOT_TYPE.VERTEX);
        d2.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot d3 = new Dot(10, 5, Dot.DOT_TYPE.VERTEX);
        d3.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot d4 = new Dot(0, 5, Dot.DOT_TYPE.VERTEX);
        d4.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        addEdge(new LineEdge(d1, d2));
        addEdge(new LineEdge(d2, d3));
        addEdge(new LineEdge(d3, d4));
        addEdge(new LineEdge(d4, d1));
        addVertex(d1);
        addVertex(d2);
        addVertex(d3);
        addVertex(d4);

        setTitle(context.getString(R.string.trapeze));

    }

    public Trapeze(Trapeze other) {
        super(other);
    }

    public static Trapeze newInstance(Trapeze other) {
        return new Trapeze(other);
    }

    @Override
    public void setDefaultMessages(Context context, Locale locale) {
        super.setDefaultMessages(context, XmlShapeFactory.SHAPE.TRAPEZE, locale);
        //set title in the given locale
        Configuration configuration = context.getResources().getConfiguration();
        // Only a copy of the configuration is changed, not the context's own, so only
        // customContext reads strings in the given locale.
        Configuration customConfig = new Configuration(configuration);
        customConfig.setLocale(locale);
        Context customContext = context.createConfigurationContext(customConfig);
        setTitle(customContext.getString(R.string.trapeze));

        getTTSMessage().setEmbededMessage(locale, getSentenceCase(getTitle()));
    }

}
