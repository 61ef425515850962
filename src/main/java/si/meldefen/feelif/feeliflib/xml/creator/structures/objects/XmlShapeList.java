/*
 * Keeps geometric shapes as an ArrayList that is also marked Serializable.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class XmlShapeList extends ArrayList<XmlGeometricShape> implements Serializable {

    public XmlShapeList duplicate(){

        return null;
    }


}
