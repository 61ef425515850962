/*
 * A sound resource for user-supplied audio that carries a display name and a SoundFile, both
 * optional XML elements. The two non-copy constructors set the inherited instrument to CUSTOM. The
 * copy constructor instead takes the instrument, theme map and both fields from its source.
 */
package si.meldefen.feelif.feeliflib.xml.creator.sounds;

import org.simpleframework.xml.Element;

public class CustomSoundResource extends SoundResource {

    @Element(required = false)
    String displayName;

    @Element(required = false)
    SoundFile soundFile;

    public CustomSoundResource() {
        super();
        soundResource = InstrumentalSoundResource.INSTRUMENT.CUSTOM;
    }

    public CustomSoundResource(String displayName) {
        super();
        this.displayName = displayName;
        soundResource = InstrumentalSoundResource.INSTRUMENT.CUSTOM;
    }

    /**
     * The copy shares the source's SoundFile object and theme map rather than duplicating them.
     */
    public CustomSoundResource(CustomSoundResource resource) {
        super(resource);
        this.setDisplayName(resource.getDisplayName());
        this.setSoundFile(resource.getSoundFile());
    }

    private void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
    }
}
