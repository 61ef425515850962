/*
 * XML body for a user update, carrying a token, a username and an optional new nickname.
 */
package si.meldefen.feelif.world.xml.request;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class XmlUpdateUserRequest implements Serializable {

    /**
     * token and username are required, so a null value in either makes serialization fail and the
     * request is dropped.
     */
    @Element(required = true)
    private String token;

    @Element(required = true)
    private String username;

    /**
     * Left out of the XML when it is null.
     */
    @Element(required = false)
    private String newNickname;

    /**
     * The package-private no-arg constructor fills all three fields with placeholder values, so
     * the required elements are never null.
     */
    XmlUpdateUserRequest(){
        this.token = "-1";
        this.username = "Anonymous";
        this.newNickname = "Anonymous";
    }

    public XmlUpdateUserRequest(String token, String username, String newNickname) {
        this.token = token;
        this.username = username;
        this.newNickname = newNickname;
    }
}
