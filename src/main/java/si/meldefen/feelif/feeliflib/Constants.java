/*
 * Groups string constants used across the library: package names of related apps, component names
 * of accessibility and screen-reader services, text-to-speech engine packages, utterance ids and
 * one key string. Holds no logic; each nested class serves only as a namespace.
 */
package si.meldefen.feelif.feeliflib;

public class Constants {

    /**
     * Plain application package names, suitable for matching a package or launching an app.
     */
    public static class FeelifPackageNames {
        public static final String FEELIF_PLATFORM = "si.meldefen.feelif.feelifplatform";
        public static final String FEELIF_TUTORIAL = "si.meldefen.feelif.feeliftutorial";
        public static final String FEELIF_INTRO = "si.meldefen.feelif.feelifdemo";
        public static final String FEELIF_GRAPHS = "si.meldefen.feelif.feelifgraphs";
        public static final String FEELIF_SNAKES_AND_LADDERS = "si.meldefen.feelif.snakesandladders";
        public static final String FEELIF_FEELBOOK = "si.meldefen.feelif.feelbook";
        public static final String FEELIF_FEELBOOK_MAKER = "si.meldefen.feelif.feelbookcreator";
        public static final String FEELIF_TIC_TAC_TOE = "si.meldefen.feelif.tictactoe";
        public static final String FEELIF_FOUR_IN_A_ROW = "si.meldefen.feelif.fourinarow";
        public static final String FEELIF_MESSAGES = "si.meldefen.feelif.messages";
        public static final String FEELIF_CAMERA = "si.meldefen.feelif.camera";
        public static final String FEELIF_PHONE = "si.meldefen.feelif.phone";
        public static final String FEELIF_LAUNCHER = "si.meldefen.feelif.feeliflauncher";
        /**
         * Unlike its neighbours, a full component name in package/class form, the shape of a
         * flattened ComponentName as it appears in the enabled accessibility services setting.
         */
        public static final String FEELIF_ACCESSIBIITY_SERVICE = "si.meldefen.feelif.feelifplatform/si.meldefen.feelif.feelifplatform.systemspecific.services.FeelifAccessibilityService";

        public static final String FEELIF_PICTURE_GALLERY = "si.meldefen.feelif.picturegallery";
        public static final String FEELIF_DRAW = "si.meldefen.feelif.draw";
        public static final String FEELIF_LEARN_BRAILLE = "si.meldefen.feelif.learnbraille";
        public static final String FEELIF_BROWSER = "si.meldefen.feelif.browser";
        public static final String FEELIF_CHESS = "si.meldefen.feelif.feelifchess";
        public static final String FEELIF_FARM_GAME = "si.meldefen.feelif.farmgame";
        public static final String FEELIF_BATTLESHIPS = "si.meldefen.feelif.feelifbattleships";
        public static final String FEELIF_MEMORY = "si.meldefen.feelif.feelifmemory";
        public static final String FEELIF_SHAPES = "si.meldefen.feelif.shapes";

    }

    /**
     * Component names of screen-reader services from several vendors. A leading dot gives the
     * class relative to the package, so the two entries that differ only by short or full class
     * form name the same service.
     */
    public static class TalkBackPackageNames {
        public static final String TALKBACK_ANDROID = "com.android.talkback/com.google.android.marvin.talkback.TalkBackService";
        public static final String TALKBACK_GOOGLE = "com.google.android.marvin.talkback/.TalkBackService";
        public static final String TALKBACK_HUMANWARE = "com.humanware.keysoft/.KeysoftService";
        public static final String TALKBACK_HUMANWARE_2 = "com.humanware.keysoft/com.humanware.keysoft.KeysoftService";
        public static final String TALKBACK_SAMSUNG = "com.samsung.android.app.talkback/.TalkBackService";

    }


    /**
     * A key string, not a package name.
     */
    public static final String FREE_LEARN_MODULE = "freeLearnModule";

    /**
     * Package names of text-to-speech engines, the form Android's TextToSpeech accepts as an
     * engine name.
     */
    public static class TtsEngines {
        public static final String VOCALIZER_TTS = "es.codefactory.vocalizertts";
        public static final String GOOGLE_TEXT_TO_SPEECH = "com.google.android.tts";
        public static final String E_BRALEC = "si.ijs.dis.ebralec";
    }

    /**
     * Utterance ids let a text-to-speech progress listener tell which spoken text has finished.
     */
    public static class UtteranceIds {
        public static final String LONG_PRESS_SENTENCE = "longPressSentence";
        public static final String OPENING_WEBSITE = "openingWebsite";
    }

    /**
     * Kept apart from the screen-reader list, though it uses the same package/class component
     * form.
     */
    public static class VoiceAssistantPackageNames {
        public static final String VOICE_ASSISTANT_SAMSUNG = "com.samsung.accessibility/com.samsung.android.app.talkback.TalkBackService";
    }
}
