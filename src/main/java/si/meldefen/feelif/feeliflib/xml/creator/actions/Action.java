package si.meldefen.feelif.feeliflib.xml.creator.actions;

import java.io.Serializable;

/**
 * Base class for actions done by user different actions inherit from here.
 */
public class Action implements Serializable {

    /**
     * Only GoToPageAction has a copy path; null or any other subtype returns null, so callers that
     * copy regions must handle a missing action.
     */
    public static Action newInstance(Action actionToCopy) {
        if (actionToCopy instanceof GoToPageAction) {
            return new GoToPageAction((GoToPageAction) actionToCopy);
        } else {
            return null;
        }
    }
}
