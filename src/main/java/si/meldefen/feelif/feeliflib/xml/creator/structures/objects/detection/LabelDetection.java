/*
 * Pairs a title with a confidence score; Simple XML treats both as optional elements, and the
 * no-argument constructor leaves them at their defaults.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects.detection;

import org.simpleframework.xml.Element;

public class LabelDetection {

    @Element(required = false)
    String title;
    @Element(required = false)
    double confidence;

    LabelDetection() {

    }

    public LabelDetection(String title, double confience) {
        this.title = title;
        this.confidence = confience;
    }

}
