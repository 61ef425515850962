/*
 * Callback that IncomingHandler calls with the message and code parsed from a purchase reply.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

public interface InAppPurchaseResponseListener {
    void onResult(String message, int responseCode);
}
