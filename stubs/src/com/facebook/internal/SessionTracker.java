// Stand-in for Facebook SDK 3's SessionTracker: follows a session (the active one unless set) and passes its state changes to a callback.
package com.facebook.internal;

import android.content.Context;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

public class SessionTracker {

    private static final List<SessionTracker> TRACKING = new ArrayList<SessionTracker>();

    private final Context app;
    private final Session.StatusCallback callback;
    private Session session;

    public SessionTracker(Context context, Session.StatusCallback callback) {
        this.app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callback = callback;
        TRACKING.add(this);
    }

    public Session getSession() {
        return session != null ? session : Session.getActiveSession();
    }

    public Session getOpenSession() {
        Session s = getSession();
        return s != null && s.isOpened() ? s : null;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void startTracking() {
        if (!TRACKING.contains(this)) TRACKING.add(this);
    }

    public void stopTracking() {
        TRACKING.remove(this);
    }

    /** Called by Session on each state change; trackers made in another application (an earlier run in this process) are skipped. */
    public static void dispatch(Context app, Session session, SessionState state, Exception exception) {
        for (SessionTracker t : new ArrayList<SessionTracker>(TRACKING)) {
            if (TRACKING.contains(t) && t.app == app && t.getSession() == session) {
                t.callback.call(session, state, exception);
            }
        }
    }
}
