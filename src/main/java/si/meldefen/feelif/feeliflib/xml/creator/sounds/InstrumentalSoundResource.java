/*
 * A sound resource that names a built-in sound by an INSTRUMENT constant and carries a display
 * name stored as an optional XML element. Constructors can keep the NONE default from
 * SoundResource, take an explicit name and instrument, copy another instance, or build a COLOR
 * resource whose name joins a base and a number. newInstance is a static wrapper over copying.
 */
package si.meldefen.feelif.feeliflib.xml.creator.sounds;

import org.simpleframework.xml.Element;

public class InstrumentalSoundResource extends SoundResource {

    @Element(required = false)
    String displayName;

    /**
     * Default constructor
     */
    public InstrumentalSoundResource() {
        super();
    }

    /**
     * super() runs implicitly here, so the theme map still gets its none entry before the
     * instrument is overwritten.
     */
    public InstrumentalSoundResource(String displayName, INSTRUMENT soundResource) {
        this.displayName = displayName;
        this.soundResource = soundResource;
    }

    /**
     * The copy shares the source's theme map object.
     */
    public InstrumentalSoundResource(InstrumentalSoundResource sr) {
        super(sr);
        this.setDisplayName(sr.getDisplayName());
    }

    /**
     * Example: base "red" and number 2 give the display name red_2 with instrument COLOR.
     */
    public InstrumentalSoundResource(String base, int number) {
        super();
        setSoundResource(INSTRUMENT.COLOR);
        this.setDisplayName(base + "_" + number);
    }

    public static InstrumentalSoundResource newInstance(InstrumentalSoundResource soundResource) {
        return new InstrumentalSoundResource(soundResource);
    }

    private void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public void setSoundResource(INSTRUMENT st) {
       this.soundResource = st;
    }

    /**
     * Simple XML writes enum values by their constant names, so renaming a constant stops older
     * files from reading back.
     */
    public enum INSTRUMENT {
        NONE, // default value
        TRANSPARENT,

        /**
         * The value that CustomSoundResource assigns to itself.
         */
        CUSTOM,

        FIRE,
        COLOR,
        WALKING,
        CHURCH_BELLS,
        PLACE_FOR_GATHERING,
        TRAMPOLINE,
        NATURE,
        WALKING_IN_NATURE,
        CAR,
        TRAIN,
        PLANE,
        AMBULANCE,
        BIKE,
        MOTORBIKE,
        HELICOPTER,
        COW,
        HORSE,
        ROOSTER,
        DOG,
        CAT,
        SHEEP,
        DUCK,
        GOAT,

        BLENDER,
        BOILING,
        CUTLERY,
        EGG_CRACK,
        GLASS_BREAK,
        KNIFE,
        SINK,
        TEAPOT,

        CHIMPANZEE,
        ELEPHANT,
        FROG,
        GORILLA,
        LEMUR,
        ALLIGATOR,
        RATTLESNAKE,
        TIGER,
        BEAR,
        DEER,
        RACCOON,
        RIVER,
        TREE_FALL,
        WOLF,
        WOODPECKER,

        DOLPHIN,
        SEAL,
        SHIP,
        SPLASH,
        UNDERWATER,
        WAVES,
        WHALE,

        BEE,
        CICADA,
        CRICKET,
        DRAGONFLY,
        FLY,
        GRASSHOPPER,
        MOSQUITO,
        WASP,
        CROW,
        HAWK,
        PARROT,
        PEACOCK,
        PIGEON,
        TIT,
        OWL,
        SEAGULL,

        CLARINET,
        DRUM,
        FLUTE,
        GUITAR,
        HARMONICA,
        PIANO,
        TRUMPET,
        VIOLIN,

        BURP,
        COUGH,
        GASP,
        HICCUP,
        KISS,
        SIGH,
        SNEEZE,
        YAWN,

        HAIL,
        HEAVY_RAIN,
        RAIN,
        SNOW,
        SUNNY,
        THUNDER,
        TORNADO,
        WINDY
    }
}
