/*
 * A vibration resource that names one of the predefined VIBRATION_PATTERN values and gets the
 * timing array on demand from Vibrate.getVibrationPattern rather than storing it. It never carries
 * amplitude data: hasAmplitudeData always returns false and getAmplitudeData always returns null.
 */
package si.meldefen.feelif.feeliflib.xml.creator.vibrations;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.Vibrate;

public class PatternVibrationResource extends VibrationResource {

    public PatternVibrationResource() {
    }

    public PatternVibrationResource(String displayName, Feelif.VIBRATION_PATTERN resource) {
        super(displayName, resource);
    }

    public PatternVibrationResource(PatternVibrationResource other) {
        super(other);
    }

    @Override
    public Feelif.VIBRATION_PATTERN getVibrationResource() {
        return vibrationResource;
    }

    @Override
    public Feelif.VIBRATION_PATTERN getPatternType() {
        return vibrationResource;
    }


    @Override
    public long[] getPattern() {
        // The pattern is computed on every call, so a change made through setVibrationResource
        // changes the next pattern returned.
        return Vibrate.getVibrationPattern((vibrationResource));
    }

    @Override
    public void setVibrationResource(Feelif.VIBRATION_PATTERN vibrationResource) {
        this.vibrationResource = vibrationResource;
    }

    @Override
    public boolean hasAmplitudeData() {
        return false;
    }

    @Override
    public AmplitudeData getAmplitudeData() {
        return null;
    }


}
