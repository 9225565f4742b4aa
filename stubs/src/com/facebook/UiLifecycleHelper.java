// Stand-in for Facebook SDK 3's UiLifecycleHelper: passes the active session's state changes to the callback until onDestroy.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.internal.SessionTracker;

public class UiLifecycleHelper {

    private final SessionTracker tracker;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        tracker = new SessionTracker(activity, callback);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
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
