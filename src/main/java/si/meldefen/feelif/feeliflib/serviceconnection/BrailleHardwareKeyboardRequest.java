/*
 * Bundle-backed request to switch a braille hardware keyboard on or off: the boolean constructor
 * writes the BRAILLE_HARDWARE_KEYBOARD tag and the flag, and parseFrom rewraps a received bundle
 * only when that tag matches.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

public class BrailleHardwareKeyboardRequest extends ServiceRequest {
    public static String KEY_ENABLED = "ENABLED";

    public BrailleHardwareKeyboardRequest(Bundle bundle){
        super(bundle);
    }

    public BrailleHardwareKeyboardRequest(boolean enabled) {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.BRAILLE_HARDWARE_KEYBOARD);
        data.putBoolean(KEY_ENABLED, enabled);
    }

    public static BrailleHardwareKeyboardRequest parseFrom(Bundle bundle) {
        ServiceRequestType requestType = (ServiceRequestType) bundle.getSerializable(ServiceRequestType.KEY);
        if (requestType == ServiceRequestType.BRAILLE_HARDWARE_KEYBOARD) {
            return new BrailleHardwareKeyboardRequest(bundle);
        }
        return null;
    }

    /**
     * Yields false when the flag is absent, since Bundle.getBoolean defaults to false.
     */
    public boolean getEnabled(){
        return data.getBoolean(KEY_ENABLED);
    }
}
