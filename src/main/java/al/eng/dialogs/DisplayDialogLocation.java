/*
 * Shows a dialog that lists places near the device and records the chosen place as the user's
 * location for a wine. The constructor starts location updates and sets up an empty list with its
 * adapter. The GPSManager callback gotLocationData stops the updates and requests nearby venues
 * from the server. The onVenuesDataRecieved callback then swaps the progress bar for the list and
 * refills the shared venue list in place. Tapping a venue sends its coordinates, name and id
 * together with the wine to the server. The caller must call show() to make the dialog visible.
 */
package al.eng.dialogs;

import al.eng.ServerComunicator.MapCommunicator;
import al.eng.adapters.VenuesListAdapter;
import al.eng.interfaces.GetVenuesListener;
import al.eng.interfaces.GotLocationData;
import al.eng.model.LocationModel;
import al.eng.model.User;
import al.eng.model.WineModel;
import al.eng.utils.Functions;
import al.eng.utils.GPSManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.wineoox.R;

import java.util.LinkedList;

public class DisplayDialogLocation implements GotLocationData, GetVenuesListener {

    Dialog dialog;
    GPSManager gps;
    Activity mActivity;
    User usr;
    ProgressBar mProgressBar;
    VenuesListAdapter venuesAdapter;
    ListView mListViewLocations;
    /**
     * The same list object is handed to venuesAdapter. It is only cleared and refilled, never
     * replaced, so the adapter always reads current data.
     */
    LinkedList<LocationModel> nearbyVenues;
    WineModel wineModel;

    public DisplayDialogLocation(final Activity mActivity, final User usr, final WineModel wineModel) {
        this.mActivity = mActivity;
        this.usr = usr;
        this.wineModel = wineModel;

        dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.dialog_set_location);
        gps = new GPSManager(mActivity, this);

        // When location is off, the settings prompt is shown, but updates are still started below.
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        }
        gps.continueUsingLocalisation();
        // Closing the dialog before the first fix ends the location updates as well.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                gps.stopUsingLocalisation();
            }
        });

        mProgressBar = (ProgressBar) dialog.findViewById(R.id.map_loading_bar);
        mListViewLocations = (ListView) dialog.findViewById(R.id.list_view_location);
        // The same helper is called with the arguments swapped once venues arrive, switching
        // between the progress bar and the list.
        Functions.setViewGoneAndVisible(mListViewLocations, mProgressBar);

        nearbyVenues = new LinkedList<LocationModel>();
        venuesAdapter = new VenuesListAdapter(mActivity, R.layout.map_item_preview, nearbyVenues);
        mListViewLocations.setAdapter(venuesAdapter);

        mListViewLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                MapCommunicator mMapCommunicator = new MapCommunicator(mActivity);
                // The wine id and the coordinates are turned into strings by concatenating with
                // "". For example, a latitude of 41.3 becomes "41.3".
                mMapCommunicator.setUserLocation(usr, wineModel.getNameOfWine(),
                        wineModel.getWineId() + "", nearbyVenues.get(position).getLat() + "",
                        nearbyVenues.get(position).getLng() + "", nearbyVenues.get(position).getLocationName(),
                        nearbyVenues.get(position).getLocationId());
            }
        });
    }

    /**
     * Faz o request dos dados
     *
     * @param latLng
     */
    public void requestVenues(String latLng) {
        MapCommunicator mMapCommunicator = new MapCommunicator(mActivity);
        mMapCommunicator.setGetVenuesListener(this);
        // The session cookie is built as name=id. For example, a session name "S" and id "x1" give
        // "S=x1". The token is sent separately.
        mMapCommunicator.getVenuesNearLocation(latLng, usr.getSession_name() + "=" + usr.getSessionId(), usr.getToken());
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void gotLocationData(double latitude, double longitude) {
        // Updates stop before the request, so later fixes do not start more venue requests.
        gps.stopUsingLocalisation();
        // The coordinates are joined as "lat,lng". For example, 41.3 and 19.8 give "41.3,19.8".
        requestVenues(latitude + "," + longitude);
    }

    @Override
    public void onVenuesDataRecieved(LinkedList<LocationModel> venues) {
        // The list replaces the progress bar even when venues is null, so a failed request leaves
        // the list showing its previous contents.
        Functions.setViewGoneAndVisible(mProgressBar, mListViewLocations);
        if (venues != null) {
            nearbyVenues.clear();
            nearbyVenues.addAll(venues);
            venuesAdapter.notifyDataSetChanged();
        }
    }

}
