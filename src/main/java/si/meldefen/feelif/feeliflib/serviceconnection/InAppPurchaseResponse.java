/*
 * Carries the platform's reply to a purchase, an int code and a message, under the
 * IN_APP_PURCHASE_RESPONSE type. Because the bundle constructor is package-private, code outside
 * the package wraps a received bundle with parseFrom. IncomingHandler does this before passing
 * message and code to the purchase listener.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

public class InAppPurchaseResponse extends ServiceRequest{
    public static String KEY_CODE = "CODE";
    public static String KEY_MESSAGE = "MESSAGE";

    InAppPurchaseResponse(Bundle data) {
        super(data);
    }

    public InAppPurchaseResponse(int code, String message)
    {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.IN_APP_PURCHASE_RESPONSE);
        data.putInt(KEY_CODE, code);
        data.putString(KEY_MESSAGE, message);
    }

    public static InAppPurchaseResponse parseFrom(Bundle d)
    {
        InAppPurchaseResponse r = null;

        ServiceRequestType type =(ServiceRequestType) d.getSerializable(ServiceRequestType.KEY);
        if (type == ServiceRequestType.IN_APP_PURCHASE_RESPONSE)
        {
            r = new InAppPurchaseResponse(d);
        }

        return  r;
    }

    public int getCode()
    {
        return  data.getInt(KEY_CODE);
    }

    public String getMessage()
    {
        return data.getString(KEY_MESSAGE);
    }
}
