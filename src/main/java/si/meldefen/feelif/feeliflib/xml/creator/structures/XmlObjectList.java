/*
 * Wraps the object list of one page so Simple XML writes each object inline, with no extra list
 * element. getXmlObjects returns the live list, so changes made through it, as in
 * XmlDocument.removeMasks, alter the page directly.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlObject;

@Root
public class XmlObjectList implements Serializable {
    @ElementList(inline = true, required = false)
    public ArrayList<XmlObject> objects = new ArrayList<>();

    public void addXmlObject(XmlObject xmlObject) {
        objects.add(xmlObject);
    }

    public void removeXmlObject(XmlObject xmlObject) {
        objects.remove(xmlObject);
    }

    public ArrayList<XmlObject> getXmlObjects() {
        return objects;
    }
    public void setXmlObjects(ArrayList<XmlObject> newObjects) {
        objects = newObjects;
    }
}
