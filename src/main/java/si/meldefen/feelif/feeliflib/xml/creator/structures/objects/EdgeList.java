/*
 * An ArrayList of edges whose duplicate builds a new list, in the same order, of copies made by
 * Edge.newInstance.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import java.util.ArrayList;

import si.meldefen.feelif.feeliflib.xml.creator.edges.Edge;

public class EdgeList extends ArrayList<Edge> {
    public EdgeList duplicate() {
        EdgeList list = new EdgeList();

        for (int i = 0; i < this.size(); i++) {
            list.add(Edge.newInstance(this.get(i)));
        }

        return list;
    }
}
