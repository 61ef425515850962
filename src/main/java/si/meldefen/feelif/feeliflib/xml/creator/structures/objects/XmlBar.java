package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.content.Context;

import java.util.Locale;

public class XmlBar extends XmlGeometricShape {

    public XmlBar(VertexList vl, EdgeList el, int bitmapResourceID) {
        super(vl, el, bitmapResourceID);
    }

    /**
     * No default messages are set for bars.
     */
    @Override
    public void setDefaultMessages(Context ctx, Locale locale) {


    }
}
