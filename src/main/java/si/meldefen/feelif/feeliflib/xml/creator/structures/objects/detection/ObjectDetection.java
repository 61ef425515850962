/*
 * Declares no fields, so instances carry no data whichever constructor creates them.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects.detection;

import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.TileRectF;

public class ObjectDetection {

    ObjectDetection() {

    }

    public ObjectDetection(String name, TileRectF bounds) {
    }

}
