/*
 * A HashMap from object event type to Action. duplicate builds a new map under the same enum keys,
 * holding a copy of each action made by Action.newInstance.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import java.util.HashMap;
import java.util.Iterator;

import si.meldefen.feelif.feeliflib.xml.creator.actions.Action;

public class EventMap extends HashMap<InteractiveObject.EVENT_TYPE, Action> {
    public EventMap duplicate() {
        EventMap map = new EventMap();

        Iterator it = this.keySet().iterator();
        while (it.hasNext()) {
            InteractiveObject.EVENT_TYPE key = (InteractiveObject.EVENT_TYPE)it.next();
            map.put(key, Action.newInstance(this.get(key)));
        }

        return map;
    }
}
