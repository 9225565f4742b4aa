/*
 * Checks whether Google Play services is available; a user-recoverable error also shows the
 * library's error dialog on the given activity, and any non-success returns false.
 */
package al.eng.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Google Play services availability; a recoverable error shows Play services' own dialog.
 */
public class GooglePlayServicesCheck {

    public static boolean checkGooglePlayServicesAvailable(Context context, Activity activity) {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status == ConnectionResult.SUCCESS) return true;
        if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
            // The dialog uses request code 0.
            GooglePlayServicesUtil.getErrorDialog(status, activity, 0).show();
        }
        return false;
    }
}
