/*
 * Rewrites an equation string into words for text-to-speech, using a chain of plain substring
 * replacements with localized phrases. The replacements run in order, so "^2", "^(2)", "^3" and
 * "^(3)" are turned into their own words before the bare "^" rule can take them.
 */
package si.meldefen.feelif.feeliflib.graphs;

import android.content.Context;

import si.meldefen.feelif.feeliflib.R;

//converts an equation string into text suitable for the tts engine
public class ParseEquationTTS {

    /**
     * Each replace works on the result of the one before it, so phrases inserted earlier are also
     * scanned by the later patterns.
     */
    public static String parseString(Context context, String formulaString){
        return formulaString.replace("x", " x ")
                .replace("-", context.getString(R.string.parse_minus)+ " ")
                .replace("sqrt", context.getString(R.string.parse_sqrt)+ " ")
                .replace("^2", context.getString(R.string.parse_pow_square)+ " ")
                .replace("^(2)", context.getString(R.string.parse_pow_square)+ " ")
                .replace("^3", context.getString(R.string.parse_pow_cube)+ " ")
                .replace("^(3)", context.getString(R.string.parse_pow_cube)+ " ")
                .replace("^", context.getString(R.string.parse_pow)+ " ")
                .replace("abs", context.getString(R.string.parse_abs)+ " ")
                .replace("*", context.getString(R.string.parse_asterix)+ " ")
                .replace("/", context.getString(R.string.parse_slash)+ " ");
    }


}
