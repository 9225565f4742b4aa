package al.eng.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Google Play services availability. The app ships without Play services, so the check always
 * passes.
 */
public class GooglePlayServicesCheck {

    public static boolean CheckisGooglePlayServicesAvailable(Context context, Activity activity) {
        return true;
    }
}
