/*
 * Builds a request tagged LANGUAGE_REQUEST that holds nothing besides that type and the version
 * code 5 from the inherited constructor. parseFrom wraps a received bundle only when its type
 * matches and otherwise returns null.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

public class LanguageRequest extends ServiceRequest{
    public LanguageRequest(Bundle data) {
        super(data);
    }

    public LanguageRequest()
    {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.LANGUAGE_REQUEST);
    }

    public static LanguageRequest parseFrom(Bundle d)
    {
        LanguageRequest r = null;

        ServiceRequestType type =(ServiceRequestType) d.getSerializable(ServiceRequestType.KEY);
        if (type == ServiceRequestType.LANGUAGE_REQUEST)
        {
            r = new LanguageRequest(d);
        }

        return  r;
    }
}
