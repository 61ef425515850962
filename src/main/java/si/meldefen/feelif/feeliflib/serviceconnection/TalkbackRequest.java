/*
 * Carries one ENABLED boolean under the TALKBACK_REQUEST type. The boolean constructor builds a
 * new bundle with version code 5. parseFrom wraps a received bundle only when its type matches and
 * otherwise returns null, and getEnabled reads false if the flag is missing.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

public class TalkbackRequest extends ServiceRequest {
    public static String KEY_ENABLED = "ENABLED";

    public TalkbackRequest(Bundle data) {
        super(data);
    }

    public TalkbackRequest(boolean enabled) {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.TALKBACK_REQUEST);
        data.putBoolean(KEY_ENABLED, enabled);
    }

    public static TalkbackRequest parseFrom(Bundle d)
    {
        TalkbackRequest r = null;

        ServiceRequestType type =(ServiceRequestType) d.getSerializable(ServiceRequestType.KEY);
        if (type == ServiceRequestType.TALKBACK_REQUEST)
        {
            r = new TalkbackRequest(d);
        }

        return  r;
    }

    public boolean getEnabled()
    {
        return  data.getBoolean(KEY_ENABLED);
    }

}
