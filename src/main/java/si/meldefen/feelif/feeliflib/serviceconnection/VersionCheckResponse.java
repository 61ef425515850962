package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

/**
 * Response with version code and version name.
 *
 * Sent in answer to {@link VersionCheckRequest}.
 *
 * @see VersionCheckRequest
 */
public class VersionCheckResponse extends ServiceRequest {
    /**
     * The getters read the same keys the constructor writes, so changing a value here makes them
     * miss data written under the old key.
     */
    public static String KEY_VERSION_CODE = "VERSION_CODE";
    public static String KEY_VERSION_NAME = "VERSION_NAME";

    /**
     * Do not use for instantiation.
     *
     * @param bundle Bundle holding response data
     */
    VersionCheckResponse(Bundle bundle) {
        super(bundle);
    }

    /**
     * Initiate VersionCheckResponse.
     *
     * @param version     version code
     * @param versionName version name
     */
    public VersionCheckResponse(Integer version, String versionName) {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.VERSION_CHECK_RESPONSE);
        // putInt unboxes the Integer, so a null version throws NullPointerException here.
        data.putInt(KEY_VERSION_CODE, version);
        data.putString(KEY_VERSION_NAME, versionName);
    }

    /**
     * Parse supplied Bundle to VersionCheckResponse.
     *
     * @param received Bundle holding ServiceResponse data
     * @return VersionCheckResponse, or null if the Bundle holds another request type
     */
    public static VersionCheckResponse parseFrom(Bundle received) {
        ServiceRequestType code = (ServiceRequestType) received.getSerializable(ServiceRequestType.KEY);

        if (code != ServiceRequestType.VERSION_CHECK_RESPONSE) {
            return null;
        }
        return new VersionCheckResponse(received);
    }

    /**
     * Get version code.
     *
     * @return version code contained in ServiceRequest
     */
    public int getVersionCode() {
        // getInt returns 0 when the key is absent, so an absent code cannot be told apart from a
        // code of 0.
        return data.getInt(KEY_VERSION_CODE);
    }

    /**
     * Get version name.
     *
     * @return version name contained in ServiceRequest
     */
    public String getVersionName() {
        // Returns null when no version name was stored.
        return data.getString(KEY_VERSION_NAME);
    }
}
