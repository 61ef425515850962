/*
 * Declares no fields, so instances carry no data whichever constructor creates them.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects.detection;

import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.TileRectF;

public class FaceDetection {

    FaceDetection() {

    }

    public FaceDetection(String name, TileRectF bounds) {
    }
}
