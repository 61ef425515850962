package si.meldefen.feelif.feeliflib;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Parcelable;
import android.util.Log;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Shared static methods and constants of the Feelif library.
 */
public class Feelif {

    private static final String TAG = Feelif.class.getSimpleName();

    /**
     * The constants 0 to 7 double as indices into R.array.directions, so renumbering them changes
     * which strings are shown.
     */
    public static class Directions {

        /**
         * Horizontal motions
         */
        public static final int DIRECTION_LEFT = 0;
        public static final int DIRECTION_RIGHT = 1;

        /**
         * Vertical motions
         */
        public static final int DIRECTION_UP = 2;
        public static final int DIRECTION_DOWN = 3;

        /**
         * Diagonal motions
         */
        public static final int DIRECTION_LEFT_DOWN = 4;
        public static final int DIRECTION_RIGHT_DOWN = 5;

        public static final int DIRECTION_LEFT_UP = 6;
        public static final int DIRECTION_RIGHT_UP = 7;

        /**
         * Generate a string telling how far and in which directions the end
         * point lies from the start point. The short form is used when the
         * two points share a row or a column.
         *
         * @param context context
         * @param start   start point of dragging
         * @param end     end point of dragging
         * @return the instruction, or an empty string if a point is missing
         * or both points are the same
         */
        public static String generateVibratingPointString(Context context,
                                                          Point start, Point end) {
            if (start == null || end == null) {
                return "";
            }
            StringBuilder b = new StringBuilder(context
                    .getString(R.string.direction_start)
                    + " ");
            // y grows downward, so a positive y difference reads as DOWN and a negative one as UP.
            // Example: start (2,3) and end (5,1) give the long form with 3 and RIGHT, then 2 and
            // UP. End (5,3) gives only 3 and RIGHT in the short form.
            int diff_from_start_X = end.x - start.x;
            int diff_from_start_Y = end.y - start.y;

            if ((diff_from_start_X == 0) && (diff_from_start_Y == 0)) {
                // Ignore this point
                return "";
            }

            // if end_x == start_x or end_y == start_y
            if ((diff_from_start_X == 0) || (diff_from_start_Y == 0)) {
                // Exactly one difference is zero here, so the nonzero one picks the axis, and its
                // sign picks the direction.
                if (diff_from_start_X != 0) {
                    b.append(context.getString(
                            R.string.direction_instructions_short,
                            Math.abs(diff_from_start_X),
                            getStringForDirection(context,
                                    diff_from_start_X >= 0 ? DIRECTION_RIGHT : DIRECTION_LEFT)));
                } else {
                    b.append(context.getString(
                            R.string.direction_instructions_short,
                            Math.abs(diff_from_start_Y),
                            getStringForDirection(context,
                                    diff_from_start_Y >= 0 ? DIRECTION_DOWN : DIRECTION_UP)));
                }

                // return shorter string
                return b.toString();
            }

            // if end_x != start_x and end_y != start_y

            else {
                // Difference in X coordinates is positive or negative
                b.append(context.getString(
                        R.string.direction_instructions,
                        Math.abs(diff_from_start_X),
                        getStringForDirection(context,
                                diff_from_start_X >= 0 ? DIRECTION_RIGHT : DIRECTION_LEFT),
                        Math.abs(diff_from_start_Y),
                        getStringForDirection(context,
                                diff_from_start_Y >= 0 ? DIRECTION_DOWN : DIRECTION_UP)));
            }
            return b.toString();
        }

        /**
         * Get string for a direction
         *
         * @param direction direction in one of eight directions
         * @return a representation of an {@code int} direction
         */
        public static String getStringForDirection(Context context,
                                                   int direction) {
            // The constant's value indexes the resource array, so that array needs at least eight
            // entries in the order of the constants 0 to 7. Values outside 0 to 7 give an empty
            // string.
            String[] directions = context.getResources().getStringArray(
                    R.array.directions);
            if (direction >= 0 && direction < 8) {
                return directions[direction];
            } else return "";
        }

        /**
         * Reorders the given list in place and returns that same list. Each of the eight
         * directions that is present is moved to the back, in the order left, left-up, up,
         * right-up, right, right-down, down, left-down. Any other values stay at the front in
         * their old order. Example: [DOWN, LEFT, UP] ends as [LEFT, UP, DOWN]. Only the first copy
         * of a repeated direction is moved, so [UP, LEFT, UP] comes back as [UP, LEFT, UP].
         */
        public static ArrayList<Integer> orderDirections(ArrayList<Integer> unorderedDirections) {
            int[] directionsArray = new int[]{
                    DIRECTION_LEFT,
                    DIRECTION_LEFT_UP,
                    DIRECTION_UP,
                    DIRECTION_RIGHT_UP,
                    DIRECTION_RIGHT,
                    DIRECTION_RIGHT_DOWN,
                    DIRECTION_DOWN,
                    DIRECTION_LEFT_DOWN
            };
            Log.d(TAG, "orderDirections: unorderedDirections = " + Arrays.toString(unorderedDirections.toArray()));
            for (int direction : directionsArray) {
                if (unorderedDirections.contains(direction)) {
                    // The cast makes this call remove(Object), which drops the first matching
                    // element. Without it the int would be taken as a list index, and whatever
                    // sits at that position would be removed instead.
                    unorderedDirections.remove((Integer) direction);
                    unorderedDirections.add(direction);
                }
            }
            Log.d(TAG, "orderDirections: orderedDirections = " + Arrays.toString(unorderedDirections.toArray()));
            return unorderedDirections;
        }

        /**
         * Uses the angle-based getIntDirection, so identical points produce the string for RIGHT
         * rather than an empty string. A null point throws NullPointerException.
         */
        public static String getStringForDirection(Context context,
                                                   Point start_point, Point end_point) {
            return getStringForDirection(context,
                    getIntDirection(start_point, end_point));
        }

        public static int getIntDirection(Point start, Point end) {
            return getIntDirection(new PointF(start.x, start.y), new PointF(end.x, end.y));
        }

        /**
         * Screen y grows downward, so a positive angle from atan2 points down, not up. The circle
         * is split into eight 45-degree sectors, one centred on each direction, and each sector's
         * upper bound is inclusive. Example: (0,0) to (1,1) is 45 degrees, RIGHT_DOWN; (0,0) to
         * (0,-1) is -90, shifted to 270, UP; (0,0) to (10,1) is about 5.7, RIGHT. Identical points
         * give atan2(0, 0) = 0 and so RIGHT, never -1.
         */
        public static int getIntDirection(PointF start, PointF end) {
            double angle = Math.atan2(end.y - start.y, end.x - start.x) * 180 / Math.PI;
            Log.i(TAG, "getIntDirection: angle = " + angle);
            // atan2 yields -180 to 180 degrees here; shifting negatives by 360 lets one ascending
            // chain of bounds cover the whole circle.
            if (angle < 0.) {
                angle += 360.;
            }
            if (angle <= 22.5) {
                return DIRECTION_RIGHT;
            } else if (angle <= 67.5) {
                return DIRECTION_RIGHT_DOWN;
            } else if (angle <= 112.5) {
                return DIRECTION_DOWN;
            } else if (angle <= 157.5) {
                return DIRECTION_LEFT_DOWN;
            } else if (angle <= 202.5) {
                return DIRECTION_LEFT;
            } else if (angle <= 247.5) {
                return DIRECTION_LEFT_UP;
            } else if (angle <= 292.5) {
                return DIRECTION_UP;
            } else if (angle <= 337.5) {
                return DIRECTION_RIGHT_UP;
            } else {
                // Angles above 337.5 wrap back to RIGHT, closing the sector that straddles 0.
                return DIRECTION_RIGHT;
            }

        }

        /**
         * Compute in which direction this line is heading and return it as one
         * of Feelif integer representations.
         *
         * @param startPoint start point
         * @param endPoint   end point
         * @return direction from {@link Directions}
         */
        public static int getDirection(Point startPoint, Point endPoint) {

            // This goes by signs only, unlike getIntDirection: any move with both a nonzero x and
            // a nonzero y difference is diagonal. So (0,0) to (10,1) is RIGHT_DOWN here but RIGHT
            // there. A null point or identical points give -1.
            if (startPoint == null || endPoint == null) {
                return -1;
            }

            int startX = startPoint.x;
            int startY = startPoint.y;
            int endX = endPoint.x;
            int endY = endPoint.y;

            // Check if line is horizontal or vertical
            if (startY == endY) {
                if (startX < endX) {
                    // Horizontal line to the right
                    return DIRECTION_RIGHT;
                } else if (startX > endX) {
                    // Horizontal line to the left
                    return DIRECTION_LEFT;
                }
            }
            if (startX == endX) {
                if (startY < endY) {
                    // Vertical line down
                    return DIRECTION_DOWN;
                } else if (startY > endY) {
                    // Vertical line up
                    return DIRECTION_UP;
                }
            }

            // Check if line is heading from top left to bottom right
            if (startY < endY) {
                // Equal x was already handled above, so reaching the else branch means startX >
                // endX.
                if (startX < endX) {
                    // Diagonal down right
                    return DIRECTION_RIGHT_DOWN;
                } else {
                    // Diagonal down left
                    return DIRECTION_LEFT_DOWN;
                }
            }

            // Check if line is heading from bottom left to top right
            if (startY > endY) {
                if (startX < endX) {
                    // Diagonal up right
                    return DIRECTION_RIGHT_UP;
                } else {
                    // Diagonal up left
                    return DIRECTION_LEFT_UP;
                }
            }

            // Both points are the same
            return -1;
        }

        /**
         * Compute in which Direction this line is heading (up or down) and
         * return it as one of Feelif integer ids such as DIRECTION_LEFT.
         *
         * @param startPoint start point
         * @param endPoint   end point
         * @return direction as defined in Feelif.Directions
         */
        public static int getDirectionUpDown(Point startPoint, Point endPoint) {

            // Every result collapses to UP or DOWN; a null point or identical points give -1.
            if (startPoint == null || endPoint == null) {
                return -1;
            }

            int startX = startPoint.x;
            int startY = startPoint.y;
            int endX = endPoint.x;
            int endY = endPoint.y;

            // Check if line is down or up
            if (startX == endX) {
                if (startY < endY) {
                    // Vertical line down
                    return DIRECTION_DOWN;
                } else if (startY > endY) {
                    // Vertical line up
                    return DIRECTION_UP;
                }
            }
            // A purely horizontal move counts as DOWN when going right and UP when going left.
            if (startY == endY) {
                if (startX < endX) {
                    // Horizontal line to the right
                    return DIRECTION_DOWN;
                } else if (startX > endX) {
                    // Horizontal line to the left
                    return DIRECTION_UP;
                }
            }

            // Check if line is heading from top left to bottom right
            if (startY < endY) {
                if (startX < endX) {
                    // Diagonal down right
                    return DIRECTION_DOWN;
                } else {
                    // Diagonal down left
                    return DIRECTION_DOWN;
                }
            }

            // Check if line is heading from bottom left to top right
            if (startY > endY) {
                if (startX < endX) {
                    // Diagonal up right
                    return DIRECTION_UP;
                } else {
                    // Diagonal up left
                    return DIRECTION_UP;
                }
            }

            // Both points are the same
            return -1;
        }

        /**
         * Returns left or right direction for this line and
         * return it as one of Feelif integer ids such as DIRECTION_LEFT.
         *
         * @param startPoint start point
         * @param endPoint   end point
         * @return direction as defined in Feelif.Directions
         */
        public static int getDirectionLeftRight(Point startPoint, Point endPoint) {

            if (startPoint == null || endPoint == null) {
                return -1;
            }

            int startX = startPoint.x;
            int startY = startPoint.y;
            int endX = endPoint.x;
            int endY = endPoint.y;

            // Check if line is left or right
            if (startX == endX) {
                // A purely vertical move counts as RIGHT when going down and LEFT when going up;
                // every other result is LEFT or RIGHT by the sign of the x difference.
                if (startY < endY) {
                    // Vertical line down
                    return DIRECTION_RIGHT;
                } else if (startY > endY) {
                    // Vertical line up
                    return DIRECTION_LEFT;
                }
            }

            if (startY == endY) {
                if (startX < endX) {
                    // Horizontal line to the right
                    return DIRECTION_RIGHT;
                } else if (startX > endX) {
                    // Horizontal line to the left
                    return DIRECTION_LEFT;
                }
            }

            // Check if line is heading from top left to bottom right
            if (startY < endY) {
                if (startX < endX) {
                    // Diagonal down right
                    return DIRECTION_RIGHT;
                } else {
                    // Diagonal down left
                    return DIRECTION_LEFT;
                }
            }

            // Check if line is heading from bottom left to top right
            if (startY > endY) {
                if (startX < endX) {
                    // Diagonal up right
                    return DIRECTION_RIGHT;
                } else {
                    // Diagonal up left
                    return DIRECTION_LEFT;
                }
            }
            // Both points are the same
            return -1;
        }

        /**
         * Always checks with four set to true.
         */
        public static boolean checkAllDirections(int direction, Point a, Point b) {
            return checkAllDirections(direction, a, b, true);
        }

        /**
         * True only when one step from b in the given direction lands on a. Because y grows
         * downward, LEFT_UP means a.x = b.x - 1 and a.y = b.y - 1. All eight directions are tested
         * when four is true; when it is false the result is always false. Example: UP with b at
         * (4,4) and a at (4,3) gives true.
         */
        public static boolean checkAllDirections(int direction, Point a, Point b, boolean four) {
            if (four) {
                return (direction == DIRECTION_LEFT && a.x == b.x - 1 && a.y == b.y)
                        || (direction == DIRECTION_LEFT_UP && a.x == b.x - 1 && a.y == b.y - 1)
                        || (direction == DIRECTION_UP && a.x == b.x && a.y == b.y - 1)
                        || (direction == DIRECTION_RIGHT_UP && a.x == b.x + 1 && a.y == b.y - 1)
                        || (direction == DIRECTION_RIGHT && a.x == b.x + 1 && a.y == b.y)
                        || (direction == DIRECTION_RIGHT_DOWN && a.x == b.x + 1 && a.y == b.y + 1)
                        || (direction == DIRECTION_DOWN && a.x == b.x && a.y == b.y + 1)
                        || (direction == DIRECTION_LEFT_DOWN && a.x == b.x - 1 && a.y == b.y + 1);
            }
            return false;
        }

        /**
         * Any value outside the eight constants maps to -1, including the -1 that getDirection
         * returns.
         */
        public static int getOppositeDirection(int direction) {
            switch (direction) {
                case DIRECTION_DOWN:
                    return DIRECTION_UP;
                case DIRECTION_UP:
                    return DIRECTION_DOWN;
                case DIRECTION_LEFT:
                    return DIRECTION_RIGHT;
                case DIRECTION_RIGHT:
                    return DIRECTION_LEFT;
                case DIRECTION_LEFT_UP:
                    return DIRECTION_RIGHT_DOWN;
                case DIRECTION_LEFT_DOWN:
                    return DIRECTION_RIGHT_UP;
                case DIRECTION_RIGHT_DOWN:
                    return DIRECTION_LEFT_UP;
                case DIRECTION_RIGHT_UP:
                    return DIRECTION_LEFT_DOWN;
                default:
                    return -1;
            }
        }
    }

    public static class AccessibilityColors implements Parcelable {

        @Override
        public int describeContents() {
            return 0;
        }

        public enum VIB_MODE {
            INTENSITY_BRIGHTNESS,
            PATTERN_BRIGHTNESS
        }

        public enum FLAVOUR {
            BASIC_COLORS, ARRAY_INT_PAT, PREDETERMINED
        }

        public enum COLORSPACE {
            WINDOWS_16,
            MAC_16,
            BASIC_COLORS_1,
            BASIC_COLORS_2,
            BRIGHT_COLORS
        }

        public enum COLOR {
            WHITE, LIGHT_GRAY, YELLOW, ORANGE, RED, GREEN, BLUE, VIOLET,
            PINK, BROWN, LIME_GREEN, TEAL, MAGENTA, DARK_GRAY, BLACK, NAVY,
            DARK_BLUE, DARK_GREEN, BEIGE, GRAY, BRIGHT_WHITE,
            BRIGHT_YELLOW, BRIGHT_MAGENTA, BRIGHT_RED, BRIGHT_CYAN,
            BRIGHT_GREEN, BRIGHT_BLUE, CYAN, MAROON, OLIVE, PURPLE,
            FUCHSIA, AQUA, SILVER, TAN, MEDIUM_GRAY
        }

        public final static VIB_MODE vibMode = VIB_MODE.INTENSITY_BRIGHTNESS;

        /**
         * The four intensity levels that getMatrixVib uses as matrix rows; the BASIC_COLORS table
         * reuses the same values.
         */
        private final static float intens[] = {0.325f, 0.55f, 0.775f, 1f};

        public final static AccessibilityColors colorYellow =
                new AccessibilityColors(COLOR.YELLOW, 0xFFF3E130);
        public final static AccessibilityColors colorRed =
                new AccessibilityColors(COLOR.RED, 0xFFAA0000);
        public final static AccessibilityColors colorGreen =
                new AccessibilityColors(COLOR.GREEN, 0xFF00AA00);
        public final static AccessibilityColors colorBlue =
                new AccessibilityColors(COLOR.BLUE, 0xFF0000AA);

        /**
         * This order fixes the indices used by getColor and getIndex: red 0, green 1, blue 2,
         * yellow 3.
         */
        private static AccessibilityColors[] colors = new AccessibilityColors[]{
                colorRed, colorGreen, colorBlue, colorYellow
        };

        private static int[] maskColors = new int[]{
                0x99FF0000, 0x990000FF, 0x9900FF00
        };

        /**
         * Matches the full ARGB value, alpha included, against the four predefined colors; any
         * other value gives null.
         */
        public static AccessibilityColors getAccessibilityColor(int color) {
            if (colorRed.getValue() == color) {
                return colorRed;
            }
            if (colorGreen.getValue() == color) {
                return colorGreen;
            }
            if (colorYellow.getValue() == color) {
                return colorYellow;
            }
            if (colorBlue.getValue() == color) {
                return colorBlue;
            }
            return null;
        }

        /**
         * The index wraps over red, green, blue, yellow, so getColor(5) is green. Java's % keeps
         * the sign of the left operand, so a negative index throws ArrayIndexOutOfBoundsException.
         */
        public static int getColor(int index) {
            return colors[index % colors.length].getValue();
        }

        /**
         * Unknown values return 0, the same as red, so a result of 0 does not prove a match.
         */
        public static int getIndex(int colorValue) {
            for (int i = 0; i < colors.length; i++) {
                if (colorValue == colors[i].getValue()) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Wraps over three colors with alpha 0x99, so getMaskColor(4) is 0x990000FF. Negative
         * indices throw as in getColor.
         */
        public static int getMaskColor(int index) {
            return maskColors[index % maskColors.length];
        }

        /**
         * The result is a flat array of alternating intensity and duration values. The cases fall
         * through: BASIC_COLORS tries its own table, then the intensity matrix, then
         * PREDETERMINED, while ARRAY_INT_PAT starts at the matrix. Anything still unmatched ends
         * at {1, 2000}.
         */
        public static float[] generateVibration(AccessibilityColors colorObject,
                                                COLORSPACE whichColorSpaceToUse,
                                                FLAVOUR which) {

            switch (which) {

                // Colors without a basic pattern fall through to the matrix lookup
                case BASIC_COLORS: {

                    switch (colorObject.getType()) {
                        case RED: {
                            return (new float[]{0.55f, 1000});
                        }
                        case GREEN: {
                            return (new float[]{0.325f, 500, 0.775f, 500}); //0.325, 0.775
                        }
                        case BLUE: {
                            return (new float[]{0.775f, 1000});
                        }
                        case YELLOW: {
                            return (new float[]{0.325f, 1000});

                        }
                        case PINK: {
                            return (new float[]{0.1f, 500, 0.55f, 500});
                        }
                        case VIOLET: {
                            return (new float[]{0.55f, 500, 0.775f, 500});
                        }
                        case ORANGE: {
                            return (new float[]{0.325f, 500, 0.55f, 500});
                        }
                        case BROWN: {
                            // Three equal thirds of 1000; every pattern in this table totals 1000
                            // in duration.
                            return (new float[]{0.325f, 333.33334f, 0.55f,
                                    333.33334f, 0.775f, 333.33334f});
                        }
                        case BLACK: {
                            return (new float[]{1f, 1000});
                        }
                        case WHITE: {
                            return (new float[]{0.10f, 1000});
                        }
                        case DARK_GRAY: {
                            return (new float[]{0.10f, 333.33334f, 1f, 333.33334f, 1f, 333.33334f});
                        }
                        case LIGHT_GRAY: {
                            return (new float[]{0.1f, 333.33334f,
                                    0.1f, 333.33334f,
                                    1.f, 333.33334f});
                        }
                        case GRAY: {
                            return (new float[]{0.1f, 500,
                                    1f, 500});
                        }
                        case BEIGE: {
                            return (new float[]{0.1f, 250,
                                    0.325f, 250,
                                    0.55f, 250,
                                    0.775f, 250});
                        }
                        case DARK_GREEN: {
                            return (new float[]{0.325f, 333.33334f,
                                    0.775f, 333.33334f,
                                    1.f, 333.33334f});
                        }
                        case DARK_BLUE: {
                            return (new float[]{0.775f, 500,
                                    1.f, 500});
                        }
                        default:
                            break;
                    }
                }

                // Colors not found in the matrix fall through to the predetermined patterns
                case ARRAY_INT_PAT: {
                    // The row index is the intensity level and the column is the rhythm. vibMode
                    // is fixed to INTENSITY_BRIGHTNESS, so getMatrixVib always receives (row,
                    // column). Example: a color in row 1, column 2 gets intensity 0.55 with the
                    // three-pulse rhythm.
                    COLOR[][] usedColors = getColorIntensities(whichColorSpaceToUse);
                    // Inside this block the loop variable intens and the local colors hide the
                    // static fields of the same names.
                    for (int intens = 0; intens < usedColors.length; intens++) {
                        COLOR[] colors = usedColors[intens];
                        for (int col = 0; col < colors.length; col++) {
                            if (colors[col] == colorObject.getType()) {
                                if (AccessibilityColors.vibMode
                                        == VIB_MODE.INTENSITY_BRIGHTNESS) {
                                    return (getMatrixVib(intens, col));
                                } else {
                                    return (getMatrixVib(col, intens));
                                }
                            }
                        }
                    }
                }

                case PREDETERMINED: {
                    switch (colorObject.getType()) {

                        case YELLOW: {
                            return (new float[]{0.2f, 250, 1f, 250, 0f, 500});
                        }

                        case RED: {
                            return (new float[]{1f, 250, 0.2f, 250, 0.2f, 500});
                        }

                        case GREEN: {
                            return (new float[]{1f, 500, 0.2f, 500});
                        }

                        case BLUE: {
                            return (new float[]{1f, 250, 0f, 250, 1f, 250, 0f, 250});
                        }

                        case PINK: {
                            return (new float[]{0.2f, 250, 1f, 250, 0.2f, 250, 0f, 250});
                        }

                        case VIOLET: {
                            return (new float[]{0.2f, 250, 0f, 250, 1f, 250, 0f, 250});
                        }

                        case ORANGE: {
                            return (new float[]{0.2f, 250, 1f, 500, 0f, 250});
                        }

                        case BROWN: {
                            return (new float[]{1f, 250, 0.2f, 250, 0f, 500});
                        }

                        case BLACK: {
                            return (new float[]{1f, 1000});
                        }

                        case WHITE: {
                            return (new float[]{0.2f, 250, 0f, 250, 0f, 500});
                        }

                        case DARK_GRAY: {
                            return (new float[]{0.2f, 1000});
                        }


                        case LIGHT_GRAY: {
                            return (new float[]{0.2f, 500, 0f, 500});
                        }

                        case GRAY: {
                            return (new float[]{0.2f, 500, 0.2f, 250, 0, 250});
                        }

                        case BEIGE: {
                            return (new float[]{0.2f, 250, 0f, 250, 0.2f, 250, 0f, 250});
                        }

                        case DARK_GREEN: {
                            return (new float[]{0.2f, 250, 1f, 250, 1f, 500});
                        }

                        case DARK_BLUE: {
                            return (new float[]{1f, 250, 0.2f, 250, 1f, 250, 0.2f, 250});
                        }
                        default:
                            return new float[]{1, 2000};
                    }
                }

                default:
                    return new float[]{1, 2000};
            }
        }

        /**
         * Generate a vibration pattern with a strong pulse at each of the given
         * points and a weak one elsewhere.
         *
         * @param drawnFromPoints points of the vibration pattern
         * @return vibration pattern
         */
        private static long[] generateSmt(final int[] drawnFromPoints) {
            // Builds six (intensity, 200) slots. Slot k, counting from 1, is strong (1) if k is
            // among the points and weak (0.1) otherwise. Duplicate points collapse in the set, and
            // values outside 1 to 6 have no effect.
            HashSet<Integer> f = new HashSet<>();
            for (int i : drawnFromPoints) {
                f.add(i);
            }
            float[] pat = new float[12];
            for (int i = 0; i < pat.length; i += 2) {
                if (f.contains(i / 2 + 1)) {
                    pat[i] = 1f;
                } else {
                    pat[i] = 0.1f;
                }
                pat[i + 1] = 200;
            }
            /**
             * The pause after the last vibration point*
             */
            pat[pat.length - 2] = 0f;
            pat[pat.length - 1] = 300;
            return Vibrate.customPatternGen(pat);
        }

        private static int getIntensityForColor(COLOR color) {
            return 10;
        }

        /**
         * Groups the colors of the color space into rows of four.
         */
        private static COLOR[][] getColorIntensities(COLORSPACE whichColorSpaceToUse) {
            AccessibilityColors[] accessibilityColors = getAllColors(whichColorSpaceToUse);
            final COLOR[][] colors = new COLOR[4][];
            // Assumes the color space lists a multiple of four colors and no more than sixteen;
            // otherwise indexing runs past the source array or past the four rows.
            for (int i = 0; i < accessibilityColors.length; i += 4) {
                colors[i / 4] = new COLOR[]{
                        accessibilityColors[i].getType(),
                        accessibilityColors[i + 1].getType(),
                        accessibilityColors[i + 2].getType(),
                        accessibilityColors[i + 3].getType()
                };
            }
            return colors;
        }

        // Vibration pattern for the given intensity index and interval index
        public static float[] getMatrixVib(int intens, int inter) {
            // The parameter hides the static array of the same name, so the class name is needed
            // here. intens must be 0 to 3 or the lookup throws ArrayIndexOutOfBoundsException.
            float intMatA = AccessibilityColors.intens[intens];
            // Every rhythm totals 850 in duration, e.g. 200+150+100+150+100+150 for case 2, so
            // only the pulse spacing differs. An inter outside 0 to 3 gets the case 0 rhythm.
            switch (inter) {
                case 0: {
                    return new float[]{intMatA, 150, 0, 700};
                }
                case 1: {
                    return new float[]{intMatA, 150, 0, 150, intMatA, 150, 0, 400};
                }
                case 2: {
                    return new float[]{intMatA, 200, 0, 150, intMatA, 100, 0, 150, intMatA, 100, 0, 150};
                }
                case 3: {
                    return new float[]{intMatA, 850};
                }
            }
            return new float[]{intMatA, 150, 0, 700};
        }
    }

    interface NavigationActions {
        void handlePrevious();

        void handleNext();

        void handleLeft();

        void handleRight();

        void handleBrailleUp(int downKeyId);

        void handleBrailleDown(int upKeyId);

        void handleBrailleDoubleTap(int doubleTapKeyId);
    }

    /**
     * Humanware key codes that are Android specific, i.e. they exist on Android
     * OS
     */
    public static class HumanWareKeycodes {


        public static final int KEYCODE_PREVIOUS = 921;
        public static final int KEYCODE_LEFT = 922;
        public static final int KEYCODE_RIGHT = 923;
        public static final int KEYCODE_NEXT = 924;

        /**
         * Braille buttons start at 1001 and end at 1032 incrementally. This
         * accounts to 32 buttons
         */
        public static final int KEYCODE_BRAILLE_BUTTONS_START = 1001;
        public static final int KEYCODE_BRAILLE_BUTTONS_END = 1032;


    }

    public static class FeelifColors {

        public static final int COLOR_UI_YELLOW = 0xFFF7941E;
        public static final int COLOR_UI_BROWN = 0xFF35241C;

    }

    public static class FeelifVibrations {
        /**
         * Both patterns are converted once, when the class is initialised.
         */
        public static final long[] VIBRATION_PATTEREN_STRONG = Vibrate.customPatternGen(new float[]{0.9f, 1000
        });

        public static final long[] VIBRATION_PATTERN_WEAK = Vibrate.customPatternGen(new float[]{0.5f, 1000
        });
    }
}
