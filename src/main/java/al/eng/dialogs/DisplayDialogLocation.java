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

/**
 * Dialog listing venues near the user. Picking one sends that venue as the location of the given
 * wine.
 */
public class DisplayDialogLocation implements GotLocationData, GetVenuesListener {

    Dialog dialog;
    GPSManager gps;
    Activity mActivity;
    User usr;
    ProgressBar mProgressBar;
    VenuesListAdapter myMapAdapter;
    ListView mListViewLocations;
    LinkedList<LocationModel> mapListOfWineries;
    WineModel wineModel;

    public DisplayDialogLocation(final Activity mActivity, final User usr, final WineModel wineModel) {
        this.mActivity = mActivity;
        this.usr = usr;
        this.wineModel = wineModel;

        dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.dialog_set_location);
        gps = new GPSManager(mActivity, this);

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
        Functions.setViewGoneAndVisible(mListViewLocations, mProgressBar);

        // The adapter wraps this same list, and the item click handler reads venues from it by
        // position. Contents must change in place so that positions match what is shown.
        mapListOfWineries = new LinkedList<LocationModel>();
        myMapAdapter = new VenuesListAdapter(mActivity, R.layout.map_item_preview, mapListOfWineries);
        mListViewLocations.setAdapter(myMapAdapter);

        mListViewLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                MapCommunicator mMapCommunicator = new MapCommunicator(mActivity);
                // Wine id, latitude and longitude are sent as strings built by concatenation.
                mMapCommunicator.setUserLocation(usr, wineModel.getNameOfWine(),
                        wineModel.getWineId() + "", mapListOfWineries.get(position).getLat() + "",
                        mapListOfWineries.get(position).getLng() + "", mapListOfWineries.get(position).getLocationName(),
                        mapListOfWineries.get(position).getLocationId());
            }
        });
    }

    /**
     * Faz o request dos dados
     *
     * @param LatLng
     */
    public void serverCommunicator(String LatLng) {
        MapCommunicator mMapCommunicator = new MapCommunicator(mActivity);
        mMapCommunicator.setGetVenuesListener(this);
        // The session goes out as "name=id"; for example, name "SESS" and id "abc" give
        // "SESS=abc".
        mMapCommunicator.getVenuesNearLocation(LatLng, usr.getSession_name() + "=" + usr.getSessionId(), usr.getToken());
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void gotLocationData(double latitude, double longitude) {
        gps.stopUsingLocalisation();
        serverCommunicator(latitude + "," + longitude);
    }

    @Override
    public void onVenuesDataRecieved(LinkedList<LocationModel> venues) {
        Functions.setViewGoneAndVisible(mProgressBar, mListViewLocations);
        if (venues != null) {
            mapListOfWineries.clear();
            mapListOfWineries.addAll(venues);
            myMapAdapter.notifyDataSetChanged();
        }
    }

}
