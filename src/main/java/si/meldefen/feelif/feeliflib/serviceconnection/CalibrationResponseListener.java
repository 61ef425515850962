/*
 * Callback with two onResult overloads whose parameter lists match the two CalibrationResponse
 * constructors: the first receives the main calibration alone, the second adds the braille set.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import android.graphics.Point;

public interface CalibrationResponseListener {
    void onResult(Point point1,
                  Point point2,
                  Point point3,
                  Point point4,
                  float diameter,
                  int columns,
                  int rows,
                  boolean denseLayout);

    /**
     * Neither overload has a default body, so every implementer supplies both.
     */
    void onResult(Point point1,
                  Point point2,
                  Point point3,
                  Point point4,
                  float diameter,
                  int columns,
                  int rows,
                  boolean denseLayout,
                  Point point1Braille,
                  Point point2Braille,
                  Point point3Braille,
                  Point point4Braille,
                  float diameterBraille,
                  int columnsBraille,
                  int rowsBraille,
                  boolean brailleDenseLayout);
}
