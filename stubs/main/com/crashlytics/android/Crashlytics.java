/*
 * Stand-in for Crashlytics of the Fabric SDK (not served by any registry here): only the members
 * that the app calls. It logs what it is given to the Android log; nothing is reported anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static Crashlytics instance;

    public Crashlytics() {
        instance = this;
    }

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
