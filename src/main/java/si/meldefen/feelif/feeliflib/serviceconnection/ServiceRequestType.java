package si.meldefen.feelif.feeliflib.serviceconnection;

/**
 * This enum is essentially a command code for requests between FeelifPlatform
 * and a third-party app.
 */
public enum ServiceRequestType {
    /**
     * Sent as a Serializable enum, which Java serializes by name, so both apps must share these
     * names. Reordering changes the ordinal that is logged.
     */
    STARTUP_REQUEST, STARTUP_RESPONSE, DEVICE_PRESET_PACKAGE_REQUEST, DEVICE_PRESET_PACKAGE_RESPONSE, SHUTDOWN_NOTIFICATION_REQUEST, IN_APP_PURCHASE_REQUEST, IN_APP_PURCHASE_RESPONSE, IN_APP_QUERY_REQUEST, IN_APP_QUERY_RESPONSE, CALIBRATION_REQUEST, CALIBRATION_RESPONSE, SUPPRESS_STATUS_BAR_REQUEST, SUPPRESS_TALKBACK_REQUEST, BRAILLE_HARDWARE_KEYBOARD, TALKBACK_REQUEST, LANGUAGE_REQUEST, LANGUAGE_RESPONSE, TTS_ENGINE_REQUEST, TTS_ENGINE_RESPONSE, VERSION_CHECK_REQUEST, VERSION_CHECK_RESPONSE, TYPICAL_GRAPH_FUNCTIONS_REQUEST, TYPICAL_GRAPH_FUNCTIONS_RESPONSE, COMPUTER_VISION_REQUEST, DOWNLOAD_FEELBOOK_REQUEST;

    //bundle key under which the request type is stored
    public static String KEY = "SERVICE_REQUEST_TYPE";
}
