/*
 * Describes one named sound or picture resource. It holds a serialized byte offset and length,
 * plus runtime-only state: a temporary file and a usage counter that XmlResources uses to drop
 * resources nothing refers to.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures;

import java.io.File;

import org.simpleframework.xml.Element;

public class XmlResource
{
    public enum RESOURCE_TYPE {
        SOUND, PICTURE
    }

    @Element(required = false)
    RESOURCE_TYPE resourceType;

    /**
     * Required, like startByte and byteLength, so XML missing any of them cannot be read into a
     * resource.
     */
    @Element(required = true)
    String name;

    @Element(required = true)
    long startByte;
    @Element(required = true)
    long byteLength;

    // runtime only, not serialized
    int pointerCount = 0;
    File tempFilePointer;

    XmlResource() {

    }

    public XmlResource(File tempFilePointer, RESOURCE_TYPE resourceType, String name) {
        this.resourceType = resourceType;
        this.name = name;
        this.tempFilePointer = tempFilePointer;
    }

    /**
     * Callers reset the count, increment it once per reference found, and
     * XmlResources.removeNotNeededResources then deletes resources still at 0.
     */
    public void resetPointerCount() {
        pointerCount = 0;
    }
    public void incrementPointerCount() {pointerCount++;}
    public int getPointerCount() {
        return pointerCount;
    }

    /**
     * @return The name of the resource
     */
    public String getName() {
        return name;
    }

    /**
     * @return The previously acquired pointer to a file, where this resource resides
     */
    public File getTempFilePointer() {
        return tempFilePointer;
    }

    public void setStartByte(long startByte) {
        this.startByte = startByte;
    }
    public void setByteLength(long byteLength) {
        this.byteLength = byteLength;
    }
    public long getStartByte() {
        return startByte;
    }
    public long getByteLength() {
        return byteLength;
    }
}
