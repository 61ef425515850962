/*
 * Makes a copy of a document object by finding its concrete type and calling that type's static
 * newInstance copy method with the object cast to it. A chain of instanceof tests picks the type,
 * so the order of the tests decides which copy method runs. Null, and objects of no listed type,
 * give null. Text and chart copies also write a debug log line.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.content.Context;
import android.util.Log;

import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Circle;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Hexagon;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.House;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Line;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Octagon;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Parallelogram;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Pentagon;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Rectangle;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.SingleDot;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Square;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Trapeze;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.shapes.Triangle;

public class XmlObjectFactory {
    /**
     * Log tag taken from the class's simple name, used by the debug lines in duplicate.
     */
    private static final String TAG = XmlObjectFactory.class.getSimpleName();

    /**
     * Context handed in at construction and kept in a public field; duplicate itself does not read
     * it.
     */
    public Context mContext;

    public XmlObjectFactory(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Returns a new object from the matching type's newInstance, or null when obj is null or of
     * none of the tested types, so callers must check for null. Because instanceof also matches
     * subclasses, the first test that matches wins. A listed type that extends another listed type
     * must stay above it, or its objects would be copied through the wider type's method.
     */
    public XmlObject duplicate(XmlObject obj){
        if (obj instanceof SingleDot) // duplicate SingleDot object
            return SingleDot.newInstance((SingleDot) obj);
        if (obj instanceof Line) // duplicate Line object
            return Line.newInstance((Line)obj);
        if (obj instanceof Circle) // duplicate Circle object
            return Circle.newInstance((Circle) obj);
        if (obj instanceof Triangle) // duplicate Triangle object
            return Triangle.newInstance((Triangle) obj);
        if (obj instanceof Square) // duplicate Square object
            return Square.newInstance((Square) obj);
        if (obj instanceof Rectangle) // duplicate Rectangle object
            return Rectangle.newInstance((Rectangle) obj);
        if (obj instanceof Pentagon) // duplicate Pentagon object
            return Pentagon.newInstance((Pentagon) obj);
        if (obj instanceof Hexagon) // duplicate Hexagon object
            return Hexagon.newInstance((Hexagon) obj);
        if (obj instanceof Octagon) // duplicate Octagon object
            return Octagon.newInstance((Octagon) obj);
        if (obj instanceof Parallelogram) // duplicate Parallelogram object
            return Parallelogram.newInstance((Parallelogram) obj);
        if (obj instanceof Trapeze) // duplicate Trapeze object
            return Trapeze.newInstance((Trapeze) obj);
        if (obj instanceof House) // duplicate House object
            return House.newInstance((House) obj);
        if (obj instanceof XmlTile) // duplicate Tile object
            return XmlTile.newInstance((XmlTile) obj);
        if (obj instanceof XmlText) { // duplicate Text object
            Log.d(TAG, "duplicate: creating copy  of XmlText...");
            return XmlText.newInstance((XmlText) obj);
        }

        if (obj instanceof XmlDataChart) { // duplicate DataChart object
            Log.d(TAG, "duplicate: creating copy  of XmlDataChart...");
            return XmlDataChart.newInstance((XmlDataChart) obj);
        }

        // Tested after all the named shapes, tile, text and chart, so it only receives objects
        // that none of those checks matched.
        if (obj instanceof XmlShape) // duplicate XmlShape object
            return XmlShape.newInstance((XmlShape) obj);
        // Reached for null and for any other object type.
        return null;
    }


}
