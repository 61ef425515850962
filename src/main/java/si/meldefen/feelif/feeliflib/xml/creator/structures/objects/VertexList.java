/*
 * A LinkedList of dots whose duplicate returns a new list of Dot.newInstance copies in the same
 * order.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import java.util.LinkedList;

public class VertexList extends LinkedList<Dot> {
    public VertexList duplicate() {
        VertexList list = new VertexList();

        for (int i = 0; i < this.size(); i++) {
            list.add(Dot.newInstance(this.get(i)));
        }

        return list;
    }
}
