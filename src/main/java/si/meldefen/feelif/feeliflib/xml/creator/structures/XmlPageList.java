/*
 * Holds a document's pages in order, and inline makes each page a direct child element in XML.
 * getXmlPages returns the live list that XmlDocument's page methods edit in place.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class XmlPageList implements Serializable {
    @ElementList(inline = true, required = false)
    ArrayList<XmlPage> pages = new ArrayList<>();

    public void addXmlPage(XmlPage xmlPage) {
        pages.add(xmlPage);
    }
    public ArrayList<XmlPage> getXmlPages() {
        return pages;
    }
    public void setXmlPages(ArrayList<XmlPage> newPages) {
        pages = newPages;
    }
}
