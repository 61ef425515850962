package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

/**
 * Request for typical graph functions.
 *
 * The request carries no data besides its type.
 *
 * @see TypicalGraphFunctionsResponse
 */
public class TypicalGraphFunctionsRequest extends ServiceRequest {

    /**
     * Do not use for instantiation
     *
     * @param bundle Bundle holding request data
     */
    public TypicalGraphFunctionsRequest(Bundle bundle) {
        // Unlike the response constructors, this one is public and wraps any Bundle without
        // checking its type tag.
        super(bundle);
    }

    /**
     * Initiate TypicalGraphFunctionsRequest.
     */
    public TypicalGraphFunctionsRequest() {
        // Only the type tag is stored, because the request carries nothing else.
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.TYPICAL_GRAPH_FUNCTIONS_REQUEST);
    }

    /**
     * Parse supplied Bundle to TypicalGraphFunctionsRequest.
     *
     * @param bundle Bundle holding ServiceRequest data
     * @return TypicalGraphFunctionsRequest, or null if the Bundle holds another request type
     */
    public static TypicalGraphFunctionsRequest parseFrom(Bundle bundle) {
        ServiceRequestType code = (ServiceRequestType) bundle.getSerializable(ServiceRequestType.KEY);

        // A missing key and a different tag both end here, so callers must null-check the result.
        if (code != ServiceRequestType.TYPICAL_GRAPH_FUNCTIONS_REQUEST) {
            return null;
        }
        return new TypicalGraphFunctionsRequest(bundle);
    }
}
