/*
 * A LinkedList of Detection objects that adds no behavior of its own.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import java.util.LinkedList;

import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.detection.Detection;

public class DetectionList extends LinkedList<Detection> {
}
