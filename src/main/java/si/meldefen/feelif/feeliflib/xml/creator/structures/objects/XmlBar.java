/*
 * A geometric shape built from a vertex list, an edge list and a border color, whose
 * setDefaultMessages adds no text.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.content.Context;

import java.util.Locale;

public class XmlBar extends XmlGeometricShape {

    public XmlBar(VertexList vl, EdgeList el, int borderColor) {
        super(vl, el, borderColor);
    }

    @Override
    public void setDefaultMessages(Context ctx, Locale locale) {


    }
}
