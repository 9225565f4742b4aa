// Stand-in for Facebook SDK 3's UiLifecycleHelper: passes the active session's state changes to the callback while the screen is resumed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.internal.SessionTracker;

public class UiLifecycleHelper {

    private final SessionTracker tracker;
    private final Activity activity;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        tracker = new SessionTracker(activity, callback);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) Session.setActiveSession(new Session.Builder(activity).build());
    }

    public void onResume() {
        tracker.startTracking();
    }

    /** Like the SDK, a paused screen's callback is taken off the session until it resumes. */
    public void onPause() {
        tracker.stopTracking();
    }

    public void onStop() {
    }

    public void onDestroy() {
        tracker.stopTracking();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
