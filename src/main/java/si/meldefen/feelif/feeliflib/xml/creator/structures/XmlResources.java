/*
 * A name-keyed map of a document's resources, with helpers for a usage sweep: reset every counter,
 * let callers count references, then remove the entries still at zero.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class XmlResources extends HashMap<String, XmlResource>
{
    private static final String TAG = XmlResources.class.getSimpleName();

    public void resetAllPointers() {
        for(Map.Entry<String, XmlResource> entry : this.entrySet()) {
            entry.getValue().resetPointerCount();
        }
    }

    public String getPointersLog() {
        StringBuilder result = new StringBuilder();
        for(Map.Entry<String, XmlResource> entry : this.entrySet()) {
            result.append("\nXmlResource: " + entry.getKey() + ", pointerCount: " + entry.getValue().getPointerCount());
        }
        return result.toString();
    }

    /*
        Removes all XmlResources which have zero pointerCount
     */
    public void removeNotNeededResources() {
        // Keys are gathered first and removed in a second loop, since removing from the map while
        // iterating its entrySet would throw ConcurrentModificationException. If no counts were
        // raised after resetAllPointers, every resource is removed.
        Set<String> keysToRemove = new HashSet<>();
        for(Map.Entry<String, XmlResource> entry : this.entrySet()) {
            if(entry.getValue().getPointerCount() == 0) {
                keysToRemove.add(entry.getKey());
            }
        }
        for(String keyToRemove : keysToRemove) {
            Log.d(TAG, "removeNotNeededResources: " + keyToRemove);
            this.remove(keyToRemove);
        }
    }
}
