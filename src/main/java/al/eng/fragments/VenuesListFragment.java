/*
 * Lists venues near the device. A GPSManager made in onCreate reports fixes back to this fragment.
 * Resuming or pulling to refresh restarts location updates. The first fix stops them and sends
 * "lat,lng", the session string and the token through MapCommunicator. onVenuesDataRecieved
 * refills the shared nearbyVenues list or shows the empty state. Updates are stopped on pause,
 * stop and destroy. A tap switches to the map, either through VenuesActivity or through the parent
 * VenuesFragment.
 */
package al.eng.fragments;

import al.eng.ServerComunicator.MapCommunicator;
import al.eng.adapters.VenuesListAdapter;
import al.eng.interfaces.GetVenuesListener;
import al.eng.interfaces.GotLocationData;
import al.eng.model.LocationModel;
import al.eng.model.User;
import al.eng.utils.Functions;
import al.eng.utils.GPSManager;
import al.eng.wineoox.aktiviti.UserSettingActivity;
import al.eng.wineoox.aktiviti.VenuesActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.melnykov.fab.FloatingActionButton;
import com.wineoox.R;

import java.util.LinkedList;

public class VenuesListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, GetVenuesListener, GotLocationData, AdapterView.OnItemClickListener, android.support.v7.widget.SearchView.OnQueryTextListener {

    View mView;
    RelativeLayout loadingDataProgress;

    SearchView mSearchView;
    private LatLng currentPosition;
    private SwipeRefreshLayout mapPullRefresh;
    private ListView mapListView;
    private VenuesListAdapter venuesAdapter;
    private RelativeLayout noVenues;
    /**
     * The adapter holds this same LinkedList, so results are cleared and added in place rather
     * than replacing the list.
     */
    private LinkedList<LocationModel> nearbyVenues;
    User usr;
    GPSManager gps;

    /**
     * Creates a new instance.
     */
    public static VenuesListFragment newInstance() {
        VenuesListFragment fragment = new VenuesListFragment();
        Bundle mBundle = new Bundle();
        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This requires the host intent to have extras with the user as JSON under "usr".
        String mData = getActivity().getIntent().getExtras().getString("usr");
        Gson g = new Gson();
        usr = g.fromJson(mData, User.class);

        // This fragment is passed as the GotLocationData receiver. If location can't be obtained,
        // the settings prompt is shown at once.
        gps = new GPSManager(getActivity(), this);
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the layout root's XML layout params are not applied.
        mView = inflater.inflate(R.layout.fragment_list_venues, null);
        noVenues = (RelativeLayout) mView.findViewById(R.id.no_venues);
        setUpPullTORefreshListView();
        // This must follow setUpPullTORefreshListView, which assigns both views. The loading
        // layout stays until the first venues response.
        Functions.setViewGoneAndVisible(mapPullRefresh, loadingDataProgress);
        return mView;
    }

    /**
     * Sets up the list view and its pull-to-refresh listener
     */
    private void setUpPullTORefreshListView() {
        loadingDataProgress = (RelativeLayout) mView.findViewById(R.id.loadingData);
        mapListView = (ListView) mView.findViewById(R.id.maps_pull_refresh_list);
        // The floating button belongs to the host activity's layout and may be absent, so it is
        // attached only when found.
        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab_recognize);
        if (fab != null)
            fab.attachToListView(mapListView, null, null);
        mapPullRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh);
        mapPullRefresh.setColorSchemeResources(R.color.kuqe, R.color.jeshile);
        mapPullRefresh.setOnRefreshListener(this);
        registerForContextMenu(mapListView);

        nearbyVenues = new LinkedList<>();
        venuesAdapter = new VenuesListAdapter(getActivity(), R.layout.map_item_preview, nearbyVenues);
        mapListView.setAdapter(venuesAdapter);
        mapListView.setOnItemClickListener(this);
    }

    /**
     * API call
     *
     * @param latLng String
     */
    public void requestVenues(String latLng) {
        MapCommunicator mMapCommunicator = new MapCommunicator(getActivity());
        mMapCommunicator.setGetVenuesListener(this);
        // The session is sent as "session name=session id" together with the user's token.
        mMapCommunicator.getVenuesNearLocation(latLng, usr.getSession_name() + "=" + usr.getSessionId(), usr.getToken());
    }

    /**
     * Restarts location updates so the venues get reloaded
     */
    @Override
    public void onRefresh() {
        // Refresh does not request venues directly. The request only goes out when the next fix
        // arrives in gotLocationData, and the spinner is stopped in onVenuesDataRecieved.
        gps.continueUsingLocalisation();
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        }

    }

    /**
     * Resume
     */
    @Override
    public void onResume() {
        super.onResume();
        // Updates restart every time the fragment becomes visible. onPause stops them again.
        gps.continueUsingLocalisation();
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        gps.stopUsingLocalisation();
    }


    @Override
    public void onStop() {
        super.onStop();
        gps.stopUsingLocalisation();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        gps.stopUsingLocalisation();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already in the menu, so only this fragment's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.venues_activity_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search_maps);
        mSearchView = (SearchView) searchItem.getActionView();
        setupSearchView(searchItem);
        super.onPrepareOptionsMenu(menu);
    }


    private void setupSearchView(MenuItem searchItem) {
        // This always returns false here, so the search item collapses into the action bar. A
        // subclass can override it to keep the search view expanded.
        if (isAlwaysExpanded()) {
            mSearchView.setIconifiedByDefault(false);
        } else {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setSubmitButtonEnabled(true);
        }
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case R.id.settings:
                Gson gson = new Gson();
                Intent intent = new Intent(getActivity().getApplicationContext(), UserSettingActivity.class);
                intent.putExtra("usr", gson.toJson(usr));
                startActivity(intent);
                break;
            default:
                break;
        }
        // Settings opens UserSettingActivity with the user as JSON, and the superclass result is
        // still returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the SearchView's default handling in place, since this fragment
        // does nothing with queries.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onVenuesDataRecieved(LinkedList<LocationModel> venues) {
        // Loading is hidden and the empty state reset first, so only a null result makes noVenues
        // visible again.
        Functions.setViewGoneAndVisible(loadingDataProgress, mapPullRefresh);
        noVenues.setVisibility(View.GONE);
        if (venues != null) {
            if (!nearbyVenues.isEmpty()) {
                nearbyVenues.clear();
            }
            nearbyVenues.addAll(venues);
            venuesAdapter.notifyDataSetChanged();
            mapPullRefresh.setRefreshing(false);
        } else {
            noVenues.setVisibility(View.VISIBLE);
            mapPullRefresh.setRefreshing(false);
        }
    }

    @Override
    public void gotLocationData(double latitude, double longitude) {
        // Updates stop after the first fix, so each resume or refresh sends one request. For
        // example, 41.5 and 19.25 are sent as "41.5,19.25".
        gps.stopUsingLocalisation();
        currentPosition = new LatLng(latitude, longitude);
        requestVenues(latitude + "," + longitude);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tapped venue is not read. The tap only flips to the map, through VenuesActivity if
        // that is the host or otherwise through a parent VenuesFragment. Then the up arrow is
        // enabled, which needs an AppCompatActivity host.
        if (getActivity() instanceof VenuesActivity) {
            ((VenuesActivity) getActivity()).flipCard();
        } else if (getParentFragment() instanceof VenuesFragment) {
            ((VenuesFragment) getParentFragment()).changePage();
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
}
