/*
 * Reply that carries an optional discount code alongside the shared error code and response text,
 * and is also Serializable.
 */
package si.meldefen.feelif.world.xml.response;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class XmlDiscountResponse extends XmlResponse implements Serializable {

    /**
     * The no-argument constructor leaves this null.
     */
    @Element(required = false)
    private String discountCode;

    XmlDiscountResponse() {
    }

    XmlDiscountResponse(String discountCode, Integer errorCode, String response) {
        super(errorCode, response);
        this.discountCode = discountCode;
    }

    // getters
    public String getDiscountCode() {
        return discountCode;
    }

}
