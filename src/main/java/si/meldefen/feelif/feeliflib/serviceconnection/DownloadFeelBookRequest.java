/*
 * Bundle-backed request carrying a destination path, a unique name and a current version code
 * under the DOWNLOAD_FEELBOOK_REQUEST tag; parseFrom rewraps a received bundle only when that tag
 * matches.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

public class DownloadFeelBookRequest extends ServiceRequest{
    /**
     * Private, so outside code must use the three-argument constructor, which chains here to write
     * the tag before adding its fields.
     */
    private DownloadFeelBookRequest() {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.DOWNLOAD_FEELBOOK_REQUEST);
    }

    public DownloadFeelBookRequest(String destinationPath, String uniqueName, int currentVersion) {
        this();
        data.putString(KEY_DESTINATION_PATH, destinationPath);
        data.putString(KEY_UNIQUE_NAME, uniqueName);
        data.putInt(KEY_VERSION_CODE, currentVersion);
    }

    public DownloadFeelBookRequest(Bundle bundle) {
        super(bundle);
    }

    public static DownloadFeelBookRequest parseFrom(Bundle bundle) {
        ServiceRequestType requestType = (ServiceRequestType) bundle.getSerializable(ServiceRequestType.KEY);
        if (requestType == ServiceRequestType.DOWNLOAD_FEELBOOK_REQUEST) {
            return new DownloadFeelBookRequest(bundle);
        }
        return null;
    }

    public static String KEY_DESTINATION_PATH = "DESTINATION_PATH";

    public static String KEY_UNIQUE_NAME = "UNIQUE_NAME";

    public static String KEY_VERSION_CODE = "VERSION_CODE";
}
