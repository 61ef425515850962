/*
 * Checks two Feelif helpers under Robolectric, using the test application's context for the
 * strings they look up: the sentence giving the way from one dot to another, and the names of the
 * accessibility colours.
 */
package si.meldefen.feelif.feeliflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeelifHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void directionsDescribeTheWayBetweenTwoDots() {
        // From (2, 3) to (5, 1) the column grows by 3 and the row shrinks by 2. Rows count
        // downward, so the smaller row reads as "2 dots up". A column that does not change, as in
        // the next case, is left out of the sentence.
        assertEquals("The nearest point is 3 dots right and 2 dots up.",
                Feelif.Directions.generateVibratingPointString(context, new Point(2, 3), new Point(5, 1)));
        assertEquals("The nearest point is 4 dots down.",
                Feelif.Directions.generateVibratingPointString(context, new Point(2, 3), new Point(2, 7)));
        // When the two dots are the same there is no way to describe, and the result is an empty
        // string, not a sentence.
        assertEquals("", Feelif.Directions.generateVibratingPointString(context, new Point(2, 3), new Point(2, 3)));
    }

    @Test
    public void accessibilityColorsNameTheirColour() {
        int red = Feelif.AccessibilityColors.getColor(0);
        assertEquals("red", Feelif.AccessibilityColors.getAccessibilityColor(red).getName(context));
        // A colour that is not one of the accessibility colours, here magenta, gives null.
        assertNull(Feelif.AccessibilityColors.getAccessibilityColor(Color.MAGENTA));
    }
}
