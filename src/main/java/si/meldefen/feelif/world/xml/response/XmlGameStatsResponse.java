/*
 * Game statistics reply with no fields beyond the shared error code and response text.
 */
package si.meldefen.feelif.world.xml.response;

import org.simpleframework.xml.Root;

@Root
public class XmlGameStatsResponse extends XmlResponse {

    XmlGameStatsResponse() {
    }

}
