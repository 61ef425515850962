/*
 * Declares no methods; the connection only stores an instance of it.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

public interface InAppQueryResponseListener {
}
