/*
 * Stand-in for FirebaseMessaging of Firebase Cloud Messaging. The real package (24.1.0) cannot finish
 * a topic subscription under Robolectric: it needs a registration token from Google Play services,
 * which are not there, and it retries without end, so SplashActivity's listener is never called.
 * Only the members the app calls: getInstance() and subscribeToTopic(topic), which logs the topic and
 * completes its task (the real Task of play-services-tasks) at once. No message ever arrives.
 */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribed to topic " + topic);
        return Tasks.forResult(null);
    }
}
