package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

/**
 * Response message to {@link TypicalGraphFunctionsRequest}.
 *
 * Descendant of a {@link ServiceRequest} sent on
 * {@link TypicalGraphFunctionsRequest}.
 */
public class TypicalGraphFunctionsResponse extends ServiceRequest {

    /**
     * The whole set of functions is stored under this single key as one String.
     */
    static public String KEY_POINT = "TYPICAL_GRAPH_FUNCTIONS";

    /**
     * Package-private so that code outside the package goes through parseFrom, which checks the
     * tag.
     */
    TypicalGraphFunctionsResponse(Bundle bundle) {
        super(bundle);
    }

    /**
     * Initiate TypicalGraphFunctionsResponse with the functions as a String.
     *
     * @param typicalGraphFunctionsResponse typical graph functions
     */
    public TypicalGraphFunctionsResponse(String typicalGraphFunctionsResponse) {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.TYPICAL_GRAPH_FUNCTIONS_RESPONSE);
        // A null argument is stored as a null mapping, so a reader gets null back.
        data.putString(KEY_POINT, typicalGraphFunctionsResponse);
    }

    /**
     * Parse supplied Bundle to TypicalGraphFunctionsResponse.
     *
     * @param received Bundle holding ServiceResponse data
     * @return TypicalGraphFunctionsResponse, or null if the Bundle holds another request type
     */
    public static TypicalGraphFunctionsResponse parseFrom(Bundle received) {
        ServiceRequestType code = (ServiceRequestType) received.getSerializable(ServiceRequestType.KEY);

        // A missing key gives a null code, which lands here as well.
        if (code != ServiceRequestType.TYPICAL_GRAPH_FUNCTIONS_RESPONSE) {
            return null;
        }

        return new TypicalGraphFunctionsResponse(received);
    }
}
