/*
 * Builds a three-vertex tactile outline. The Context constructor creates three vertex dots, each
 * with its own custom vibration resource, connects them with three line edges into a closed loop
 * and reads a title from resources. setDefaultMessages applies the TRIANGLE defaults through the
 * superclass. It then looks the title up again in the requested locale and uses its sentence-case
 * form as the TTS message.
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
 * A Triangle which is automatically set to FEEL-IF
 * standards
 */
public class Triangle extends XmlGeometricShape {

    public Triangle() {
    }

    public Triangle(Context context) {
        // The apex sits at (5,0) and the base runs along y=9 from x 0 to 10. The apex is therefore
        // centred over the base, 9 units away from it.
        Dot t1 = new Dot(5, 0, Dot.DOT_TYPE.VERTEX);
        t1.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot t2 = new Dot(10, 9, Dot.DOT_TYPE.VERTEX);
        t2.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot t3 = new Dot(0, 9, Dot.DOT_TYPE.VERTEX);
        t3.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));

        addEdge(new LineEdge(t1, t2));
        addEdge(new LineEdge(t2, t3));
        addEdge(new LineEdge(t3, t1));

        addVertex(t1);
        addVertex(t2);
        addVertex(t3);

        setTitle(context.getString(R.string.triangle));
    }

    public Triangle(Triangle other) {
        super(other);
    }

    public static Triangle newInstance(Triangle other) {
        return new Triangle(other);
    }

    @Override
    public void setDefaultMessages(Context context, Locale locale) {
        super.setDefaultMessages(context, XmlShapeFactory.SHAPE.TRIANGLE, locale);
        //set title in the given locale
        Configuration configuration = context.getResources().getConfiguration();
        Configuration customConfig = new Configuration(configuration);
        customConfig.setLocale(locale);
        Context customContext = context.createConfigurationContext(customConfig);
        setTitle(customContext.getString(R.string.triangle));
        // getTitle returns the title just set from customContext, so the TTS text matches the
        // requested locale.
        getTTSMessage().setEmbededMessage(locale, getSentenceCase(getTitle()));
    }

}
