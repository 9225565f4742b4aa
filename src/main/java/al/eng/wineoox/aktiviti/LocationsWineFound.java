/*
 * Ties a GPSManager to the activity lifecycle. Location use resumes in onResume and onRestart, and
 * the settings alert appears whenever location is unavailable. Location use stops in onPause,
 * onStop and onDestroy.
 */
package al.eng.wineoox.aktiviti;

import al.eng.adapters.LocationOfWineAdapter;
import al.eng.interfaces.GotLocationData;
import al.eng.interfaces.LocationsWineListener;
import al.eng.utils.BaseActivity;
import al.eng.utils.GPSManager;

import android.os.Bundle;

public class LocationsWineFound extends BaseActivity implements GotLocationData, LocationsWineListener {

	LocationOfWineAdapter adapter;
	GPSManager gps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gps = new GPSManager(this, this);

		if (gps.canGetLocation())
		{
			
			
			
		}
		else
		{
			gps.showSettingsAlert();
		}

	}

	@Override
	public void gotLocationData(double latitude, double longitude) {

		
		// Updates stop once a fix arrives; continueUsingLocalisation in onResume or onRestart
		// starts them again.
		gps.stopUsingLocalisation();
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		gps.continueUsingLocalisation();

		if (!gps.canGetLocation()) 
		{
			gps.showSettingsAlert();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		gps.stopUsingLocalisation();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

		gps.continueUsingLocalisation();

		if (!gps.canGetLocation()) {
			gps.showSettingsAlert();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		gps.stopUsingLocalisation();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		gps.stopUsingLocalisation();
	}
}
