/*
 * One directions round for upload: the base reaction time, vehicle and round number plus the
 * correct direction and the user's direction as required integers. print logs all five values at
 * debug level under the XmlRound tag.
 */
package si.meldefen.feelif.world.xml.structures;

import android.util.Log;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class XmlDirectionsRound extends XmlRound {

    @Element
    private int correctDirection;
    @Element
    private int userDirection;

    public XmlDirectionsRound(int reactionTime, int vehicle, int roundNum, int correctDirection,
                              int userDirection) {
        super(reactionTime, vehicle, roundNum);
        this.correctDirection = correctDirection;
        this.userDirection = userDirection;
    }

    @Override
    protected void print() {
        Log.d("XmlRound", "Directions round, reactionTime: " + reactionTime + ", vehicle: " + vehicle + ", roundNum: " + roundNum + ", correctDirection: " + correctDirection + ", userDirection: " + userDirection);
    }

}
