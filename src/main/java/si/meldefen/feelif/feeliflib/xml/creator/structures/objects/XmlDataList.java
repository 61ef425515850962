package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * List of {@link XmlData} objects.
 */
public class XmlDataList extends ArrayList<XmlData> implements Serializable {

    /**
     * Returns duplicate of this list.
     * @return duplicate of this list.
     */
    public XmlDataList duplicate() {
        XmlDataList duplicate = new XmlDataList();
        for(int i = 0; i < this.size(); i++){
            // Each entry goes through the copy constructor, so the new list holds new XmlData
            // objects.
            duplicate.add(XmlData.newInstance(this.get(i)));
        }

        return duplicate;
    }
}
