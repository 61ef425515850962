/*
 * Keeps asking the platform service to suppress TalkBack and the status bar from a background
 * worker thread, for a bounded time. The constructor opens the service connection;
 * startSuppressing replaces any running worker with a new one, stopSuppressing flags and
 * interrupts it, and destroy drops the connection. Each loop pass posts the two requests to the
 * main thread, reads whether TalkBack is enabled, sleeps, then quits if stopped or superseded. The
 * fields stopChecking and thread are shared between callers and the worker, and the worker
 * compares thread with itself to tell whether it is still the current one.
 */
package si.meldefen.feelif.feeliflib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import si.meldefen.feelif.feeliflib.serviceconnection.FeelifPlatformServiceConnection;
import si.meldefen.feelif.feeliflib.serviceconnection.SuppressStatusBarRequest;
import si.meldefen.feelif.feeliflib.serviceconnection.SuppressTalkbackRequest;

public class TalkbackAndStatusBarSuppresor implements Runnable {

    private static final String TAG = TalkbackAndStatusBarSuppresor.class.getSimpleName();
    /**
     * Set by stopSuppressing, by startSuppressing before replacing a worker and by the worker
     * itself when it finishes; cleared only when a new worker is created.
     */
    private volatile boolean stopChecking = false;
    private Context ctx = null;
    private FeelifPlatformServiceConnection mServiceConnection = null;
    private volatile Thread thread = null;

    public TalkbackAndStatusBarSuppresor(Context context) {
        ctx = context.getApplicationContext();
        mServiceConnection = new FeelifPlatformServiceConnection(ctx);
        mServiceConnection.connect();
    }

    public boolean isSupressing() {
        if (thread != null) {
            if (thread.isAlive() && !stopChecking) {
                return true;
            }
        }
        return false;
    }

    public void startSuppressing() {

        // An old worker is interrupted out of its sleep and waited for up to 100 ms; if it is
        // still running after that, it exits on its next check because thread no longer refers to
        // it.
        if (thread != null) {
            if (thread.isAlive()) {
                // stop checking
                stopChecking = true;
                thread.interrupt();
                try {
                    thread.join(100);
                } catch (Exception e) {
                    Log.e(TAG, "startSuppressing: exception = " + e.getMessage());
                    e.printStackTrace();
                }
                thread = null;
            }
        }

        // start
        synchronized (this) {
            stopChecking = false;
            thread = new Thread(this);
        }
        thread.start();
    }

    public void stopSuppressing() {
        if (thread != null) {
            if (thread.isAlive()) {
                // stop checking
                stopChecking = true;
                thread.interrupt();
            }
        }
    }

    public void destroy() {
        mServiceConnection.disconnect();
        mServiceConnection = null;
    }

    @Override
    public void run() {
        // With limit 10 and limit_i 70 the loop runs at most 70 passes, which the sleeps below
        // bound to about 6 × 100 ms + 64 × 300 ms = 19.8 s.
        int success = 0;
        int i = 0;
        int limit = 10;
        int limit_i = 70;
        boolean enable;
        Handler handler = null;

        // ends after enough consecutive checks with TalkBack enabled, after the attempt limit or when stopped
        while (success < limit && i < limit_i) {
            Log.d(TAG, "run: suppressing");

            // suppress talkback and status bar on the main thread
            handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mServiceConnection != null && mServiceConnection.isConnected()) {
                            Log.d(TAG, "run: sending SuppressTalkBack and SuppressStatusBar");
                            mServiceConnection.send(new SuppressTalkbackRequest());
                            mServiceConnection.send(new SuppressStatusBarRequest());
                        }
                    } catch (FeelifPlatformServiceConnection.NotConnectedException e) {
                        Log.e(TAG, "run: exception = " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });

            enable = CheckAccessibility.isTalkbackEnabled(ctx);

            if (!enable) {
                success = 0;
            }
            else{
                success++;
            }

            // wait
            try {
                if (i<6) {
                    Thread.sleep(100);
                }
                else{
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "run: exception = ", e);
            } catch (Exception e) {
                Log.e(TAG, "run: exception = " + e.getMessage());
                e.printStackTrace();
            }

            // check if stopped or replaced by a newer worker
            if (stopChecking || thread != Thread.currentThread()) {
                break;
            }
            i++;
        }

        synchronized (this) {
            if (thread == Thread.currentThread()) {
                stopChecking = true;
            }
        }
    }
}
