/*
 * An ArrayList of Integer under its own type name, adding no members.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import java.util.ArrayList;

public class IntegerList extends ArrayList<Integer> {
}
