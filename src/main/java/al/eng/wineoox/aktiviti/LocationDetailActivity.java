/*
 * Shows the details of one location. The LocationModel arrives as JSON under
 * "location_model_passed" and fills the text fields, a photo pager and a MapView with a single
 * clustered marker. The MapView gets the activity's lifecycle calls forwarded by hand.
 * setUpMapIfNeeded configures the map once it is available, then loads the location's photo
 * asynchronously. venuesImagesMap is shared between that load and LocationMapRenderer, which draws
 * the stored photo, or a placeholder while none is stored, into the marker icon; each load result
 * installs a new renderer and reclusters so the marker is redrawn.
 */
package al.eng.wineoox.aktiviti;

import al.eng.adapters.LocationDetailImagePagerAdapter;
import al.eng.model.LocationModel;
import al.eng.model.User;
import al.eng.utils.BaseActivity;
import al.eng.utils.MultiDrawable;
import al.eng.utils.textview.TextRobotoLight;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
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
import java.util.List;

public class LocationDetailActivity extends BaseActivity {

	private GoogleMap mMap;

	private ClusterManager<LocationModel> mClusterManager;

	private User passedUser;
	
	private String userJson;

	// google maps, imageLoader
	private MapView locationMapView;

	private ImageLoader imageLoader;

	// layout components
	private Button btnCheckIn;

	private View mShareMenuItemView;

	private ViewPager photosViewPager;

	/**
	 * Maps a location id to its loaded photo; a null or absent entry means the ic_empty
	 * placeholder is drawn.
	 */
	private HashMap<String, Bitmap> venuesImagesMap;

	private Gson gson;

	private LocationModel locationModelPassed;

	private TextRobotoLight tvLocationName, tvLocationType, tvLocationRate, tvLocationOpeningHours, tvLocationPhone,
			tvLocationAddress, tvLocationCity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_location_detail);

		gson = new Gson();

		userJson = getIntent().getStringExtra("usr");
		passedUser = gson.fromJson(userJson, User.class);

		// Nothing below can be shown without location data, so the activity closes and returns
		// before any view or map setup.
		if (getIntent().hasExtra("location_model_passed")) {

			String locationModelDataJson = getIntent().getStringExtra("location_model_passed");
			locationModelPassed = gson.fromJson(locationModelDataJson, LocationModel.class);

		} else {

			Toast.makeText(this, getString(R.string.toast_no_location_data), Toast.LENGTH_LONG).show();
			finish();
			return;

		}

		imageLoader = ImageLoader.getInstance();

		// ImageLoader is a process-wide singleton; this configuration allows five parallel loads
		// in FIFO order, names disk-cache files by MD5 and holds in-memory bitmaps only by weak
		// reference.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY).threadPoolSize(5).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.FIFO)
				.memoryCache(new WeakMemoryCache()).writeDebugLogs().build();

		imageLoader.init(config);

		// Location name, type, rate etc

		tvLocationRate = (TextRobotoLight) findViewById(R.id.tv_location_detail_rate);
		tvLocationRate.setText(String.valueOf(locationModelPassed.getRating()));

		tvLocationName = (TextRobotoLight) findViewById(R.id.tv_location_name);
		tvLocationName.setText(locationModelPassed.getLocationName());

		tvLocationType = (TextRobotoLight) findViewById(R.id.tv_location_type);
		tvLocationType.setText(locationModelPassed.getLocationCategory());

		tvLocationOpeningHours = (TextRobotoLight) findViewById(R.id.tv_location_opening);
		tvLocationOpeningHours.setText(locationModelPassed.getOpenHours());

		tvLocationAddress = (TextRobotoLight) findViewById(R.id.tv_location_detail_address);

		// Address and city are set only when non-null and non-empty; otherwise the layout's
		// default text stays.
		if (locationModelPassed.getAddress() != null)
			if (!locationModelPassed.getAddress().isEmpty())
				tvLocationAddress.setText(locationModelPassed.getAddress());

		tvLocationCity = (TextRobotoLight) findViewById(R.id.tv_location_detail_address_city);

		if (locationModelPassed.getCity() != null)
			if (!locationModelPassed.getCity().isEmpty())
				tvLocationCity.setText(locationModelPassed.getCity());

		tvLocationPhone = (TextRobotoLight) findViewById(R.id.tv_location_detail_phone);

		// Check in button
		btnCheckIn = (Button) findViewById(R.id.btn_location_check_in);

		// Google maps
		locationMapView = (MapView) findViewById(R.id.map_location_detail);
		// MapView must receive the activity's lifecycle calls, starting with onCreate and the
		// saved state here; onResume, onPause, onDestroy and onLowMemory below pass on the rest.
		locationMapView.onCreate(savedInstanceState);

		locationMapView.onResume();

		// Created before setUpMapIfNeeded, whose image callbacks and renderer read and write this
		// map.
		venuesImagesMap = new HashMap<String, Bitmap>();

		setUpMapIfNeeded();

		photosViewPager = (ViewPager) findViewById(R.id.pager);
		photosViewPager.setAdapter(new LocationDetailImagePagerAdapter(this, locationModelPassed.getPhotos()));
		photosViewPager.setCurrentItem(0);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (locationMapView != null) {
			locationMapView.onResume();
		}

		// Retries map setup in case getMap returned null during onCreate.
		setUpMapIfNeeded();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (locationMapView != null)
			locationMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationMapView != null)
			locationMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (locationMapView != null)
			locationMapView.onLowMemory();
	}

	private void setUpMapIfNeeded() {
		// The setup runs at most once: after mMap is set, later calls skip it, while a null from
		// getMap leaves mMap null so the next call tries again.
		if (mMap == null) {

			mMap = locationMapView.getMap();

			if (mMap != null) {

				mMap.setMyLocationEnabled(true);

				mMap.getUiSettings().setZoomControlsEnabled(false);
				mMap.getUiSettings().setMyLocationButtonEnabled(false);

				// The ClusterManager receives camera, marker and info-window events so it can
				// recluster on camera changes and handle taps.
				mClusterManager = new ClusterManager<LocationModel>(this, mMap);
				mClusterManager.setRenderer(new LocationMapRenderer());

				mMap.setOnCameraChangeListener(mClusterManager);

				mMap.setOnMarkerClickListener(mClusterManager);
				mMap.setOnInfoWindowClickListener(mClusterManager);

				try {
					// A failure here is rethrown unchecked, so it propagates out of
					// setUpMapIfNeeded and thus out of onCreate or onResume.
					MapsInitializer.initialize(this);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

				// Only the passed location is added, so with shouldRenderAsCluster needing more
				// than one item, the marker is drawn by onBeforeClusterItemRendered.
				mClusterManager.clearItems();

				mClusterManager.addItem(locationModelPassed);

				mClusterManager.cluster();

				// Centres the camera on the location at a fixed zoom of 13.
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationModelPassed.getPosition(),
						13.0F));

				imageLoader.loadImage(locationModelPassed.getPhotoPath(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Storing null keeps the placeholder. Setting a new renderer and calling
						// cluster() makes the marker render again and read the updated entry.
						venuesImagesMap.put(locationModelPassed.getLocationId(), null);
						mClusterManager.setRenderer(new LocationMapRenderer());
						mClusterManager.cluster();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Stores the bitmap under the location id that onBeforeClusterItemRendered
						// looks up, then redraws the marker the same way as on failure.
						venuesImagesMap.put(locationModelPassed.getLocationId(), loadedImage);
						mClusterManager.setRenderer(new LocationMapRenderer());
						mClusterManager.cluster();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						venuesImagesMap.put(locationModelPassed.getLocationId(), null);
						mClusterManager.setRenderer(new LocationMapRenderer());
						mClusterManager.cluster();
					}
				});

			}

		}
	}

	public void share() {

	}

	private class LocationMapRenderer extends DefaultClusterRenderer<LocationModel> {

		/**
		 * One generator turns the square mImageView into a single-item icon; the other turns the
		 * inflated multi-venue layout into a cluster icon with a size label.
		 */
		private final IconGenerator mIconGenerator = new IconGenerator(getApplicationContext());
		private final IconGenerator mClusterIconGenerator = new IconGenerator(getApplicationContext());
		private final ImageView mClusterImageView;
		private final ImageView mImageView;
		private final int mDimension;

		public LocationMapRenderer() {
			super(getApplicationContext(), mMap, mClusterManager);

			View multiVenueView = View.inflate(getApplicationContext(), R.layout.marker_multi_wine, null);
			mClusterIconGenerator.setContentView(multiVenueView);
			mClusterImageView = (ImageView) multiVenueView.findViewById(R.id.imgv_location_image);

			mImageView = new ImageView(getApplicationContext());
			// mDimension sets both the square size of a single-item image and the bounds of each
			// photo in a cluster.
			mDimension = (int) getResources().getDimension(R.dimen.pesedhjet_dp_width);
			mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
			int padding = (int) getResources().getDimension(R.dimen.dy_dp_height);
			mImageView.setPadding(padding, padding, padding, padding);
			mIconGenerator.setContentView(mImageView);
		}

		@Override
		protected void onBeforeClusterItemRendered(LocationModel locationModel, MarkerOptions markerOptions) {

			// Draw a single venue with its image, or a placeholder if not loaded.

			Bitmap imageOfVenue = venuesImagesMap.get(locationModel.getLocationId());

			if (imageOfVenue != null) {
				mImageView.setImageBitmap(imageOfVenue);

			} else {

				mImageView.setImageResource(R.drawable.ic_empty);

			}

			// makeIcon draws mImageView with its current image, so the shared view must be updated
			// just before each call, as above.
			Bitmap icon = mIconGenerator.makeIcon();

			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(locationModel.getLocationName());
		}

		@Override
		protected void onBeforeClusterRendered(Cluster<LocationModel> cluster, MarkerOptions markerOptions) {

			// Draw up to four venue images combined, labelled with the cluster size.

			List<Drawable> venuePhotos = new ArrayList<Drawable>(Math.min(4, cluster.getSize()));
			int width = mDimension;
			int height = mDimension;

			for (LocationModel location : cluster.getItems()) {

				// Stops at four photos; for example, a cluster of 6 items yields 4 drawables,
				// while the label below still reads 6.
				if (venuePhotos.size() == 4)
					break;

				Bitmap imageOfVenue = venuesImagesMap.get(location.getLocationId());

				if (imageOfVenue != null) {

					Drawable drawable = new BitmapDrawable(getResources(), imageOfVenue);
					drawable.setBounds(0, 0, width, height);
					venuePhotos.add(drawable);

				} else {

					// A location with no stored photo still takes a slot, filled with the
					// placeholder at the same bounds.
					Drawable drawable = getResources().getDrawable(R.drawable.ic_empty);
					drawable.setBounds(0, 0, width, height);
					venuePhotos.add(drawable);

				}

			}
			MultiDrawable multiDrawable = new MultiDrawable(venuePhotos);
			multiDrawable.setBounds(0, 0, width, height);

			mClusterImageView.setImageDrawable(multiDrawable);
			// The label is the full cluster size, not the number of photos drawn.
			Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
		}

		@Override
		protected boolean shouldRenderAsCluster(Cluster cluster) {
			// Render as a cluster only when it holds more than one item.
			return cluster.getSize() > 1;
		}
	}

}
