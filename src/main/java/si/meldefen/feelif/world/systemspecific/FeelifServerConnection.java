/*
 * Posts XML-serialized requests to one server URL through a Volley queue and routes each parsed
 * reply to a listener registered for the reply's class. Each public send method pairs a request
 * object with its expected response class. sendXmlRequest serializes the object with Simple XML,
 * wraps it in a SimpleXmlRequest, sets the retry policy and enqueues it. The listener map holds
 * one listener per response class, so a listener must be registered before a reply arrives or that
 * reply is dropped. Failures reach the same listener as a null value.
 */
package si.meldefen.feelif.world.systemspecific;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

import si.meldefen.feelif.world.xml.request.XmlDiscountRequest;
import si.meldefen.feelif.world.xml.request.XmlGameStatsRequest;
import si.meldefen.feelif.world.xml.request.XmlLoginRequest;
import si.meldefen.feelif.world.xml.request.XmlRegisterRequest;
import si.meldefen.feelif.world.xml.request.XmlScoresRequest;
import si.meldefen.feelif.world.xml.request.XmlUpdateUserRequest;
import si.meldefen.feelif.world.xml.response.XmlAuthResponse;
import si.meldefen.feelif.world.xml.response.XmlDiscountResponse;
import si.meldefen.feelif.world.xml.response.XmlGameStatsResponse;
import si.meldefen.feelif.world.xml.response.XmlScoresResponse;
import si.meldefen.feelif.world.xml.response.XmlUpdateUserResponse;
import si.meldefen.feelif.world.xml.structures.XmlGame;

public class FeelifServerConnection {

    private static final String TAG = FeelifServerConnection.class.getSimpleName();
    private static final String FEELIF_SERVER_REQUEST_URL = "https://www.appmaker.example/journey/";
    /**
     * Setting (default shared preferences) with the server's URL; FEELIF_SERVER_REQUEST_URL when unset.
     */
    public static final String SERVER_URL_KEY = "SERVER_URL";
    /**
     * Read once in the constructor, so a later change to the preference does not affect an
     * existing instance.
     */
    private String serverUrl;
    private RequestQueue queue;
    private Serializer serializer;
    /**
     * Keyed by response class. Login and register both resolve to XmlAuthResponse and therefore
     * share one listener.
     */
    private HashMap<Class,OnResponseListener> listeners;

    public FeelifServerConnection(Context context) {
        listeners = new HashMap<>();
        // Uses the application context, so the queue does not keep the calling Activity alive.
        queue = Volley.newRequestQueue(context.getApplicationContext());
        // Writes this XML declaration at the start of every serialized request body.
        Format format = new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");
        serializer = new Persister(format);
        serverUrl = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString(SERVER_URL_KEY, FEELIF_SERVER_REQUEST_URL);
        Log.d(TAG, "FeelifServerConnection instantialized from:" + context.getClass().getSimpleName());
    }

    public void sendLoginRequest(String email, String password){
        XmlLoginRequest xmlLoginRequest = new XmlLoginRequest(email, password);
        sendXmlRequest(xmlLoginRequest, XmlAuthResponse.class);
    }

    public void sendRegisterRequest(String token, String nickname, String email, String password){
        XmlRegisterRequest xmlRegisterRequest = new XmlRegisterRequest(token, nickname, email, password);
        sendXmlRequest(xmlRegisterRequest, XmlAuthResponse.class);
    }

    public void sendXmlGameStatsRequest(List<XmlGame> games){
        XmlGameStatsRequest xmlGameStatsRequest= new XmlGameStatsRequest(games);
        sendXmlRequest(xmlGameStatsRequest, XmlGameStatsResponse.class);
    }

    public void sendXmlGameStatsRequest(XmlGameStatsRequest xmlGameStatsRequest){
        sendXmlRequest(xmlGameStatsRequest, XmlGameStatsResponse.class);
    }

    public void sendXmlScoresRequest(XmlScoresRequest xmlScoresRequest){
        sendXmlRequest(xmlScoresRequest, XmlScoresResponse.class);
    }

    public void sendXmlUpdateUserRequest(XmlUpdateUserRequest xmlUpdateUserRequest){
        sendXmlRequest(xmlUpdateUserRequest, XmlUpdateUserResponse.class);
    }

    public void sendXmlDiscountRequest(XmlDiscountRequest xmlDiscountRequest){
        sendXmlRequest(xmlDiscountRequest, XmlDiscountResponse.class);
    }

    /**
     * A second registration for the same class replaces the first. Nothing checks that the
     * listener's type matches responseType.
     */
    public <T> void addOnResponseListener(Class<T> responseType, OnResponseListener onResponseListener){
        listeners.put(responseType, onResponseListener);
    }

    /**
     * Receives the parsed response object, or null when the request failed.
     */
    public interface OnResponseListener<T> {
        void onResponse(T t);
    }

    private <T>  void sendXmlRequest(Object objectToSend, final Class<T> responseXmlClass){
        final String requestUrl = serverUrl;
        final String xmlToSend;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            serializer.write(objectToSend, outputStream);
            xmlToSend = new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            return;
        }
        // The body may hold passwords and tokens, so only its size is logged
        Log.d(TAG, "sendXmlRequest: Request url = " + requestUrl + ", xml length = " + xmlToSend.length());
        SimpleXmlRequest<T> simpleXmlRequest =
                new SimpleXmlRequest<T>(Request.Method.POST, requestUrl , xmlToSend, responseXmlClass,
                        new Response.Listener<T>() {
                            @Override
                            public void onResponse(T t) {
                                //use t for response object
                                if(listeners.containsKey(responseXmlClass)){
                                    OnResponseListener listener = listeners.get(responseXmlClass);
                                    listener.onResponse(t);
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: called.");
                        Log.d(TAG, "onErrorResponse: error = " + error);
                        Log.d(TAG, error.getClass().getCanonicalName());
                        // Errors are reported as onResponse(null), so every listener must handle a
                        // null argument.
                        if(listeners.containsKey(responseXmlClass)){
                            OnResponseListener listener = listeners.get(responseXmlClass);
                            listener.onResponse(null);
                        }

                    }
                });
        // Each attempt waits 10000 ms and backoff 1 keeps that constant. The first try plus 2
        // retries can therefore take about 3 × 10 s = 30 s before the error listener runs.
        simpleXmlRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000, // timeout in milliseconds
                2, // number of retries
                1f )); // 1 means no multiplication for each retry on timeout value
        Log.d(TAG, "Current timeout:" +
                simpleXmlRequest.getRetryPolicy().getCurrentTimeout());
        queue.add(simpleXmlRequest);
    }

}
