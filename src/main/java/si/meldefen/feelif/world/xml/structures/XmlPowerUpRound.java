/*
 * One power-up round for upload: the base reaction time, vehicle and round number plus a reward
 * and two lists of directions, the user's and the correct ones. print logs all of them under the
 * XmlRound tag.
 */
package si.meldefen.feelif.world.xml.structures;

import android.util.Log;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class XmlPowerUpRound extends XmlRound {

    /**
     * Boxed Integer, so the constructor accepts a null reward.
     */
    @Element
    private Integer reward;

    @ElementList
    private ArrayList<Integer> userDirections;

    @ElementList
    private ArrayList<Integer> correctDirections;

    public XmlPowerUpRound(int reactionTime, int vehicle, int roundNum, Integer reward,
                           ArrayList<Integer> userDirections, ArrayList<Integer> correctDirections) {
        super(reactionTime, vehicle, roundNum);
        this.reward = reward;
        this.userDirections = userDirections;
        this.correctDirections = correctDirections;
    }

    @Override
    protected void print() {
        // Both lists are printed with toString, so a null list throws NullPointerException here.
        Log.d("XmlRound", "PowerUp round, reactionTime: " + reactionTime + ", vehicle: " + vehicle + ", roundNum: " + roundNum + ", reward: " + reward
                + ", userDirections: " + userDirections.toString() + ", correctDirections: " + correctDirections.toString());
    }

}
