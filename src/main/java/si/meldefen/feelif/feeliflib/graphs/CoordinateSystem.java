/*
 * Turns a set of added functions into a grid of tactile dots, where each dot carries a colour, a
 * sound name, a vibration and a spoken description. The caller first gives the grid its CSDot
 * objects through fillDotsReference or setCSdotsReference, then adds functions, then calls redraw.
 * redraw picks the step sizes and the origin, clears and rebuilds the per-dot state, draws the
 * axes, and then draws every function with its zeros, extremes and, if enabled, its asymptotes.
 * getXmlShapes then groups the dots by colour into bar shapes and uses createDot to build each
 * dot's spoken text. Every per-dot grid is indexed [row][column], while most public accessors take
 * (x, y).
 */
package si.meldefen.feelif.feeliflib.graphs;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.R;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.Dot;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.EdgeList;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.VertexList;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlBar;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlGeometricShape;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.CustomVibrationResource;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.PatternVibrationResource;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.VibrationResource;

/**
 * Class of the graphs library, represents a single coordinate system, handles adding functions, calculations and vibration information.
 */
public class CoordinateSystem {

    /**
     * Counter that supplies function keys; it only ever grows, so removing a function never frees
     * its key for reuse.
     */
    private int mNumberOfFunctions = 0;
    /**
     * Null until fillDotsReference or setCSdotsReference runs; redraw and getXmlShapes dereference
     * it without a check, so one of those calls must come first.
     */
    private volatile CSDot[][] dotsMap = null;
    /**
     * Drawing walks this map's values, and HashMap gives no guaranteed order, so which function is
     * drawn last over a shared dot is not fixed by insertion order.
     */
    private HashMap<Integer, Function> funMap = new HashMap<>();
    /**
     * Read only in the default (non-custom) scale branch of redraw.
     */
    private boolean isStepEqual = false;
    /**
     * When false, drawFunctions skips horizontal asymptotes, vertical asymptotes and their
     * crossings, though it still draws zeros and extremes.
     */
    public boolean showAsymptote = false;
    // fields where information about all drawn functions is stored
    private boolean[][] isZero;
    private boolean[][] isMin;
    private boolean[][] isMax;
    /**
     * Asymptote flags are set only on one marker cell per asymptote: the origin-column cell for a
     * horizontal line and the origin-row cell for a vertical one. The rest of the line is marked
     * only through the CSDot styling.
     */
    private boolean[][] isVAsym;
    private boolean[][] isHAsym;
    /**
     * Set for placed function dots, minima and maxima; createDot speaks exactValue only where this
     * flag is true.
     */
    private boolean[][] isFun;
    /**
     * Exact coordinate to speak for a dot; null where nothing exact was recorded. Asymptote
     * markers also write here, but createDot reads it only on isFun cells.
     */
    private FloatPoint[][] exactValue;
    // positions in FloatPoint
    private FloatPoint[][] mCoordinateMap;
    // important function information to start TTS with
    private int nZeroAmount = 0;
    /**
     * Each counter is cleared by resetField and raised only inside drawFunctions under the
     * conditions stated there.
     */
    private int nMinMaxAmount = 0;
    private int nVAsymptoteAmount = 0;
    private int nHAsymptoteAmount = 0;
    /**
     * Every CSDot that drawFunctions accepts as a function dot is appended here in drawing order;
     * each redraw starts a new list.
     */
    private LinkedList<CSDot> funTrace;
    /**
     * Grid width and height are fixed at construction and bound every loop and isDotBounds check.
     */
    private int dotsX;
    private int dotsY;
    /**
     * Coordinate-system units per dot; redraw recomputes both on every call, including
     * dense-layout halving and auto-scaling.
     */
    private float stepX = 0.5f;
    private float stepY = 0.5f;
    /**
     * When true, redraw may double or halve the steps after the initial choice.
     */
    private boolean autoScale = false;
    /**
     * Has an effect only when customStepX and customStepY are both nonzero.
     */
    private boolean customScale = false;
    /**
     * Origin column used by the custom-scale branch when ooriginXChange is true. ooriginY is
     * instead overwritten with the origin row chosen on each redraw.
     */
    private int ooriginX;
    private int ooriginY;
    private float customStepX;
    /**
     * A default of zero keeps the custom-scale branch off until a nonzero Y step is given, for
     * example by setCustomStep.
     */
    private float customStepY = 0;
    /**
     * These change flags are raised by setCustomStep; ooriginYChange is also raised when redraw
     * shifts the origin row for a function.
     */
    private boolean ooriginXChange = false;
    private boolean ooriginYChange = false;
    /**
     * These hold the lists of whichever function calculateStuff ran on last in redraw; they stay
     * null until a redraw with at least one function.
     */
    private ArrayList<Float> allX;
    private ArrayList<Float> allY;
    /**
     * Both mContext and context receive the same constructor argument; createDot and
     * setStringPxAndPy use mContext, and the drawing code uses context.
     */
    private Context mContext;

    /**
     * Output slots written by setStringPxAndPy and read right away by createDot; each call
     * overwrites both.
     */
    String px;
    String py;
    private static final String TAG = CoordinateSystem.class.getSimpleName();
    private Context context;


    /**
     * Constructor for CoordinateSystem class.
     * @param context, context used for string resources.
     * @param yDots, number of coordinate system Y dots.
     * @param xDots, number of coordinate system X dots.
     */
    public CoordinateSystem(Context context, int yDots, int xDots) {
        customStepY = 0;
        this.mContext = context;
        this.dotsY = yDots;
        this.dotsX = xDots;
        // The arrays are allocated [yDots][xDots], so the first index is the row; the constructor
        // parameter order follows this too. mCoordinateMap entries stay null until the first
        // redraw fills them.
        isZero = new boolean[yDots][xDots];
        isMin = new boolean[yDots][xDots];
        isMax = new boolean[yDots][xDots];
        isVAsym = new boolean[yDots][xDots];
        isHAsym = new boolean[yDots][xDots];
        isFun = new boolean[yDots][xDots];
        exactValue = new FloatPoint[yDots][xDots];
        mCoordinateMap = new FloatPoint[yDots][xDots];
        funTrace = new LinkedList<CSDot>();
        this.context = context;
    }

    /**
     * Method shall be ran to prepare dot reference structure for internal usage.
     *  ( Must have to prepare CS class for usage. )
     * @return true, successful
     */
    public boolean fillDotsReference() {
        // The size comes from the calibration settings, not from yDots and xDots, but drawing
        // indexes this grid with dotsY and dotsX, so the calibration grid must be at least that
        // large. Each CSDot receives its row and then its column.
        dotsMap = new CSDot[Feelif.getCalibrationSettings().getDotRows()][Feelif.getCalibrationSettings().getDotColumns()];
        for (int ii = 0; ii < Feelif.getCalibrationSettings().getDotRows(); ii++) {
            for (int jj = 0; jj < Feelif.getCalibrationSettings().getDotColumns(); jj++) {
                dotsMap[ii][jj] = new CSDot(ii, jj);
            }
        }
        // No path here returns false; a missing calibration object ends the call with an
        // exception.
        return true;
    }

    /**
     * Method can also be used instead of .fillDotsReference() to set a different reference structure.
     *
     * @param ptr, reference to dot object
     * @return boolean successful or not (dimensions must match)
     */
    public boolean setCSdotsReference(CSDot[][] ptr) {
        // Only the outer length and the first row's length are compared. On a match the caller's
        // array itself is kept, so later drawing writes straight into the caller's CSDot objects.
        if (ptr.length != this.dotsY || ptr[0].length != this.dotsX) {
            return false;
        } else {
            dotsMap = ptr;
            return true;
        }
    }

    /**
     * Method returns the current scale of the coordinate system.
     * @return FloatPoint, (stepX, stepY)
     */
    public FloatPoint getCSScale() {
        // A new point is built on each call from the current steps, which already include any
        // dense-layout halving or auto-scaling from the last redraw.
        return new FloatPoint(stepX, stepY);
    }

    public boolean getAutoScale() {
        return autoScale;
    }

    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
    }

    public boolean getCustomScale() {
        return customScale;
    }

    public void setCustomScale(boolean customScale){
        this.customScale = customScale;
    }

    /**
     * Method to return graphkit objects of the drawn coordinate system.
     * @return ArrayList<XmlGeometricShape>, display (drawn coordinateSystem)
     */
    public ArrayList<XmlGeometricShape> getXmlShapes(Locale locale) {
        // Each grid dot goes into exactly one list, decided by the first colour test it passes. A
        // min-coloured dot whose sound is "g3", or an abscissa-coloured dot whose sound is "g",
        // skips its own test and goes on to the remaining tests, ending in vertexOther if none
        // match.
        ArrayList<XmlGeometricShape> xmlShapes = new ArrayList<XmlGeometricShape>();

        // instantiate vertex list
        VertexList vertexFunction = new VertexList();
        VertexList vertexZeros = new VertexList();
        VertexList vertexMin = new VertexList();
        VertexList vertexMax = new VertexList();
        VertexList vertexAbscissa = new VertexList();
        VertexList vertexOrdinate = new VertexList();
        VertexList vertexIntersection = new VertexList();
        VertexList vertexAsymptoteVert = new VertexList();
        VertexList vertexAsymptoteHori = new VertexList();
        VertexList vertexOrigin = new VertexList();
        VertexList vertexOther = new VertexList();
        // instantiate edgeList
        EdgeList edgeList = new EdgeList();


        // determine colors, and fill dots accordingly
        for (int y = 0; y < dotsMap.length; y++) {
            for (int x = 0; x < dotsMap[0].length; x++) {
                if (dotsMap[y][x].getColor() == VibrationsNSounds.C_CS_functions) {
                    vertexFunction.add(createDot(locale, new Dot(x, y, Dot.DOT_TYPE.VERTEX), x, y));
                } else if (dotsMap[y][x].getColor() == VibrationsNSounds.C_CS_ZERO) {
                    vertexZeros.add(createDot(locale, new Dot(x, y, Dot.DOT_TYPE.VERTEX), x, y));
                } else if (dotsMap[y][x].getColor() == VibrationsNSounds.C_CS_MIN && !"g3".equals(dotsMap[y][x].getDotSound())) {
                    vertexMin.add(createDot(locale, new Dot(x, y, Dot.DOT_TYPE.VERTEX), x, y));
                } else if (dotsMap[y][x].getColor() == VibrationsNSounds.C_CS_MAX) {
                    vertexMax.add(createDot(locale, new Dot(x, y, Dot.DOT_TYPE.VERTEX), x, y));
                } else if (dotsMap[y][x].getColor() == VibrationsNSounds.C_CS_abscissa && !"g".equals(dotsMap[y][x].getDotSound())) {
                    vertexAbscissa.add(createDot(locale, new Dot(x, y, Dot.DOT_TYPE.VERTEX), x, y));
                } else if (dotsMap[y][x].getColor() == VibrationsNSounds.C_CS_ordinate) {
                    vertexOrdinate.add(createDot(locale, new Dot(x, y, Dot.DOT_TYPE.VERTEX), x, y));
                } else if (dotsMap[y][x].getColor() == VibrationsNSounds.C_CS_origin) {
                    vertexOrigin.add(createDot(locale, new Dot(x, y, Dot.DOT_TYPE.VERTEX), x, y));
                } else if (dotsMap[y][x].getColor() == VibrationsNSounds.C_CS_intersectionAsimAxis) {
                    vertexIntersection.add(createDot(locale, new Dot(x, y, Dot.DOT_TYPE.VERTEX), x, y));
                } else if (dotsMap[y][x].getColor() == VibrationsNSounds.C_CS_ASYMP_VERT) {
                    vertexAsymptoteVert.add(createDot(locale, new Dot(x, y, Dot.DOT_TYPE.VERTEX), x, y));
                } else if (dotsMap[y][x].getColor() == VibrationsNSounds.C_CS_ASYMP_HORI) {
                    vertexAsymptoteHori.add(createDot(locale, new Dot(x, y, Dot.DOT_TYPE.VERTEX), x, y));
                } else {
                    vertexOther.add(createDot(locale, new Dot(x, y, Dot.DOT_TYPE.VERTEX), x, y));
                }
            }
        }
        // fill in geometric shapes
        if (vertexFunction.size() > 0) {
            // Shapes are appended in a fixed order, and only colour groups that hold at least one
            // dot produce a shape. The string argument becomes the shape's object name, which
            // createXmlGraphPart documents as the touch sound.
            xmlShapes.add(createXmlGraphPart(vertexFunction, edgeList, VibrationsNSounds.C_CS_functions, "e", new PatternVibrationResource("fun", VibrationsNSounds.V_CS_function)));
        }
        if (vertexOther.size() > 0) {
            // Dots with no recognised colour still become a shape, with a fixed colour constant
            // and the vibration turned off.
            xmlShapes.add(createXmlGraphPart(vertexOther, edgeList, 0xffffffff, "none", new PatternVibrationResource("none", Feelif.VIBRATION_PATTERN.VIBRATION_OFF)));
        }
        if (vertexZeros.size() > 0) {
            xmlShapes.add(createXmlGraphPart(vertexZeros, edgeList, VibrationsNSounds.C_CS_ZERO, "beep", new CustomVibrationResource("zero", VibrationsNSounds.V_CS_ZERO)));
        }
        if (vertexIntersection.size() > 0) {
            xmlShapes.add(createXmlGraphPart(vertexIntersection, edgeList, VibrationsNSounds.C_CS_intersectionAsimAxis, "g3", new CustomVibrationResource("zero", VibrationsNSounds.V_CS_intersectionAsimAxis)));
        }
        if (vertexMin.size() > 0) {
            xmlShapes.add(createXmlGraphPart(vertexMin, edgeList, VibrationsNSounds.C_CS_MIN, "c3", new CustomVibrationResource("min", VibrationsNSounds.V_CS_MIN)));
        }
        if (vertexMax.size() > 0) {
            xmlShapes.add(createXmlGraphPart(vertexMax, edgeList, VibrationsNSounds.C_CS_MAX, "g3", new CustomVibrationResource("max", VibrationsNSounds.V_CS_MAX)));
        }
        if (vertexOrdinate.size() > 0) {
            xmlShapes.add(createXmlGraphPart(vertexOrdinate, edgeList, VibrationsNSounds.C_CS_ordinate, "g", new CustomVibrationResource("ordinate", VibrationsNSounds.V_CS_ordinate)));
        }
        if (vertexAbscissa.size() > 0) {
            xmlShapes.add(createXmlGraphPart(vertexAbscissa, edgeList, VibrationsNSounds.C_CS_abscissa, "g2", new CustomVibrationResource("abscissa", VibrationsNSounds.V_CS_abscissa)));
        }
        if (vertexOrigin.size() > 0) {
            xmlShapes.add(createXmlGraphPart(vertexOrigin, edgeList, VibrationsNSounds.C_CS_origin, "c3", new CustomVibrationResource("origin", VibrationsNSounds.V_CS_origin)));
        }
        if (vertexAsymptoteHori.size() > 0) {
            xmlShapes.add(createXmlGraphPart(vertexAsymptoteHori, edgeList, VibrationsNSounds.C_CS_ASYMP_HORI, "red_4", new CustomVibrationResource("asymHori", VibrationsNSounds.V_CS_ASYMP_HORI)));
        }
        if (vertexAsymptoteVert.size() > 0) {
            xmlShapes.add(createXmlGraphPart(vertexAsymptoteVert, edgeList, VibrationsNSounds.C_CS_ASYMP_VERT, "red_2", new CustomVibrationResource("asymVert", VibrationsNSounds.V_CS_ASYMP_VERT)));
        }

        return xmlShapes;
    }

    /**
     * Method to construct single geometric bar object from graphkit library.
     * @param vertex, vertex list of all dots responsible for building geometry structure and rendering tactile display data.
     * @param edge, edge list responsible for creating line connections between single vertex dots.
     * @param color, color as integer
     * @param soundName, expresses "soundName" of responsible sound when touched with finger ("c1" for c1 major...)
     * @param resource, vibration resource responsible for vibration data
     * @return XmlGeometricShape
     */
    public XmlGeometricShape createXmlGraphPart(VertexList vertex, EdgeList edge, int color, String soundName, VibrationResource resource) {
        // The same colour serves as both the bar colour and the fill-dot colour. The vibration
        // resource and the sound name are attached to the shape before it is returned.
        XmlGeometricShape tempShape = new XmlBar(vertex, edge, color);
        tempShape.setFillDotsColor(color);
        tempShape.setVibrationResource(resource);
        tempShape.setObjectName(soundName);
        return tempShape;
    }

    /**
     * Method to set the TTS message of a dot with all information about the coordinate system dot.
     * @param locale, locale of the message
     * @param dot, Dot object to set tts message
     * @param x, x position of Dot
     * @param y, y position of Dot
     * @return Dot, dot with new stored tts message
     */
    public Dot createDot(Locale locale, Dot dot, int x, int y) {
        // The dot is always returned, even when building the message fails and the exception is
        // only logged.
        dot.setShowAsGreen(false);
        try {
            FloatPoint fp;
            StringBuilder tempStr = new StringBuilder();

            if (isFun(x, y)) {
                // This returns the stored exactValue point itself, so the rounding inside
                // setStringPxAndPy changes the stored point's fields in place.
                fp = getExactValue(x, y);
            } else {
                // Non-function dots use the grid coordinate (row, column order here). It is copied
                // while rounding to two decimals, so mCoordinateMap is left unchanged; for
                // example, 1.0471976 becomes 1.05.
                fp = getCSCoordinate(y, x);
                fp = new FloatPoint((float) Math.round(fp.x * 100f) / 100f, (float) Math.round(fp.y * 100f) / 100f);
            }
            setStringPxAndPy(fp);

            // The message is assembled as the point word, "x = …", "y = …", the dot's content
            // type, and then every queued additional entry, separated by " . ", ". " and spaces.
            tempStr.append(mContext.getString(R.string.CS_point)).append(" ")
                    .append(px).append(" . ").append(py).append(" . ");

            if (dotsMap[y][x].getDotContentType() != null) {
                tempStr.append(dotsMap[y][x].getDotContentType()).append(". ");
            }

            Iterator<String> iterator = dotsMap[y][x].getAdditionalContentIterator();
            while (iterator.hasNext()) {
                tempStr.append(iterator.next()).append(" ");
            }
            dot.setTTSMessage(locale, tempStr.toString());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }
        return dot;
    }

    public boolean isStepEqual() {
        return isStepEqual;
    }

    /**
     * Method to set functions X Y step scale equal or unequal.
     * @param b, flag for X Y equal scaling (true)
     */
    public void setEqualStep(boolean b) {
        isStepEqual = b;
    }

    public CSDot[][] getCSdotsReference() {
        return dotsMap;
    }

    /**
     * Rounds the point to two decimals and builds the px and py strings used in TTS messages,
     * adding the multiple of pi for x when the trigonometric scale is used.
     * @param in, point to describe
     */
    public void setStringPxAndPy(FloatPoint in) {
        // Each value is rounded to two decimals through Math.round, which returns an int: 1.047
        // becomes 104.7, then 105, then 1.05.
        in.x = Math.round(in.x * 100f) / 100f;
        in.y = Math.round(in.y * 100f) / 100f;
        // for px
        px = Float.toString(in.x);
        // The regex strips trailing zeros together with an optional decimal point before them, so
        // "2.0" becomes "2" and "10.0" becomes "10", while "1.5" stays as it is.
        px = px.replaceAll("\\.?0*$", "");

        // for py
        py = Float.toString(in.y);
        py = py.replaceAll("\\.?0*$", "");

        // The pi suffix applies only while stepX is within 0.01 of pi/6. A dense layout halves the
        // step to pi/12, and auto-scaling can also change it, and either one turns the suffix off.
        if (Math.abs(stepX - (float) (Math.PI / 6)) < 0.01) {
            float ret;
            // x is divided by 3.14 and rounded to two decimals, and only whole results get a
            // suffix. For example, 6 columns of pi/6 give 3.1416, which rounds to 3.14, then 1.0,
            // giving "pi"; 6.28 gives 2, giving "2 pi"; -3.14 gives -1, which takes the
            // input_btn_sub word.
            ret = Math.round(in.x / 3.14 * 100.0) / 100.0f;
            if ((int) ret == ret) {
                if (ret != 0) {
                    if (Math.abs(ret) == 1) {
                        if (ret < 0) {
                            px += ", " + mContext.getString(R.string.CS_which_is) + " " + mContext.getString(R.string.input_btn_sub) + " " + mContext.getString(R.string.CS_pi) + ". ";
                        } else {
                            px += ", " + mContext.getString(R.string.CS_which_is) + " " + mContext.getString(R.string.CS_pi) + ". ";
                        }
                    } else {
                        px += ", " + mContext.getString(R.string.CS_which_is) + " " + (int) ret + " " + mContext.getString(R.string.CS_pi) + ". ";
                    }
                }
            }
        }
        // Normalises a "-0" string to "0" before the "x = " and "y = " prefixes are added.
        px = px.equals("-0") ? "0" : px;
        py = py.equals("-0") ? "0" : py;
        px = "x = " + px;
        py = "y = " + py;
    }

    /**
     * Method for resetting all fields before drawing a new coordinate system.
     * @param originY, origin at Y
     * @param originX, origin at X
     * @param stepY, stepY value
     * @param stepX, stepX value
     */
    private void resetField(int originY, int originX, float stepY, float stepX) {
        // Must run before the axes and functions are drawn, because drawing skips cells whose
        // flags are already set and reads mCoordinateMap. It also fixes the coordinate of every
        // cell for the new scale.
        nZeroAmount = 0;
        nMinMaxAmount = 0;
        nVAsymptoteAmount = 0;
        nHAsymptoteAmount = 0;
        for (int y = 0; y < dotsY; y++) {
            for (int x = 0; x < dotsX; x++) {
                isZero[y][x] = false;
                isMin[y][x] = false;
                isMax[y][x] = false;
                isVAsym[y][x] = false;
                isHAsym[y][x] = false;
                isFun[y][x] = false;
                // This assignment runs once per cell, so funTrace ends up as a fresh empty list
                // after the loop.
                funTrace = new LinkedList<CSDot>();
                exactValue[y][x] = null;
                // For example, with stepX 0.5, stepY 0.5, originX 10 and originY 8, column 12 and
                // row 3 map to (1.0, 2.5).
                FloatPoint fp = getCSDotFromScreenDot(stepY, stepX, originY, originX, new Point(x, y));
                mCoordinateMap[y][x] = fp;
                dotsMap[y][x].setDotContentType(null);
                dotsMap[y][x].setCoordinate(null);
                dotsMap[y][x].resetAdditionContentInformation();
                dotsMap[y][x].setDotSound(null);
                // A colour of 0 marks an untouched dot; the asymptote drawing later tests for
                // exactly this value.
                dotsMap[y][x].setColor(0);
                dotsMap[y][x].setVibration((long[]) null);
            }
        }
    }

    /* default functions */

    /**
     * Method to draw or redraw the coordinate system with all added functions,
     * choosing the scale and origin first.
     */
    public void redraw() {
        // The default origin is the grid centre, rounded down: 20 columns give column 10, and 21
        // columns also give column 10.
        int originX = (int) Math.floor((float) dotsX / 2);
        int originY = (int) Math.floor((float) dotsY / 2);
        Collection<Function> functions = funMap.values();
        // Both custom steps must be nonzero. Since customStepY starts at 0, calling setCustomStepX
        // alone does not enable this branch.
        if (customScale && customStepX != 0 && customStepY != 0) {
            stepX = customStepX;
            stepY = customStepY;
            // Only the column comes from ooriginX; the origin row is worked out below from the
            // function values.
            originX = ooriginXChange ? ooriginX : originX;
            if (!functions.isEmpty()) {
                for (Function fun : functions) {

                    // Despite the names, yMax holds minus half the visible y span and yMin holds
                    // plus half. With dotsY 16 and stepY 0.5, yMax is -4 and yMin is 4.
                    float yMax = dotsY / 2f * -1 * stepY;
                    float yMin = dotsY / 2f * stepY;

                    int leftSide = dotsX / 2;
                    int maxIndex = 0;
                    int minIndex = 0;
                    float maxValue = -Float.MAX_VALUE;
                    float minValue = Float.MAX_VALUE;
                    float centerValue = 0;
                    // Each column's x is sampled at row 0. The loop records the lowest and highest
                    // values with their columns, and the value at the centre column.
                    for (int i = 0; i < dotsX; i++) {
                        float x = getCSDotFromScreenDot(stepY, stepX, originY, originX, new Point(i, 0)).x;
                        float calculatedY = fun.getFloatValueAtX(x);

                        if (calculatedY < minValue) {
                            minIndex = i;
                            minValue = calculatedY;
                        }
                        if (calculatedY > maxValue) {
                            maxIndex = i;
                            maxValue = calculatedY;
                        }

                        if (i == leftSide) {
                            centerValue = calculatedY;
                        }
                    }

                    // A function that stays above half the top bound moves the origin row down so
                    // that its minimum sits near row 8. For example, with dotsY 16, stepY 0.5 and
                    // an interior minimum of 5, originY is 16 + 10 - 8 = 18, and 5 maps to row 18
                    // - 10 = 8. When the minimum is at column 0, the centre value is used instead.
                    if (minValue > yMin / 2) {
                        if (minIndex == 0 || minIndex == dotsX) {
                            originY = dotsY + (int) (centerValue / stepY) - 8;
                        } else {
                            originY = dotsY + (int) (minValue / stepY) - 8;
                        }
                        ooriginYChange = true;
                    } else if (maxValue < yMax / 2) {
                        if (maxIndex == 0 || maxIndex == dotsX) {
                            originY = dotsY + (int) (centerValue / stepY) - 8;
                        } else {
                            originY = (int) (Math.abs(maxValue) / stepY) * -1 + 8;
                        }
                        ooriginYChange = true;
                    }
                }
            }
        } else {
            // A single function string containing "sin", "cos" or "tan" anywhere switches both
            // axes to steps of pi/6; otherwise both steps are 0.5.
            boolean defY = true;
            for (Function fun : funMap.values()) {
                if (fun.getFunctionString().contains("sin") || fun.getFunctionString().contains("cos") || fun.getFunctionString().contains("tan")) {
                    stepX = (float) Math.PI / 6;
                    stepY = (float) Math.PI / 6;
                    defY = false;
                    break;
                }
            }
            if (defY) {
                stepX = (float) 0.5;
                stepY = (float) 0.5;
            }

            if (isStepEqual) {
                if (stepX > stepY) {
                    stepY = stepX;
                } else {
                    stepX = stepY;
                }
            }
        }

        // Records the origin row chosen above, before auto-scaling; the origin itself is not
        // changed after this point.
        this.ooriginY = originY;

        boolean densedLayout = false;
        // The dense layout halves both steps, for example 0.5 to 0.25. The null check here lets
        // redraw work without calibration settings.
        if (Feelif.getCalibrationSettings() != null && Feelif.getCalibrationSettings().isDenseLayout()) {
            densedLayout = true;
        }
        stepX = densedLayout ? stepX / 2 : stepX;
        stepY = densedLayout ? stepY / 2 : stepY;

        // Each function gets up to three passes, and the step changes carry over into the next
        // function's passes. A pass samples every column and counts the samples that land on the
        // grid (inBoundries). It also takes the rounded highest and lowest values and converts
        // their difference into dots (yRange).
        if (autoScale && !functions.isEmpty()) {
            for (Function fun : functions) {
                for (int a = 0; a < 3; a++) {
                    int inBoundries = 0;
                    int yMin = Integer.MAX_VALUE;
                    int yMax = Integer.MIN_VALUE;

                    for (int i = 0; i < dotsX; i++) {
                        FloatPoint fp = getCSDotFromScreenDot(stepY, stepX, originY, originX, new Point(i, 0));
                        float x = fp.x;
                        float y = fun.getFloatValueAtX(x);
                        Point dot = getScreenDotFromCSDot(stepY, stepX, originY, originX, new FloatPoint(x, y));
                        if (y > yMax) {
                            yMax = Math.round(y);
                        }

                        if (y < yMin) {
                            yMin = Math.round(y);
                        }

                        if (isDotBounds(dot)) {
                            inBoundries++;
                        }
                    }

                    // If no sample lands on the grid, the steps double. They halve when the range
                    // is tall and fewer than two thirds of the columns hit the grid, or when it
                    // spans under 8 dots and more than two thirds hit. For example, y = 1 on 20
                    // columns gives yRange 0 with all 20 in bounds, so the steps halve. A very
                    // tall range with under half the columns in bounds doubles them again;
                    // otherwise the pass stops.
                    int yRange = Math.round((yMax - yMin) / stepY);
                    if (inBoundries == 0) {
                        stepX *= 2;
                        stepY *= 2;
                    } else if ((yRange > (dotsY * stepY) / 2 && inBoundries < dotsX / 1.5)
                            || (yRange < 8 && inBoundries > dotsX / 1.5)) {
                        stepX /= 2;
                        stepY /= 2;
                    } else if (yRange > dotsY * stepY * 1.5 && inBoundries < dotsX / 2) {
                        stepX *= 2;
                        stepY *= 2;
                    } else {
                        break;
                    }
                }
            }
        }

        // Runs only after the final steps are known, so mCoordinateMap matches the scale used for
        // drawing.
        resetField(originY, originX, stepY, stepX);

        for (Function fun : functions) {
            // Each function receives the x values of the first and last columns as its range,
            // together with the final steps, before its zeros, extremes and asymptotes are read.
            fun.calculateStuff(mCoordinateMap[0][0].x, mCoordinateMap[0][dotsX - 1].x, stepX, stepY);
            allX = fun.getAllX();
            allY = fun.getAllY();
        }

        // The axes are drawn first so that function drawing finds their content type and turns
        // shared dots into intersections.
        drawCoordinateSystem(originY, originX);
        drawFunctions(stepY, stepX, originY, originX);
    }

    public int getOoriginX() {
        return ooriginX;
    }

    public int getOoriginY() {
        return ooriginY;
    }

    /**
     * Method to draw coordinate system lines based on number of dots in graph.
     * @param originY, row of the abscissa
     * @param originX, column of the ordinate
     */
    private void drawCoordinateSystem(int originY, int originX) {
        if (isDotBounds(new Point(0, originY))) {
            for (int x = 0; x < dotsX; x++) {
                dotsMap[originY][x].setDotContentType(context.getString(R.string.CS_absc_axis));
                dotsMap[originY][x].setColor(VibrationsNSounds.C_CS_abscissa);
                dotsMap[originY][x].setDotSound("g2");
                dotsMap[originY][x].setVibration(VibrationsNSounds.V_CS_abscissa);
            }

        }
        if (isDotBounds(new Point(originX, 0))) {
            for (int y = 0; y < dotsY; y++) {
                dotsMap[y][originX].setDotContentType(context.getString(R.string.CS_ordi_axis));
                dotsMap[y][originX].setColor(VibrationsNSounds.C_CS_ordinate);
                dotsMap[y][originX].setDotSound("g");
                dotsMap[y][originX].setVibration(VibrationsNSounds.V_CS_ordinate);
            }

        }
        if (isDotBounds(new Point(originX, 0)) && isDotBounds(new Point(0, originY))) {
            dotsMap[originY][originX].setDotContentType(context.getString(R.string.CS_origin));
            dotsMap[originY][originX].setColor(VibrationsNSounds.C_CS_origin);
            dotsMap[originY][originX].setDotSound("c3");
            dotsMap[originY][originX].setVibration(VibrationsNSounds.V_CS_origin);
        }
    }

    /**
     * Method to draw all functions in the coordinate system.
     * @param stepY, interval between Y dots in C.S.
     * @param stepX, interval between X dots in C.S.
     * @param originY, origin in Y axis C.S.
     * @param originX, origin in X axis C.S.
     */
    private void drawFunctions(float stepY, float stepX, int originY, int originX) {
        Log.d(TAG, "Started drawing function");
        // These are the x values of the leftmost and rightmost columns; their y values are not
        // used.
        FloatPoint cs1 = getCSCoordinate(0, 0);
        FloatPoint cs2 = getCSCoordinate(0, dotsX - 1);

        Collection<Function> functions = funMap.values();
        // p1 and p2 give bottom = -1 and top = dotsY, so the strict comparisons in the
        // interpolation accept rows 0 to dotsY - 1.
        Point p1 = new Point(-1, -1);
        Point p2 = new Point(dotsX, dotsY);

        for (Function fun : functions) {
            Point previousDot = null;
            ArrayList<Float> zeroRaw = fun.getZeroList();
            ArrayList<Integer> zeroScreen = new ArrayList<Integer>();
            Map<Integer, Set<Integer>> hyperbolaMap = new TreeMap<Integer, Set<Integer>>();
            // Zero x values are turned into screen columns; a function dot on the abscissa row
            // stays there only in such a column.
            for (int i = 0; i < zeroRaw.size(); i++) {
                float calculatedX = zeroRaw.get(i);
                zeroScreen.add(getScreenDotFromCSDot(stepY, stepX, originY, originX, new FloatPoint(calculatedX, 0)).x);
            }

            ArrayList<Float> vAsympRaw = fun.getVAsympList();
            ArrayList<Integer> vAsympScreen = new ArrayList<Integer>();
            for (int i = 0; i < vAsympRaw.size(); i++) {
                float calculatedX = vAsympRaw.get(i);
                vAsympScreen.add(getScreenDotFromCSDot(stepY, stepX, originY, originX, new FloatPoint(calculatedX, 0)).x);
            }

            // Horizontal asymptotes map to screen rows, the only coordinate that later tests use.
            ArrayList<Float> hAsymptRaw = fun.getHAsympList();
            ArrayList<Integer> hAsymptScreen = new ArrayList<Integer>();
            for (int i = 0; i < hAsymptRaw.size(); i++) {
                float calculatedY = hAsymptRaw.get(i);
                hAsymptScreen.add(getScreenDotFromCSDot(stepY, stepX, originY, originX, new FloatPoint(0, calculatedY)).y);
            }

            // The loop runs one step past each edge so that steep parts just outside the grid can
            // still be interpolated into the edge columns. With cs1.x -5, cs2.x 4.5 and stepX 0.5,
            // x runs from -5.5 to 5.0.
            for (float x = cs1.x - stepX; x <= cs2.x + stepX; x += stepX) {
                float calculatedY = fun.getFloatValueAtX(x);
                Point p3 = getScreenDotFromCSDot(stepY, stepX, originY, originX, new FloatPoint(x, calculatedY));

                int currentY = p3.y;
                // arr keeps at most one candidate per row, and arrDistances keeps how far that
                // candidate's exact y is from the row's grid y, so the closest sample for each row
                // wins.
                Queue<Coordinate> allFunDots = new LinkedList<>();
                Coordinate[] arr = new Coordinate[dotsY];
                float[] arrDistances = new float[dotsY];
                for (int i = 0; i < arrDistances.length; i++) {
                    arrDistances[i] = Float.MAX_VALUE;
                }
                // An off-grid sample contributes no candidate, but it still becomes previousDot
                // for the next step.
                if (isDotBounds(p3)) {
                    arr[p3.y] = new Coordinate(p3, new FloatPoint(x, calculatedY));
                    FloatPoint startPointCS = getCSDotFromScreenDot(stepY, stepX, originY, originX, p3);
                    arrDistances[p3.y] = Math.abs(calculatedY - startPointCS.y);
                }
                // interpolate between the previous and the current dot when they are too far apart
                if (previousDot != null && Math.abs(previousDot.y - currentY) >= 2 && !((!(isDotBounds(previousDot) || isDotBounds(p3)) &&
                        Integer.signum(previousDot.y) == Integer.signum(p3.y)))) {
                    FloatPoint previousDotCS = getCSDotFromScreenDot(stepY, stepX, originY, originX, previousDot);
                    FloatPoint currentDotCS = getCSDotFromScreenDot(stepY, stepX, originY, originX, p3);
                    Log.d(TAG, "Interpolation started csDotX:" + currentDotCS.x + "  screenPoint:" + p3.x);
                    Point hole = null;
                    int bottom = Math.round(Math.min(p2.y, p1.y));
                    int top = Math.round(Math.max(p2.y, p1.y));
                    // interpolatedX runs from the previous dot's column to this one's, in steps of 3%
                    // of stepX. With stepX 0.5 that is 0.015, about 34 samples across one column.
                    float interpolationStep = stepX * 0.03f;
                    for (float interpolatedX = previousDotCS.x; interpolatedX <= currentDotCS.x; interpolatedX += interpolationStep) {
                        float yVal = fun.getFloatValueAtX(interpolatedX);
                        Point tempCurrentDot = getScreenDotFromCSDot(stepY, stepX, originY, originX, new FloatPoint(interpolatedX, yVal));
                        float distance = Math.abs(yVal - getCSDotFromScreenDot(stepY, stepX, originY, originX, tempCurrentDot).y);
                        // A sample replaces the row's candidate only when it lies inside rows 0 to
                        // dotsY - 1 and its distance is smaller than the one stored.
                        if (tempCurrentDot.y > bottom && tempCurrentDot.y < top && tempCurrentDot.y >= 0 && tempCurrentDot.y < dotsY && distance < arrDistances[tempCurrentDot.y]) {
                            arrDistances[tempCurrentDot.y] = distance;
                            arr[tempCurrentDot.y] = new Coordinate(tempCurrentDot, new FloatPoint(interpolatedX, yVal));
                        }

                        // Once either of two consecutive samples is on the grid, any rows skipped
                        // between them are filled with grid coordinates in the current sample's
                        // column. For example, rows 3 and 6 fill rows 4 and 5.
                        if (hole != null && (isDotBounds(hole) || isDotBounds(tempCurrentDot))) {
                            int rowsDistance = Math.abs(hole.y - tempCurrentDot.y);
                            if (rowsDistance > 1 && rowsDistance <= dotsY) {
                                for (int i = Math.min(tempCurrentDot.y, hole.y) + 1; i <= Math.max(tempCurrentDot.y, hole.y) - 1; i++) {
                                    if (i >= 0 && i < dotsY && arr[i] == null) {
                                        arr[i] = new Coordinate(new Point(tempCurrentDot.x, i), getCSDotFromScreenDot(stepY, stepX, originY, originX, new Point(tempCurrentDot.x, i)));
                                    }
                                }
                            } else if (rowsDistance > Integer.MAX_VALUE / 3) {
                                // vertical hyperbola, fill the column up to the edge
                                if (isDotBounds(tempCurrentDot)) {
                                    // The run goes from the on-grid dot toward the top edge when
                                    // its value is positive, and toward the bottom edge otherwise.
                                    for (int i = tempCurrentDot.y; i >= 0 && i < dotsY; i = yVal > 0 ? i - 1 : i + 1) {
                                        if (arr[i] == null) {
                                            arr[i] = new Coordinate(new Point(tempCurrentDot.x, i), getCSDotFromScreenDot(stepY, stepX, originY, originX, new Point(tempCurrentDot.x, i)));
                                        }
                                    }
                                } else if (isDotBounds(hole)) {
                                    // From the earlier dot, rows below the origin row fill
                                    // downward and the rest fill upward.
                                    for (int i = hole.y; i >= 0 && i < dotsY; i = hole.y - originY > 0 ? i + 1 : i - 1) {
                                        if (arr[i] == null) {
                                            arr[i] = new Coordinate(new Point(hole.x, i), getCSDotFromScreenDot(stepY, stepX, originY, originX, new Point(hole.x, i)));
                                        }
                                    }
                                }
                            }
                        }
                        hole = tempCurrentDot;
                    }
                }

                // Walking arr by index queues the candidates from the top row down.
                for (Coordinate cs : arr) {
                    if (cs != null && cs.pSc != null) {
                        allFunDots.add(cs);
                    }
                }
                Log.d(TAG, "Interpolation ended");
                // These remember which side of an asymptote the last shifted dot went to. A dot
                // whose x or y equals the asymptote value exactly is pushed the same way.
                int xLastDir = 0;
                int yLastDir = 0;
                while (allFunDots.peek() != null) {
                    int xSignAdd = 0;
                    Coordinate cs = allFunDots.poll();
                    int xValue = cs.pSc.x;
                    int yValue = cs.pSc.y;
                    // A dot on the abscissa row moves one row up for a positive value, or one down
                    // otherwise, unless its column holds a zero. The move counts as one
                    // adjustment.
                    if (yValue == originY && !zeroScreen.contains(xValue)) {
                        yValue = cs.pCs.y > 0 ? yValue - 1 : yValue + 1;
                        xSignAdd++;
                    }

                    // In a vertical-asymptote column that is not a zero column, the dot moves one
                    // column toward the side its exact x lies on.
                    if (vAsympScreen.contains(xValue) && !zeroScreen.contains(xValue)) {
                        // on a vertical asymptote, move x to the side the value lies on
                        if (cs.pCs.x != vAsympRaw.get(vAsympScreen.indexOf(xValue))) {
                            if (cs.pCs.x > vAsympRaw.get(vAsympScreen.indexOf(xValue))) {
                                xValue = xValue + 1;
                                xLastDir = 1;
                            } else {
                                xValue = xValue - 1;
                                xLastDir = -1;
                            }
                        } else if (xLastDir == 1) {
                            xValue = xValue + 1;
                        } else if (xLastDir == -1) {
                            xValue = xValue - 1;
                        }
                        xSignAdd++;
                    }

                    // A dot on a horizontal-asymptote row moves up when its value lies above the
                    // asymptote and down when it lies below.
                    if (hAsymptScreen.contains(yValue)) {
                        if (cs.pCs.y != hAsymptRaw.get(hAsymptScreen.indexOf(yValue))) {
                            if (cs.pCs.y > hAsymptRaw.get(hAsymptScreen.indexOf(yValue))) {
                                yValue = yValue - 1;
                                yLastDir = -1;
                            } else {
                                yValue = yValue + 1;
                                yLastDir = 1;
                            }
                        } else if (yLastDir == 1) {
                            yValue = yValue + 1;
                        } else if (yLastDir == -1) {
                            yValue = yValue - 1;
                            yLastDir = -1;
                        }
                        xSignAdd++;
                    }

                    // A dot is placed only if it is on the grid, no function dot occupies the cell
                    // yet, and it needed fewer than two adjustments. A dot pushed off both an axis
                    // and an asymptote is dropped.
                    if (isDotBounds(new Point(xValue, yValue)) && !isFun(xValue, yValue) && xSignAdd < 2) {
                        dotsMap[yValue][xValue].setCoordinate(cs);
                        isFun[yValue][xValue] = true;
                        // exact value of the dot
                        if (xLastDir != 0) {
                            if (xLastDir > 0) {
                                exactValue[yValue][xValue] = new FloatPoint(x + stepX, (float) Math.round(calculatedY * 100f) / 100f);
                            } else {
                                exactValue[yValue][xValue] = new FloatPoint(x - stepX, (float) Math.round(calculatedY * 100f) / 100f);
                            }
                        } else {
                            exactValue[yValue][xValue] = new FloatPoint(x, (float) Math.round(calculatedY * 100f) / 100f);
                        }

                        // Collects the rows this function occupies in each column, for the exact-x
                        // recalculation at the end.
                        if (hyperbolaMap.get(xValue) == null) {
                            Set<Integer> rows = new TreeSet<Integer>();
                            rows.add(yValue);
                            hyperbolaMap.put(xValue, rows);
                        } else {
                            hyperbolaMap.get(xValue).add(yValue);
                        }

                        funTrace.add(dotsMap[yValue][xValue]);
                        // A dot that already had content becomes an intersection: the old type and
                        // "and" are queued, then the function, with the intersection vibration and
                        // sound "c1". Dots that are already intersections only get another "and
                        // function" entry.
                        if (dotsMap[yValue][xValue].getDotContentType() != null) {
                            if (dotsMap[yValue][xValue].getDotContentType().equals(context.getString(R.string.CS_intersection))) {
                                dotsMap[yValue][xValue].addQueueLastAdditionalContentTTSFeedback(
                                        context.getString(R.string.and) + " " + String.format(context.getString(R.string.CS_function), fun.getParsedFunctionString()));
                            } else {
                                String oldContentType = dotsMap[yValue][xValue].getDotContentType();
                                dotsMap[yValue][xValue].setDotContentType(context.getString(R.string.CS_intersection));
                                dotsMap[yValue][xValue].addQueueLastAdditionalContentTTSFeedback(oldContentType + " " + context.getString(R.string.and));
                                dotsMap[yValue][xValue].addQueueLastAdditionalContentTTSFeedback(String.format(context.getString(R.string.CS_function), fun.getParsedFunctionString()));
                                dotsMap[yValue][xValue].setVibration(VibrationsNSounds.V_CS_intersection);
                                dotsMap[yValue][xValue].setDotSound("c1");
                            }
                        } else {
                            dotsMap[yValue][xValue].setDotContentType(String.format(context.getString(R.string.CS_function), fun.getParsedFunctionString()));
                            dotsMap[yValue][xValue].setDotSound("e");
                            dotsMap[yValue][xValue].setVibration(VibrationsNSounds.V_CS_function);
                        }

                        // The function's colour is set last on every placed dot, replacing any
                        // axis or intersection colour set above.
                        dotsMap[yValue][xValue].setColor(fun.getColor());
                    }
                }
                // The raw sample is kept even when it is off the grid, so the next step can decide
                // whether to interpolate.
                previousDot = p3;
            } // x loop end

            if (showAsymptote) {
                for (int i = 0; i < hAsymptRaw.size(); i++) {
                    float calculatedY = hAsymptRaw.get(i);
                    // A horizontal asymptote is anchored at x = 0, which is the origin column. If
                    // that column is off the grid, the whole line is skipped.
                    Point p3 = getScreenDotFromCSDot(stepY, stepX, originY, originX, new FloatPoint(0, calculatedY));

                    int x = p3.x;
                    int y = p3.y;
                    // The flag on the anchor cell stops the same row from being drawn twice,
                    // whether it comes from a repeated value or from another function in the same
                    // redraw; the counter rises once per row.
                    if (isDotBounds(p3) && !isHAsym(x, y)) {
                        isHAsym[y][x] = true;
                        exactValue[y][x] = new FloatPoint(0, calculatedY);
                        nHAsymptoteAmount++;
                        for (int xx = 0; xx < dotsX; xx++) {
                            // Existing content gets "and" plus the asymptote label appended; the
                            // dot's vibration and sound are kept if already set.
                            if (isDotBounds(new Point(xx, y))) {
                                if (dotsMap[y][xx].getDotContentType() != null) {
                                    dotsMap[y][xx].addQueueLastAdditionalContentTTSFeedback(" " + context.getString(R.string.and) + " ");
                                    dotsMap[y][xx].addQueueLastAdditionalContentTTSFeedback(context.getString(R.string.CS_asymp_horiz));
                                } else {
                                    dotsMap[y][xx].setDotContentType(context.getString(R.string.CS_asymp_horiz));
                                }
                                dotsMap[y][xx].setVibration(dotsMap[y][xx].getVibration() == null ? VibrationsNSounds.V_CS_ASYMP_HORI : dotsMap[y][xx].getVibration());
                                dotsMap[y][xx].setDotSound(dotsMap[y][xx].getDotSound() == null ? "red_4" : dotsMap[y][xx].getDotSound());
                                if (dotsMap[y][xx].getColor() != VibrationsNSounds.C_CS_functions) {
                                    // Untouched dots (colour 0) take the asymptote colour, while
                                    // other non-function colours are replaced by a value computed
                                    // from the existing colour.
                                    dotsMap[y][xx].setColor(dotsMap[y][xx].getColor() == 0 ? VibrationsNSounds.C_CS_ASYMP_HORI : (dotsMap[y][xx].getColor() - 16720170) / 2);
                                }
                                // The cell on the ordinate is reset to an asymptote/ordinate
                                // intersection, and its earlier queued content is discarded.
                                if (xx == originX) {
                                    if (dotsMap[y][xx].getDotContentType() != null) {
                                        dotsMap[y][xx].resetAdditionContentInformation();
                                    }
                                    dotsMap[y][xx].setDotContentType(context.getString(R.string.CS_intersectionOrdHor));
                                    dotsMap[y][xx].setDotSound("g3");
                                    dotsMap[y][xx].setVibration(VibrationsNSounds.V_CS_intersectionAsimAxis);
                                    dotsMap[y][xx].setColor(VibrationsNSounds.C_CS_intersectionAsimAxis);
                                }
                            }
                        }
                    }
                } // End of horizontal asymptote for-loop

                for (int i = 0; i < vAsympRaw.size(); i++) {
                    float calculatedX = vAsympRaw.get(i);
                    // A vertical asymptote is anchored on the origin row, so it is drawn only
                    // while that row is on the grid.
                    Point p3 = getScreenDotFromCSDot(stepY, stepX, originY, originX, new FloatPoint(calculatedX, 0));

                    int x = p3.x;
                    int y = p3.y;
                    // The isHAsym test can match only at the origin cell, where a vertical
                    // asymptote at x = 0 meets a horizontal one at y = 0.
                    if (isDotBounds(p3) && !isVAsym(x, y) && !isHAsym(x, y)) {
                        isVAsym[y][x] = true;
                        nVAsymptoteAmount++;
                        exactValue[y][x] = new FloatPoint(calculatedX, 0);
                        for (int yy = 0; yy < dotsY; yy++) {

                            if (isDotBounds(new Point(x, yy))) {
                                if (dotsMap[yy][x].getDotContentType() != null) {
                                    dotsMap[yy][x].addQueueLastAdditionalContentTTSFeedback(" " + context.getString(R.string.and) + " ");
                                    dotsMap[yy][x].addQueueLastAdditionalContentTTSFeedback(context.getString(R.string.CS_asymp_vert));
                                } else {
                                    dotsMap[yy][x].setDotContentType(context.getString(R.string.CS_asymp_vert));
                                }
                                dotsMap[yy][x].setDotSound(dotsMap[yy][x].getDotSound() == null ? "red_2" : dotsMap[yy][x].getDotSound());
                                dotsMap[yy][x].setVibration(dotsMap[yy][x].getVibration() == null ? VibrationsNSounds.V_CS_ASYMP_VERT : dotsMap[yy][x].getVibration());

                                if (dotsMap[yy][x].getColor() != VibrationsNSounds.C_CS_functions) {
                                    dotsMap[yy][x].setColor(dotsMap[yy][x].getColor() == 0 ? VibrationsNSounds.C_CS_ASYMP_VERT : (dotsMap[yy][x].getColor() - 16753442) / 2);
                                }
                                if (yy == originY) {
                                    if (dotsMap[yy][x].getDotContentType() != null) {
                                        dotsMap[yy][x].resetAdditionContentInformation();
                                    }
                                    // The cell on the abscissa becomes an asymptote/abscissa
                                    // intersection, and its earlier queued content is cleared.
                                    dotsMap[yy][x].setDotContentType(context.getString(R.string.CS_intersectionAbsVer));
                                    dotsMap[yy][x].setDotSound("g3");
                                    dotsMap[yy][x].setVibration(VibrationsNSounds.V_CS_intersectionAsimAxis);
                                    dotsMap[yy][x].setColor(VibrationsNSounds.C_CS_intersectionAsimAxis);
                                }
                            }
                        }
                    }
                }
                // intersections of horizontal and vertical asymptotes
                for (int ii = 0; ii < hAsymptRaw.size(); ii++) {
                    float calculatedY = hAsymptRaw.get(ii);
                    for (int jj = 0; jj < vAsympRaw.size(); jj++) {
                        float calculatedX = vAsympRaw.get(jj);
                        Point p3 = getScreenDotFromCSDot(stepY, stepX, originY, originX, new FloatPoint(calculatedX, calculatedY));

                        int x = p3.x;
                        int y = p3.y;
                        // The crossing gets origin styling only when both asymptotes actually drew
                        // their marker cells.
                        if (isDotBounds(p3) && isVAsym(x, originY) && isHAsym(originX, y)) {
                            if (isDotBounds(new Point(x, y))) {
                                if (dotsMap[y][x].getDotContentType() != null) {
                                    dotsMap[y][x].resetAdditionContentInformation();
                                }
                                dotsMap[y][x].setDotContentType(context.getString(R.string.CS_origin));
                                dotsMap[y][x].setDotSound("c3");
                                dotsMap[y][x].setVibration(VibrationsNSounds.V_CS_origin);
                                dotsMap[y][x].setColor(VibrationsNSounds.C_CS_origin);
                            }

                        }
                    }
                }
            }

            for (int i = 0; i < zeroRaw.size(); i++) {
                float calculatedX = zeroRaw.get(i);
                // Zeros sit on the origin row. They always take the zero sound, vibration and
                // colour, overriding function or axis styling.
                Point p3 = getScreenDotFromCSDot(stepY, stepX, originY, originX, new FloatPoint(calculatedX, 0));

                int x = p3.x;
                int y = p3.y;
                if (isDotBounds(new Point(x, y)) && !isZero(x, y)) {
                    dotsMap[y][x].setCoordinate(new Coordinate(p3, new FloatPoint(calculatedX, 0)));
                    isZero[y][x] = true;
                    if (dotsMap[y][x].getDotContentType() != null) {
                        // nZeroAmount rises only on this branch, when a zero lands on a dot that
                        // already has content of another colour. The old type is moved to the
                        // front of the queued content.
                        if (dotsMap[y][x].getColor() != VibrationsNSounds.C_CS_ZERO) {
                            nZeroAmount++;
                            String oldContentType = dotsMap[y][x].getDotContentType();
                            dotsMap[y][x].setDotContentType(String.format(context.getString(R.string.CS_zero), fun.getParsedFunctionString()));
                            dotsMap[y][x].addQueueFrontAdditionalContentTTSFeedback(oldContentType);
                        }
                    } else {
                        dotsMap[y][x].setDotContentType(String.format(context.getString(R.string.CS_zero), fun.getParsedFunctionString()));
                    }
                    dotsMap[y][x].setDotSound("beep");
                    dotsMap[y][x].setVibration(VibrationsNSounds.V_CS_ZERO);
                    dotsMap[y][x].setColor(VibrationsNSounds.C_CS_ZERO);
                }
            }

            ArrayList<Float> minimalnaX = fun.getMinListX();
            ArrayList<Float> minimalnaY = fun.getMinListY();

            // minimalnaX and minimalnaY are read with the same index, so they are expected to have
            // equal length.
            for (int i = 0; i < minimalnaX.size(); i++) {
                float calculatedX = minimalnaX.get(i);
                float calculatedY = minimalnaY.get(i);

                Point p3 = getScreenDotFromCSDot(stepY, stepX, originY, originX, new FloatPoint(calculatedX, calculatedY));

                int x = p3.x;
                int y = p3.y;
                // An extremum on the abscissa row gets the same one-row move as function dots,
                // unless its column holds a zero.
                if (y == originY && !zeroScreen.contains(x)) {
                    y = calculatedY > 0 ? y - 1 : y + 1;
                }

                if (isDotBounds(new Point(x, y)) && !isMin(x, y)) {
                    dotsMap[y][x].setCoordinate(new Coordinate(p3, new FloatPoint(calculatedX, calculatedY)));
                    exactValue[y][x] = new FloatPoint(calculatedX, calculatedY);
                    isMin[y][x] = true;
                    // Marking the cell as a function dot makes createDot speak the exact extremum
                    // coordinate stored just above.
                    isFun[y][x] = true;
                    if (dotsMap[y][x].getDotContentType() != null) {
                        if (dotsMap[y][x].getColor() != VibrationsNSounds.C_CS_MIN) {
                            if (isMin(x, y)) {
                                nMinMaxAmount++;
                                String oldContentType = dotsMap[y][x].getDotContentType();
                                dotsMap[y][x].setDotContentType(String.format(context.getString(R.string.CS_min), fun.getParsedFunctionString()));
                                dotsMap[y][x].addQueueFrontAdditionalContentTTSFeedback(oldContentType);
                            } else {
                                dotsMap[y][x].setDotContentType(String.format(context.getString(R.string.CS_min), fun.getParsedFunctionString()));
                            }
                        }
                    } else {
                        dotsMap[y][x].setDotContentType(String.format(context.getString(R.string.CS_min), fun.getParsedFunctionString()));
                    }

                    // A zero on the same cell keeps its own sound, vibration and colour.
                    if (!isZero(x, y)) {
                        dotsMap[y][x].setDotSound("c3");
                        dotsMap[y][x].setVibration(VibrationsNSounds.V_CS_MIN);
                        dotsMap[y][x].setColor(VibrationsNSounds.C_CS_MIN);
                    }
                }
            }

            ArrayList<Float> maksimalnaX = fun.getMaxListX();
            ArrayList<Float> maksimalnaY = fun.getMaxListY();

            for (int i = 0; i < maksimalnaX.size(); i++) {
                float calculatedX = maksimalnaX.get(i);
                float calculatedY = maksimalnaY.get(i);

                // Maxima follow the same placement and content rules as minima, but use the max
                // label, sound "g3" and the max vibration and colour.
                Point p3 = getScreenDotFromCSDot(stepY, stepX, originY, originX, new FloatPoint(calculatedX, calculatedY));

                int x = p3.x;
                int y = p3.y;

                if (y == originY && !zeroScreen.contains(x)) {
                    y = calculatedY > 0 ? y - 1 : y + 1;
                }

                if (isDotBounds(new Point(x, y)) && !isMax(x, y)) {
                    dotsMap[y][x].setCoordinate(new Coordinate(p3, new FloatPoint(calculatedX, calculatedY)));
                    exactValue[y][x] = new FloatPoint(calculatedX, calculatedY);
                    isMax[y][x] = true;
                    isFun[y][x] = true;
                    if (dotsMap[y][x].getDotContentType() != null) {
                        if (dotsMap[y][x].getColor() != VibrationsNSounds.C_CS_MAX)
                            if (isMax(x, y)) {
                                nMinMaxAmount++;
                                String oldContentType = dotsMap[y][x].getDotContentType();
                                dotsMap[y][x].setDotContentType(String.format(context.getString(R.string.CS_max), fun.getParsedFunctionString()));
                                dotsMap[y][x].addQueueFrontAdditionalContentTTSFeedback(oldContentType);
                            } else {
                                dotsMap[y][x].setDotContentType(String.format(context.getString(R.string.CS_max), fun.getParsedFunctionString()));
                            }
                    } else {
                        dotsMap[y][x].setDotContentType(String.format(context.getString(R.string.CS_max), fun.getParsedFunctionString()));
                    }

                    if (!isZero(x, y)) {
                        dotsMap[y][x].setDotSound("g3");
                        dotsMap[y][x].setVibration(VibrationsNSounds.V_CS_MAX);
                        dotsMap[y][x].setColor(VibrationsNSounds.C_CS_MAX);
                    }
                }
            }

            // columns with more than one function dot get their exact x recalculated from y
            for (Map.Entry<Integer, Set<Integer>> dot : hyperbolaMap.entrySet()) {
                if (dot.getValue().size() > 1) {
                    for (Integer yy : dot.getValue()) {
                        // Function dots in the columns right beside the ordinate are skipped when
                        // the neighbouring ordinate cell in the same row is also a function dot.
                        // Extremes are skipped as well, since their exact values are already
                        // stored.
                        if (dot.getKey() - 1 == originX && isFun(dot.getKey() - 1, yy)) {
                            continue;
                        } else if (dot.getKey() + 1 == originX && isFun(dot.getKey() + 1, yy)) {
                            continue;
                        } else if (isMin(dot.getKey(), yy) || isMax(dot.getKey(), yy)) {
                            continue;
                        }

                        // Each remaining dot keeps its row's grid y, and its x is solved from the
                        // function so that the spoken point lies on the curve.
                        FloatPoint interpolatedDot = getCSDotFromScreenDot(stepY, stepX, originY, originX, new Point(dot.getKey(), yy));
                        float xInterpolatedFixed = calculateXwithY(interpolatedDot, fun);
                        exactValue[yy][dot.getKey()] = new FloatPoint(xInterpolatedFixed, interpolatedDot.y);
                    }
                }
            }
        }

        Log.d(TAG, "Finished drawing function");


    }

    /**
     * Searches near the grid x for the x where the function reaches the target y, stepping by
     * stepX / 2 and halving each time until the step is at most 0.001. For f(x) = 2x, a target of
     * 1.2 and a start of 0.5 with stepX 0.5, the search settles near 0.5996 and rounds to 0.6.
     */
    private float calculateXwithY(FloatPoint interpolated, Function fun) {
        float x = interpolated.x;
        float range = stepX / 2;

        // The slope direction is guessed from the value one half-step to the right; a higher value
        // means the function is treated as rising.
        if (fun.getFloatValueAtX(x + range) > interpolated.y) {
            while (range > 0.001) {
                if (fun.getFloatValueAtX(x) > interpolated.y) {
                    x -= range;
                } else {
                    x += range;
                }
                range /= 2.0f;
            }
        } else {
            while (range > 0.001) {
                if (fun.getFloatValueAtX(x) > interpolated.y) {
                    x += range;
                } else {
                    x -= range;
                }

                range /= 2.0f;
            }
        }

        float rounded = (float) Math.round(x * 100f) / 100f;
        // If the rounded x misses the target y by more than one Y step, the search is repeated
        // with the direction taken from the left side.
        if (Math.abs(fun.getFloatValueAtX(rounded) - interpolated.y) > stepY) {
            return calculateXwithYLeft(interpolated, fun);
        }
        return rounded;
    }

    /**
     * Works the same way, but guesses the direction from the value one half-step to the left. Its
     * result is rounded to two decimals and not checked again.
     */
    private float calculateXwithYLeft(FloatPoint interpolated, Function fun) {
        float x = interpolated.x;
        float range = stepX / 2;

        if (fun.getFloatValueAtX(x - range) < interpolated.y) {
            while (range > 0.001) {
                if (fun.getFloatValueAtX(x) > interpolated.y) {
                    x -= range;
                } else {
                    x += range;
                }
                range /= 2.0f;
            }
        } else {
            while (range > 0.001) {
                if (fun.getFloatValueAtX(x) > interpolated.y) {
                    x += range;
                } else {
                    x -= range;
                }

                range /= 2.0f;
            }
        }

        return (float) Math.round(x * 100f) / 100f;
    }

    /**
     * Retrieves screen dot of a CS coordinate.
     * @param stepY, Y dot interval.
     * @param stepX, X dot interval.
     * @param originY, origin in Y axis
     * @param originX, origin in X axis
     * @param dot, FloatPoint for transformation.
     * @return Point, screen dot (column, row).
     */
    private Point getScreenDotFromCSDot(float stepY, float stepX, int originY, int originX, FloatPoint dot) {
        // Rows grow downward, so y is subtracted from the origin row. For example, with stepX 0.5
        // and originX 10, x = 1.2 gives column 12. With stepY 0.5 and originY 8, y = 1.2 gives row
        // 5.6, rounded to 6. The result may lie off the grid, so callers check it with
        // isDotBounds.
        int x = Math.round(dot.x / stepX + originX);
        int y = Math.round(originY - dot.y / stepY);
        return new Point(x, y);
    }

    /**
     * Retrieves CS coordinates of Dot on Screen.
     * @param stepY, Y dot interval.
     * @param stepX, X dot interval.
     * @param originY, coordinate system Y origin.
     * @param originX, coordinate system X origin.
     * @param dot, Point for transformation.
     * @return FloatPoint, coordinates using FloatPoint(x, y).
     */
    private FloatPoint getCSDotFromScreenDot(float stepY, float stepX, int originY, int originX, Point dot) {
        // This is the exact inverse of the mapping above, with no rounding: rows above the origin
        // give positive y.
        float x = (dot.x - originX) * stepX;
        float y = (dot.y - originY) * -stepY;
        return new FloatPoint(x, y);
    }

    /**
     * Retrieves specific CS coordinate based on indexes of 2D matrix.
     * @param row, row index
     * @param column, column index
     * @return FloatPoint, based on FloatPoint(x, y), or (0, 0) when out of range
     */
    public FloatPoint getCSCoordinate(int row, int column) {
        // Out-of-range requests return (0, 0), which cannot be told apart from the origin.
        // In-range requests return the stored point itself, which is null before the first redraw.
        if (row < 0 || row >= mCoordinateMap.length || column < 0 || column >= mCoordinateMap[0].length) {
            return new FloatPoint(0, 0);
        }
        return mCoordinateMap[row][column];
    }

    /**
     * Returns whether the Dot lies within the dimensions of the coordinate system.
     * @param dot, Point to check.
     * @return boolean true, point is in C.S.
     */
    private boolean isDotBounds(Point dot) {
        return dot.y >= 0 && dot.x >= 0 && dot.y < dotsY && dot.x < dotsX;
    }

    /**
     * Retrieves exact values in the system at x and y coordinates.
     * @param x, C.S. coordinates for X.
     * @param y, C.S. coordinates for Y.
     * @return FloatPoint, FloatPoint(x, y)
     */
    public FloatPoint getExactValue(int x, int y) {
        // This read has no range check and returns null for cells where nothing exact was
        // recorded.
        return exactValue[y][x];
    }

    /**
     * Returns boolean if point is or is not zero.
     * @param x, X coordinate for specific location the system.
     * @param y, Y coordinate for Specific location in the system.
     * @return boolean
     */
    public boolean isZero(int x, int y) {
        // Unlike isFun, this and the other flag readers below index the arrays directly and throw
        // for out-of-range cells.
        return isZero[y][x];
    }

    /**
     * Returns boolean if Point is or is not minimum
     * @param x, X coordinate for specific Point.
     * @param y, Y coordinate for specific Point
     * @return boolean
     */
    public boolean isMin(int x, int y) {
        return isMin[y][x];
    }

    /**
     * Returns boolean if Point is or is not maximum
     * @param x, X coordinate for specific Point
     * @param y, Y coordinate for specific Point
     * @return boolean
     */
    public boolean isMax(int x, int y) {
        return isMax[y][x];
    }

    /**
     * Returns boolean if Point is or is not Vertical Asymptote
     * @param x, X coordinate for Point to check if is in Asymptote
     * @param y, Y coordinate for Point to check if is in Asymptote
     * @return boolean
     */
    public boolean isVAsym(int x, int y) {
        return isVAsym[y][x];
    }

    /**
     * Returns boolean if Point is or is not Horizontal Asymptote
     * @param x, X coordinate for Point
     * @param y, Y coordinate for Point
     * @return boolean
     */
    public boolean isHAsym(int x, int y) {
        return isHAsym[y][x];
    }

    /**
     * Returns boolean if Point is or is not Function
     * @param x, X coordinate to check if Point is in Function
     * @param y, Y coordinate to check if Point is in Function
     * @return boolean
     */
    public boolean isFun(int x, int y) {
        // Out-of-range cells read as false instead of throwing, which the drawing code relies on
        // when it tests cells beside the ordinate.
        return isFun != null && x >= 0 && y >= 0 && x < isFun[0].length && y < isFun.length && isFun[y][x];
    }

    /**
     * Marks Point as Zero
     * @param x, X coordinate for Point
     * @param y, Y coordinate for Point
     */
    public void setZero(int x, int y) {
        // These setters change only the flag, not the dot's styling, and the next redraw clears
        // every flag again in resetField.
        isZero[y][x] = true;
    }

    /**
     * Marks Point as Minimum
     * @param x, X coordinate for Point
     * @param y, Y coordinate for Point
     */
    public void setMin(int x, int y) {
        isMin[y][x] = true;
    }

    /**
     * Marks Point as Maximum
     * @param x, X coordinate for Point
     * @param y, Y coordinate for Point
     */
    public void setMax(int x, int y) {
        isMax[y][x] = true;
    }

    /**
     * Marks Point as Vertical Asymptote
     * @param x, X coordinate, Horizontal value
     * @param y, Y coordinate, Vertical value
     */
    public void setVAsym(int x, int y) {
        isVAsym[y][x] = true;
    }

    /**
     * Marks Point as Horizontal Asymptote
     * @param x, X coordinate, Horizontal value
     * @param y, Y coordinate, Vertical value
     */
    public void setHAsym(int x, int y) {
        isHAsym[y][x] = true;
    }

    /**
     * Sets whether Point is part of a Function
     * @param x, X coordinate, Horizontal value
     * @param y, Y coordinate, Vertical value
     * @param state, set value for fun acceptance
     */
    public void setFun(int x, int y, boolean state) {
        // Setting a cell to true makes createDot read exactValue for it, which must then hold a
        // point.
        isFun[y][x] = state;
    }

    /**
     * Returns number of Zeros in C.S.
     * @return Integer value
     */
    public int getZeroAmount() {
        // These counts describe the last redraw and are cleared at the start of the next one.
        return nZeroAmount;
    }

    /**
     * Returns total number of Minimum and Maximum in Coordinate system
     * @return Integer value, n = num
     */
    public int getMinMaxAmount() {
        return nMinMaxAmount;
    }

    /**
     * Returns number of Vertical Asymptotes.
     * @return int, amount of vertical asymptotes
     */
    public int getVAsymAmount() {
        return nVAsymptoteAmount;
    }

    /**
     * Returns number of Horizontal Asymptotes.
     * @return int, amount of horizontal asymptotes
     */
    public int getHAsymAmount() {
        return nHAsymptoteAmount;
    }

    /**
     * Method to get funTrace LinkedList.
     * @return LinkedList<CSDot>
     */
    public LinkedList<CSDot> getFunTrace() {
        // The list itself is returned, not a copy; each redraw swaps in a new list, so a reference
        // held across a redraw no longer updates.
        return funTrace;
    }

    /**
     * Method to add CS function to Coordinate system
     * @param o, Function object
     * @return int of function key value
     */
    public int addFunction(Function o) {
        // Keys start at 1 and are stored on the function itself, which removeFunction(Function)
        // relies on. Adding the same object twice gives it two map entries, and the object keeps
        // only the newer key.
        mNumberOfFunctions++;
        o.setKey(mNumberOfFunctions);
        funMap.put(mNumberOfFunctions, o);
        return mNumberOfFunctions;
    }

    /**
     * Method to remove specific CS function.
     * @param o, Function object
     */
    public void removeFunction(Function o) {
            // Removal goes through the key that addFunction stored on the function; the display
            // changes only at the next redraw.
            removeFunction(o.getKey());

    }

    /**
     * Method to remove CS Function based on specific key
     * @param key, Integer value.
     */
    public void removeFunction(int key) {
            funMap.remove(key);
    }

    public void removeAllFunctions() {
        // The key counter is not reset, so functions added later continue the numbering.
        funMap.clear();

    }

    /**
     * Method to get specific CS function.
     * @param key, integer
     * @return Function object
     */
    public Function getFunction(int key) {
        // Returns null for a key that was never added or has been removed.
        return funMap.get(key);
    }

    public float getCustomStepX() {
        return customStepX;
    }

    public float getCustomStepY() {
        return customStepY;
    }

    public void setCustomStep(float start, float end) {

        // Both axes get the step that spans start to end across the full width. For example, -5 to
        // 5 over 21 columns gives a step of 0.5, and redraw uses it only while customScale is also
        // set.
        float r = Math.abs(start - end) / (dotsX - 1);
        customStepX = r;
        customStepY = r;
        ooriginXChange = true;
        ooriginYChange = true;

        // The origin column is chosen so that column 0 shows start, with truncation toward zero.
        // Start 2 with step 0.5 gives column -4; start -12 and end -2 over 21 columns give column
        // 4 + 20 = 24, placing -2 at column 20.
        if (start > 0 || (start < 0 && end < 0)) {
            if (start > 0) {
                ooriginX = (int) (start / r) * -1;
            } else {
                ooriginX = (int) (Math.abs(end) / r) + dotsX - 1;
            }

        } else {
            // For a start at or below zero with a non-negative end, the origin column is |start| /
            // step; for example, -5 gives column 10.
            ooriginX = (int) (Math.abs(start) / r);
        }
    }

    public void setCustomStepX(float customStepX) {
        this.customStepX = customStepX;
    }

    public void setCustomStepY(float customStepY) {
        this.customStepY = customStepY;
    }

    /**
     * redraw reads this value only when ooriginXChange is true and the custom scale is active.
     */
    public void setOoriginX(int ooriginX) {
        this.ooriginX = ooriginX;
    }

    /**
     * The next redraw overwrites this value with the origin row it chooses.
     */
    public void setOoriginY(int ooriginY) {
        this.ooriginY = ooriginY;
    }

    /**
     * These steps are the ones the last redraw used, after dense-layout halving and auto-scaling.
     */
    public float getStepX() {
        return stepX;
    }

    public float getStepY() {
        return stepY;
    }

    public boolean isOoriginXChange() {
        return ooriginXChange;
    }

    public boolean isOoriginYChange() {
        return ooriginYChange;
    }

    public void setOoriginXChange(boolean ooriginXChange) {
        this.ooriginXChange = ooriginXChange;
    }

    public void setOoriginYChange(boolean ooriginYChange) {
        this.ooriginYChange = ooriginYChange;
    }

    /**
     * Both lists belong to the function that was processed last in the last redraw, and are null
     * if no redraw has had a function.
     */
    public ArrayList<Float> getAllX() {
        return allX;
    }

    public ArrayList<Float> getAllY() {
        return allY;
    }

}
