/*
 * Base round record with reaction time, vehicle and round number. The fields are package-private
 * so that the subclasses' print overrides can read them.
 */
package si.meldefen.feelif.world.xml.structures;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class XmlRound implements Serializable {

    @Element
    int reactionTime;

    @Element
    int vehicle;

    @Element
    int roundNum;

    XmlRound(int reactionTime, int vehicle, int roundNum) {
        this.reactionTime = reactionTime;
        this.vehicle = vehicle;
        this.roundNum = roundNum;
    }

    public void log() {
        // Dispatches to the subclass print; a plain XmlRound logs nothing.
        print();
    }

    // Overridden by subclasses to log their round details.
    protected void print(){

    }
}
