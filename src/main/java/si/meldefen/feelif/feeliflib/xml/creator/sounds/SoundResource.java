/*
 * Abstract base that holds the selected INSTRUMENT as an optional XML element and a map from theme
 * labels to instruments that keeps insertion order. Subclasses supply getDisplayName. newInstance
 * copies a resource by checking its concrete subclass and calling that subclass's copy
 * constructor.
 */
package si.meldefen.feelif.feeliflib.xml.creator.sounds;

import java.util.LinkedHashMap;

import org.simpleframework.xml.Element;

public abstract class SoundResource {

    @Element(required = false)
    InstrumentalSoundResource.INSTRUMENT soundResource;

    public LinkedHashMap<String, InstrumentalSoundResource.INSTRUMENT> soundThemes = new LinkedHashMap<>();

    /**
     * Default constructor
     */
    public SoundResource() {
        // Default construction seeds the map with a single entry, "none (default)" mapped to NONE,
        // and starts the instrument at NONE. Subclass constructors that call super() inherit both.
        soundThemes.put("none (default)", InstrumentalSoundResource.INSTRUMENT.NONE);
        soundResource = InstrumentalSoundResource.INSTRUMENT.NONE;
    }

    /**
     * Copying assigns the source's map reference, so the copy and the source share one theme map
     * and a put on either shows in both.
     */
    public SoundResource(SoundResource soundResource) {
        setSoundResource(soundResource.getSoundResource());
        setSoundThemes(soundResource.getSoundThemes());
    }

    /**
     * Returns null for null input, because instanceof is false for null, and for any other
     * subclass.
     */
    public static SoundResource newInstance(SoundResource soundResource) {
        if (soundResource instanceof InstrumentalSoundResource) {
            return new InstrumentalSoundResource((InstrumentalSoundResource) soundResource);
        } else if (soundResource instanceof CustomSoundResource) {
            return new CustomSoundResource((CustomSoundResource) soundResource);
        }
        return null;
    }

    private void setSoundResource(InstrumentalSoundResource.INSTRUMENT soundResource) {
        this.soundResource = soundResource;
    }

    public InstrumentalSoundResource.INSTRUMENT getSoundResource() {
        return soundResource;
    }

    private void setSoundThemes(LinkedHashMap<String, InstrumentalSoundResource.INSTRUMENT> soundResources) {
        this.soundThemes = soundResources;
    }

    private LinkedHashMap<String, InstrumentalSoundResource.INSTRUMENT> getSoundThemes() {
        return soundThemes;
    }

    public abstract String getDisplayName();
}
