/*
 * Uploads game statistics on a background thread. When the device is offline or the send throws,
 * it saves them to the offline file instead. Functions.saveGamesToFile merges the saved games into
 * that file; nothing here reads them back.
 */
package si.meldefen.feelif.world.general;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.world.systemspecific.FeelifServerConnection;
import si.meldefen.feelif.world.xml.request.XmlGameStatsRequest;

public class GameUploadHandler extends AsyncTask<XmlGameStatsRequest, Float, Void> {

    private static final String TAG = GameUploadHandler.class.getSimpleName();
    /**
     * Held as a weak reference so a pending task does not keep the context from being garbage
     * collected.
     */
    private WeakReference<Context> mContextWeakReference;

    public GameUploadHandler(Context context) {
        mContextWeakReference = new WeakReference<>(context);
    }

    @Override
    protected Void doInBackground(XmlGameStatsRequest... xmlGameStatsRequests) {

        // Only the first request passed to execute is handled; any further requests are ignored.
        XmlGameStatsRequest gameStatsRequest = xmlGameStatsRequests[0];

        try {
            if (Feelif.isOnline(mContextWeakReference.get())) {
                try {
                    FeelifServerConnection server = new FeelifServerConnection(mContextWeakReference.get());
                    server.sendXmlGameStatsRequest(gameStatsRequest);

                    Log.d(TAG, "Game uploaded to server");
                } catch (Exception sendEx) {
                    Log.d(TAG, "Game upload failed, saving to file", sendEx);
                    Functions.saveGamesToFile(gameStatsRequest, mContextWeakReference.get());

                    Log.d(TAG, "Game saved to file");
                }
            } else {
                Functions.saveGamesToFile(gameStatsRequest, mContextWeakReference.get());

                Log.d(TAG, "Game saved to file");
            }
        } catch (Exception ex) {
            Log.d(TAG, "Game stats could not be handled", ex);
        }

        return null;
    }
}
