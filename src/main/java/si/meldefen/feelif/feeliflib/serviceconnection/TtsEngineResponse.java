package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

/**
 * Response message to {@link TtsEngineRequest}.
 *
 * Message containing the package name of a TTS engine. <br><br>
 *
 * Descendant of a {@link ServiceRequest} sent on TTS Engine request.
 *
 * @see TtsEngineRequest
 */
public class TtsEngineResponse extends ServiceRequest {

    // Key for storing engine package name.
    public static String KEY_ENGINE_PACKAGENAME = "ENGINE_PACKAGENAME";

    /**
     * Package-private so that code outside the package goes through parseFrom, which checks the
     * type tag first.
     */
    TtsEngineResponse(Bundle bundle) {
        super(bundle);
    }

    /**
     * Initiate TtsEngineResponse.
     *
     * @param packageName package name of the TTS engine
     */
    public TtsEngineResponse(String packageName) {
        // The tag lets parseFrom accept this Bundle, and the package name travels with it under
        // KEY_ENGINE_PACKAGENAME.
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.TTS_ENGINE_RESPONSE);
        data.putString(KEY_ENGINE_PACKAGENAME, packageName);
    }

    /**
     * Parse supplied Bundle to TtsEngineResponse.
     *
     * @param received Bundle holding ServiceResponse data
     * @return TtsEngineResponse, or null if the Bundle holds another request type
     */
    public static TtsEngineResponse parseFrom(Bundle received) {
        // The cast assumes the value under KEY is a ServiceRequestType; any other serializable
        // type there throws ClassCastException.
        ServiceRequestType code = (ServiceRequestType) received.getSerializable(ServiceRequestType.KEY);

        if (code != ServiceRequestType.TTS_ENGINE_RESPONSE) {
            return null;
        }
        return new TtsEngineResponse(received);
    }

    /**
     * Get engine package name.
     *
     * @return engine package name contained in ServiceRequest
     */
    public String getEnginePackageName() {
        // Returns null when the Bundle holds no value under this key.
        return data.getString(KEY_ENGINE_PACKAGENAME);
    }
}
