/*
 * Holds spoken text for each locale in two maps, embedded text and ordinary messages, both written
 * to XML as inline Simple XML map entries. Readers combine them: getMessage joins the embedded
 * text and the message with ". ", while getMessagePage can drop the embedded part. newInstance
 * copies through the private constructor, which clones both maps. hashCode depends only on the
 * English combined text.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import java.io.Serializable;
import java.util.Locale;

import org.simpleframework.xml.ElementMap;

public class TTSMessage implements Serializable {
    @ElementMap(entry="embededEntry", key="embeded", keyType=Locale.class, valueType=String.class, inline=true, required=false)
    LocaleMap embeded;

    @ElementMap(entry="messageEntry", key="message", keyType=Locale.class, valueType=String.class, inline=true, required=false)
    LocaleMap messages;


    public TTSMessage() {
        embeded = new LocaleMap();
        messages = new LocaleMap();
    }

    /**
     * Puts the text in the embedded map, not in messages, so localeCount stays 0 after this
     * constructor.
     */
    public TTSMessage(Locale locale, String message) {
        this.embeded = new LocaleMap();
        this.embeded.put(locale,message);
        this.messages = new LocaleMap();
    }

    /**
     * A null source leaves both maps null. Otherwise each map is a shallow clone, so the copy can
     * gain or lose entries without touching the source.
     */
    private TTSMessage(TTSMessage message) {
        if (message != null) {
            setEmbeded(message.getEmbeded() != null? (LocaleMap) message.getEmbeded().clone() : null);
            setMessages(message.getMessages() != null? (LocaleMap) message.getMessages().clone() : null);
        }
    }

    public static TTSMessage newInstance(TTSMessage message) {
        return new TTSMessage(message);
    }

    private void setEmbeded(LocaleMap embeded) {
        this.embeded = embeded;
    }

    private LocaleMap getEmbeded() {
        return embeded;
    }

    private void setMessages(LocaleMap messages) {
        this.messages = messages;
    }

    private LocaleMap getMessages() {
        return messages;
    }

    /**
     * Counts only the messages map; locales that have embedded text alone are not counted.
     */
    public int localeCount() {
        return messages.size();
    }

    public boolean isEmpty(Locale locale) {
        return !embeded.containsKey(locale) && !messages.containsKey(locale);
    }

    public void setEmbededMessage(Locale locale, String message) {
        embeded.put(locale, message);
    }

    public String getEmbededMessage(Locale locale) {
        if (embeded.containsKey(locale))
            return embeded.get(locale);

        return "";
    }

    public void removeEmbededMessage(Locale locale) {
        if (embeded.containsKey(locale)) {
            embeded.remove(locale);
        }
    }

    public void setMessage(Locale locale, String message) {
        messages.put(locale, message);
    }

    public void removeMessage(Locale locale) {
        if (messages.containsKey(locale)) {
            messages.remove(locale);
        }
    }

    /**
     * For example, embedded "Circle" with message "red" gives "Circle. red", embedded text alone
     * gives "Circle. " with a trailing space, and neither gives "".
     */
    public String getMessage(Locale locale) {
        String returnMessage = "";

        if (embeded.containsKey(locale))
            returnMessage += embeded.get(locale) + ". ";

        if (messages.containsKey(locale))
            returnMessage += messages.get(locale);

        return returnMessage;
    }

    /**
     * With onlyTTS true only the messages entry is returned, which is why Dot.isUnchanged(Locale)
     * ignores embedded text.
     */
    public String getMessagePage(Locale locale, boolean onlyTTS) {
        String returnMessage = "";

        if (embeded.containsKey(locale) && !onlyTTS)
            returnMessage += embeded.get(locale) + ". ";

        if (messages.containsKey(locale))
            returnMessage += messages.get(locale);


        return returnMessage;
    }

    /**
     * Two messages that differ only in non-English locales hash alike.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + this.getMessage(Locale.ENGLISH).hashCode();
        return result;
    }

}
