/*
 * Shows venues near the device as clustered photo markers on a Google map. onCreate sets up the
 * shared image loader, reads the user from the intent's "usr" JSON extra and starts GPSManager
 * with this fragment as its listener. onCreateView binds the MapView and a ClusterManager that
 * draws with LocationMapRenderer. A location fix arrives in gotLocationData, which centres the
 * camera and asks MapCommunicator for venues. The reply comes back through onVenuesDataRecieved,
 * which places markers and then loads photos into venuesImagesMap, the map the renderer reads.
 * mMap and mClusterManager must be set up before any fix or reply arrives.
 */
package al.eng.fragments;

import al.eng.ServerComunicator.MapCommunicator;
import al.eng.interfaces.GetVenuesListener;
import al.eng.interfaces.GotLocationData;
import al.eng.model.LocationModel;
import al.eng.model.User;
import al.eng.utils.GPSManager;
import al.eng.utils.MultiDrawable;
import al.eng.wineoox.aktiviti.VenuesActivity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wineoox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class VenuesMapFragment extends Fragment implements GetVenuesListener, GotLocationData,
        ClusterManager.OnClusterClickListener<LocationModel>, ClusterManager.OnClusterInfoWindowClickListener<LocationModel>, ClusterManager.OnClusterItemClickListener<LocationModel>, ClusterManager.OnClusterItemInfoWindowClickListener<LocationModel> {
    View mView;
    /**
     * Static, so every instance shares it. It starts at this fixed point, and each fix in
     * gotLocationData replaces it. Every new venue batch centres the camera here again at zoom 13.
     */
    private static LatLng cameraTarget = new LatLng(41.892055, 12.476428);
    private MapView mMapView;
    private GoogleMap mMap;
    /**
     * Holds a copy of the latest venue batch; onVenuesDataRecieved clears it and refills it each
     * time.
     */
    private LinkedList<LocationModel> nearbyVenues;
    ClusterManager<LocationModel> mClusterManager;
    ImageLoader imageLoader;
    GPSManager gps;
    User usr;
    /**
     * Maps a location id to its loaded photo, or to null when the load failed or was cancelled.
     * Each batch gets a new map, and the renderer looks photos up here.
     */
    HashMap<String, Bitmap> venuesImagesMap;

    public VenuesMapFragment() {
    }

    /**
     * The arguments bundle is empty; the fragment takes its data from the host's intent instead.
     */
    public static VenuesMapFragment newInstance() {
        VenuesMapFragment mapsFragment = new VenuesMapFragment();
        Bundle mBundle = new Bundle();
        mapsFragment.setArguments(mBundle);
        return mapsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ImageLoader singleton is configured on every onCreate: five threads, FIFO order, a
        // weak memory cache and MD5-named disc cache files.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getActivity().getApplicationContext())
                .threadPriority(5)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new WeakMemoryCache())
                .writeDebugLogs()
                .build();
        imageLoader.init(config);
        nearbyVenues = new LinkedList<>();
        // The host's intent must carry a "usr" extra holding a User as JSON. Its session name, id
        // and token are later sent with each venue request.
        String mData = getActivity().getIntent().getExtras().getString("usr");
        Gson g = new Gson();
        usr = g.fromJson(mData, User.class);
        // Passing this makes fixes arrive in gotLocationData. If location can't be read, the user
        // is shown the settings alert.
        gps = new GPSManager(getActivity(), this);
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        }
        // Needed so the home/up item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_map_venues, null);
        mMapView = (MapView) mView.findViewById(R.id.map);
        // A MapView only works when the fragment forwards its lifecycle calls to it. It is resumed
        // at once here so that getMap can return a map in setUpMapIfNeeded.
        mMapView.onCreate(savedInstanceState);

        mMapView.onResume();

        // Reset so that a recreated view binds its new MapView instead of keeping the old map.
        mMap = null;
        setUpMapIfNeeded();

        return mView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home leaves the map, either by flipping the VenuesActivity card or by changing the
        // parent VenuesFragment's page, and then hides the up arrow. The method returns false for
        // every item, so it never marks the selection as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getActivity() instanceof VenuesActivity) {
                    ((VenuesActivity) getActivity()).flipCard();
                } else if (getParentFragment() instanceof VenuesFragment) {
                    VenuesFragment mVenuesFragment = (VenuesFragment) getParentFragment();
                    mVenuesFragment.changePage();
                }
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Sets up the map and its cluster manager if the map has not already been instantiated.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // getMap can return null while the map isn't ready; then nothing is set up and the
            // next onResume tries again.
            mMap = mMapView.getMap();
            if (mMap != null) {
                // The my-location dot is drawn, but its built-in button is hidden.
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);

                // we'll set the renderer so that we can provide our custom view for the marker
                mClusterManager = new ClusterManager<>(getActivity(), mMap);
                mClusterManager.setRenderer(new LocationMapRenderer());

                // The map passes camera, marker and info-window events to the cluster manager,
                // which calls this fragment's four cluster listeners.
                mMap.setOnCameraChangeListener(mClusterManager);
                mMap.setOnMarkerClickListener(mClusterManager);
                mMap.setOnInfoWindowClickListener(mClusterManager);
                mClusterManager.setOnClusterClickListener(this);
                mClusterManager.setOnClusterInfoWindowClickListener(this);
                mClusterManager.setOnClusterItemClickListener(this);
                mClusterManager.setOnClusterItemInfoWindowClickListener(this);

                try {
                    // Any initialisation failure is rethrown unchecked and stops the fragment.
                    MapsInitializer.initialize(getActivity());
                } catch (Exception e) {
                    throw new RuntimeException(e);

                }
            }
        }
    }

    /**
     * latLng is "lat,lng" text. The cookie is built as name=id; for example, a session name "S"
     * and id "42" give "S=42". The reply arrives in onVenuesDataRecieved.
     */
    public void requestVenues(String latLng) {
        MapCommunicator mMapCommunicator = new MapCommunicator(getActivity());
        mMapCommunicator.setGetVenuesListener(this);
        mMapCommunicator.getVenuesNearLocation(latLng, usr.getSession_name() + "=" + usr.getSessionId(), usr.getToken());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        setUpMapIfNeeded();
        // Restarts the location updates stopped in onPause, so a new fix and venue request can
        // follow each resume.
        gps.continueUsingLocalisation();
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        }
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
        // Location updates are stopped in onPause, onStop and onDestroy, so none run while the
        // fragment isn't in the foreground.
        gps.stopUsingLocalisation();
    }

    @Override
    public void onStop() {
        super.onStop();
        gps.stopUsingLocalisation();
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
        gps.stopUsingLocalisation();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onVenuesDataRecieved(LinkedList<LocationModel> venues) {
        // A null batch is ignored and the current markers stay. Otherwise nearbyVenues
        // becomes a copy of the latest batch.
        if (venues != null) {
            if (!nearbyVenues.isEmpty()) {
                nearbyVenues.clear();
            }
            nearbyVenues.addAll(venues);
            // The received list itself, not the copy in nearbyVenues, is what gets clustered and
            // has its images loaded.
            setLocationsMarkers2Map(venues);
        }
    }

    private void setLocationsMarkers2Map(final LinkedList<LocationModel> venues) {
        // Clearing before adding means each batch replaces the earlier markers instead of adding
        // to them.
        mClusterManager.clearItems();
        mClusterManager.addItems(venues);
        mClusterManager.cluster();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraTarget, 13));
        venuesImagesMap = new HashMap<>();
        // Callbacks fill the map of their own batch and redraw only while it is the latest, so late
        // ones of an earlier batch leave this one alone.
        final HashMap<String, Bitmap> batchImagesMap = venuesImagesMap;
        // One load runs per venue, and each callback writes the entry for its URI. For example,
        // with three venues where two photos load and one fails, the third callback brings the map
        // size to 3, which equals venues.size(). That triggers the redraw, giving two photos and
        // one placeholder.
        for (int i = 0; i < venues.size(); i++) {
            imageLoader.loadImage(venues.get(i).getPhotoPath(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A venue matches when its photo path equals the URI, ignoring case. One
                    // callback can therefore fill entries for several venues that share a photo.
                    for (int j = 0; j < venues.size(); j++) {
                        if (venues.get(j) != null) {
                            if (venues.get(j).getPhotoPath() != null) {
                                if (venues.get(j).getPhotoPath().equalsIgnoreCase(imageUri)) {
                                    batchImagesMap.put(venues.get(j).getLocationId(), null);
                                }
                            }
                        }
                    }
                    // Re-render once every venue has an image entry
                    if (batchImagesMap == venuesImagesMap && venues.size() == batchImagesMap.size()) {
                        // A fresh renderer followed by cluster() builds the markers again, now
                        // reading the filled image map.
                        mClusterManager.setRenderer(new LocationMapRenderer());
                        mClusterManager.cluster();
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    for (int j = 0; j < venues.size(); j++) {
                        if (venues.get(j) != null) {
                            if (venues.get(j).getPhotoPath() != null) {
                                if (venues.get(j).getPhotoPath().equalsIgnoreCase(imageUri)) {
                                    batchImagesMap.put(venues.get(j).getLocationId(), loadedImage);
                                }
                            }
                        }
                    }
                    if (batchImagesMap == venuesImagesMap && venues.size() == batchImagesMap.size()) {
                        mClusterManager.setRenderer(new LocationMapRenderer());
                        mClusterManager.cluster();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    for (int j = 0; j < venues.size(); j++) {
                        if (venues.get(j) != null
                                && venues.get(j).getPhotoPath() != null
                                && venues.get(j).getPhotoPath().equalsIgnoreCase(imageUri)) {
                            batchImagesMap.put(venues.get(j).getLocationId(), null);
                        }
                    }
                    if (batchImagesMap == venuesImagesMap && venues.size() == batchImagesMap.size()) {
                        mClusterManager.setRenderer(new LocationMapRenderer());
                        mClusterManager.cluster();
                    }
                }
            });
        }
    }

    @Override
    public void gotLocationData(double latitude, double longitude) {
        // Updates stop after the first fix, so each resume gives one venue request.
        gps.stopUsingLocalisation();
        cameraTarget = new LatLng(latitude, longitude);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraTarget, 13));
        // For example, a fix at 41.5, 19.8 is sent as "41.5,19.8".
        requestVenues(latitude + "," + longitude);
    }

    @Override
    public boolean onClusterClick(Cluster<LocationModel> cluster) {
        // Returning true marks cluster clicks as handled, so the map's default marker click
        // behaviour doesn't run for them.
        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<LocationModel> cluster) {
    }

    @Override
    public boolean onClusterItemClick(LocationModel item) {
        // Returning false lets the default behaviour run, which shows the info window with the
        // venue's name set in the renderer.
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(LocationModel item) {
    }

    /**
     * Draws venue photos inside markers (using IconGenerator).
     * When there are multiple venues in the cluster, draw multiple photos (using MultiDrawable).
     */
    private class LocationMapRenderer extends DefaultClusterRenderer<LocationModel> {
        /**
         * One generator draws single-venue markers and the other draws clusters; both are built
         * from the application context.
         */
        private final IconGenerator mIconGenerator = new IconGenerator(getActivity().getApplicationContext());
        private final IconGenerator mClusterIconGenerator = new IconGenerator(getActivity().getApplicationContext());
        private final ImageView mClusterImageView;
        private final ImageView mImageView;
        private final int mDimension;

        public LocationMapRenderer() {
            super(getActivity().getApplicationContext(), mMap, mClusterManager);

            // The cluster icon uses this layout, and its image view receives the combined photo
            // tile.
            View multiVenueView = View.inflate(getActivity().getApplicationContext(), R.layout.marker_multi_wine, null);
            mClusterIconGenerator.setContentView(multiVenueView);
            mClusterImageView = (ImageView) multiVenueView.findViewById(R.id.imgv_location_image);

            mImageView = new ImageView(getActivity().getApplicationContext());
            // One square size is used for the single-venue image view and for each photo within a
            // cluster tile.
            mDimension = (int) getResources().getDimension(R.dimen.pesedhjet_dp_width);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
            int padding = (int) getResources().getDimension(R.dimen.dy_dp_height);
            mImageView.setPadding(padding, padding, padding, padding);
            mIconGenerator.setContentView(mImageView);
        }

        @Override
        protected void onBeforeClusterItemRendered(LocationModel locationModel, MarkerOptions markerOptions) {
            // Both a missing key and a null entry (a failed load) fall back to the ic_empty
            // placeholder.
            Bitmap imageOfVenue = venuesImagesMap.get(locationModel.getLocationId());
            if (imageOfVenue != null) {
                mImageView.setImageBitmap(imageOfVenue);
            } else {
                mImageView.setImageResource(R.drawable.ic_empty);
            }
            Bitmap icon = mIconGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(locationModel.getLocationName());
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<LocationModel> cluster, MarkerOptions markerOptions) {
            // Capacity is the smaller of 4 and the cluster size, matching the cap in the loop
            // below.
            List<Drawable> venuePhotos = new ArrayList<Drawable>(Math.min(4, cluster.getSize()));
            int width = mDimension;
            int height = mDimension;

            for (LocationModel locationModel : cluster.getItems()) {
                // Draw 4 at most.
                if (venuePhotos.size() == 4) break;
                Bitmap imageOfVenue = venuesImagesMap.get(locationModel.getLocationId());
                if (imageOfVenue != null) {
                    Drawable drawable = new BitmapDrawable(getActivity().getResources(), imageOfVenue);
                    drawable.setBounds(0, 0, width, height);
                    venuePhotos.add(drawable);
                } else {
                    Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_empty);
                    drawable.setBounds(0, 0, width, height);
                    venuePhotos.add(drawable);
                }
            }
            // The up to four photos, placeholders included, are combined into one drawable of the
            // same square size.
            MultiDrawable multiDrawable = new MultiDrawable(venuePhotos);
            multiDrawable.setBounds(0, 0, width, height);

            mClusterImageView.setImageDrawable(multiDrawable);
            // The icon is labelled with the full venue count; for example, a cluster of 7 shows
            // "7" even though at most 4 photos are drawn.
            Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Render as a cluster only when it holds more than one venue.
            return cluster.getSize() > 1;
        }
    }
}
