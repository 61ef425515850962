/*
 * Authentication reply that adds an optional nested user element to the shared error code and
 * response text. The response text doubles as the session token.
 */
package si.meldefen.feelif.world.xml.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import si.meldefen.feelif.world.xml.structures.XmlUser;

@Root
public class XmlAuthResponse extends XmlResponse {

    @Element(required = false)
    XmlUser xmlUser;

    /**
     * Starts with a user that has empty nick and email and level 0, rather than null.
     */
    XmlAuthResponse() {
        this.xmlUser = new XmlUser("", "", 0);
    }

    public XmlAuthResponse(String nick, String email, int level, Integer errorCode, String response) {
        super(errorCode, response);
        this.xmlUser = new XmlUser(nick, email, level);
    }

    // getters
    public String getToken() {
        // The token is carried in the generic response text.
        return getResponse();
    }

    public XmlUser getXmlUser() {
        return xmlUser;
    }
}
