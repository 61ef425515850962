/*
 * Static checks over the device's enabled and installed accessibility services. Every check goes
 * through one cached AccessibilityManager, compares service ids against fixed lists without regard
 * to case, and reports either a boolean or an AccessibilityServiceContainer that holds an
 * activated flag and a service id. isTalkbackEnabled is just the flag from the screen-reader
 * check, which also requires the service to request touch exploration.
 */
package si.meldefen.feelif.feeliflib;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

public class CheckAccessibility {

    private static final String TAG = CheckAccessibility.class.getSimpleName();
    /**
     * Cached from the first context passed in; later calls reuse it whatever context they pass.
     */
    private static AccessibilityManager asManager = null;

    private static AccessibilityManager getAsManagerInstance(Context context) {
        if (asManager == null)
            asManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return asManager;
    }

    /**
     * Only enabled services whose feedback type includes spoken feedback.
     */
    private static List<AccessibilityServiceInfo> getTalkbackCandidates(Context c) {

        return getAsManagerInstance(c).getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
    }

    /**
     * Checks if TalkBack is on
     *
     * @param c context
     * @return true if TalkBack is on. False otherwise
     */
    public static boolean isTalkbackEnabled(Context c) {
        return isScreenReaderActive_pre_and_postAPI14(c).isActivated();
    }

    /**
     * Checks if a screenreader is active.
     *
     * @param c       context must be passed
     * @return true when active and false when not active
     */
    public static boolean isAccessibilityEnabled(Context c) {
        // Returns true at the first spoken-feedback service whose id matches one of three
        // screen-reader ids; unlike isScreenReaderActive_pre_and_postAPI14, the touch exploration
        // flag is not checked and ids are not trimmed.
        List<AccessibilityServiceInfo> services = getTalkbackCandidates(c);
        for (int i = 0; i < services.size(); i++) {
            Log.d(TAG, "isAccessibilityEnabled: " + services.get(i).toString());
            if (services.get(i).getId()
                    .equalsIgnoreCase("com.android.talkback/com.google.android.marvin.talkback.TalkBackService")
                    || services.get(i).getId()
                    .equalsIgnoreCase("com.google.android.marvin.talkback/.TalkBackService")
                    ||  services.get(i).getId()
                    .equalsIgnoreCase("com.samsung.android.app.talkback/.TalkBackService")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Screen reader check for all OS versions.
     *
     * @param c       context must be passed
     * @return container telling whether a known screen reader is active, with its service id
     */
    public static AccessibilityServiceContainer isScreenReaderActive_pre_and_postAPI14(Context c) {
        // FEEDBACK_ALL_MASK returns every enabled service whatever its feedback type.
        List<AccessibilityServiceInfo> services = getAsManagerInstance(c).getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        AccessibilityServiceContainer result = new AccessibilityServiceContainer();
        Log.d(TAG, "isScreenReaderActive_pre_and_postAPI14: size = " + services.size() );

        for (int i = 0; i < services.size(); i++) {
            Log.d(TAG, "isScreenReaderActive_pre_and_postAPI14: " + services.get(i).toString());
            // The last two ids are compared after trimming the service id; the first four are
            // compared as they stand.
            if (services.get(i).getId()
                    .equalsIgnoreCase("com.google.android.marvin.talkback/.TalkBackService")
                    || services.get(i).getId()
                    .equalsIgnoreCase("com.android.talkback/com.google.android.marvin.talkback.TalkBackService")
                    || services.get(i).getId()
                    .equalsIgnoreCase("com.samsung.android.app.talkback/.TalkBackService")
                    || services.get(i).getId()
                    .equalsIgnoreCase("com.samsung.accessibility/com.samsung.android.app.talkback.TalkBackService")
                    || services.get(i).getId().trim()
                    .equalsIgnoreCase("com.humanware.keysoft/.KeysoftService")
                    || services.get(i).getId().trim()
                    .equalsIgnoreCase("com.humanware.keysoft/com.humanware.keysoft.KeysoftService")) {

                AccessibilityServiceInfo info = services.get(i);

                // A matching service counts only when it requests touch exploration mode; a match
                // without that flag is skipped and the search goes on.
                boolean touchExplorationNotRequested = (info.flags & AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE) != AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;

                if (!touchExplorationNotRequested) {
                    result.activated = true;
                    Log.d(TAG, "isScreenReaderActive_pre_and_postAPI14: true");
                    // For these two ids the raw id is returned; for the others the id goes through
                    // ComponentName, whose flattened form writes out the full class name, so
                    // "pkg/.Svc" becomes "pkg/pkg.Svc".
                    if (services.get(i).getId().trim()
                            .equalsIgnoreCase("com.humanware.keysoft/.KeysoftService") ||
                            services.get(i).getId().trim()
                                    .equalsIgnoreCase("com.humanware.keysoft/com.humanware.keysoft.KeysoftService")) {
                        result.packageName = info.getId();
                    } else {
                        result.packageName = ComponentName.unflattenFromString(info.getId()).flattenToString();
                    }
                    return result;
                }
            }
        }

        // No matching service with touch exploration: the flag is false and the id is an empty
        // string.
        Log.d(TAG, "isScreenReaderActive_pre_and_postAPI14: false");
        result.activated = false;
        result.packageName = "";
        return result;
    }

    /**
     * Checks whether the Feelif accessibility service is enabled.
     *
     * @param c       context must be passed
     * @return container telling whether the service is enabled (also true when it is not installed), with its service id
     */
    public static AccessibilityServiceContainer isStatusBarServiceActivated(Context c) {

        // Searches the installed services, not just the enabled ones, for the platform
        // accessibility service id; the flag is then whether that same entry is in the enabled
        // list.
        List<AccessibilityServiceInfo> list = getAsManagerInstance(c).getInstalledAccessibilityServiceList();
        AccessibilityServiceContainer result = new AccessibilityServiceContainer();
        Log.d(TAG, "isStatusBarServiceActivated: size status bar = " + list.size());
        for (int i = 0; i < list.size(); i++) {
            Log.d(TAG, "isStatusBarServiceActivated: list = " + list.get(i).toString());
            if (list.get(i).getId().equalsIgnoreCase("si.meldefen.feelif.feelifplatform/.systemspecific.services.FeelifAccessibilityService")) {
                AccessibilityServiceInfo info = list.get(i);
                result.activated = getAsManagerInstance(c).getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK).contains(list.get(i));
                result.packageName = ComponentName.unflattenFromString(info.getId()).flattenToString();
                return result;
            }
        }
        // When the service is not installed the flag is still true, with an empty id; only the
        // empty id tells this case apart from an enabled service.
        result.activated = true;
        result.packageName = "";
        return result;
    }

    /**
     * The fields are package-private and set only by this class's checks; callers outside the
     * package read them through the getters.
     */
    public static class AccessibilityServiceContainer {
        boolean activated;
        String packageName;

        public String getPackageName() {
            return packageName;
        }

        public boolean isActivated() {
            return activated;
        }
    }
}
