/*
 * Full record of one played game for upload: token, level, pause list, the played rounds, score,
 * total reaction time and four boolean flags. It is filled once through the constructor. log
 * writes a one-line debug summary that gives the round count instead of the rounds themselves.
 */
package si.meldefen.feelif.world.xml.structures;

import android.util.Log;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class XmlGame implements Serializable {

    @Element
    private String token;

    @Element
    private int level;

    @ElementList
    private List<Long> pauseList;

    /**
     * log calls size on this list, so a null list makes log throw NullPointerException.
     */
    @ElementList
    private List<XmlRound> xmlRoundsList;

    @Element
    private int score;

    @Element(required = false)
    private int totalReactionTime;

    @Element
    private boolean talkback;

    @Element
    private boolean sound;

    @Element
    private boolean image;

    @Element
    private boolean quit;

    public XmlGame(String token, int level, List<XmlRound> xmlRoundsList, List<Long> pauseList,
                   int score, int totalReactionTime, boolean talkback, boolean sound, boolean image, boolean quit) {
        this.token = token;
        this.level = level;
        // Both lists are kept by reference, not copied.
        this.pauseList = pauseList;
        this.xmlRoundsList = xmlRoundsList;
        this.score = score;
        this.totalReactionTime = totalReactionTime;
        this.talkback = talkback;
        this.sound = sound;
        this.image = image;
        this.quit = quit;
    }

    public void log() {
        Log.d("XmlGame", "level: " + level + ", rounds: " + xmlRoundsList.size() + ", score: " + score + ", totalReactionTime: " + totalReactionTime + ", talkback: " + talkback + ", sound: " + sound + ", image: " + image + ", quit: " + quit);
    }
}
