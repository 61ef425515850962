/*
 * Fallback callback for each reply type that IncomingHandler has no dedicated case for.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

public interface OnResponseListener {
    void onResponse(ServiceRequest r);
}
