/*
 * Wraps an in-app purchase request, an item ID and an amount, in a bundle tagged
 * IN_APP_PURCHASE_REQUEST. The two-int constructor builds a new bundle through the inherited
 * constructor, which also stores version code 5. The bundle constructor and parseFrom wrap an
 * existing bundle as it is, with no version code added.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

public class InAppPurchaseRequest extends ServiceRequest{
    public static String KEY_ITEM_ID = "ITEM_ID";
    public static String KEY_AMOUNT = "AMOUNT";

    public InAppPurchaseRequest(Bundle data) {
        super(data);
    }

    public InAppPurchaseRequest(int itemID, int amount)
    {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.IN_APP_PURCHASE_REQUEST);
        data.putInt(KEY_ITEM_ID,itemID);
        data.putInt(KEY_AMOUNT, amount);
    }

    /**
     * Returns null unless the bundle's type is IN_APP_PURCHASE_REQUEST, and also when the type key
     * is missing.
     */
    public static InAppPurchaseRequest parseFrom(Bundle d)
    {
        InAppPurchaseRequest r = null;

        ServiceRequestType type =(ServiceRequestType) d.getSerializable(ServiceRequestType.KEY);
        if (type == ServiceRequestType.IN_APP_PURCHASE_REQUEST)
        {
            r = new InAppPurchaseRequest(d);
        }

        return  r;
    }

    /**
     * Returns 0 when the item ID key is absent.
     */
    public int getItemId() {
        return data.getInt(KEY_ITEM_ID);
    }

    public String getAmount()
    {
        // the amount is stored as an int
        return data.containsKey(KEY_AMOUNT) ? String.valueOf(data.getInt(KEY_AMOUNT)) : null;
    }
}
