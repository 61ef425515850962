/*
 * A HashMap from page-level event type to Action, with no added behavior.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import java.util.HashMap;

import si.meldefen.feelif.feeliflib.xml.creator.actions.Action;

public class EventMapPage extends HashMap<InteractiveObject.EVENT_TYPE_PAGE, Action> {
}
