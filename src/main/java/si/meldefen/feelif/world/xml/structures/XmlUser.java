/*
 * User profile element with optional nick, email and level. Level is the only field that can
 * change after construction, through setLevel.
 */
package si.meldefen.feelif.world.xml.structures;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class XmlUser implements Serializable {

    @Element(required = false)
    private String nick;

    @Element(required = false)
    private String email;

    @Element(required = false)
    private int level;


    /**
     * Uses empty strings, not null, so getNick and getEmail return non-null for a default user.
     */
    public XmlUser() {
        this.nick = "";
        this.email = "";
        this.level = 0;
    }

    /**
     * Same result as the (nick, email, level) constructor, with level moved to the front.
     */
    public XmlUser(int level, String nick, String email) {
        this.nick = nick;
        this.level = level;
        this.email = email;
    }
    public XmlUser(String nick, String email, int level) {
        this.nick = nick;
        this.level = level;
        this.email = email;
    }

    // getters
    public String getEmail() {
        return email;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getNick() {
        return nick;
    }
}
