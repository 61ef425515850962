/*
 * XML body for a discount request, holding a single token element.
 */
package si.meldefen.feelif.world.xml.request;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class XmlDiscountRequest implements Serializable {

    @Element
    private String token;

    /**
     * The package-private no-arg constructor sets token to "-1", so the required element is never
     * null.
     */
    XmlDiscountRequest(){
        this.token = "-1";
    }

    public XmlDiscountRequest(String token) {
        this.token = token;
    }
}
