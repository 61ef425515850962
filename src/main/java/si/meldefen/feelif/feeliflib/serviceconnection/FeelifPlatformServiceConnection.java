/*
 * Binds to the platform's remote service through an explicit component and exchanges Bundle-based
 * messages with it over Android Messengers. connect() starts the bind and creates the reply
 * Messenger, and send() posts a request's bundle to the service Messenger or queues it while that
 * Messenger is not set yet. RemoteServiceConnection sets the Messenger once the bind completes,
 * resends the queued requests and then calls the ready listener. Replies arrive in
 * IncomingHandler, which reads the ServiceRequestType stored under its key and passes the parsed
 * fields to the matching listener, or falls back to the generic OnResponseListener. send() throws
 * until connect() has returned true.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

/**
 * The FeelifPlatformServiceConnection handles all communication between the app
 * and Feelif Platform.
 */
public class FeelifPlatformServiceConnection {

    private static final String TAG = FeelifPlatformServiceConnection.class.getSimpleName();

    /**
     * Service-side Messenger: null until onServiceConnected and null again after
     * onServiceDisconnected; while it is null, send() queues requests instead of posting them.
     */
    private Messenger mMessenger = null;
    /**
     * True from a bindService call that returned true until disconnect(); it gates unbindService
     * in disconnect() and, together with mMessenger, direct sending in send().
     */
    private boolean mIsBound = false;
    private ServiceConnection mServiceConnection = null;
    /**
     * Set only by connect(), to its return value; send() throws NotConnectedException while it is
     * false, and disconnect() leaves it unchanged.
     */
    private boolean connectCalled = false;

    /**
     * Messenger around an IncomingHandler, attached as replyTo to every outgoing message so the
     * service's replies reach handleMessage; connect() creates a new one on each call.
     */
    private Messenger mReplyTo = null;
    private Context context = null;

    private Queue<ServiceRequest> taskQueue; //this queue will carry tasks that were attempted to be sent without a working connection

    // STATIC component name constants
    public static final String FEELIF_PLATFORM_PACKAGE = "si.meldefen.feelif.feelifplatform" ;
    /**
     * Package and class name together form the explicit ComponentName that connect() binds to.
     */
    public static final String FEELIF_PLATFORM_SERVICE = "si.meldefen.feelif.feelifplatform.systemspecific.services.RemoteService" ;
    // END STATIC

    public FeelifPlatformServiceConnection(Context context) {
        // Only the application context is stored, so no Activity passed in is referenced;
        // bindService and unbindService both run on it.
        this.context = context.getApplicationContext();
        // The queue is filled by send() with requests whose bundle is non-null and is drained in
        // FIFO order by onServiceConnected.
        taskQueue = new LinkedList<>();
        mIsBound = false;
    }

    // LISTENERS
    private ConnectionReadyListener connectionReadyListener = null;
    /**
     * IncomingHandler reads each of these listeners for one reply type; if the listener for a type
     * is null, a reply of that type is dropped without being parsed.
     */
    private InAppPurchaseResponseListener inAppPurchaseResponseListener = null;
    private InAppQueryResponseListener inAppQueryResponseListener = null;
    private CalibrationResponseListener calibrationResponseListener = null;
    private StartupResponseListener startupResponseListener = null;
    private TypicalGraphFunctionsResponseListener typicalGraphFunctionsResponseListener = null;
    /**
     * Receives each reply whose type has no case of its own, wrapped in a plain ServiceRequest
     * around the received bundle.
     */
    private OnResponseListener onResponseListener = null;

    /**
     * onReady is called from onServiceConnected after the queued requests have been resent;
     * disconnect() clears this listener, so it has to be set again before a reconnect.
     */
    public void setConnectionReadyListener(ConnectionReadyListener connectionReadyListener) {
        this.connectionReadyListener = connectionReadyListener;
    }

    public void setInAppPurchaseResponseListener(InAppPurchaseResponseListener inAppPurchaseResponseListener) {
        this.inAppPurchaseResponseListener = inAppPurchaseResponseListener;
    }

    public void setInAppQueryResponseListener(InAppQueryResponseListener inAppQueryResponseListener) {
        this.inAppQueryResponseListener = inAppQueryResponseListener;
    }

    public void setCalibrationResponseListener(CalibrationResponseListener calibrationResponseListener) {
        this.calibrationResponseListener = calibrationResponseListener;
    }

    public void setStartupResponseListener(StartupResponseListener startupResponseListener) {
        this.startupResponseListener = startupResponseListener;
    }

    public void setTypicalGraphFunctionsResponseListener(TypicalGraphFunctionsResponseListener typicalGraphFunctionsResponseListener) {
        this.typicalGraphFunctionsResponseListener = typicalGraphFunctionsResponseListener;
    }

    public void setOnResponseListener(OnResponseListener onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
    // END LISTENERS

    /*
     * Returns connection status
     */
    public boolean isConnected() {
        // Reports that the bind was started, not that the service Messenger exists: the value
        // stays true after onServiceDisconnected.
        return mIsBound;
    }

    /**
     * Connects to Feelif Platform. To be called before attempts to send messages!
     * If the connection was successful, returns true, otherwise false.
     */
    public boolean connect() {
        boolean ret = false;
        // Each call makes a new ServiceConnection and reply Messenger; disconnect() unbinds
        // whichever ServiceConnection the latest connect() stored.
        mServiceConnection = new RemoteServiceConnection();
        mReplyTo = new Messenger(new IncomingHandler(this));

        try {
            Intent i = new Intent();

            Log.d(TAG, "Before init intent.componentName");

            i.setComponent(new ComponentName(FEELIF_PLATFORM_PACKAGE, FEELIF_PLATFORM_SERVICE));

            Log.d(TAG, "Before bindService");

            // A true return only means the bind was accepted; the Messenger arrives later in
            // onServiceConnected, so requests sent in between go to the queue.
            boolean b = context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);

            if ( b ) {
                Log.d(TAG, "Binding to Remote Service returned true");
                mIsBound = true;
                ret = true;
            } else {
                mIsBound = false;
                Log.d(TAG, "Binding to Remote Service returned false");
            }
        }catch ( SecurityException se ) {
            // A SecurityException leaves ret false, so connectCalled becomes false and send()
            // keeps throwing.
            Log.e(TAG, "can't bind to ModemWatcherService, check permission in Manifest");
        }

        // A failed connect() clears connectCalled even if an earlier call had succeeded.
        connectCalled = ret;
        return ret;
    }

    /*
     * Disconnects from Feelif Platform.
     */
    public void disconnect() {
        // The guard makes a second call, or a call after a failed connect(), do nothing.
        if (mIsBound) {
            context.unbindService(mServiceConnection);

            mIsBound = false;

            setConnectionReadyListener(null);
        }
    }

    /**
     * Sends a message to Feelif Platform.
     * Requests are put in a queue, if no connection is established yet.
     * Throws a NotConnectedException if this method is called before <code>connect()</code>
     */
    public void send( ServiceRequest sr) throws NotConnectedException {
        // connectCalled, not mIsBound, decides the exception: after a successful connect() and
        // then disconnect(), send() queues the request instead of throwing.
        if (!connectCalled) {
            throw new NotConnectedException();
        }

        // Posting needs the Messenger from onServiceConnected, an active binding and a bundle; a
        // request whose data is null is neither sent nor queued, only logged.
        if (mMessenger != null && mIsBound && sr.getData() != null) {
            Message msg = Message.obtain();

            msg.setData(sr.getData()); //actual data sent
            msg.replyTo = mReplyTo; //used for handling replies

            try {
                Log.d(TAG, "sending message: " + sr.getData().getSerializable(ServiceRequestType.KEY));
                mMessenger.send(msg);
            } catch (RemoteException e) {
                // The request goes back into the queue and is resent only at the next
                // onServiceConnected.
                Log.e(TAG, "Invocation Failed!!");
                taskQueue.add(sr);
            } catch (Exception e) {
                // Any other failure unbinds and drops the request; connectCalled stays true, so
                // later sends are queued rather than thrown.
                disconnect();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.e(TAG, "Error while sending to mMessenger, error = " + sw.toString());
            }
        }
        else {
            Log.d(TAG, "Service is not bound or sq.getData is null... " + sr.getData() );
            if (sr.getData() != null) {
                taskQueue.add(sr); //if there is no connection, add sr to the queue
                Log.d(TAG, "added to queue... queue size: " + taskQueue.size());
            }
        }
    }

    /*
     * Shows given toast text on screen
     */
    private void showToast(String toastText) {
        Toast toast = Toast.makeText( context, toastText, Toast.LENGTH_SHORT);
        toast.setGravity( Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    /*
     * Exception that throws when <code>connect()</code> has not been called on
     * FeelifPlatformServiceConnection before sending messages to Feelif Platform.
     */
    public class NotConnectedException extends Exception {
        /**
         * getMessage returns a fixed text, so the exception needs no constructor message.
         */
        @Override
        public String getMessage() {
            return "Please call connect before sending messages to Feelif Platform";
        }
    }

    /**
     * Static with a weak reference, so a pending reply does not keep the connection object alive.
     * It is built without a Looper, so it uses the Looper of the thread that calls connect(), and
     * that thread must have one.
     */
    private static class IncomingHandler extends Handler {

        private WeakReference<FeelifPlatformServiceConnection> mPlatformConnectionWeakReference;

        IncomingHandler(FeelifPlatformServiceConnection connection) {
            mPlatformConnectionWeakReference = new WeakReference<>(connection);
        }

        @Override
        public void handleMessage( Message msg) {
            // Replies that arrive after the connection object has been garbage-collected are
            // ignored.
            if (mPlatformConnectionWeakReference.get() == null) return;
            Bundle data = msg.getData();
            Log.d(TAG, "Reply from feelifplatformservice = " + data.getSerializable(ServiceRequestType.KEY) + ", " + ((ServiceRequestType)data.getSerializable(ServiceRequestType.KEY)).ordinal());

            // Dispatch uses the enum stored under ServiceRequestType.KEY; each dedicated case
            // parses the bundle only when its listener is set.
            switch ((ServiceRequestType)data.getSerializable(ServiceRequestType.KEY)) {
                case IN_APP_PURCHASE_RESPONSE:

                    if (mPlatformConnectionWeakReference.get().inAppPurchaseResponseListener != null) {
                        // parseFrom returns non-null here because the switch has already matched
                        // IN_APP_PURCHASE_RESPONSE.
                        InAppPurchaseResponse r = InAppPurchaseResponse.parseFrom(data);

                        mPlatformConnectionWeakReference.get().inAppPurchaseResponseListener.onResult( r.getMessage(), r.getCode() );

                    }

                    break;

                case IN_APP_QUERY_RESPONSE:
                    if (mPlatformConnectionWeakReference.get().inAppQueryResponseListener != null) {

                    }

                    break;

                case CALIBRATION_RESPONSE:

                    if (mPlatformConnectionWeakReference.get().calibrationResponseListener != null) {
                        CalibrationResponse r = CalibrationResponse.parseFrom(data);

                        // There are two onResult overloads: the sixteen-argument one adds the
                        // braille points, diameter, grid and layout when present, otherwise only
                        // the eight base values are passed; both read points at indexes 0 to 3.
                        if ( r.hasBrailleCalibration() ) {
                            Log.d(TAG, "handleMessage: has braille calibration.");
                            mPlatformConnectionWeakReference.get().calibrationResponseListener.onResult(
                                    r.getPoint(0), r.getPoint(1), r.getPoint(2), r.getPoint(3),
                                    r.getDiameter(), r.getColumns(), r.getRows(), r.isDenseLayout(),
                                    r.getBraillePoint(0), r.getBraillePoint(1), r.getBraillePoint(2), r.getBraillePoint(3),
                                    r.getBrailleDiameter(), r.getBrailleColumns(), r.getBrailleRows(), r.isBrailleHorizontalLayout());

                        } else {
                            Log.d(TAG, "handleMessage: does not have braille calibration.");
                            mPlatformConnectionWeakReference.get().calibrationResponseListener.onResult(
                                    r.getPoint(0), r.getPoint(1), r.getPoint(2), r.getPoint(3),
                                    r.getDiameter(), r.getColumns(), r.getRows(), r.isDenseLayout());
                        }


                    }

                    break;

                case STARTUP_RESPONSE:
                    if (mPlatformConnectionWeakReference.get().startupResponseListener != null) {

                        StartupResponse r = StartupResponse.parseFrom(data);

                        // The listener gets false and 0 if the reply lacks those keys, because
                        // these are the Bundle defaults.
                        mPlatformConnectionWeakReference.get().startupResponseListener.onResult( r.getPermission(), r.getStartsRemaining());

                    }

                    break;

                case TYPICAL_GRAPH_FUNCTIONS_RESPONSE:
                    if (mPlatformConnectionWeakReference.get().typicalGraphFunctionsResponseListener != null) {
                        // The raw string stored under KEY_POINT is passed on unparsed; it is null
                        // if the key is absent.
                        mPlatformConnectionWeakReference.get().typicalGraphFunctionsResponseListener.onResult(data.getString(TypicalGraphFunctionsResponse.KEY_POINT));
                    }

                    break;

                default:

                    if (mPlatformConnectionWeakReference.get().onResponseListener != null) {
                        // Every other type, LANGUAGE_RESPONSE among them, reaches the generic
                        // listener as a base ServiceRequest; for example
                        // LanguageResponse.parseFrom(r.getData()) turns one back into a typed
                        // object.
                        mPlatformConnectionWeakReference.get().onResponseListener.onResponse(new ServiceRequest( data ));
                    }

                    break;

            }
        }
    }

    /**
     * Non-static, so its callbacks write the outer mMessenger and mIsBound and read taskQueue and
     * connectionReadyListener.
     */
    private class RemoteServiceConnection implements ServiceConnection {

        public void onServiceConnected(ComponentName className, IBinder service) {

            // mMessenger and mIsBound must be set before the drain. Otherwise send() puts each
            // polled item back in the queue. The drain covers only the items queued when it starts.
            mMessenger = new Messenger(service);
            mIsBound = true;

            Log.d(TAG, "Connection ready, sending out queued tasks... queue size: "+ taskQueue.size());

            // Example: with 3 items queued, n runs 3, 2, 1 and polls each item once; an item that
            // hits a RemoteException is re-added and waits for the next connection instead of
            // being retried in this loop.
            for (int n = taskQueue.size(); n > 0; n--) {
                try {
                    send(taskQueue.poll());
                } catch (NotConnectedException ignored) {
                }
            }

            // onReady runs after the drain, so requests queued earlier have already been posted
            // when the listener runs.
            if (connectionReadyListener != null) connectionReadyListener.onReady();

            Log.d(TAG, "Service connected!!");

        }

        /**
         * Clearing mMessenger routes later send() calls into the queue until onServiceConnected
         * runs again.
         */
        public void onServiceDisconnected(ComponentName className) {
            /*
             * This is called when the connection with the service has been
             * unexpectedly disconnected - process crashed.
             */
            mMessenger = null;
            // mIsBound stays true: the binding is still held and disconnect() must still unbind.

            Log.d(TAG, "Service disconnected!!");
        }
    }

}
