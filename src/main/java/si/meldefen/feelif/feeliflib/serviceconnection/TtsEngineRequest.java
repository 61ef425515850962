package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

/**
 * Request for the TTS engine package name.
 *
 * @see TtsEngineResponse
 */
public class TtsEngineRequest extends ServiceRequest {

    /**
     * Do not use for instantiation.
     *
     * @param bundle Bundle holding request data
     */
    public TtsEngineRequest(Bundle bundle) {
        super(bundle);
    }

    /**
     * Initiate TtsEngineRequest.
     */
    public TtsEngineRequest() {
        // This type tag under ServiceRequestType.KEY is the only content, and it is what parseFrom
        // checks when the Bundle is read back.
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.TTS_ENGINE_REQUEST);
    }

    /**
     * Parse supplied Bundle to TtsEngineRequest.
     *
     * @param bundle Bundle holding ServiceRequest data
     * @return TtsEngineRequest, or null if the Bundle holds another request type
     */
    public static TtsEngineRequest parseFrom(Bundle bundle) {
        ServiceRequestType code =
                (ServiceRequestType) bundle.getSerializable(ServiceRequestType.KEY);
        // A Bundle without the key yields a null code, which also fails this check, so callers
        // must handle null.
        if (code != ServiceRequestType.TTS_ENGINE_REQUEST) {
            return null;
        }
        return new TtsEngineRequest(bundle);
    }
}
