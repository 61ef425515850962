/*
 * Stand-in for the Fabric SDK (not served by any registry here): only the members that the app
 * calls. It keeps the kits it is given and logs; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "with " + kit.getClass().getSimpleName());
        }
        return new Fabric();
    }
}
