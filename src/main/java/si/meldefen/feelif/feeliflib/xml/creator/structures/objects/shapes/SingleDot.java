/*
 * Builds a one-point tactile shape. The Context constructor places one vertex dot at (0, 0), gives
 * it its own custom vibration resource and reads a title from string resources. setDefaultMessages
 * later looks that title up again in a chosen locale and stores it, in sentence case, as the
 * shape's TTS message. The copy constructor and newInstance pass straight to the superclass copy.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import si.meldefen.feelif.feeliflib.R;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.Dot;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlGeometricShape;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlShapeFactory;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.CustomVibrationResource;

/**
 * A single dot which is automatically set to FEEL-IF
 * standards
 */
public class SingleDot extends XmlGeometricShape {

    /**
     * Adds no dot and sets no title.
     */
    public SingleDot() {
    }

    public SingleDot(Context context) {
        Dot d1 = new Dot(0, 0, Dot.DOT_TYPE.VERTEX);
        d1.setVibrationResource(new CustomVibrationResource("custom", new long[]{0, 80, 100, 80}));
        // Only this shape clears the green display flag on its dot; the other shapes here leave it
        // as Dot sets it.
        d1.setShowAsGreen(false);

        addVertex(d1);

        setTitle(context.getString(R.string.single_dot));

    }

    public SingleDot(SingleDot other) {
        super(other);
    }

    public static SingleDot newInstance(SingleDot other) {
        return new SingleDot(other);
    }

    @Override
    public void setDefaultMessages(Context context, Locale locale) {
        super.setDefaultMessages(context, XmlShapeFactory.SHAPE.SINGLE_DOT, locale);
        //set title in the given locale
        Configuration configuration = context.getResources().getConfiguration();
        // The code copies the configuration before setLocale, so the caller's context is left
        // unchanged. The derived context then reads R.string.single_dot in the requested locale,
        // whatever the device locale is.
        Configuration customConfig = new Configuration(configuration);
        customConfig.setLocale(locale);
        Context customContext = context.createConfigurationContext(customConfig);
        setTitle(customContext.getString(R.string.single_dot));

        getTTSMessage().setEmbededMessage(locale, getSentenceCase(getTitle()));
    }

}
