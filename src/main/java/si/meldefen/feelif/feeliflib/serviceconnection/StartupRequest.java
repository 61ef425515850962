/*
 * Has the same layout as ShutdownNotificationRequest but is tagged STARTUP_REQUEST: the
 * PackageInfo is stored as a Parcelable under APP_PACKAGE_INFO and read back by getPackageInfo.
 * parseFrom wraps a bundle only when its type is STARTUP_REQUEST.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import android.content.pm.PackageInfo;
import android.os.Bundle;

public class StartupRequest extends ServiceRequest{
    public static String KEY_PACKAGE_INFO = "APP_PACKAGE_INFO";

    public StartupRequest(Bundle data) {
        super(data);
    }

    public StartupRequest(PackageInfo packageInfo)
    {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.STARTUP_REQUEST);
        data.putParcelable(KEY_PACKAGE_INFO, packageInfo);
    }

    public static StartupRequest parseFrom(Bundle d)
    {
        StartupRequest r = null;

        ServiceRequestType type =(ServiceRequestType) d.getSerializable(ServiceRequestType.KEY);
        if (type == ServiceRequestType.STARTUP_REQUEST)
        {
            r = new StartupRequest(d);
        }

        return  r;
    }

    public PackageInfo getPackageInfo() {
        return (PackageInfo) data.getParcelable(KEY_PACKAGE_INFO);
    }
}
