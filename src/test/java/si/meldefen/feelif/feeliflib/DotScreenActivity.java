package si.meldefen.feelif.feeliflib;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of an app built on the library, as small as it can be: it extends BaseActivity, names
 * the points that vibrate (so a long press can guide the finger to them) and notes which of the
 * tablet's navigation keys reached it.
 */
public class DotScreenActivity extends BaseActivity implements Feelif.VibratingPoint {

    final List<Point> vibratingPoints = new ArrayList<>();
    final List<String> navigation = new ArrayList<>();

    @Override
    public ArrayList<Point> getVibratingPoints(Rect rect) {
        ArrayList<Point> inside = new ArrayList<>();
        for (Point p : vibratingPoints) {
            if (p.x >= rect.left && p.x <= rect.right && p.y >= rect.top && p.y <= rect.bottom) {
                inside.add(p);
            }
        }
        return inside;
    }

    @Override
    public void handlePrevious() {
        navigation.add("previous");
    }

    @Override
    public void handleNext() {
        navigation.add("next");
    }

    @Override
    public void handleLeft() {
        navigation.add("left");
    }

    @Override
    public void handleRight() {
        navigation.add("right");
    }
}
