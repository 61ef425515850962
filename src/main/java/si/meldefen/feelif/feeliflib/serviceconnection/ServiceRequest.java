package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

/**
 * All fields live in the Bundle, which is what crosses the process boundary.
 */
public class ServiceRequest {
    Bundle data;
    public static final String
            KEY_VERSION_CODE = "VERSION_CODE",
            KEY_RESPONSE_CODE = "RESPONSE_CODE";

    ServiceRequestType requestType;

    /**
     * Only to be called from parseFrom, skip adding version code.
     */
    ServiceRequest(Bundle b)
    {
        data = b;
    }

    /**
     * Construct packet with a version code only.
     */
    public ServiceRequest() {
        data = new Bundle();
        // isCompatible checks against the same 5, so the two values must change together.
        data.putInt(KEY_VERSION_CODE, 5);
    }

    public Bundle getData() {
        return data;
    }

    public ServiceRequestType getRequestType()
    {
        return (ServiceRequestType)data.getSerializable(ServiceRequestType.KEY);
    }

    /**
     * If requestor is not compatible, do not process request.
     */
    public boolean isCompatible()
    {
        // A bundle without VERSION_CODE reads 0 and null data reads -1; both count as
        // incompatible.
        return 5<=getRequestVersionCode ();
    }

    public int getRequestVersionCode()
    {
        if (data != null)
            return data.getInt(KEY_VERSION_CODE);
        return -1;
    }
}
