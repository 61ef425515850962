/*
 * A vibration resource that carries its own pattern array or amplitude data instead of naming a
 * predefined pattern. The two main constructors tag it as VIBRATION_PATTERN_CUSTOM through the
 * superclass. getPattern returns the stored array directly, and hasAmplitudeData reports whether
 * amplitude data was supplied.
 */
package si.meldefen.feelif.feeliflib.xml.creator.vibrations;

import org.simpleframework.xml.Element;

import si.meldefen.feelif.feeliflib.Feelif;

public class CustomVibrationResource extends VibrationResource {

    @Element(required = false)
    long[] customVibration;


    AmplitudeData amplitudeData;

    public CustomVibrationResource() {
    }

    public CustomVibrationResource(String displayName, long[] customVibration) {
        super(displayName, Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_CUSTOM);
        this.customVibration = customVibration;
    }

    /**
     * This leaves customVibration null, so getPattern returns null for resources built this way.
     */
    public CustomVibrationResource(String displayName, AmplitudeData data) {
        super(displayName, Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_CUSTOM);
        this.setAmplitudeData(data);
    }

    public CustomVibrationResource(CustomVibrationResource other) {
        super(other);
        // The array and the amplitude data are assigned by reference, so the copy shares them with
        // other.
        this.setCustomVibration(other.getPattern());
        this.setAmplitudeData(other.getAmplitudeData());
    }

    /**
     * Builds a placeholder resource with the strong pattern; the arguments are not used.
     */
    public CustomVibrationResource(int a, int b) {
        this.setCustomVibration(Feelif.FeelifVibrations.VIBRATION_PATTEREN_STRONG);
        super.setVibrationResource(Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_SLOW);
        displayName = "aaaaaaaa";
    }

    private void setCustomVibration(long[] pattern) {
        this.customVibration = pattern;
    }

    public void setAmplitudeData(AmplitudeData data) {
        amplitudeData = data;
    }

    @Override
    public long[] getPattern() {
        return customVibration;
    }

    @Override
    public boolean hasAmplitudeData() {
        return (amplitudeData != null);
    }

    @Override
    public AmplitudeData getAmplitudeData() {
        return amplitudeData;
    }

}
