/*
 * XML body for registration with four elements. All are required, so a null in any of them makes
 * the write fail and the request is not sent.
 */
package si.meldefen.feelif.world.xml.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class XmlRegisterRequest {

    @Element
    private String token;

    @Element
    private String nickname;

    @Element
    private String email;

    @Element
    private String password;

    public XmlRegisterRequest(String token, String nickname, String email, String password) {
        this.token = token;
        this.nickname = nickname;
        this.email = email;
        this.password = password;
    }
}
