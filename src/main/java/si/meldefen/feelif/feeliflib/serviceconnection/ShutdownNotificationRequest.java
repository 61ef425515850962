/*
 * Tags a bundle SHUTDOWN_NOTIFICATION_REQUEST and stores the given PackageInfo as a Parcelable
 * under APP_PACKAGE_INFO, the same key StartupRequest uses. parseFrom returns null for other
 * types, and getPackageInfo returns null when no package info was stored.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import android.content.pm.PackageInfo;
import android.os.Bundle;

public class ShutdownNotificationRequest extends ServiceRequest{
    public static String KEY_PACKAGE_INFO = "APP_PACKAGE_INFO";

    public ShutdownNotificationRequest(Bundle data) {
        super(data);
    }

    public ShutdownNotificationRequest(PackageInfo packageInfo)
    {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.SHUTDOWN_NOTIFICATION_REQUEST);
        data.putParcelable(KEY_PACKAGE_INFO, packageInfo);
    }

    public static ShutdownNotificationRequest parseFrom(Bundle d)
    {
        ShutdownNotificationRequest r = null;

        ServiceRequestType type =(ServiceRequestType) d.getSerializable(ServiceRequestType.KEY);
        if (type == ServiceRequestType.SHUTDOWN_NOTIFICATION_REQUEST)
        {
            r = new ShutdownNotificationRequest(d);
        }

        return  r;
    }

    public PackageInfo getPackageInfo() {
        return (PackageInfo) data.getParcelable(KEY_PACKAGE_INFO);
    }
}
