/*
 * Holds the stored form of a sound for XML serialization: an optional extension, an optional
 * resource name and a deprecated optional byte array of inline data. Instances are built empty,
 * from an extension and bytes, or from a resource name alone, which leaves the extension and data
 * null.
 */
package si.meldefen.feelif.feeliflib.xml.creator.sounds;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class SoundFile implements Serializable {

    @Element(required = false)
    String extension;
    @Element(required = false)
    private String xmlResourceName;
    @Deprecated
    @Element(required = false)
    byte[] data;

    public SoundFile() {
    }

    @Deprecated
    public SoundFile(String extension, byte[] data) {
        this.data = data;
        this.extension = extension;
    }

    public SoundFile(String xmlResourceName) {
        this.xmlResourceName = xmlResourceName;
    }

    public String getXmlResourceName() {
        return xmlResourceName;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    @Deprecated
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's changes alter this object.
     */
    public byte[] getData() {
        return data;
    }
}
