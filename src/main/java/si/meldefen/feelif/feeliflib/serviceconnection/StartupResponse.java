/*
 * Reply to a startup request that holds an allow flag and a count of remaining starts.
 * IncomingHandler parses it and passes both values to StartupResponseListener; the getters return
 * false and 0 when a key is missing.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

public class StartupResponse extends ServiceRequest{
    public static String ALLOWED = "ALLOW_START";
    public static String STARTS_LEFT = "NSTARTS_LEFT";

    StartupResponse(Bundle data) {
        super(data);
    }

    public StartupResponse(boolean allow, int startsLeft) {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.STARTUP_RESPONSE);
        data.putBoolean(ALLOWED, allow);
        data.putInt(STARTS_LEFT, startsLeft);
    }

    public static StartupResponse parseFrom(Bundle d)
    {
        StartupResponse r = null;

        ServiceRequestType type =(ServiceRequestType) d.getSerializable(ServiceRequestType.KEY);
        if (type == ServiceRequestType.STARTUP_RESPONSE)
        {
            r = new StartupResponse(d);
        }

        return  r;
    }

    public boolean getPermission() {return data.getBoolean(ALLOWED);}
    public int getStartsRemaining() {return data.getInt(STARTS_LEFT);}
}
