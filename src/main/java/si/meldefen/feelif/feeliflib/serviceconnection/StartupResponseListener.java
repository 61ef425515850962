/*
 * Receives the allow flag and the remaining start count from a STARTUP_RESPONSE reply.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

public interface StartupResponseListener {
    void onResult(boolean permission, int startsRemaining);
}
