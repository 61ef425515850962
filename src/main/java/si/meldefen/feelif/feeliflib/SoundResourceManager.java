/*
 * Translates the kind of a sound resource into the base name of the sound file to play, as a fixed
 * lookup with no state. Most kinds map to their lowercase constant name. Several map to a
 * different or shortened name, and the COLOR kind takes its name from the resource itself.
 */
package si.meldefen.feelif.feeliflib;

import si.meldefen.feelif.feeliflib.xml.creator.sounds.SoundResource;

/**
 * Maps a {@link SoundResource} to the name of its sound file.
 */
public class SoundResourceManager {
    /**
     * Every case returns directly, so no case falls through to the next. The returned names carry
     * no extension or directory part.
     */
    public static String getSoundResourceFile(SoundResource soundResource){
        // Switching on the enum value from getSoundResource throws a NullPointerException if that
        // value is null, as does a null soundResource argument.
        switch (soundResource.getSoundResource()){
            case BLENDER:
                return "blender";
            case BOILING:
                return "boiling";
            case CUTLERY:
                return "cutlery";
            case EGG_CRACK:
                return "eggcrack";
            case GLASS_BREAK:
                return "glassbreak";
            case KNIFE:
                return "knife";
            case SINK:
                return "sink";
            case TEAPOT:
                return "teapot";
            case PLACE_FOR_GATHERING:
                // Multi-word kinds are not joined one way: this one and CHURCH_BELLS keep
                // underscores, while EGG_CRACK, GLASS_BREAK, TREE_FALL and HEAVY_RAIN drop them.
                return "place_for_gathering";
            case TRAMPOLINE:
                return "trampoline";
            case SUNNY:
                return "sunny";
            case WINDY:
                return "windy";
            case COLOR:
                // COLOR is the only case whose result depends on the argument's display name
                // rather than a fixed string. Two COLOR resources can therefore map to different
                // files.
                return soundResource.getDisplayName();
            case NATURE:
                return "nature";
            case RAIN:
                return "rain";
            case BEE:
                return "bee";
            case CICADA:
                return "cicada";
            case CRICKET:
                return "cricket";
            case DRAGONFLY:
                return "dragonfly";
            case FLY:
                return "fly";
            case GRASSHOPPER:
                return "grasshopper";
            case MOSQUITO:
                return "mosquito";
            case WASP:
                return "wasp";
            case RIVER:
                return "river";
            case SPLASH:
                return "splash";
            case WAVES:
                return "waves";
            case FIRE:
                return "fire";
            case AMBULANCE:
                // The file name need not match the constant. AMBULANCE returns "police", and other
                // kinds use shortened or respelled names such as "heli", "hickup" and "racoon".
                // Renaming a sound file means changing its string here.
                return "police";
            case BIKE:
                return "bike";
            case CAR:
                return "car";
            case HELICOPTER:
                return "heli";
            case MOTORBIKE:
                return "motorbike";
            case PLANE:
                return "plane";
            case SHIP:
                return "ship";
            case TRAIN:
                return "train";
            case COUGH:
                return "cough";
            case GASP:
                return "gasp";
            case HICCUP:
                return "hickup";
            case KISS:
                return "kiss";
            case SIGH:
                return "sigh";
            case SNEEZE:
                return "sneeze";
            case YAWN:
                return "yawn";
            case CROW:
                return "crow";
            case HAWK:
                return "hawk";
            case PARROT:
                return "parrot";
            case PEACOCK:
                return "peacock";
            case PIGEON:
                return "pigeon";
            case TIT:
                return "tit";
            case CHIMPANZEE:
                return "chimpanzee";
            case ELEPHANT:
                return "elephant";
            case FROG:
                return "frog";
            case GORILLA:
                return "gorilla";
            case LEMUR:
                return "lemur";
            case ALLIGATOR:
                return "alligator";
            case RATTLESNAKE:
                return "rattlesnake";
            case TIGER:
                return "tiger";
            case BEAR:
                return "bear";
            case DEER:
                return "deer";
            case OWL:
                return "owl";
            case RACCOON:
                return "racoon";
            case TREE_FALL:
                return "treefall";
            case WOLF:
                return "wolf";
            case WOODPECKER:
                return "woodpecker";
            case DOLPHIN:
                return "dolphin";
            case SEAGULL:
                return "seagull";
            case SEAL:
                return "seal";
            case UNDERWATER:
                return "underwater";
            case WHALE:
                return "whale";
            case CAT:
                return "cat";
            case COW:
                return "cow";
            case DOG:
                return "dog";
            case DUCK:
                return "duck";
            case GOAT:
                return "goat";
            case HORSE:
                return "horse";
            case ROOSTER:
                return "rooster";
            case SHEEP:
                return "sheep";
            case CHURCH_BELLS:
                return "church_bells";
            case CLARINET:
                return "clarinet";
            case DRUM:
                return "drum";
            case FLUTE:
                return "flute";
            case GUITAR:
                return "guitar";
            case HARMONICA:
                return "harmonica";
            case PIANO:
                return "piano";
            case TRUMPET:
                return "trumpet";
            case VIOLIN:
                return "violin";
            case THUNDER:
                return "thunder";
            case HAIL:
                return "hail";
            case WALKING:
                return "walking";
            case WALKING_IN_NATURE:
                return "walking_in_nature";
            case HEAVY_RAIN:
                return "heavyrain";
            case SNOW:
                return "snow";
            case BURP:
                return "burp";
            case TORNADO:
                return "tornado";
        }
        // Any constant without a case above ends here with "none" instead of an exception.
        return "none";
    }
}
