/*
 * Stand-in for the Feelif platform service, the system app of the tablet that the library binds
 * to (component si.meldefen.feelif.feelifplatform /
 * si.meldefen.feelif.feelifplatform.systemspecific.services.RemoteService) and talks to through a
 * Messenger. It answers as the platform does:
 * - CALIBRATION_REQUEST: the dot grid computed from the screen's size and columns x rows dots
 *   (settings below), evenly spaced with half a pitch of margin, optionally with a strip of braille
 *   cells above it;
 * - STARTUP_REQUEST, the licence check: always refused;
 * - TYPICAL_GRAPH_FUNCTIONS_REQUEST: the typical graph functions it keeps (setting below), as one
 *   string of formulas the library's Expression reads, separated by ';';
 * - LANGUAGE_REQUEST: the device's language and language code (the default Locale);
 * - TTS_ENGINE_REQUEST: the speech engine in use (the device's default engine setting);
 * - VERSION_CHECK_REQUEST: the platform's version code and name (settings below);
 * - IN_APP_PURCHASE_REQUEST: it is a billing service: the item was not bought (code 1);
 * - the requests with no reply type (suppression, shutdown notification, TalkBack, braille
 *   keyboard, computer vision, feelbook download, in-app query): accepted, no reply.
 */
package si.meldefen.feelif.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

import si.meldefen.feelif.feeliflib.serviceconnection.CalibrationResponse;
import si.meldefen.feelif.feeliflib.serviceconnection.InAppPurchaseResponse;
import si.meldefen.feelif.feeliflib.serviceconnection.LanguageResponse;
import si.meldefen.feelif.feeliflib.serviceconnection.ServiceRequestType;
import si.meldefen.feelif.feeliflib.serviceconnection.StartupResponse;
import si.meldefen.feelif.feeliflib.serviceconnection.TtsEngineResponse;
import si.meldefen.feelif.feeliflib.serviceconnection.TypicalGraphFunctionsResponse;
import si.meldefen.feelif.feeliflib.serviceconnection.VersionCheckResponse;

public class PlatformStandIn extends Handler {

    public static final ComponentName COMPONENT = new ComponentName("si.meldefen.feelif.feelifplatform",
            "si.meldefen.feelif.feelifplatform.systemspecific.services.RemoteService");

    public static final int DEFAULT_COLUMNS = 20, DEFAULT_ROWS = 28;

    /** The dot grid that calibration reports; set before the first screen starts. */
    public static int columns = DEFAULT_COLUMNS, rows = DEFAULT_ROWS;
    /** Braille cells' dot grid above the main grid; 0 means the tablet has none. */
    public static int brailleColumns = 0, brailleRows = 0;

    public static final String DEFAULT_TYPICAL_GRAPH_FUNCTIONS = "x^2;sin(x);sqrt(x);1/x", DEFAULT_VERSION_NAME = "1.0";
    public static final int DEFAULT_VERSION_CODE = 1;

    /** The typical graph functions, formulas separated by ';'. */
    public static String typicalGraphFunctions = DEFAULT_TYPICAL_GRAPH_FUNCTIONS;
    /** The platform's version. */
    public static int versionCode = DEFAULT_VERSION_CODE;
    public static String versionName = DEFAULT_VERSION_NAME;

    private final Application application;

    private PlatformStandIn(Application application) {
        super(Looper.getMainLooper());
        this.application = application;
    }

    /** Makes the service bindable under its component name, with the default settings. */
    public static void install(Application application) {
        columns = DEFAULT_COLUMNS;
        rows = DEFAULT_ROWS;
        brailleColumns = 0;
        brailleRows = 0;
        typicalGraphFunctions = DEFAULT_TYPICAL_GRAPH_FUNCTIONS;
        versionCode = DEFAULT_VERSION_CODE;
        versionName = DEFAULT_VERSION_NAME;
        shadowOf(application).setComponentNameAndServiceForBindService(COMPONENT,
                new Messenger(new PlatformStandIn(application)).getBinder());
    }

    @Override
    public void handleMessage(Message msg) {
        ServiceRequestType type = (ServiceRequestType) msg.getData().getSerializable(ServiceRequestType.KEY);
        Bundle reply;
        if (type == ServiceRequestType.CALIBRATION_REQUEST) {
            reply = calibration();
        } else if (type == ServiceRequestType.STARTUP_REQUEST) {
            reply = new StartupResponse(false, 0).getData();
        } else if (type == ServiceRequestType.TYPICAL_GRAPH_FUNCTIONS_REQUEST) {
            reply = new TypicalGraphFunctionsResponse(typicalGraphFunctions).getData();
        } else if (type == ServiceRequestType.LANGUAGE_REQUEST) {
            reply = new LanguageResponse(Locale.getDefault().getDisplayLanguage(), Locale.getDefault().getLanguage()).getData();
        } else if (type == ServiceRequestType.TTS_ENGINE_REQUEST) {
            reply = new TtsEngineResponse(Settings.Secure.getString(application.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH)).getData();
        } else if (type == ServiceRequestType.VERSION_CHECK_REQUEST) {
            reply = new VersionCheckResponse(versionCode, versionName).getData();
        } else if (type == ServiceRequestType.IN_APP_PURCHASE_REQUEST) {
            reply = new InAppPurchaseResponse(1, "Item not bought").getData();
        } else {
            return;
        }
        Message answer = Message.obtain();
        answer.setData(reply);
        try {
            msg.replyTo.send(answer);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private Bundle calibration() {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        int top = 0;
        Point[] braille = null;
        float brailleDiameter = 0;
        if (brailleColumns > 0 && brailleRows > 0) {
            float pitch = metrics.widthPixels / (float) brailleColumns;
            top = Math.round(pitch * brailleRows);
            braille = corners(0, 0, metrics.widthPixels, top, brailleColumns, brailleRows);
            brailleDiameter = pitch / 2;
        }
        Point[] grid = corners(0, top, metrics.widthPixels, metrics.heightPixels, columns, rows);
        float diameter = Math.min(metrics.widthPixels / (float) columns, (metrics.heightPixels - top) / (float) rows) / 2;
        // CalibrationResponse stores its sixth argument under COLUMNS and its seventh under ROWS.
        if (braille == null) {
            return new CalibrationResponse(grid[0], grid[1], grid[2], grid[3], diameter, columns, rows, false).getData();
        }
        return new CalibrationResponse(grid[0], grid[1], grid[2], grid[3], diameter, columns, rows, false,
                braille[0], braille[1], braille[2], braille[3], brailleDiameter, brailleColumns, brailleRows, true).getData();
    }

    /** Centres of the upper-left, upper-right, lower-left and lower-right dots of a grid in a box. */
    private static Point[] corners(int left, int top, int right, int bottom, int cols, int rows) {
        float pitchX = (right - left) / (float) cols, pitchY = (bottom - top) / (float) rows;
        int x0 = Math.round(left + pitchX / 2), x1 = Math.round(right - pitchX / 2);
        int y0 = Math.round(top + pitchY / 2), y1 = Math.round(bottom - pitchY / 2);
        return new Point[]{new Point(x0, y0), new Point(x1, y0), new Point(x0, y1), new Point(x1, y1)};
    }
}
