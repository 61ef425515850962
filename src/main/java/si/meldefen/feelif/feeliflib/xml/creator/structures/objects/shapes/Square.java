/*
 * Builds a closed four-sided tactile outline on a 10 by 10 grid. The Context constructor creates
 * four vertex dots, each with its own custom vibration resource, joins them with four line edges
 * and reads a localized title. setDefaultMessages first lets the superclass apply the SQUARE
 * defaults. It then looks the title up again through a context set to the requested locale and
 * writes it, in sentence case, as that locale's TTS message.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Locale;

import si.meldefen.feelif.feeliflib.R;
import si.meldefen.feelif.feeliflib.xml.creator.edges.LineEdge;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.Dot;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlGeometricShape;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlShapeFactory;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.CustomVibrationResource;

/**
 * A Square which is automatically set to FEEL-IF
 * standards
 */
public class Square extends XmlGeometricShape {
    private static final String TAG = Square.class.getSimpleName();

    public Square() {
    }

    public Square(Context context) {
        Dot d1 = new Dot(0, 0, Dot.DOT_TYPE.VERTEX);
        d1.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot d2 = new Dot(10, 0, Dot.DOT_TYPE.VERTEX);
        d2.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot d3 = new Dot(10, 10, Dot.DOT_TYPE.VERTEX);
        d3.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        Dot d4 = new Dot(0, 10, Dot.DOT_TYPE.VERTEX);
        d4.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        addEdge(new LineEdge(d1, d2));
        addEdge(new LineEdge(d2, d3));
        addEdge(new LineEdge(d3, d4));
        // This edge runs from d4 back to d1 and closes the outline, whose corners are (0,0),
        // (10,0), (10,10) and (0,10).
        addEdge(new LineEdge(d4, d1));
        addVertex(d1);
        addVertex(d2);
        addVertex(d3);
        addVertex(d4);

        setTitle(context.getString(R.string.square));

    }

    @Override
    public void setDefaultMessages(Context context, Locale locale) {
        // This runs before the title lookup, so the shape-wide defaults cannot overwrite the title
        // and TTS text set below.
        super.setDefaultMessages(context, XmlShapeFactory.SHAPE.SQUARE, locale);
        //set title in the given locale
        Configuration configuration = context.getResources().getConfiguration();
        Configuration customConfig = new Configuration(configuration);
        customConfig.setLocale(locale);
        Context customContext = context.createConfigurationContext(customConfig);
        setTitle(customContext.getString(R.string.square));
        // This makes a second resource lookup only for the debug log; the title is already set.
        Log.d(TAG, "new title: " + customContext.getString(R.string.square));
        getTTSMessage().setEmbededMessage(locale, getSentenceCase(getTitle()));

    }

    public Square(Square other) {
        super(other);
    }

    public static Square newInstance(Square other) {
        return new Square(other);
    }
}
