/*
 * Payload-free request: the no-argument constructor stores only the CALIBRATION_REQUEST tag, and
 * parseFrom wraps a bundle carrying that tag, returning null for any other or missing tag.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

public class CalibrationRequest extends ServiceRequest {
    public CalibrationRequest(Bundle bundle) {
        super(bundle);
    }

    public CalibrationRequest() {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.CALIBRATION_REQUEST);
    }

    public static CalibrationRequest parseFrom(Bundle bundle) {
        ServiceRequestType requestType = (ServiceRequestType) bundle.getSerializable(ServiceRequestType.KEY);
        if (requestType == ServiceRequestType.CALIBRATION_REQUEST) {
            return new CalibrationRequest(bundle);
        }
        return null;
    }
}
