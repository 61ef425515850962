/*
 * Builds a SUPPRESS_STATUS_BAR_REQUEST bundle with one RESTORE boolean; the no-argument
 * constructor stores false, the same as passing false to the other constructor. parseFrom wraps a
 * bundle only when its type matches, and shouldRestore reads false when the flag is absent.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

public class SuppressStatusBarRequest extends ServiceRequest{
    public static String KEY_RESTORE = "RESTORE";

    public SuppressStatusBarRequest(Bundle data) {
        super(data);
    }

    public SuppressStatusBarRequest()
    {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.SUPPRESS_STATUS_BAR_REQUEST);
        data.putBoolean(KEY_RESTORE, false);
    }

    public SuppressStatusBarRequest(boolean restoreBarInsteadHide)
    {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.SUPPRESS_STATUS_BAR_REQUEST);
        data.putBoolean(KEY_RESTORE, restoreBarInsteadHide);
    }


    public static SuppressStatusBarRequest parseFrom(Bundle d)
    {
        SuppressStatusBarRequest r = null;

        ServiceRequestType type =(ServiceRequestType) d.getSerializable(ServiceRequestType.KEY);
        if (type == ServiceRequestType.SUPPRESS_STATUS_BAR_REQUEST)
        {
            r = new SuppressStatusBarRequest(d);
        }

        return  r;
    }

    public boolean shouldRestore()
    {
        return data.getBoolean(KEY_RESTORE);
    }
}
