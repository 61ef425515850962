/*
 * Leaderboard reply that adds two optional score lists, the total user count and the user's
 * position to the shared error code and response. getUser reads the user's own row from a fixed
 * slot in the nearby-scores list.
 */
package si.meldefen.feelif.world.xml.response;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import si.meldefen.feelif.world.xml.structures.XmlScore;

@Root
public class XmlScoresResponse extends XmlResponse {

    @ElementList(required = false)
    private ArrayList<XmlScore> leaderboard;

    @ElementList(required = false)
    private ArrayList<XmlScore> userLocality;

    /**
     * Required element, unlike the lists, so a reply missing userCount or userPosition is rejected
     * when read.
     */
    @Element
    private int userCount;

    @Element
    private int userPosition;

    public XmlScoresResponse() {
        this.leaderboard = new ArrayList<>();
        this.userLocality = new ArrayList<>();
        this.userCount = 0;
        this.userPosition = 0;
    }

    public XmlScoresResponse(Integer errorCode, String response, ArrayList<XmlScore> leaderboard,
                             ArrayList<XmlScore> userLocality, int userCount, int userPosition) {
        super(errorCode, response);
        // Lists are stored as passed, not copied, so later changes by the caller show through the
        // getters.
        this.leaderboard = leaderboard;
        this.userLocality = userLocality;
        this.userCount = userCount;
        this.userPosition = userPosition;
    }

    // getters
    public int getUserPosition() {
        return userPosition;
    }

    public ArrayList<XmlScore> getLeaderboard() {
        return leaderboard;
    }

    public ArrayList<XmlScore> getUserLocality() {
        return userLocality;
    }

    public int getUserCount() {
        return userCount;
    }

    public XmlScore getUser() {
        // Index 3 is the fourth entry; with fewer than four entries ArrayList.get throws
        // IndexOutOfBoundsException.
        return userLocality.get(3);
    }
}
