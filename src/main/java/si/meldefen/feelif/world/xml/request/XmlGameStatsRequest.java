/*
 * XML body for a game statistics upload, written as one element list of XmlGame entries.
 */
package si.meldefen.feelif.world.xml.request;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import si.meldefen.feelif.world.xml.structures.XmlGame;

@Root
public class XmlGameStatsRequest implements Serializable {

    /**
     * Required by default in Simple XML, so a null list makes serialization fail. sendXmlRequest
     * then drops the request.
     */
    @ElementList
    private List<XmlGame> xmlGamesList;

    public XmlGameStatsRequest(List<XmlGame> xmlGamesList) {
        this.xmlGamesList = xmlGamesList;
    }

    public List<XmlGame> getXmlGamesList() {
        return xmlGamesList;
    }

    public void setXmlGamesList(List<XmlGame> xmlGamesList) {
        this.xmlGamesList = xmlGamesList;
    }
}
