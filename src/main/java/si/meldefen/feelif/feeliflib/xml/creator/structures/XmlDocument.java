/*
 * Root of a document model serialized with Simple XML. It holds a page list of pages, which hold
 * objects and page actions, along with a name-keyed resource map, a locale-keyed display title and
 * description, and the upper-left and bottom-right dots recorded for the original device. After
 * editing, fillContentWithIds draws sequential ids from the persisted nextId counter for every
 * page, object and go-to-page action still at -1. removeMasks strips mask objects from all pages,
 * and getSupportedLocales scans page and object speech text for languages the library supports.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementMap;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.xml.creator.actions.Action;
import si.meldefen.feelif.feeliflib.xml.creator.actions.GoToPageAction;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.Dot;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.InteractiveObject;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.TTSMessage;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlMask;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlObject;

/**
 * Only annotated fields reach XML. fileName, iconBytes, uniqueId and id are runtime values, so a
 * document read back starts them at their field defaults.
 */
public class XmlDocument implements InteractiveObject.Identifiable
{
    private static final String TAG = XmlDocument.class.getSimpleName();

    /**
     * This is 0 by default and for XML without this attribute; the three-argument constructor sets
     * 2.
     */
    @Attribute(required = false)
    private int version = 0;

    @Element(required = false)
    XmlPageList xmlPageList = new XmlPageList();
    @Element(required = false)
    Locale currentLocale = Locale.ENGLISH;

    @Element(required = false)
    Dot bottomRightDotOriginalDevice;
    @Element(required = false)
    Dot upperLeftDotOriginalDevice;

    /**
     * Required, so XML without a title element cannot be read into a document.
     */
    @Element(required = true)
    String title;

    /**
     * Persisted so ids from getNextId keep rising across save and load, rather than restarting at
     * 1 and repeating ids already stored.
     */
    @Element(required = false)
    long nextId = 1; // start from 1, so it will never be 0
    long uniqueId = 0;

    /**
     * Null after the no-arg constructor unless read from XML; addXmlResource creates it on first
     * use. Each entry is written inline as a resourceMap element.
     */
    @ElementMap(entry = "resourceMap", inline = true, key = "resource", keyType = String.class, required = false, valueType = XmlResource.class)
    XmlResources xmlResources;

    // does not need to include fileName in xml or byte array
    private String fileName;
    // not stored in serialized xml file
    private byte[] iconBytes;

    @Element(required = false)
    TTSMessage displayTitle = new TTSMessage(); // display_title, if not added will fall back to title
    @Element(required = false)
    TTSMessage description = new TTSMessage();

    /**
     * Removes every XmlMask from each page's live object list through the iterator, since removing
     * via the list inside the loop would throw ConcurrentModificationException. Pages with a null
     * object list are skipped. Returns true only if at least one mask was removed: two masks on
     * one page give removed 2 and a result of true.
     */
    public boolean removeMasks() {
        boolean changed = false;
        int removed = 0;
        if(xmlPageList != null && xmlPageList.pages.size() > 0) {
            for(XmlPage page : xmlPageList.pages) {
                if(page.xmlObjectList != null) {
                    ArrayList<XmlObject> pageObjects = page.xmlObjectList.getXmlObjects();
                    Iterator<XmlObject> iterator = pageObjects.iterator();
                    while(iterator.hasNext()) {
                        XmlObject xmlObject = iterator.next();
                        if(xmlObject instanceof XmlMask)
                        {
                            iterator.remove();
                            removed++;
                        }
                    }
                }
            }
        }
        if(removed != 0) {
            changed = true;
        }
        return changed;
    }

    public long getNextId() {
        // Returns the current value, then advances it: with nextId at 5 the caller gets 5 and the
        // next call gets 6.
        return nextId++;
    }

    /** @return returns true if any id has been assigned, if true, user should save file
     */
    public boolean fillContentWithIds() {
        Log.d(TAG, "fillContentWithIds: called.");
        boolean changed = false;
        int pages = getXmlPages().size();
        // Visits pages in order, and each page's objects in order, giving the next id only to
        // items still at -1 so that numbered items keep theirs. Example: nextId 1 and one
        // unnumbered page with two unnumbered, action-free objects give the page 1 and the objects
        // 2 and 3, leaving nextId at 4.
        for(int pageIndex=0; pageIndex < pages; pageIndex++) {
            XmlPage xmlPage = getXmlPage(pageIndex);
            if(xmlPage.getUniqueId() == -1) {
                xmlPage.setUniqueId(getNextId());
                changed = true;
            }
            for(int objIndex=0; objIndex < xmlPage.getXmlObjects().size(); objIndex++) {
                XmlObject xmlObject = xmlPage.getXmlObject(objIndex);
                if(xmlObject.getUniqueId() == -1) {
                    xmlObject.setUniqueId(getNextId());
                    changed = true;
                }
                // Only GoToPageAction values are numbered; other actions in the map are left
                // alone.
                Map<InteractiveObject.EVENT_TYPE, Action> objectActions = xmlObject.getActions();
                for(Map.Entry<InteractiveObject.EVENT_TYPE, Action> entry : objectActions.entrySet()) {
                    if (entry.getValue() instanceof GoToPageAction) {
                        GoToPageAction action = (GoToPageAction)entry.getValue();
                        if(action.getUniqueId() == -1) {
                            action.setUniqueId(getNextId());
                            changed = true;
                        }
                    }
                }
            }
        }
        Log.d(TAG, "fillContentWithIds: changed ? " + changed);
        return changed;
    }

    @Override
    public long getUniqueId() {
        return uniqueId;
    }

    @Override
    public void setUniqueId(long uniqueID) {
    }

    public XmlDocument() {
    }

    /**
     * Unlike the no-arg constructor, this prepares a new document: English as the current locale,
     * an English display title equal to the title, an empty resource map and version 2.
     */
    public XmlDocument(int id, String title, Dot bottomRightDotOriginalDevice) {
        this();
        this.id = id;
        this.setTitle(title);
        this.bottomRightDotOriginalDevice = bottomRightDotOriginalDevice;
        this.currentLocale = Locale.ENGLISH;
        this.setDisplayTitleForLocale(currentLocale, title); // best to set displayTitle the same as title for default locale
        xmlResources = new XmlResources();
        this.version = 2; // because this is new Document, it goes in newest version context
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getVersion() {
        return version;
    }

    public void addXmlResource(XmlResource xmlResource) {
        if(xmlResources == null) {
            xmlResources = new XmlResources();
        }
        // put replaces a resource already stored under the same name.
        xmlResources.put(xmlResource.getName(), xmlResource);
    }

    public void setXmlResources(XmlResources xmlResources) {
        this.xmlResources = xmlResources;
    }
    public XmlResources getXmlResources() {
        return xmlResources;
    }

    public void setBottomRightDotOriginalDevice(Dot bottomRightDotOriginalDevice) {
        this.bottomRightDotOriginalDevice = bottomRightDotOriginalDevice;
    }
    public void setUpperLeftDotOriginalDevice(Dot upperLeftDotOriginalDevice) {
        this.upperLeftDotOriginalDevice = upperLeftDotOriginalDevice;
    }

    public Locale getCurrentLocale() {
        return currentLocale;
    }

    public void setCurrentLocale(Locale currentLocale) {
        this.currentLocale = currentLocale;
    }

    public Dot getBottomRightDotOriginalDevice() {
        return bottomRightDotOriginalDevice;
    }
    public Dot getUpperLeftDotOriginalDevice() {
        return upperLeftDotOriginalDevice;
    }

    private int id;

    public int getId() {
        return id;
    }

    // default title. if displayTitle is needed, call getDisplayTitleForLocale(Locale, boolean)
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    // get 'displayTitle', if empty, fills it with the default title for English
    public TTSMessage getDisplayTitle() {
        // The English entry is added only while localeCount is 0; once any locale has text, the
        // message is returned unchanged.
        if(displayTitle.localeCount() == 0) {
            displayTitle.setMessage(Locale.ENGLISH, title);
        }
        return displayTitle;
    }

    public String getDisplayTitleForLocale(Locale locale, boolean fallbackOnDefaultTitle) {
        String str = displayTitle.getMessage(locale);
        // A non-empty localized string wins. Otherwise the flag chooses between the default title
        // and an empty string, so passing false lets callers tell that no localized title exists.
        if(str.length() > 0) {
            Log.d(TAG, "getDisplayTitleForLocale: returning locale displayTitle.");
            return str;
        } else {
            Log.d(TAG, "getDisplayTitleForLocale: returning title.");
            return (fallbackOnDefaultTitle ? title : "");
        }
    }
    public void setDisplayTitleForLocale(Locale locale, String displayTitle) {
        this.displayTitle.setMessage(locale, displayTitle);
    }

    // get 'description' for all locales
    public TTSMessage getDescription() {
        return description;
    }
    // get 'description', when correct locale is needed
    public String getDescriptionForLocale(Locale locale) {
        return description.getMessage(locale);
    }
    // set 'description', for given locale
    public void setDescriptionForLocale(Locale locale, String message) {
        description.setMessage(locale, message);
    }

    public XmlPageList getXmlPageList() {
        return xmlPageList;
    }
    public ArrayList<XmlPage> getXmlPages() {
        return getXmlPageList().getXmlPages();
    }
    public XmlPage getXmlPage(int index) {
        // ArrayList.get throws IndexOutOfBoundsException outside 0..size-1, unlike
        // XmlPage.getXmlObject, which returns null.
        return getXmlPageList().getXmlPages().get(index);
    }
    public void addXmlPage(XmlPage xmlPage) {
        getXmlPageList().getXmlPages().add(xmlPage);
    }
    public void removeXmlPage(int index) {
        getXmlPageList().getXmlPages().remove(index);
    }

    public void setXmlPageList(XmlPageList xmlPageList) {
        this.xmlPageList = xmlPageList;
    }

    public void setIconBytes(byte[] iconBytes) {
        this.iconBytes = iconBytes;
    }

    public byte[] getIconBytes() {
        return iconBytes;
    }

    // returns languages for which at least one page or object TTS message exists
    public HashSet<Locale> getSupportedLocales() {
        Feelif.FeelifSupportedLocale[] supportedLocales = Feelif.getFeelifSupportedLocales();
        HashSet<Locale> set = new HashSet<>();
        // Candidates come only from the library's supported list. Null locales are skipped, and
        // the rest are kept when containsLocale finds text for them.
        for(Feelif.FeelifSupportedLocale looseLocale : supportedLocales) {
            Locale locale = looseLocale.getLocale();

            if(locale != null && containsLocale(locale)) {
                set.add(locale);
            }
        }
        Log.d(TAG, "getSupportedLocales: locales found: " + set.size() + ", " + set.toString());
        return set;
    }
    private boolean containsLocale(Locale locale) {
        // searches pages and objects if at least one locale string exists
        for(XmlPage page : getXmlPages()) {
            if(page.getOnStartTTSMessage().getMessage(locale).trim().length() > 0) return true;
            if(page.getOnInfoTTSMessage().getMessage(locale).trim().length() > 0) return true;
            for (XmlObject object : page.getXmlObjects()) {
                if (object.getTTSMessage().getMessage(locale).trim().length() > 0) return true;
            }
        }
        return false;
    }
}
