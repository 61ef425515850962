/*
 * Bundle-backed request for computer vision work on an image: constructors store the
 * COMPUTER_VISION_REQUEST tag, optionally an image path with a list of detection types, and
 * optionally a check-requests flag, while parseFrom rewraps a received bundle only when the tag
 * matches.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

import java.util.ArrayList;

import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.DetectionSet;

public class ComputerVisionRequest extends ServiceRequest {
    public static String KEY_IMAGE_PATH = "IMAGE_PATH";
    public static String KEY_CHECK_REQUESTS = "CHECK_REQUESTS";
    public static String KEY_REQUESTS = "REQUESTS";

    public ComputerVisionRequest(String imagePath, ArrayList<DetectionSet.DETECTION_TYPE> requests) {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.COMPUTER_VISION_REQUEST);
        data.putString(KEY_IMAGE_PATH, imagePath);
        // ArrayList implements Serializable, so the whole list goes into the bundle as one value.
        data.putSerializable(KEY_REQUESTS, requests);
    }

    public ComputerVisionRequest(String imagePath, ArrayList<DetectionSet.DETECTION_TYPE> requests, boolean checkRequests) {
        this(imagePath, requests);
        data.putBoolean(KEY_CHECK_REQUESTS, checkRequests);
    }

    /**
     * Builds a request holding only the tag and the flag, with no image path or detection list.
     */
    public ComputerVisionRequest(boolean checkRequests){
        this();
        data.putBoolean(KEY_CHECK_REQUESTS, checkRequests);
    }

    public ComputerVisionRequest() {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.COMPUTER_VISION_REQUEST);
    }

    public ComputerVisionRequest(Bundle bundle) {
        super(bundle);
    }

    public static ComputerVisionRequest parseFrom(Bundle bundle) {
        ServiceRequestType requestType = (ServiceRequestType) bundle.getSerializable(ServiceRequestType.KEY);
        if (requestType == ServiceRequestType.COMPUTER_VISION_REQUEST) {
            return new ComputerVisionRequest(bundle);
        }
        return null;
    }
}
