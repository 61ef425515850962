package si.meldefen.feelif.feeliflib.xml.creator.actions;

import java.util.Locale;

import org.simpleframework.xml.Element;

import si.meldefen.feelif.feeliflib.xml.creator.sounds.InstrumentalSoundResource;
import si.meldefen.feelif.feeliflib.xml.creator.sounds.SoundResource;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.InteractiveObject;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.TTSMessage;

/**
 * <p>
 * GoToPageAction activates when interactive region is pressed.
 * </p>
 * <p>
 * User can select an ID of the next page and set TTS message to be spoken.
 * </p>
 */
public class GoToPageAction extends Action implements InteractiveObject.Identifiable {

    /**
     * Link to other web page
     */
    public final static int OPEN_WEB_PAGE = -2;

    // ID of the next page
    @Element(required = false)
    int nextPageId;

    // TTS message that will be spoken if interactive region is pressed
    @Element(required = false)
    TTSMessage ttsMessage;

    // Sound resource that will be played after interactive region is pressed
    @Element(required = false)
    SoundResource soundResource;

    // Fields for link to another application
    @Element(required = false)
    String packageName;

    /**
     * Set together with packageName for links to another application; only stored and copied here.
     */
    @Element(required = false)
    boolean disappear;

    @Element(required = false)
    String url;

    /**
     * Default unique ID of the InteractiveObject.
     */
    @Element(required = false)
    long uniqueId = -1;

    /**
     * <p>
     * Default constructor should be called.
     * </p>
     * <p>
     * By default soundResource is a None instrumental sound.
     * Rest stay null.
     * </p>
     */
    public GoToPageAction() {
        // Every action built through this constructor starts with the "none" instrumental sound
        // rather than a null sound. The TTS message, url and package name stay null.
        super();
        soundResource =
                new InstrumentalSoundResource(
                        "none (default)",
                        InstrumentalSoundResource.INSTRUMENT.NONE);
    }

    /**
     * <p>
     * Copies all attributes from other to this.
     * </p>
     * <p>
     * Used when copying regions.
     * </p>
     *
     * @param gotopageToCopy GoToPageAction to copy from.
     */
    public GoToPageAction(GoToPageAction gotopageToCopy) {
        // Sound and TTS go through their own newInstance, so the copy gets its own objects where
        // those support it. Strings and primitives are shared or copied as values. This
        // constructor does not call this(), so the default "none" sound is never built first.
        setSoundResource(SoundResource.newInstance(gotopageToCopy.getSoundResource()));
        setTTSMessage(TTSMessage.newInstance(gotopageToCopy.getTTSMessage()));
        setNextPageId(gotopageToCopy.getNextPageId());
        setPackageName(gotopageToCopy.getPackageName());
        setDisappear(gotopageToCopy.isDisappear());
        setUrl(gotopageToCopy.getUrl());
    }

    /**
     * <p>
     * Constructor takes ttsMessage to be spoken and id of the nextPage.
     * </p>
     * <p>
     * SoundResource can be set later with setSoundResource method.
     * </p>
     *
     * @param ttsMessage TTSMessage object.
     * @param nextPageId id of the next page.
     */
    public GoToPageAction(TTSMessage ttsMessage, int nextPageId) {
        // this() runs first so the default sound is in place before the message and page are set.
        this();
        this.ttsMessage = ttsMessage;
        this.nextPageId = nextPageId;
    }

    /**
     * Used for opening other WebPages
     * @param ttsMessage
     * @param url
     */
    public GoToPageAction(TTSMessage ttsMessage, String url) {
        this();
        this.ttsMessage = ttsMessage;
        // Marks the action as a web link. Consumers should check for OPEN_WEB_PAGE before treating
        // nextPageId as a page.
        this.nextPageId = OPEN_WEB_PAGE;
        this.url = url;
    }

    /**
     * <p>
     * Constructor with all attributes.
     * </p>
     *
     * @param ttsMessage     TTSMessage object.
     * @param nextPageId     id of the next page.
     * @param soundResource, to play.
     */
    public GoToPageAction(TTSMessage ttsMessage, int nextPageId, SoundResource soundResource) {
        // Overrides the default "none" sound set by this(). Passing null leaves the action with no
        // sound.
        this(ttsMessage, nextPageId);
        this.soundResource = soundResource;
    }

    @Override
    public void setUniqueId(long id) {
        this.uniqueId = id;
    }

    @Override
    public long getUniqueId() {
        return uniqueId;
    }

    /**
     * <p>
     * Returns sound resource.
     * </p>
     *
     * @return sound resource.
     */
    public SoundResource getSoundResource() {
        return soundResource;
    }

    /**
     * <p>
     * Assigns new sound resource.
     * </p>
     *
     * @param soundResource
     */
    public void setSoundResource(SoundResource soundResource) {
        this.soundResource = soundResource;
    }

    /**
     * <p>
     * Sets new tts message.
     * </p>
     *
     * @param ttsMessage
     */
    public void setTTSMessage(TTSMessage ttsMessage) {
        // Replaces the whole message object. setTtsMessage(Locale, String) below edits one
        // language of the existing message instead.
        this.ttsMessage = ttsMessage;
    }

    /**
     * <p>
     * Sets message for given language.
     * </p>
     *
     * @param locale  of the language, message should be assigned.
     * @param message to assign.
     */
    public void setTtsMessage(Locale locale, String message) {
        // Requires ttsMessage to be non-null. The default constructor leaves it null, so this
        // throws NullPointerException until a message is set.
        this.ttsMessage.setMessage(locale, message);
    }

    /**
     * <p>
     * Returns TTS message.
     * </p>
     *
     * @return TTS message.
     */
    public TTSMessage getTTSMessage() {
        return ttsMessage;
    }

    /**
     * <p>
     * Sets id of the next page.
     * </p>
     *
     * @param nextPageId id of the next page.
     */
    public void setNextPageId(int nextPageId) {
        this.nextPageId = nextPageId;
    }

    /**
     * <p>
     * Returns id of the next page.
     * </p>
     *
     * @return next page id
     */
    public int getNextPageId() {
        return nextPageId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setDisappear(boolean disappear) {
        this.disappear = disappear;
    }

    public boolean isDisappear() {
        return disappear;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
