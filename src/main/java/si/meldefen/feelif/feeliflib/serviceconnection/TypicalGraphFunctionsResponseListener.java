package si.meldefen.feelif.feeliflib.serviceconnection;

/**
 * Has a single method, so it can be given as a lambda.
 */
public interface TypicalGraphFunctionsResponseListener {

    /**
     * Listener to receive the typical graph functions response.
     *
     * @param typicalGraphFunctionsResponse typical graph functions
     */
    void onResult(String typicalGraphFunctionsResponse);
}
