package si.meldefen.feelif.feeliflib.graphs;

import com.udojava.evalex.AbstractFunction;
import com.udojava.evalex.ExpressionSettings;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

/**
 * EvalEx's expression as the plots read a formula: ^ binds tighter than a unary minus (-x^2 is
 * -(x^2)), and sin, cos and tan take radians, since CoordinateSystem steps trig functions by pi/6.
 */
public class Expression extends com.udojava.evalex.Expression {

    public Expression(String expression) {
        super(expression, ExpressionSettings.builder().powerOperatorPrecedenceHigher().build());
        addFunction(new Trig("SIN"));
        addFunction(new Trig("COS"));
        addFunction(new Trig("TAN"));
    }

    private class Trig extends AbstractFunction {

        Trig(String name) {
            super(name, 1);
        }

        @Override
        public BigDecimal eval(List<BigDecimal> parameters) {
            double x = parameters.get(0).doubleValue();
            double r = getName().equals("SIN") ? Math.sin(x) : getName().equals("COS") ? Math.cos(x) : Math.tan(x);
            return new BigDecimal(r, MathContext.DECIMAL32);
        }
    }
}
