/*
 * A button that handles its own clicks to toggle a Facebook session. If the active session is
 * open, a click closes it and clears its token. Otherwise it opens a session for read with
 * readPermissions, building a new active session first when there is none or it is closed. The
 * activity needed for that is found by unwrapping the view's context.
 */
package al.eng.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.wineoox.R;

import java.util.List;

/**
 * The Facebook login button. A click opens a Facebook session asking for the read permissions set
 * here, or closes the open one. FacebookLoginHelper follows the active session and reports the
 * result.
 */
public class LoginButton extends Button implements View.OnClickListener {

    /**
     * Null unless setReadPermissions runs before the click; passed to the open request as it is.
     */
    private List<String> readPermissions;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    @Override
    public void onClick(View v) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            session.closeAndClearTokenInformation();
            return;
        }
        Activity activity = getActivity();
        // Without an Activity in the context chain, the click does nothing.
        if (activity == null) {
            return;
        }
        // An existing session that is neither open nor closed is reused instead of replaced.
        if (session == null || session.getState().isClosed()) {
            session = new Session.Builder(activity)
                    .setApplicationId(activity.getString(R.string.hello_m))
                    .build();
            // Becomes the active session, so later clicks find it.
            Session.setActiveSession(session);
        }
        Session.OpenRequest openRequest = new Session.OpenRequest(activity);
        openRequest.setPermissions(readPermissions);
        session.openForRead(openRequest);
    }

    /**
     * Walks the ContextWrapper chain, because a view's context can wrap the Activity, for example
     * in a theme wrapper.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
