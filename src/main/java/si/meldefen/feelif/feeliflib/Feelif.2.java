package si.meldefen.feelif.feeliflib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import si.meldefen.feelif.feeliflib.serviceconnection.CalibrationRequest;
import si.meldefen.feelif.feeliflib.serviceconnection.CalibrationResponseListener;
import si.meldefen.feelif.feeliflib.serviceconnection.ConnectionReadyListener;
import si.meldefen.feelif.feeliflib.serviceconnection.FeelifPlatformServiceConnection;
import si.meldefen.feelif.feeliflib.serviceconnection.TypicalGraphFunctionsRequest;
import si.meldefen.feelif.feeliflib.serviceconnection.TypicalGraphFunctionsResponseListener;

public class Feelif {

    private static final String TAG = Feelif.class.getSimpleName();

    // For TTS
    public boolean NOTICE_SPEAKING = false;

    TextToSpeech ttsObj;

    // Flag for launching application without calibration settings.
    public static boolean mAllowWithoutCalibration = false;

    /**
     * Weak so the library does not keep the activity alive. Every get() below assumes the activity
     * still exists.
     */
    private WeakReference<Activity> mWeakReference;

    private SoundPool spCommonSounds;

    private int spBeep, spEndBeep;

    /**
     * Static, so the state survives activity recreation within the process.
     */
    private static HashMap<Class<?>, Data> restartMapWithData;

    private static String typicalGraphFunctions;

    private static StartupSettings startupSettings;

    public static boolean hasBrailleCells(){
        if(hasBrailleCalibrationSettings()){
            Log.d(TAG, "hasBrailleCells: true. BrailleCalibration detected.");
            return true;
        }
        // Probes a dot four rows above row 0. Only a positive resulting screen y counts as braille
        // cells being present.
        Point brailleCellPoint = getCoordinatesFromDot(new Point(0,-4));
        Log.d(TAG, "hasBrailleCells: brailleCellPoint = "+brailleCellPoint.toString());
        boolean result = brailleCellPoint.y > 0;
        Log.d(TAG, "hasBrailleCells: "+result);
        return result;
    }

    public static boolean shouldForcePortrait(){
        // Portrait is forced on every device except the one matched by isHumanWareDevice().
        return !isHumanWareDevice();
    }

    public static boolean hasBrailleHardwareButtons(){
        return isHumanWareDevice();
    }

    public static boolean isHumanWareDevice(){
        // Exact, case-sensitive match on the trimmed model string.
        return Build.MODEL.trim().equals("BrailleNote Touch +");
    }

    /**
     * Per-activity-class restart state read by wasLanguageAndTtsEngineUpdated.
     */
    private static class Data{
        boolean readyToStart = false;
        boolean both = false;
        boolean restarted = false;
        String languageCode = null;
        String ttsPackageName = null;

        Data(){

        }
    }

    public static int getNumberOfBrailleCells(){
        Log.d(TAG, "getNumberOfBrailleCells: called.");
        // This model always reports 32 cells and never consults calibration.
        if(isHumanWareDevice()){
            return 32;
        }

        final int width = 3;

        CalibrationSettings brailleCalibration = getBrailleCalibrationSettings();
        // Braille calibration takes precedence when present. With neither settings received, this
        // dereferences null. The line below rounds dotColumns/3 up: 20 columns gives 19/3 + 1 = 7
        // cells, 21 gives 7, and 22 gives 8.
        CalibrationSettings settings = brailleCalibration != null? brailleCalibration : getCalibrationSettings();

        // One braille cell per three dot columns
        int numberOfBrailleCells = (int)((settings.getDotColumns()-1) / width) + 1;
        Log.d(TAG, "getNumberOfBrailleCells: numberOfBrailleCells = "+numberOfBrailleCells);
        return numberOfBrailleCells;
    }

    public static boolean hasCalibrationSettings(){
        return calibrationSettings != null;
    }

    public static boolean hasBrailleCalibrationSettings(){
        return brailleCalibrationSettings != null;
    }

    /**
     * A non-static inner class, so each instance belongs to a Feelif object. Only Feelif can
     * construct it.
     */
    public class StartupSettings{
        private boolean bAllowed;
        private int mStartsLeft;

        private StartupSettings(boolean allowed, int startsLeft){
            this.bAllowed = allowed;
            this.mStartsLeft = startsLeft;
        }

        public boolean getPermission(){
            return bAllowed;
        }

        public int getStartsLeft(){
            return mStartsLeft;
        }

    }

    public String getStringForDate(Date date){
        SimpleDateFormat df;

        // Slovenian devices get a 24-hour format with Slovenian names. All others get English with
        // a 12-hour clock and AM/PM. Requires the activity to still be alive.
        if(getDeviceLocale(mWeakReference.get()).getISO3Language().equals("slv")){
            df = new SimpleDateFormat("EEE, dd MMM HH:mm", new Locale("sl"));
        }else{
            df = new SimpleDateFormat("EEE, dd MMM hh:mm a", Locale.ENGLISH);
        }
        String calendarString = df.format(date);

        return calendarString;
    }
      public interface VibratingPoint {
        ArrayList<Point> getVibratingPoints(Rect rect);
    }
    public void handleUtteranceLongPress(String utteranceId, boolean result){
        // Only results for the long-press utterance touch NOTICE_SPEAKING; other ids are ignored.
        if ( utteranceId.equals("longPressSentence") ) {
            NOTICE_SPEAKING = result;
        }
    }

    public void handleClosestVibratingPoint(VibratingPoint vibratingPointInterface,int x,int y){
        Point tapPoint = new Point(x, y);
        tapPoint = Feelif.getDotFromCoordinates(tapPoint);

        // Taps that map outside the dot grid are ignored with no speech or vibration. This
        // requires calibrationSettings to be set.
        if(tapPoint.x < 0 || tapPoint.y < 0 || tapPoint.x >= Feelif.getCalibrationSettings().getDotColumns() || tapPoint.y >= Feelif
                .getCalibrationSettings().getDotRows()){
            return;
        }

        Point closestVibratingPoint = getClosestVibratingPoint(tapPoint, vibratingPointInterface);

        String toSpeakString = Directions.generateVibratingPointString(mWeakReference.get(),tapPoint,
                closestVibratingPoint);

        // An empty description leaves NOTICE_SPEAKING unchanged and gives no feedback.
        if ( toSpeakString.length() > 0 ) {
            Log.d(TAG, "handleClosestVibratingPoint: talking... "+toSpeakString);
            // The utterance id must stay "longPressSentence" so handleUtteranceLongPress updates
            // the flag when speech finishes.
            NOTICE_SPEAKING = true;
            Feelif.this.Vibrate(200);
            Feelif.this.TextToSpeech(toSpeakString, "longPressSentence");
        }
    }

    public Point getClosestVibratingPoint(Point tapPoint,VibratingPoint vibratingPointInterface){
        // Start with position rectangle at tapPoint with no size
        Rect toLookFor = new Rect(tapPoint.x, tapPoint.y, tapPoint.x, tapPoint.y);
        ArrayList<Point> vibPoints = new ArrayList<>();

        // Calculate the closest vibration finger point
        while ( (toLookFor.left >= 0 || toLookFor.right < Feelif.getCalibrationSettings().getDotColumns() || toLookFor.top >= 0 || toLookFor.bottom < Feelif
                .getCalibrationSettings().getDotRows()) ) {
            // Points are only added on the pass that finds some, and the loop then breaks, so
            // nothing is added twice.
            vibPoints.addAll(vibratingPointInterface.getVibratingPoints(toLookFor));
            if ( vibPoints.size() == 0 ) {
                toLookFor.inset(-1,-1);
            }
            else {
                break;
            }
        }

        double distance, maxDistance = Double.MAX_VALUE;
        Point found = null;
        for ( Point p : vibPoints ) {
            distance = Utils.getDistance(tapPoint, p);
            // Strict less-than, so on equal distances the earliest point in the list is kept.
            if ( distance < maxDistance ) {
                maxDistance = distance;
                found = p;
            }
        }

        return found;
    }



    public static void hideSystemUi(Window window) {
        View mDecorView = window.getDecorView();
        // Sticky immersive mode: bars reappear briefly on an edge swipe and hide again. The layout
        // flags let content lay out under them.
        int ui_setting = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        mDecorView.setSystemUiVisibility(ui_setting);
        // Clears the skip-drawing optimisation so the decor view's onDraw runs.
        mDecorView.setWillNotDraw(false);
    }


    @Deprecated
    public static boolean isGamer(){
        // Exact model matches only; variants with other suffixes return false.
        return (Build.MODEL.equals("SM-J730F") || Build.MODEL.equals("SM-A405FN"));
    }

    @Deprecated
    public static boolean isPRO(){

        return(Build.MODEL.equals("SM-T825") || Build.MODEL.equals("SM-T555") || Build.MODEL.equals("SM-T725"));
    }

    public static boolean isSystemApp(Context context){
        boolean systemDescriptor = false;
        try{
            // Checks the platform package's flags, not the calling app's. If that package is
            // missing, the result is false.
            int flags = context.getPackageManager().getApplicationInfo("si.meldefen.feelif.feelifplatform",0).flags;
            systemDescriptor = (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            Log.d(TAG, "isSystemApp: system descriptor = "+systemDescriptor);
        }catch(Exception e){
            Log.e(TAG, "isSystemApp: packagename = "+e.getMessage()+" not found.");
            e.printStackTrace();
        }
        return systemDescriptor;
    }

    private MediaPlayer mediaPlayer;

    private MediaPlayer.OnCompletionListener onCompletionListener = null;

    public MediaPlayer getMediaPlayer(){
        return mediaPlayer;
    }

    public void playBeep(boolean noSpeakGoodSound){
        // Plays when TTS is silent, or always when noSpeakGoodSound is false. Passing true
        // therefore suppresses the beep over speech.
        if(!ttsObj.isSpeaking() || !noSpeakGoodSound){
            // -1 marks a sound that did not load, which is then skipped.
            if(spBeep != -1){
                spCommonSounds.play(spBeep,1,1,1,0,1);
            }
        }
    }

    public void playEndBeep(boolean noSpeakGoodSound){
        if(!ttsObj.isSpeaking() || !noSpeakGoodSound){
            if(spEndBeep != -1){
                spCommonSounds.play(spEndBeep,1,1,1,0,1);
            }
        }
    }

    public void setMediaPlayerOnCompletionListener(MediaPlayer.OnCompletionListener completionListener){
        this.onCompletionListener = completionListener;
    }

    public void playGoodSound(boolean noSpeakGoodSound) {
        if (!ttsObj.isSpeaking() || !noSpeakGoodSound){
            try{
                // Picks good0 to good7 from res/raw, so all eight must exist. A missing one is
                // caught and logged, and nothing plays.
                int resource = new Random().nextInt(8);
                // setDataSource needs the Idle state, and reset() returns to it from any state. It
                // also stops a sound that is still playing.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(mWeakReference.get(), Uri.parse("android.resource://" + mWeakReference
                        .get().getPackageName() + "/raw/good" + resource));
                // prepare() is synchronous and blocks the calling thread until the file is ready.
                mediaPlayer.prepare();
                mediaPlayer.start();
            }catch(Exception e){
                Log.e(TAG, "playGoodSound: exception = "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void playSound(String audioFileName, boolean noSpeakGoodSound){
        // The name is the raw resource name without extension, for example "beep" for
        // res/raw/beep.
        playSound(Uri.parse("android.resource://"+mWeakReference
                .get().getPackageName() + "/raw/"+audioFileName),noSpeakGoodSound);
    }

    public void playSound(Uri sound, boolean noSpeakGoodSound){
        if (!ttsObj.isSpeaking() || !noSpeakGoodSound){
            try{
                mediaPlayer.reset();
                mediaPlayer.setDataSource(mWeakReference.get(), sound);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }catch(Exception e){
                Log.e(TAG, "playGoodSound: exception = "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private static boolean isHeadsetOn(Context context){
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(am == null){
            return false;
        }
        // Below API 23 the older AudioManager checks are used. From 23, only wired headsets or
        // headphones and Bluetooth A2DP or SCO outputs count, so other output types report false.
        if(Build.VERSION.SDK_INT < 23){
            return am.isWiredHeadsetOn() || am.isBluetoothScoOn() || am.isBluetoothA2dpOn();
        }else{
            AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (int i = 0; i < devices.length; i++) {
                AudioDeviceInfo device = devices[i];
                if(device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        ){
                    return true;
                }
            }
            return false;
        }


    }

    public static void matchMediaVolumeToAccessibilityVolume(Context context){
        Log.d(TAG, "matchMediaVolumeToAccessibilityVolume: called");
        // STREAM_ACCESSIBILITY exists only from Android 8, so older versions leave the music
        // volume untouched.
        final boolean isAndroid8OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if(isAndroid8OrLater){
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if(am != null){
                Log.d(TAG, "matchMediaVolumeToAccessibilityVolume: matching...");
                int currentAccessibilityVolume = am.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY);
                Log.d(TAG, "matchMediaVolumeToAccessibilityVolume: isVolumeFixed ? " + am.isVolumeFixed());
                Log.d(TAG, "matchMediaVolumeToAccessibilityVolume: STREAM_ACCESSIBILITY = " + am.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY));
                Log.d(TAG, "matchMediaVolume: model = " + android.os.Build.MODEL);
                if(Build.MODEL.contains("SM-A405") && !isHeadsetOn(context)){
                    Log.d(TAG, "matchMediaVolume: found model SM-A405 : giving it +4");
                    currentAccessibilityVolume = currentAccessibilityVolume + 0;

                }
                // Scales the accessibility level into the music range. For example, 5 of 15
                // becomes 5 when music max is 15, and 10 when music max is 30. A zero
                // accessibility max makes the float ratio NaN or Infinity; Math.round then gives 0
                // or Integer.MAX_VALUE, and the min below caps the latter.
                int newSTREAM_MUSIC_Volume = Math.round(((float)currentAccessibilityVolume / (float)am.getStreamMaxVolume(AudioManager.STREAM_ACCESSIBILITY)) * (float)am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                newSTREAM_MUSIC_Volume = Math.min(newSTREAM_MUSIC_Volume,am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                Log.d(TAG, "matchMediaVolumeToAccessibilityVolume: new STREAM_MUSIC = " + newSTREAM_MUSIC_Volume);
                Log.d(TAG, "MAX_ACESS: " + am.getStreamMaxVolume(AudioManager.STREAM_ACCESSIBILITY));
                Log.d(TAG, "MAX_MUSIC: " + am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                // Flags 0 means the change shows no UI and plays no sound.
                am.setStreamVolume(AudioManager.STREAM_MUSIC,newSTREAM_MUSIC_Volume,0);
                Log.d(TAG, "matchMediaVolumeToAccessibilityVolume: successfully synchronized to volume = "+newSTREAM_MUSIC_Volume);
            }
        }
    }

    public static void adjustMediaAndAccessibilityVolume(Context context,boolean up){
        Log.d(TAG, "adjustMediaAndAccessibilityVolume: called.");
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(am != null){
            if(up){
                Log.d(TAG, "adjustMediaAndAccessibilityVolume: increase STREAM_MUSIC.");
                // Music moves one step with an audible click, while accessibility moves one step
                // silently and only on Android 8+. The two streams are stepped, not kept
                // proportional.
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_PLAY_SOUND);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.d(TAG, "adjustMediaAndAccessibilityVolume: increase STREAM_ACCESSIBILITY.");
                    am.adjustStreamVolume(AudioManager.STREAM_ACCESSIBILITY, AudioManager.ADJUST_RAISE, 0);
                }
            }else{
                Log.d(TAG, "adjustMediaAndAccessibilityVolume: decrease STREAM_MUSIC.");
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_PLAY_SOUND);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    Log.d(TAG, "adjustMediaAndAccessibilityVolume: decrease STREAM_ACCESSIBILITY.");
                    am.adjustStreamVolume(AudioManager.STREAM_ACCESSIBILITY,AudioManager.ADJUST_LOWER,0);
                }
            }

        }
    }

    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            // Any exception, including hasTransport on a null capabilities object, ends in false.
            // Transports other than cellular, Wi-Fi and Ethernet report false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            } else {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                return netInfo != null && netInfo.isConnected();
            }
        }catch (Exception e){
            Log.d(TAG, e.getMessage());
            return false;
        }
    }

    public static StartupSettings getStartupSettings(){
        return startupSettings;
    }

    public static boolean getStartupPermission(){
        // False until startup settings have been received.
        if(startupSettings == null){
            return false;
        }
        return startupSettings.getPermission();
    }

    private static CalibrationSettings calibrationSettings;

    private static CalibrationSettings brailleCalibrationSettings;

    public static CalibrationSettings getCalibrationSettings() {
        return calibrationSettings;
    }

    public static CalibrationSettings getBrailleCalibrationSettings() {
        return brailleCalibrationSettings;
    }

    private CalibrationSettingsReceivedListener calibrationSettingsReceivedListener;

    public void setOnCalibrationSettingsReceivedListener(CalibrationSettingsReceivedListener calibrationSettingsReceivedListener){
        this.calibrationSettingsReceivedListener = calibrationSettingsReceivedListener;
    }

    public interface CalibrationSettingsReceivedListener{
        void onCalibrationSettingsReceived(CalibrationSettings calibrationSettings);
    }

    private FeelifPlatformServiceConnection forceUpdateFeelifPlatformService;

    /**
     * The connection is held in a field so the nested listeners can reach it and disconnect it.
     */
    public void forceUpdateCalibrationSettings(Context context){
        forceUpdateFeelifPlatformService = new FeelifPlatformServiceConnection(context);
        forceUpdateFeelifPlatformService.setConnectionReadyListener(new ConnectionReadyListener() {
            @Override
            public void onReady() {
                Log.d(TAG, "connected with remote service AND READY TO SEND!");
                forceUpdateFeelifPlatformService.setCalibrationResponseListener(new CalibrationResponseListener() {
                    @Override
                    public void onResult(Point leftTop, Point rightTop, Point leftBottom, Point rightBottom, float dotDiameter, int dotColumns, int dotRows, boolean showBrailleDots) {
                        // One-shot: the connection is dropped on the first result. All settings
                        // are static, so every Feelif instance sees the update.
                        forceUpdateFeelifPlatformService.disconnect();
                        // Points are copied into new objects, and rightBottom is not used. This
                        // overload leaves any earlier brailleCalibrationSettings in place.
                        calibrationSettings = new CalibrationSettings(dotColumns,dotRows,Math.round(dotDiameter),new Point(leftTop.x,leftTop.y),new Point(rightTop.x,rightTop.y), new Point(leftBottom.x,leftBottom.y), showBrailleDots);
                        if(calibrationSettingsReceivedListener != null){
                            calibrationSettingsReceivedListener.onCalibrationSettingsReceived(calibrationSettings);
                        }
                        Log.d(TAG, "checkCalibration results from service: diameter = "+dotDiameter);
                    }

                    @Override
                    public void onResult(Point leftTop, Point rightTop, Point leftBottom, Point rightBottom, float dotDiameter, int dotColumns, int dotRows, boolean showBrailleDots,Point leftTopBraille, Point rightTopBraille, Point leftBottomBraille, Point rightBottomBraille, float dotDiameterBraille, int dotColumnsBraille, int dotRowsBraille, boolean showBrailleDotsBraille) {
                        forceUpdateFeelifPlatformService.disconnect();
                        calibrationSettings = new CalibrationSettings(dotColumns,dotRows,Math.round(dotDiameter),new Point(leftTop.x,leftTop.y),new Point(rightTop.x,rightTop.y), new Point(leftBottom.x,leftBottom.y), showBrailleDots);
                        brailleCalibrationSettings = new Feelif.CalibrationSettings(dotColumnsBraille,dotRowsBraille,Math.round(dotDiameterBraille), new Point(leftTopBraille.x,leftTopBraille.y),new Point(rightTopBraille.x,rightTopBraille.y), new Point(leftBottomBraille.x,leftBottomBraille.y),false,showBrailleDotsBraille);
                        // The listener receives only the general settings. Read braille settings
                        // through getBrailleCalibrationSettings().
                        if(calibrationSettingsReceivedListener != null){
                            calibrationSettingsReceivedListener.onCalibrationSettingsReceived(calibrationSettings);
                        }
                    }
                });
                try {
                    forceUpdateFeelifPlatformService.send(new CalibrationRequest());
                } catch (FeelifPlatformServiceConnection.NotConnectedException e) {
                    forceUpdateFeelifPlatformService.disconnect();
                }
                Log.d(TAG, "Calibration Request was just sent!");
            }
        });
        // Short-circuit: when mAllowWithoutCalibration is true, connect() is never called, so no
        // calibration request is made and the activity stays open.
        if(!mAllowWithoutCalibration && !forceUpdateFeelifPlatformService.connect()){
            Log.e(TAG, "forceUpdateCalibrationSettings: Cannot connect to remote service and get the calibration settings... quiting");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // Requires the activity to still be held by the weak reference.
                // finishAndRemoveTask needs API 21.
                mWeakReference.get().finishAndRemoveTask();
            }else{
                mWeakReference.get().finish();
            }
        }
    }

    private FeelifPlatformServiceConnection typicalGraphsFeelifServiceConnection;

    public void typicalGraphFunctions(Context context){
        typicalGraphsFeelifServiceConnection = new FeelifPlatformServiceConnection(context);
        typicalGraphsFeelifServiceConnection.setConnectionReadyListener(new ConnectionReadyListener() {
            @Override
            public void onReady() {
                Log.d(TAG, "connected with remote service AND READY TO SEND!");
                typicalGraphsFeelifServiceConnection.setTypicalGraphFunctionsResponseListener(new TypicalGraphFunctionsResponseListener() {
                    @Override
                    public void onResult(String resultString) {
                        typicalGraphsFeelifServiceConnection.disconnect();
                        // Stored statically, and getTypicalGraphFunctions() returns null until
                        // this arrives.
                        typicalGraphFunctions = resultString;
                    }
                });
                try {
                    typicalGraphsFeelifServiceConnection.send(new TypicalGraphFunctionsRequest());
                } catch (FeelifPlatformServiceConnection.NotConnectedException e) {
                    typicalGraphsFeelifServiceConnection.disconnect();
                }
                Log.d(TAG, "Typical graph functions Request was just sent!");
            }
        });
        // Unlike the calibration request, a failed connect here always closes the activity.
        if(!typicalGraphsFeelifServiceConnection.connect()){
            Log.e(TAG, "Cannot connect to remote service and get the typical graph functions settings... quiting");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                mWeakReference.get().finishAndRemoveTask();
            }else{
                mWeakReference.get().finish();
            }
        }
    }

    public static String getTypicalGraphFunctions() {
        return typicalGraphFunctions;
    }

    public static void requestStatusBarAndTalkbackSuppresion(Context context){
        context.getApplicationContext();
    }

    public static boolean wasLanguageAndTtsEngineUpdated(Activity activity){
        try{
            // State is keyed by activity class, not instance. A null map or any other exception is
            // swallowed and yields false.
            Data data = restartMapWithData.get(activity.getClass());
            if(data != null){
                // Returns true at most once per ready state, because every field is reset before
                // returning.
                if(data.readyToStart){
                    data.both = false;
                    data.restarted = false;
                    data.languageCode = null;
                    data.ttsPackageName = null;
                    data.readyToStart = false;
                    restartMapWithData.remove(activity);
                    return true;
                }
            }
        }catch (Exception ignored){
        }
        return false;
    }

}
