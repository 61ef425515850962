/*
 * A serializable HashSet of detection types, so each of the six enum values appears at most once.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import java.io.Serializable;
import java.util.HashSet;

public class DetectionSet extends HashSet<DetectionSet.DETECTION_TYPE> implements Serializable {
    public enum DETECTION_TYPE {
        LABEL_DETECTION,
        TEXT_DETECTION,
        FACE_DETECTION,
        CROP_HINTS,
        OBJECT_LOCALIZATION,
        TENSORFLOW_LOCALIZATION,
    }
}
