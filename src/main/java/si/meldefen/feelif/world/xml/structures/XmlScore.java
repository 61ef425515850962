/*
 * One leaderboard row holding position, nick, score, and average and total reaction time, all
 * optional. strict = false lets reading skip XML elements that have no matching field.
 */
package si.meldefen.feelif.world.xml.structures;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class XmlScore {

    @Element(required = false)
    private int position;

    @Element(required = false)
    private String nick;

    @Element(required = false)
    private int score;

    @Element(required = false)
    private int avgReactionTime;

    @Element(required = false)
    private int totalReactionTime;

    /**
     * Only position is set here; nick stays null and the other ints default to 0.
     */
    public XmlScore() {
        this.position = 0;
    }

    /**
     * Argument order differs from field order: position comes last here.
     */
    public XmlScore(String nick, int score, int avgReactionTime, int totalReactionTime, int position) {
        this.nick = nick;
        this.score = score;
        this.avgReactionTime = avgReactionTime;
        this.totalReactionTime = totalReactionTime;
        this.position = position;
    }

    // getters
    public String getNick() {
        return nick;
    }

    public int getScore() {
        return score;
    }

    public int getAvgReactionTime() {
        return avgReactionTime;
    }

    public int getPosition() {
        return position;
    }

    public int getTotalReactionTime() {
        return totalReactionTime;
    }
}
