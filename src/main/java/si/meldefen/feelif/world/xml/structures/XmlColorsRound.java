/*
 * One colors round for upload: the base reaction time, vehicle and round number plus the correct
 * color, the played color and the user's answer, all required integers. print writes every value
 * to the debug log under the XmlRound tag.
 */
package si.meldefen.feelif.world.xml.structures;

import android.util.Log;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class XmlColorsRound extends XmlRound {

    @Element
    private int correctColor;
    @Element
    private int playedColor;
    @Element
    private int userAnswer;

    public XmlColorsRound(int reactionTime, int vehicle, int roundNum, int correctColor, int playedColor,
                          int userAnswer) {
        super(reactionTime, vehicle, roundNum);
        this.correctColor = correctColor;
        this.playedColor = playedColor;
        this.userAnswer = userAnswer;
    }

    @Override
    protected void print() {
        Log.d("XmlRound", "Colors round, reactionTime: " + reactionTime + ", vehicle: " + vehicle + ", roundNum: " + roundNum + ", correctColor: " + correctColor + ", playedColor: " + playedColor + ", userAnswer: " + userAnswer);
    }

}
