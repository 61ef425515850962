/*
 * Tags a bundle SUPPRESS_TALKBACK_REQUEST and adds no fields; with no parseFrom, the bundle
 * constructor wraps a bundle without checking its type.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

public class SuppressTalkbackRequest extends ServiceRequest{
    public SuppressTalkbackRequest(Bundle data) {
        super(data);
    }

    public SuppressTalkbackRequest()
    {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.SUPPRESS_TALKBACK_REQUEST);
    }
}
