/*
 * Base of the reply types, holding an optional numeric error code and a text response as optional
 * XML elements. Success is signalled by the error code being absent.
 */
package si.meldefen.feelif.world.xml.response;

import org.simpleframework.xml.Element;

public class XmlResponse {

    @Element(required = false)
    private Integer errorCode;

    @Element(required = false)
    private String response;

    XmlResponse() {
        this.errorCode = null;
        this.response = "";
    }

    XmlResponse(Integer errorCode, String response) {
        this.errorCode = errorCode;
        this.response = response;
    }

    // methods
    public boolean isOk() {
        // Any error code counts as failure, including 0: null gives true and 0 gives false.
        if (errorCode == null) {
            return true;
        } else return false;
    }

    //getters

    public String getResponse() {
        return response;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ErrorCode:" + errorCode + ",Response:" + response;
    }
}
