/*
 * Callback with a single onReady method that takes and returns nothing.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

public interface ConnectionReadyListener {
    void onReady();
}
