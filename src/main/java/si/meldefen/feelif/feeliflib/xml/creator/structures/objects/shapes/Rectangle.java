/*
 * Builds a rectangle outline from four vertex Dots linked by LineEdges into a closed ring, each
 * Dot with the same custom vibration pattern. The Context constructor builds the geometry and a
 * resource title. setDefaultMessages replaces the title and TTS text with locale-specific strings.
 * The copy constructor and newInstance duplicate a rectangle through the superclass.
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

public class Rectangle extends XmlGeometricShape {
    @Override
    public void setDefaultMessages(Context context, Locale locale) {
        super.setDefaultMessages(context, XmlShapeFactory.SHAPE.RECTANGLE, locale);
        Configuration configuration = context.getResources().getConfiguration();
        Configuration customConfig = new Configuration(configuration);
        customConfig.setLocale(locale);
        Context customContext = context.createConfigurationContext(customConfig);
        this.setTitle(customContext.getString(R.string.rectangle));
        this.getTTSMessage().setEmbededMessage(locale, getSentenceCase(getTitle()));
    }

    /**
     * Leaves the rectangle without vertices, edges or title in this class.
     */
    public Rectangle() {
    }

    public Rectangle(Context context) {
        // The corners are (0,0), (10,0), (10,5) and (0,5), giving a rectangle 10 by 5 units.
        Dot dot = new Dot(0, 0, Dot.DOT_TYPE.VERTEX);
        dot.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot1 = new Dot(10, 0, Dot.DOT_TYPE.VERTEX);
        dot1.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot2 = new Dot(10, 5, Dot.DOT_TYPE.VERTEX);
        dot2.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot dot3 = new Dot(0, 5, Dot.DOT_TYPE.VERTEX);
        dot3.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));

        // Edges follow the corners in order, and the fourth returns from dot3 to dot to close the
        // outline.
        this.addEdge(new LineEdge(dot, dot1));
        this.addEdge(new LineEdge(dot1, dot2));
        this.addEdge(new LineEdge(dot2, dot3));
        this.addEdge(new LineEdge(dot3, dot));

        this.addVertex(dot);
        this.addVertex(dot1);
        this.addVertex(dot2);
        this.addVertex(dot3);

        // Uses the context's current locale and sets no TTS text.
        this.setTitle(context.getString(R.string.rectangle));
    }

    /**
     * Rectangle has no fields, so copying relies entirely on the superclass.
     */
    public Rectangle(Rectangle original) {
        super(original);

    }

    public static Rectangle newInstance(Rectangle original) {
        return new Rectangle(original);
    }
}
