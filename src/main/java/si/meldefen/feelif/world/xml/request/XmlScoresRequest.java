/*
 * XML body for a scores request, holding a token and a numeric threshold.
 */
package si.meldefen.feelif.world.xml.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class XmlScoresRequest {


    /**
     * Stays 0 when the one-argument constructor is used. Being a primitive int, it is always
     * written.
     */
    @Element(required = false)
    int threshold = 0;
    @Element
    String token;

    public XmlScoresRequest(String token) {
        this.token = token;
    }

    public XmlScoresRequest(String token, int threshold) {
        this.token = token;
        this.threshold = threshold;
    }


}
