package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

/**
 * Version check request.
 *
 * @see VersionCheckResponse
 */
public class VersionCheckRequest extends ServiceRequest {

    /**
     * Do not use for instantiation.
     *
     * @param bundle Bundle holding request data
     */
    VersionCheckRequest(Bundle bundle) {
        // Package-private, so code outside the package can only get one from a Bundle through
        // parseFrom.
        super(bundle);
    }

    /**
     * Initiate VersionCheckRequest.
     */
    public VersionCheckRequest() {
        // Only the type tag is stored, because the request carries no other data.
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.VERSION_CHECK_REQUEST);
    }

    /**
     * Parse supplied Bundle to VersionCheckRequest.
     *
     * @param bundle Bundle holding ServiceRequest data
     * @return VersionCheckRequest, or null if the Bundle holds another request type
     */
    public static VersionCheckRequest parseFrom(Bundle bundle) {
        ServiceRequestType code = (ServiceRequestType) bundle.getSerializable(ServiceRequestType.KEY);

        // Null is returned for a missing key or any other tag.
        if (code != ServiceRequestType.VERSION_CHECK_REQUEST) {
            return null;
        }
        return new VersionCheckRequest(bundle);
    }
}
