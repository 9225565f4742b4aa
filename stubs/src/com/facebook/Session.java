// Stand-in for Facebook SDK 3's Session: opening succeeds at once, on the main thread, for the account in the social data file.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.internal.SessionTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Session {

    private static Session active;

    private final Context app;
    private SessionState state = SessionState.CREATED;
    private final Set<String> permissions = new LinkedHashSet<String>();

    private Session(Context app) {
        this.app = app;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public void openForRead(OpenRequest request) {
        open(request);
    }

    public void openForPublish(OpenRequest request) {
        open(request);
    }

    /**
     * Unlike the SDK, which shows a login dialog and reports back through onActivityResult, the
     * stub grants every requested permission and reaches OPENED on the next main-loop turn with no
     * UI. Calls made outside the CREATED state are ignored.
     */
    private void open(OpenRequest request) {
        if (state != SessionState.CREATED) {
            return;
        }
        permissions.addAll(request.permissions);
        setState(SessionState.OPENING);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (state == SessionState.OPENING) {
                setState(SessionState.OPENED);
            }
        });
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            return;
        }
        permissions.addAll(request.permissions);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isOpened()) {
                setState(SessionState.OPENED_TOKEN_UPDATED);
            }
        });
    }

    public void closeAndClearTokenInformation() {
        if (state == SessionState.CLOSED) {
            return;
        }
        permissions.clear();
        setState(SessionState.CLOSED);
    }

    /**
     * Always false here, whereas the SDK returns true when the result belongs to this session's
     * login.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void setState(SessionState newState) {
        state = newState;
        SessionTracker.dispatch(app, this, newState, null);
    }

    public static final class Builder {
        private final Context app;

        public Builder(Context context) {
            app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /**
         * The id is ignored here, since no real login takes place.
         */
        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session(app);
        }
    }

    public static class OpenRequest {
        private final List<String> permissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest(Fragment fragment) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions.clear();
            if (permissions != null) {
                this.permissions.addAll(permissions);
            }
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
        }
    }
}
