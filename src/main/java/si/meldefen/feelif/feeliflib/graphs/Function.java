/*
 * Wraps an expression string in an Expression evaluator and samples it over a range to find graph
 * features: zeros, local minima and maxima, vertical and horizontal asymptotes, and the raw
 * sampled points. Point queries go through getFloatValueAtX, which retries once just to the left
 * when evaluation throws and otherwise returns Integer.MIN_VALUE. calculateStuff walks the range
 * in fixed BigDecimal steps, appends what it finds to the feature lists, replaces allX and allY,
 * and finally sets isCalculated. The getters hand out those same list objects. One expression
 * instance is shared by every method, and each method sets its variable x right before evaluating.
 */
package si.meldefen.feelif.feeliflib.graphs;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Function
 *
 * Represents elementary functions
 *
 */
public class Function {
    private static final String TAG = Function.class.getSimpleName();

    /**
     * x positions where a sample is exactly zero or where the sign flips between neighbouring
     * samples. Only calculateStuff fills it and never clears it, so repeated calls append.
     */
    private ArrayList<Float> zeroList;
    private ArrayList<Float> yInterceptList;
    /**
     * x positions of vertical asymptotes, taken from runs of huge values, large sign jumps or
     * evaluation failures. At the end of calculateStuff, entries that also appear in zeroList are
     * removed.
     */
    private ArrayList<Float> vAsympList;
    /**
     * Gets at most one value per calculateStuff call, the value at x = 1000 rounded to two
     * decimals, plus anything passed to addHAsymp.
     */
    private ArrayList<Float> hAsympList;

    /**
     * Parallel lists: index i of minListX and minListY together give one local minimum, both
     * rounded to two decimals. maxListX and maxListY work the same way.
     */
    private ArrayList<Float> minListX;
    private ArrayList<Float> minListY;
    private ArrayList<Float> maxListX;
    private ArrayList<Float> maxListY;

    /**
     * Holds one value per outer sampling step so the current sample can be compared with the two
     * before it. calculateStuff empties it when it finishes, so it only carries data during a
     * call.
     */
    private ArrayList<Float> dotList;
    /**
     * Every evaluated point, including the denser samples taken around jumps, so allX and allY
     * stay the same length and index-aligned.
     */
    private ArrayList<Float> allX;
    private ArrayList<Float> allY;

    /**
     * False until calculateStuff reaches its end. It is set even when some evaluations inside
     * failed.
     */
    private boolean isCalculated;

    private String originalFunction;
    /**
     * The function text with every "x" wrapped in parentheses. It is only used to rebuild
     * expression when that public field is null.
     */
    private String functionString;
    private String functionTTSString;

    /**
     * Shared by all evaluation methods; each one overwrites the variable x before eval, so no
     * method relies on a value left by an earlier call.
     */
    public Expression expression;
    /**
     * Function value at x = 0 from the last calculateStuff call, or 0 when the range does not
     * contain 0.
     */
    private double startCoord;
    private int key;
    private int mColor;

    public Function(Context context, String function, int color) {
        zeroList = new ArrayList<Float>();
        minListX = new ArrayList<Float>();
        minListY = new ArrayList<Float>();
        maxListX = new ArrayList<Float>();
        maxListY = new ArrayList<Float>();
        yInterceptList = new ArrayList<Float>();
        vAsympList = new ArrayList<Float>();
        hAsympList = new ArrayList<Float>();
        dotList = new ArrayList<Float>();
        allX = new ArrayList<Float>();
        allY = new ArrayList<Float>();
        isCalculated = false;
        originalFunction = function;
        functionString = originalFunction.replace("x", "(x)");
        functionTTSString = ParseEquationTTS.parseString(context, function);
        // Built from the unmodified function text, not from functionString.
        expression = new Expression(function);
        mColor = color;
    }

    /**
     * Get function value for x
     * @param x
     * @return int
     */
    public int getIntValueAtX(float x) {
        // A failed evaluation gives Integer.MIN_VALUE as a float, which Math.round turns back into
        // Integer.MIN_VALUE.
        return Math.round(getFloatValueAtX(x));
    }

    /**
     * Get function value for x
     * @param x
     * @return float
     */
    public float getFloatValueAtX(float x) {

        float returnVal;
        BigDecimal yValue;
        if (null == expression) {
            expression = new Expression(functionString);
        }
        expression.setVariable("x", BigDecimal.valueOf(x));
        try {
            yValue = expression.eval();
            returnVal = yValue.floatValue();
        } catch (Exception ex) {
            // Retry slightly to the left
            try {
                // Second attempt at x - 0.001, e.g. a failure at 2.0 retries at 1.999.
                expression.setVariable("x", BigDecimal.valueOf(x - 0.001f));
                yValue = expression.eval();
                returnVal = yValue.floatValue();
            } catch (Exception ex2) {
                Log.d(TAG, "Can't calculate value");
                // Integer.MIN_VALUE, widened to float, marks a point where both attempts threw.
                return Integer.MIN_VALUE;
            }
        }
        return returnVal;
    }

    /**
     * Get function value for y
     * @param y
     * @return int
     */
    public int getIntValueAtY(float y) {
        return Math.round(getFloatValueAtY(y));
    }

    /**
     * Get function value for y
     * @param y
     * @return float
     */
    public float getFloatValueAtY(float y) {

        float returnVal;
        BigDecimal xValue;
        if (null == expression) {
            expression = new Expression(functionString);
        }
        // The y argument is bound to the variable x, so this returns the expression's value at x =
        // y. The retry and the Integer.MIN_VALUE result work as in getFloatValueAtX.
        expression.setVariable("x", BigDecimal.valueOf(y));
        try {
            xValue = expression.eval();
            returnVal = xValue.floatValue();
        } catch (Exception ex) {
            // Retry slightly below
            try {
                expression.setVariable("x", BigDecimal.valueOf(y - 0.001f));
                xValue = expression.eval();
                returnVal = xValue.floatValue();
            } catch (Exception ex2) {
                Log.d(TAG, "Can't calculate value");
                return Integer.MIN_VALUE;
            }
        }
        return returnVal;
    }

    /**
     * Samples the function between minX and maxX and collects zeros, extrema and asymptotes
     * @param minX start of the sampled range
     * @param maxX end of the sampled range
     * @param resolution step scale; samples are taken every resolution * 0.1
     * @param sideScreenDistance value jump (times 0.75) that triggers denser sampling
     */
    public void calculateStuff(float minX, float maxX, float resolution, float sideScreenDistance) {
        if (null == expression) {
            expression = new Expression(functionString);
        }
        // Start to move from here
        try {
            // startCoord only takes the value at 0 when 0 lies in [minX, maxX]. If that evaluation
            // throws, startCoord keeps whatever it held before and the error is only logged.
            if (minX <= 0.f && maxX >= 0.f) {
                expression.setVariable("x", BigDecimal.valueOf(0));
                BigDecimal startCoordBigDecimal = expression.eval();
                startCoord = startCoordBigDecimal.doubleValue();
            } else {
                startCoord = 0.;
            }
        } catch (Exception ex) {
            Log.e(TAG, "ERROR: Starting point doesn't exist");
        }

        boolean stringCreated = false;

        allX = new ArrayList<Float>();
        allY = new ArrayList<Float>();

        // previousNumber and prevPrev track the last sample's float value and whether it was
        // moving toward zero. prevY is the same last value as a BigDecimal, used for the sign and
        // asymptote checks.
        float previousNumber = 0.f;
        float holder = 0.f;
        int holderCount = 0;
        boolean isHolderCreated = false;

        boolean prevPrev = false; // whether the previous value moved toward zero
        BigDecimal prevY = BigDecimal.ZERO;

        boolean zeroFound = false;
        boolean wasAsymp = false;
        // denominatorZero holds the last x that failed before any successful sample.
        // existDenominatorZero records that any evaluation has failed.
        float denominatorZero = 0.f;
        boolean existDenominatorZero = false;

        // Starts one unit before minX and steps by resolution * 0.1 in BigDecimal so the x values
        // do not drift. For example, minX = -5, maxX = 5, resolution = 1 samples -6.0, -5.9, …
        // 5.0, which is 111 points.
        for (BigDecimal a = BigDecimal.valueOf(minX - 1.f);
             a.compareTo(BigDecimal.valueOf(maxX)) <= 0; a = a.add(BigDecimal.valueOf(resolution * .1))) {

            try {
                expression.setVariable("x", a);
                BigDecimal b = expression.eval();

                // Add values to master list
                allX.add(a.floatValue());
                allY.add(b.floatValue());

                // Stop and calculate in depth if function values have a jump
                if (dotList.size() > 1) {
                    // After a large jump, sampling becomes ten times denser from a to the next
                    // outer step, at resolution * 0.01. These points go only into allX and allY. A
                    // failure among them lands in the outer catch, like a failed sample.
                    if (Math.abs(dotList.get(dotList.size() - 1) - b.floatValue()) > sideScreenDistance * .75) {

                        //  Add all of the in depth calculated values
                        for (float inA = a.floatValue(); inA <= a.add(BigDecimal.valueOf(resolution * .1)).floatValue(); inA += resolution * .01) {
                            expression.setVariable("x", BigDecimal.valueOf(inA));
                            BigDecimal inB = expression.eval();

                            allX.add(inA);
                            allY.add(inB.floatValue());
                        }

                    }
                }

                // Save dots to "2d" plane
                dotList.add(b.floatValue());
                float value = b.floatValue();
                // Value moved toward zero without crossing it
                boolean approachingZero = ((value > previousNumber) && (value < 0.f)) || ((value < previousNumber) && (value > 0.f));

                // The point at minX only updates the previous value
                if (a.equals(BigDecimal.valueOf(minX))) {
                    // The sample exactly at minX (BigDecimal.equals, so the scale must match too)
                    // stays in the lists but skips every check below. That includes the updates of
                    // previousNumber, prevPrev and stringCreated.
                    prevY = b;
                    continue;
                }

                if (b.doubleValue() == 0.) {
                    zeroList.add(a.floatValue());
                    Log.d(TAG, "Added zero: " + a.intValue());
                    prevY = b;
                    zeroFound = true;
                }

                // The last three dotList entries are the samples at a - 0.2*resolution, a -
                // 0.1*resolution and a, because each outer step adds exactly one entry.
                if (dotList.size() > 2) {
                    // Check if max happens
                    if ((((dotList.get(dotList.size() - 3) < dotList.get(dotList.size() - 2)) && (dotList.get(dotList.size() - 2) > b.floatValue())) || ((dotList.get(dotList.size() - 3).toString()).equals(dotList.get(dotList.size() - 2).toString()) && !dotList.get(dotList.size() - 3).toString().equals(dotList.get(dotList.size() - 1).toString()))) && (Math.abs(dotList.get(dotList.size() - 3) - b.floatValue()) < 4)) {
                        // Triggered by a rise then a fall, or by the first two of three samples
                        // printing alike while the third differs, and only when the first and
                        // third differ by less than 4. The search starts at the sample two steps
                        // back, whose value seeds extremeY, then walks toward a in steps of
                        // resolution / 100, keeping the highest value and stopping once values
                        // fall. With resolution = 1 that is up to 19 evaluations.
                        float x = a.subtract(BigDecimal.valueOf(.2 * resolution)).floatValue();
                        float endX = a.floatValue();
                        float extremeY = dotList.get(dotList.size() - 3);
                        float localPrevY = -Float.MAX_VALUE; // numeric
                        float step = resolution / 100.f;
                        try {
                            for (float inA = x + step; inA < endX; inA += step) {
                                expression.setVariable("x", "" + inA);
                                float inB = expression.eval().floatValue();

                                if (inB > extremeY) {
                                    extremeY = inB;
                                    x = inA;
                                }

                                if (inB < localPrevY) {
                                    break;
                                }
                                localPrevY = inB;
                            }

                            // If value isnt close to start
                            if (x > ((resolution / 2.f) + minX)) {
                                // Peaks no further right than minX + resolution/2 are dropped.
                                // Kept values are rounded to two decimals, e.g. 1.23456 becomes
                                // 1.23.
                                maxListX.add((float) Math.round(x * 100.f) / 100.f);
                                maxListY.add((float) Math.round(extremeY * 100.f) / 100.f);
                            }
                        } catch (Exception ex) {
                            // A failed search adds no maximum; the rest of the step still runs
                            Log.d(TAG, "Can't calculate value");
                        }
                    }

                    // Check if min happens
                    if ((((dotList.get(dotList.size() - 3) > dotList.get(dotList.size() - 2)) && (dotList.get(dotList.size() - 2) < b.floatValue())) || ((dotList.get(dotList.size() - 3).toString()).equals(dotList.get(dotList.size() - 2).toString()) && !dotList.get(dotList.size() - 3).toString().equals(dotList.get(dotList.size() - 1).toString()))) && (Math.abs(dotList.get(dotList.size() - 3) - b.floatValue()) < 4)) {
                        // Mirror of the maximum search: it keeps the lowest value and stops once
                        // values rise. The plateau clause here is the same as in the maximum test,
                        // so a plateau followed by a change starts both searches.
                        float x = a.subtract(BigDecimal.valueOf(.2 * resolution)).floatValue();
                        float endX = a.floatValue();
                        float extremeY = dotList.get(dotList.size() - 3);
                        float localPrevY = Float.MAX_VALUE; // numeric
                        float step = resolution / 100.f;
                        try {
                            for (float inA = x + step; inA < endX; inA += step) {
                                expression.setVariable("x", "" + inA);
                                float inB = expression.eval().floatValue();

                                if (inB < extremeY) {
                                    extremeY = inB;
                                    x = inA;
                                }

                                if (inB > localPrevY) {
                                    break;
                                }
                                localPrevY = inB;
                            }

                            // If value isnt close to start
                            if (x > ((resolution / 2.f) + minX)) {
                                minListX.add((float) Math.round(x * 100.f) / 100.f);
                                minListY.add((float) Math.round(extremeY * 100.f) / 100.f);
                            }
                        } catch (Exception ex) {
                            // A failed search adds no minimum; the rest of the step still runs
                            Log.d(TAG, "Can't calculate value");
                        }
                    }
                }

                // Check if asymptote
                if ((b.doubleValue() > 200000.) || b.doubleValue() < -200000.) {
                    // |b| above 200000 counts as huge. holder keeps the x where a run of huge
                    // values began and holderCount the run's length; x values already recorded as
                    // asymptotes are skipped.
                    if (!vAsympList.contains(a.floatValue())) {
                        if (holderCount == 0) {
                            holder = a.floatValue();
                            isHolderCreated = true;
                        }
                        holderCount++;
                    }
                } else {
                    // Check based on negative and positive values
                    boolean signChange = ((prevY.doubleValue() < 0.) && (b.doubleValue() > 0.)) || ((prevY.doubleValue() > 0.) && (b.doubleValue() < 0.));
                    // Check based on value difference
                    if (signChange && Math.abs(prevY.doubleValue() - b.doubleValue()) > 200) {
                        // A sign flip with a jump above 200 between neighbours is recorded as an
                        // asymptote at a. wasAsymp then stops the same flip from also counting as
                        // a zero below.
                        vAsympList.add(a.floatValue());
                        Log.d(TAG, "Added asymp: " + a.intValue());
                        wasAsymp = true;
                    } else if (holderCount < 15 && isHolderCreated) {
                        // Short run of huge values ended
                        vAsympList.add(holder);
                        Log.d(TAG, "Added asymp: " + a.intValue());
                        wasAsymp = true;
                        // A run of fewer than 15 samples (under 1.5 units of x at resolution = 1)
                        // is recorded at holder. The next branch drops longer runs without adding
                        // an entry.
                        holderCount = 0;
                        isHolderCreated = false;
                    } else if (isHolderCreated) {
                        // Long run of huge values ended
                        holderCount = 0;
                        isHolderCreated = false;
                    }
                }

                // Check if zero: sign changed without moving toward zero after the previous value did
                boolean checkPos = (b.doubleValue() > 0.) && (prevY.doubleValue() < 0.) && !approachingZero && prevPrev;
                // A zero needs a sign flip now plus prevPrev, meaning the step before was moving
                // toward zero. Example: f = x - 0.05 sampled at 0.0 (-0.05, rising toward zero)
                // and then at 0.1 (0.05) records a zero at 0.1, the first sample past the
                // crossing.
                boolean checkNeg = (b.doubleValue() < 0.) && (prevY.doubleValue() > 0.) && !approachingZero && prevPrev;
                if (!wasAsymp && (checkPos || checkNeg)) {
                    zeroList.add(a.floatValue());
                    Log.d(TAG, "Added zero: " + a.intValue());
                    zeroFound = true;
                }

                // Undefined values before the first defined one
                if (!stringCreated && existDenominatorZero && !zeroFound) {
                    // Runs only on the first successful sample after minX, because stringCreated
                    // becomes true just below. If earlier samples threw, the last failing x,
                    // rounded to an integer, becomes a vertical asymptote.
                    vAsympList.add((float) Math.round(denominatorZero));
                }

                // Per-step flags are reset, and the current sample becomes the previous one for
                // the next step.
                wasAsymp = false;
                prevPrev = approachingZero;
                prevY = b;
                previousNumber = value;
                zeroFound = false;
                stringCreated = true;
            } catch (Exception ex) {
                // A failed evaluation after a successful one marks a as a vertical asymptote.
                // Before that, a is only remembered in denominatorZero for the check above.
                if (stringCreated) {
                    vAsympList.add(a.floatValue());
                    Log.d(TAG, "Added asymp: " + a.floatValue());
                    wasAsymp = true;
                } else {
                    denominatorZero = a.floatValue();
                }
                existDenominatorZero = true;
            }
        }

        // Emptied so the next call starts its neighbour comparisons fresh.
        dotList = new ArrayList<Float>();

        for (int i = 0; i < vAsympList.size(); i++) {
            // contains compares with Float.equals. The i-- re-examines the index that the removal
            // shifted down.
            if (zeroList.contains(vAsympList.get(i))) {
                vAsympList.remove(i);
                i--;
            }
        }

        // Horizontal asymptote when the values at x = 1000 and x = -1000 nearly match
        try {
            expression.setVariable("x", BigDecimal.valueOf(1000));
            BigDecimal bigPlus = expression.eval();

            expression.setVariable("x", BigDecimal.valueOf(-1000));
            BigDecimal bigNeg = expression.eval();

            // Example: 1/x gives 0.001 and -0.001, which differ by 0.002, so 0.0 is added. When
            // the two BigDecimals compare equal, nothing is added.
            if ((!bigPlus.equals(bigNeg)) && (Math.abs(bigPlus.doubleValue() - bigNeg.doubleValue()) < 0.01)) {
                hAsympList.add((float) Math.round(bigPlus.doubleValue() * 100.) / 100.f);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        isCalculated = true;
    }


    /**
     * Returns the live list, not a copy, as do the other list getters.
     */
    public ArrayList<Float> getVAsympList() {
        return vAsympList;
    }

    public ArrayList<Float> getHAsympList() {
        return hAsympList;
    }

    /**
     * Appended without a duplicate check. The removal of entries that are also zeros only happens
     * inside calculateStuff.
     */
    public void addVAsymp(float in) {
        vAsympList.add(in);
    }

    public void addHAsymp(float in) {
        hAsympList.add(in);
    }

    /**
     * Returns originalFunction, the same as getOriginalFunction, not the parenthesised
     * functionString.
     */
    public String getFunctionString() {
        return originalFunction;
    }

    public String getParsedFunctionString() {
        return functionTTSString;
    }

    /**
     * Only meaningful after calculateStuff has run; before that it is 0.
     */
    public double getStartCoord() {
        return startCoord;
    }

    public ArrayList<Float> getZeroList() {
        return zeroList;
    }

    public ArrayList<Float> getMinListX() {
        return minListX;
    }

    public ArrayList<Float> getMinListY() {
        return minListY;
    }

    public ArrayList<Float> getMaxListX() {
        return maxListX;
    }

    public ArrayList<Float> getMaxListY() {
        return maxListY;
    }
    /**
     * calculateStuff assigns new lists to allX and allY, so a reference obtained before a later
     * call keeps the old points.
     */
    public ArrayList<Float> getAllX() { return allX; }

    public ArrayList<Float> getAllY() { return allY; }

    public ArrayList<Float> getYInterceptList() {
        return yInterceptList;
    }

    public void setKey(int val) {
        key = val;
    }

    public int getKey() {
        return key;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int val) {
        mColor = val;
    }

    public boolean isCalculated() {
        return isCalculated;
    }

    public String getOriginalFunction() {
        return originalFunction;
    }
}
