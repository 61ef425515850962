/*
 * Uploads locally saved game records to the server as one background task. The constructor reads
 * the saved games from file and opens the server connection on the thread that creates the task.
 * doInBackground then registers a response listener and sends the whole list in one stats request,
 * and does nothing if the list is null or empty. The listener only logs whether the response was
 * OK, an error code or null.
 */
package si.meldefen.feelif.world.general;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import si.meldefen.feelif.world.systemspecific.FeelifServerConnection;
import si.meldefen.feelif.world.xml.response.XmlGameStatsResponse;
import si.meldefen.feelif.world.xml.structures.XmlGame;

public class OfflineDataUploader extends AsyncTask<Void, Void, Void> {
    private static final String TAG = OfflineDataUploader.class.getSimpleName();
    /**
     * Holds Android's connectivity-change broadcast action name.
     */
    public static final String BROADCAST = "android.net.conn.CONNECTIVITY_CHANGE";

    private FeelifServerConnection conn;
    private List<XmlGame> xmlGameList;

    /**
     * Reads the file here, so the read runs on the caller's thread, not in the background.
     */
    public OfflineDataUploader(Context context) {
        conn = new FeelifServerConnection(context);
        xmlGameList = Functions.readGamesFromFile(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (xmlGameList == null || xmlGameList.isEmpty()) {
            Log.d(TAG, "No saved games to upload");
            return null;
        }
        // The listener only logs the outcome of the upload.
        FeelifServerConnection.OnResponseListener<XmlGameStatsResponse> onResponseListener = response -> {
            if (response != null) {
                if (response.isOk()) {
                    Log.d(TAG, "Response is OK");
                } else {
                    Log.d(TAG, "Response:" + response.getErrorCode() + "-" + response.getResponse());
                }
            } else {
                Log.d(TAG, "Response is null");
            }
        };
        // Registers the listener before the request goes out so that the response has a handler
        // when it arrives.
        conn.addOnResponseListener(XmlGameStatsResponse.class, onResponseListener);
        conn.sendXmlGameStatsRequest(xmlGameList);
        return null;
    }


}
