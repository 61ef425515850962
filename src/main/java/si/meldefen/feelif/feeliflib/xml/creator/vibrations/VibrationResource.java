/*
 * An abstract base for a vibration reference. It holds an optional display name and a
 * VIBRATION_PATTERN value, both mapped as optional XML elements, plus a table of named theme
 * patterns. Subclasses decide how the timing array and the amplitude data are produced.
 * newInstance picks the matching subclass copy constructor from the runtime type.
 */
package si.meldefen.feelif.feeliflib.xml.creator.vibrations;

import java.util.LinkedHashMap;

import org.simpleframework.xml.Element;

import si.meldefen.feelif.feeliflib.Feelif;

/**
 * Holds reference to a vibration resource
 */
public abstract class VibrationResource {


    public LinkedHashMap<String, Feelif.VIBRATION_PATTERN> vibrationThemes;

    @Element(required = false)
    String displayName; // for displaying

    @Element(required = false)
    Feelif.VIBRATION_PATTERN vibrationResource; // referencing

    public VibrationResource() {
        vibrationThemes = new LinkedHashMap<>();
        vibrationThemes.put("Flat (default)", Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT);
        vibrationThemes.put("Slow", Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_SLOW);
        vibrationThemes.put("Medium", Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_MEDIUM);
        vibrationThemes.put("Fast", Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_FAST);
        vibrationThemes.put("Transparent", Feelif.VIBRATION_PATTERN.VIBRATION_TRANSPARENT);
    }

    public VibrationResource(String displayName, Feelif.VIBRATION_PATTERN resource) {
        // Calling this() first fills the theme table before the name and pattern are stored.
        this();
        this.displayName = displayName;
        this.vibrationResource = resource;
    }

    public VibrationResource(VibrationResource other) {
        // This constructor does not call this(), so the theme table is not rebuilt; the copy takes
        // the same map object as other.
        this.setVibrationThemes(other.getVibrationThemes());
        this.setDisplayName(other.getDisplayName());
        this.setVibrationResource(other.getVibrationResource());
    }

    public static VibrationResource newInstance(VibrationResource other) {
        // Returns null for any other subtype and for a null argument, because instanceof is false
        // for null.
        if (other instanceof CustomVibrationResource)
            return new CustomVibrationResource((CustomVibrationResource) other);
        else if (other instanceof PatternVibrationResource)
            return new PatternVibrationResource((PatternVibrationResource) other);
        else return null;
    }

    public void setVibrationResource(Feelif.VIBRATION_PATTERN resource) {
        this.vibrationResource = resource;
    }

    public Feelif.VIBRATION_PATTERN getVibrationResource() {
        return vibrationResource;
    }

    private void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    private LinkedHashMap<String, Feelif.VIBRATION_PATTERN> getVibrationThemes() {
        return vibrationThemes;
    }

    private void setVibrationThemes(LinkedHashMap<String, Feelif.VIBRATION_PATTERN> themes) {
        this.vibrationThemes = themes;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public Feelif.VIBRATION_PATTERN getPatternType() {
        return this.vibrationResource;
    }

    public abstract long[] getPattern();

    public abstract boolean hasAmplitudeData();

    public abstract AmplitudeData getAmplitudeData();


}
