/*
 * Static helpers for comparing and measuring grid dots given as Point or PointF, and for
 * converting dp to pixels.
 */
package si.meldefen.feelif.feeliflib;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.TypedValue;

public class Utils {
    /**
     * Needs an exact coordinate match; false when either dot is null.
     */
    public static boolean isSameDot(Point dot1, Point dot2) {
        return dot1 != null && dot2 != null && dot1.x == dot2.x && dot1.y == dot2.y;
    }

    public static boolean isSameDot(PointF dot1, PointF dot2) {
        return dot1 != null && dot2 != null && dot1.x == dot2.x && dot1.y == dot2.y;
    }

    /**
     * Euclidean distance, e.g. (0,0) to (3,4) gives 5.0; a null argument throws
     * NullPointerException.
     */
    public static double getDistance(Point dot1, Point dot2) {
        return Math.sqrt(Math.pow(((double) (dot2.x - dot1.x)), 2.0d) + Math.pow(((double) (dot2.y - dot1.y)), 2.0d));
    }

    public static double getDistance(PointF dot1, PointF dot2) {
        return Math.sqrt(Math.pow(((double) (dot2.x - dot1.x)), 2.0d) + Math.pow(((double) (dot2.y - dot1.y)), 2.0d));
    }

    /**
     * True when either coordinate is not a whole number, e.g. (2.5, 3) gives true and (2, 3) gives
     * false.
     */
    public static boolean isBetweenDots(PointF dot) {
        return dot.x != ((float) Math.round(dot.x)) || dot.y != ((float) Math.round(dot.y));
    }

    /**
     * Scales by the display density, e.g. 10 dp at density 2.0 gives 20 px.
     */
    public static float dpToPixels(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
