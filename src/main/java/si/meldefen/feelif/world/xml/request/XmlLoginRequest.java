/*
 * XML body for a login request, with an email and a password element.
 */
package si.meldefen.feelif.world.xml.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class XmlLoginRequest {

    @Element
    private String email;

    /**
     * Optional and written as CDATA, so the password's characters are not escaped. A null password
     * is omitted.
     */
    @Element(required = false, data = true)
    private String password;

    public XmlLoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
