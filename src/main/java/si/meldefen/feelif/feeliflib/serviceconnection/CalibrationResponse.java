/*
 * Carries calibration results in the inherited bundle. The shorter constructor stores four points
 * as two-element int arrays plus diameter, columns, rows and a dense-layout flag; the longer one
 * stores the same values and a second set under the _BRAILLE keys. The getters read those keys
 * back, with getPoint and getBraillePoint turning an index 0 to 3 into a key through KEY_POINTS
 * and KEY_POINTS_BRAILLE. hasBrailleCalibration tells which constructor built the response and
 * should be checked before any braille getter.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import android.graphics.Point;
import android.os.Bundle;

public class CalibrationResponse extends ServiceRequest {
    /**
     * Package-private and unchecked; outside the package, parseFrom rewraps a bundle and verifies
     * the CALIBRATION_RESPONSE tag first.
     */
    CalibrationResponse(Bundle bundle) {
        super(bundle);
    }

    public CalibrationResponse(Point point1,
                               Point point2,
                               Point point3,
                               Point point4,
                               float diameter,
                               int columns,
                               int rows,
                               boolean denseLayout) {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.CALIBRATION_RESPONSE);
        data.putIntArray(KEY_POINT1, new int[]{point1.x, point1.y});
        data.putIntArray(KEY_POINT2, new int[]{point2.x, point2.y});
        data.putIntArray(KEY_POINT3, new int[]{point3.x, point3.y});
        data.putIntArray(KEY_POINT4, new int[]{point4.x, point4.y});
        data.putFloat(KEY_DIAMETER, diameter);
        data.putInt(KEY_COLUMNS, columns);
        data.putInt(KEY_ROWS, rows);
        data.putBoolean(KEY_DENSE_LAYOUT, denseLayout);
    }

    public CalibrationResponse(Point point1,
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
                               boolean brailleDenseLayout) {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.CALIBRATION_RESPONSE);
        data.putIntArray(KEY_POINT1, new int[]{point1.x, point1.y});
        data.putIntArray(KEY_POINT2, new int[]{point2.x, point2.y});
        data.putIntArray(KEY_POINT3, new int[]{point3.x, point3.y});
        data.putIntArray(KEY_POINT4, new int[]{point4.x, point4.y});
        data.putFloat(KEY_DIAMETER, diameter);
        data.putInt(KEY_COLUMNS, columns);
        data.putInt(KEY_ROWS, rows);
        data.putBoolean(KEY_DENSE_LAYOUT, denseLayout);
        // The brailleDenseLayout argument is stored under KEY_IS_BRAILLE_HORIZONTAL_LAYOUT, so it
        // is what isBrailleHorizontalLayout returns.
        data.putBoolean(KEY_IS_BRAILLE_HORIZONTAL_LAYOUT, brailleDenseLayout);
        data.putIntArray(KEY_POINT1_BRAILLE, new int[]{point1Braille.x, point1Braille.y});
        data.putIntArray(KEY_POINT2_BRAILLE, new int[]{point2Braille.x, point2Braille.y});
        data.putIntArray(KEY_POINT3_BRAILLE, new int[]{point3Braille.x, point3Braille.y});
        data.putIntArray(KEY_POINT4_BRAILLE, new int[]{point4Braille.x, point4Braille.y});
        data.putFloat(KEY_DIAMETER_BRAILLE, diameterBraille);
        data.putInt(KEY_COLUMNS_BRAILLE, columnsBraille);
        data.putInt(KEY_ROWS_BRAILLE, rowsBraille);
    }


    public static CalibrationResponse parseFrom(Bundle bundle) {
        ServiceRequestType requestType = (ServiceRequestType) bundle.getSerializable(ServiceRequestType.KEY);
        if (requestType == ServiceRequestType.CALIBRATION_RESPONSE) {
            return new CalibrationResponse(bundle);
        }
        return null;
    }

    /**
     * Index 0 to 3 picks KEY_POINT1 to KEY_POINT4, so getPoint(2) reads the POINT3 array {x, y};
     * any other index returns null. A bundle lacking that key yields a null array and a
     * NullPointerException.
     */
    public Point getPoint(int id) {
        if (id < 0 || id >= 4) {
            return null;
        }
        // The local array shadows the field, hence this.data.
        int data[] = this.data.getIntArray(KEY_POINTS[id]);
        return new Point(data[0], data[1]);
    }

    /**
     * On a response from the shorter constructor the braille arrays are absent and this throws
     * NullPointerException; check hasBrailleCalibration first.
     */
    public Point getBraillePoint(int id) {
        if (id < 0 || id >= 4) {
            return null;
        }
        int data[] = this.data.getIntArray(KEY_POINTS_BRAILLE[id]);
        return new Point(data[0], data[1]);
    }

    public float getDiameter() {
        return data.getFloat(KEY_DIAMETER);
    }

    /**
     * Returns 0f when absent, unlike the -1f default hasBrailleCalibration uses to detect absence.
     */
    public float getBrailleDiameter() {
        return data.getFloat(KEY_DIAMETER_BRAILLE);
    }

    /**
     * Bundle defaults apply for missing keys: 0 for rows and columns, false for the layout flags.
     */
    public int getRows() {
        return data.getInt(KEY_ROWS);
    }

    public int getBrailleRows() {
        return data.getInt(KEY_ROWS_BRAILLE);
    }

    public int getColumns() { return data.getInt(KEY_COLUMNS); }

    public int getBrailleColumns() { return data.getInt(KEY_COLUMNS_BRAILLE); }

    public boolean isDenseLayout() {
        return data.getBoolean(KEY_DENSE_LAYOUT);
    }

    public boolean isBrailleHorizontalLayout() {
        return data.getBoolean(KEY_IS_BRAILLE_HORIZONTAL_LAYOUT);
    }

    public boolean hasBrailleCalibration() {
        // Reads the braille diameter with a -1f default, so a missing key gives false; a stored
        // diameterBraille of exactly -1f would also read as false.
        return data.getFloat(KEY_DIAMETER_BRAILLE, -1f) != -1f;
    }

    public static String KEY_POINT1 = "POINT1";
    public static String KEY_POINT2 = "POINT2";
    public static String KEY_POINT3 = "POINT3";
    public static String KEY_POINT4 = "POINT4";

    public static String KEY_POINT1_BRAILLE = "POINT1_BRAILLE";
    public static String KEY_POINT2_BRAILLE = "POINT2_BRAILLE";
    public static String KEY_POINT3_BRAILLE = "POINT3_BRAILLE";
    public static String KEY_POINT4_BRAILLE = "POINT4_BRAILLE";

    /**
     * Static fields initialize in text order, so the KEY_POINT constants must stay above these
     * arrays or the arrays would hold nulls; later reassigning a KEY_POINT field does not change
     * the arrays.
     */
    public static String[] KEY_POINTS = {KEY_POINT1, KEY_POINT2, KEY_POINT3, KEY_POINT4};
    public static String[] KEY_POINTS_BRAILLE = {KEY_POINT1_BRAILLE, KEY_POINT2_BRAILLE, KEY_POINT3_BRAILLE, KEY_POINT4_BRAILLE};
    public static String KEY_ROWS = "ROWS";
    public static String KEY_COLUMNS = "COLUMNS";
    public static String KEY_DIAMETER = "DIAMETER";
    public static String KEY_DENSE_LAYOUT = "DENSE_LAYOUT";
    public static String KEY_IS_BRAILLE_HORIZONTAL_LAYOUT = "IS_BRAILLE_HORIZONTAL_LAYOUT";
    public static String KEY_ROWS_BRAILLE = "ROWS_BRAILLE";
    public static String KEY_COLUMNS_BRAILLE = "COLUMNS_BRAILLE";
    public static String KEY_DIAMETER_BRAILLE = "DIAMETER_BRAILLE";

}
