/*
 * Builds a straight line segment of two vertex Dots joined by a single LineEdge, both with the
 * same custom vibration pattern. setDefaultMessages swaps in a locale-specific title and TTS text,
 * and the copy constructor and newInstance duplicate a line through the superclass.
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

public class Line extends XmlGeometricShape {
    @Override
    public void setDefaultMessages(Context context, Locale locale) {
        super.setDefaultMessages(context, XmlShapeFactory.SHAPE.LINE, locale);
        Configuration configuration = context.getResources().getConfiguration();
        Configuration customConfig = new Configuration(configuration);
        customConfig.setLocale(locale);
        Context customContext = context.createConfigurationContext(customConfig);
        this.setTitle(customContext.getString(R.string.line));
        this.getTTSMessage().setEmbededMessage(locale, getSentenceCase(getTitle()));
    }

    public Line() {
    }

    /**
     * The two Dots are (0,0) and (6,0), so the segment is 6 units long with a second value of 0.
     * Unlike the polygons, it has one open edge and no closing edge.
     */
    public Line(Context context) {
        Dot dot = new Dot(0, 0, Dot.DOT_TYPE.VERTEX);
        dot.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot1 = new Dot(6, 0, Dot.DOT_TYPE.VERTEX);
        dot1.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        this.addEdge(new LineEdge(dot, dot1));
        this.addVertex(dot);
        this.addVertex(dot1);
        // Uses the context's current locale and sets no TTS text.
        this.setTitle(context.getString(R.string.line));
    }

    public Line(Line original) {
        super(original);
    }

    public static Line newInstance(Line original) {
        return new Line(original);
    }
}
