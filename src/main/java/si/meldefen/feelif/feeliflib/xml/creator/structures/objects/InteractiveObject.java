/*
 * Groups the event keys and contracts used by interactive objects. EVENT_TYPE keys the per-object
 * actions in EventMap, and EVENT_TYPE_PAGE keys the page-level actions in EventMapPage.
 * TextVibrationSound is the per-locale text, vibration and sound contract that Dot implements.
 * Identifiable and Events declare an id pair and three event callbacks. Findable declares the
 * calls a findable object must answer, taking Dot and Point arguments; among them are dotFound,
 * hasBeenFound with a sensitivity value, and the first, last and previous-last found points.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import android.graphics.Point;

import java.util.Locale;

import si.meldefen.feelif.feeliflib.xml.creator.sounds.SoundResource;
import si.meldefen.feelif.feeliflib.xml.creator.vibrations.VibrationResource;

public interface InteractiveObject {
    enum EVENT_TYPE {
        ON_LONG_PRESS,
        ON_DOUBLE_TAP,
        ON_FIND
    }

    enum EVENT_TYPE_PAGE {
        ON_ALL_REQUIRED_REMOVED,
    }

    interface Identifiable {
        long getUniqueId();

        void setUniqueId(long id);
    }

    interface Events {
        void onFind();

        void onLongPress();

        void onDoubleTap();
    }

    interface TextVibrationSound {
        void setTTSMessage(Locale locale, String message);

        TTSMessage getTTSMessage();

        void setVibrationResource(VibrationResource vibrationResource);

        VibrationResource getVibrationResource();

        void setSoundResource(SoundResource soundResource);

        SoundResource getSoundResource();

    }

    interface Findable {
        boolean hasBeenFound(float dotSensitivity);

        void dotFound(Dot dot);

        boolean hasAction(EVENT_TYPE type);

        void resetFound();

        Point getFirstFoundDot();

        Point getLastFoundDot();

        Point getPrevLastFoundDot();

        boolean isOnTheEdge(Dot dot);

        int getAllAproximateDotsSize();

        int getSoundColor(Point dot);

        boolean hasDotAtDirection(float startX, float startY, int direction);

        int modifyDirection(Point dot, int direction);

        boolean isOnTheSameLine(Dot o1, Dot o2);

        boolean isInRangeOfStartDot();
    }
}
