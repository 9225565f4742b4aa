/*
 * Registers itself with the GPS and network providers on the main looper and passes each fix's
 * latitude and longitude to GotLocationData while running is true. The constructor starts updates
 * at once. stopUsingLocalisation clears running, pending posts and registrations, and
 * continueUsingLocalisation starts them again. running becomes true only after a registration
 * succeeds, so a call that registered nothing can be repeated later.
 */
package al.eng.utils;

import al.eng.interfaces.GotLocationData;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.wineoox.R;

/**
 * Location fixes from the GPS and network providers, handed to GotLocationData as
 * (latitude, longitude) on the main thread while updates are running.
 */
public class GPSManager implements LocationListener {

    /**
     * Passed to requestLocationUpdates as the minimum time between updates.
     */
    private static final long MIN_TIME_MS = 10000;
    /**
     * Passed to requestLocationUpdates as the minimum distance between updates.
     */
    private static final float MIN_DISTANCE_M = 10;

    private final Context context;
    private final GotLocationData gotLocationData;
    private final LocationManager locationManager;
    /**
     * Delivers the last-known fix asynchronously; stopUsingLocalisation removes anything still
     * pending.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Blocks duplicate registration and gates delivery in onLocationChanged.
     */
    private boolean running;
    /**
     * Kept so a second call can see that a dialog is still showing.
     */
    private AlertDialog settingsDialog;

    public GPSManager(Context context, GotLocationData gotLocationData) {
        this.context = context;
        this.gotLocationData = gotLocationData;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Updates begin as soon as the object is built.
        continueUsingLocalisation();
    }

    public boolean canGetLocation() {
        return isEnabled(LocationManager.GPS_PROVIDER) || isEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean isEnabled(String provider) {
        try {
            // Any exception from the query counts as the provider being disabled.
            return locationManager != null && locationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts updates from every enabled provider and then delivers the newest last-known fix, if
     * any. Does nothing while updates are already running.
     */
    public void continueUsingLocalisation() {
        if (running || locationManager == null) return;
        Location last = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!isEnabled(provider)) continue;
            try {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                // Set only after a registration succeeds; if both providers fail, running stays
                // false.
                running = true;
                Location known = locationManager.getLastKnownLocation(provider);
                // Keeps the newest fix by its time. For example, a GPS fix at t=100 and a network
                // fix at t=200 keep the network one.
                if (known != null && (last == null || known.getTime() > last.getTime())) last = known;
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for, or no such, provider: try the other one
            }
        }
        if (last != null) {
            final Location fix = last;
            // Posting instead of calling means the callback runs after this method, and after the
            // constructor, returns. A stop before it runs removes the post.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onLocationChanged(fix);
                }
            });
        }
    }

    public void stopUsingLocalisation() {
        // Cleared first so fixes that still arrive are ignored by onLocationChanged.
        running = false;
        mainHandler.removeCallbacksAndMessages(null);
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (Exception e) {
                // nothing was registered
            }
        }
    }

    /** Offers the location settings screen; shows at most one such dialog at a time. */
    public void showSettingsAlert() {
        // No dialog is shown for an activity that is finishing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        if (settingsDialog != null && settingsDialog.isShowing()) return;
        settingsDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.gps_settings_title)
                .setMessage(R.string.gps_settings_message)
                .setPositiveButton(R.string.gps_settings_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Starting an activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes after a stop, and null fixes, are dropped.
        if (running && location != null) {
            gotLocationData.gotLocationData(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
