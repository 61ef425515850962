/*
 * Android Path subclass that only adds the Serializable marker and no behaviour.
 */
package si.meldefen.feelif.feeliflib.xml.creator.edges;

import android.graphics.Path;

import java.io.Serializable;

public class MyPath extends Path implements Serializable {
    public MyPath() {
        super();
    }
}
