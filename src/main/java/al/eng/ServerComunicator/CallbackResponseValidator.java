package al.eng.ServerComunicator;

import al.eng.utils.SecurePreferences;
import al.eng.wineoox.aktiviti.LoginActivity;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.wineoox.R;

/**
 * Looks at a response code before the communicators do. An expired session (401 or 403 while a
 * user is stored) signs the user out: the stored user and login request are removed and
 * LoginActivity opens as a new task. That case returns true ("handled, stop"); every other code,
 * and any call without a context, returns false so the caller handles it.
 */
public class CallbackResponseValidator {

    private static final String PREFS_NAME = "wineooxUsr";
    private static final String USER_KEY = "usr";
    private static final String LOGIN_REQUEST_KEY = "login_obj_req";

    public static boolean check(Context ctx, int httpStatus) {
        if (ctx == null || (httpStatus != 401 && httpStatus != 403)) return false;

        SecurePreferences prefs = new SecurePreferences(ctx, PREFS_NAME, ctx.getString(R.string.shared_pref_key), true);
        if (!prefs.containsKey(USER_KEY)) return false;
        prefs.removeValue(USER_KEY);
        prefs.removeValue(LOGIN_REQUEST_KEY);

        Toast.makeText(ctx.getApplicationContext(), R.string.session_expired, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(ctx, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        return true;
    }
}
