/*
 * One page of a document: an ordered object list, locale-keyed speech messages for page start,
 * info and end, page-level event actions, a fill colour, and rotation and swipe flags, all written
 * by Simple XML. uniqueId stays -1 until XmlDocument.fillContentWithIds assigns one. id is a
 * separate int given at construction that also seeds the default title. Object access goes through
 * the nested XmlObjectList, whose live list the add, remove and lookup methods change in place.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures;

import android.content.Context;
import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import si.meldefen.feelif.feeliflib.xml.creator.actions.Action;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.EventMapPage;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.InteractiveObject;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.TTSMessage;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlObject;

@Root
public class XmlPage implements Serializable, InteractiveObject.Identifiable
{
    @Element(required = false)
    XmlObjectList xmlObjectList = new XmlObjectList();

    /**
     * -1 marks an unassigned id; fillContentWithIds replaces only that value.
     */
    @Element(required = false)
    long uniqueId = -1;

    @Element(required = false)
    boolean allowsRotation;
    @Element(required = false)
    boolean hasSwipeMessages = true;

    /**
     * Color.TRANSPARENT is the int 0, so a page read without this element gets a transparent fill.
     */
    @Element(required = false)
    int fillColor = Color.TRANSPARENT;

    @Element(required = false)
    TTSMessage onStartTTSMessage = new TTSMessage();
    @Element(required = false)
    TTSMessage onInfoTTSMessage = new TTSMessage();
    @Element(required = false)
    TTSMessage onEndTTSMessage = new TTSMessage();

    @Element(required = false)
    String title;

    /**
     * Keyed by page event type, so each event holds at most one action and setAction replaces an
     * earlier one.
     */
    @ElementMap(entry = "eventMapPage", inline = true, key = "eventPage", keyType = InteractiveObject.EVENT_TYPE_PAGE.class, required = false, valueType = Action.class)
    EventMapPage actions = new EventMapPage();

    @Element(required = false)
    int id;

    public XmlPage() {
    }

    public XmlPage(Context context, int id) {
        this();
        this.id = id;
        // The title defaults to the id as text, so page 3 is titled "3".
        this.setTitle(String.valueOf(id));
    }

    public boolean hasSwipeMessages() {
        return hasSwipeMessages;
    }
    public void setHasSwipeMessages(boolean hasSwipeMessages) {
        this.hasSwipeMessages = hasSwipeMessages;
    }

    public XmlObjectList getXmlObjectList() {
        return xmlObjectList;
    }
    public void setXmlObjectList(XmlObjectList xmlObjectList) {
        this.xmlObjectList = xmlObjectList;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public long getUniqueId() {
        return uniqueId;
    }

    @Override
    public void setUniqueId(long uniqueID) {
        this.uniqueId = uniqueID;
    }

    public ArrayList<XmlObject> getXmlObjects() {
        return getXmlObjectList().getXmlObjects();
    }
    public void addXmlObject(XmlObject xmlObject) {
        // identifier and z-order both start at the current object count
        xmlObject.setIdentifier(getXmlObjectList().getXmlObjects().size());
        xmlObject.setZOrder(getXmlObjectList().getXmlObjects().size());
        // Because both values are set before adding, a page holding three objects gives the new
        // one identifier 3 and z-order 3, equal to its index.
        getXmlObjectList().getXmlObjects().add(xmlObject);
    }
    public void replaceXmlObject(int index, XmlObject xmlObject) {
        getXmlObjectList().getXmlObjects().set(index, xmlObject);
    }
    public int getIndexOf(XmlObject xmlObject) {
        // Compares with equals and returns the first matching index, or -1 when absent.
        for(int i=0; i<getXmlObjects().size(); i++) {
            if(getXmlObjects().get(i).equals(xmlObject)) return i;
        }
        return -1;
    }
    public XmlObject getXmlObject(int index) {
        // Returns null for an index outside 0..size-1 instead of throwing; replaceXmlObject has no
        // such check and throws.
        if(index < 0 || index >= getXmlObjectList().getXmlObjects().size()) {
            return null;
        } else {
            return getXmlObjectList().getXmlObjects().get(index);
        }
    }
    public XmlObject getXmlObjectById(int id) {
        for(XmlObject xmlObject : getXmlObjects()) {
            // Compares the object's long uniqueId with the int argument, so only ids within int
            // range can be found; returns null when none match.
            if(xmlObject.getUniqueId() == id) return xmlObject;
        }
        return null;
    }
    public void removeXmlObject(XmlObject xmlObject) {
        // Removes only the first element equal to the argument; nothing happens if it is absent.
        getXmlObjectList().getXmlObjects().remove(xmlObject);
    }
    public void setFillColor(int color) {
        this.fillColor = color;
    }
    public int getFillColor() {
        return fillColor;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnStartTTSMessage(Locale locale, String message) {
        onStartTTSMessage.setMessage(locale, message);
    }
    public void setOnInfoTTSMessage(Locale locale, String message) {
        onInfoTTSMessage.setMessage(locale, message);
    }
    public void setOnEndTTSMessage(Locale locale, String message) {
        onEndTTSMessage.setMessage(locale, message);
    }
    public TTSMessage getOnStartTTSMessage() {
        return onStartTTSMessage;
    }
    public TTSMessage getOnInfoTTSMessage() {
        return onInfoTTSMessage;
    }
    public TTSMessage getOnEndTTSMessage() {
        return onEndTTSMessage;
    }

    public void setAction(InteractiveObject.EVENT_TYPE_PAGE eventType, Action action) {
        actions.put(eventType, action);
    }
    public boolean hasAction(InteractiveObject.EVENT_TYPE_PAGE eventName) {
        return actions.containsKey(eventName);
    }
    public Action getAction(InteractiveObject.EVENT_TYPE_PAGE eventName) {
        return actions.get(eventName);
    }
    public EventMapPage getActions() {
        return actions;
    }
    public void removeAction(InteractiveObject.EVENT_TYPE_PAGE eventType) {
        actions.remove(eventType);
    }

    public boolean allowsRotation() {
        return allowsRotation;
    }
    public void setAllowsRotation(boolean allowsRotation) {
        this.allowsRotation = allowsRotation;
    }
}
