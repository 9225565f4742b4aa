/*
 * Lets the user share a wine to chosen social networks and optionally tag a nearby venue; the wine
 * and the user arrive as JSON extras. Tapping a network tile flips its flag and dims or brightens
 * its icon, and the Facebook and Twitter tiles also create the helper that later posts. The map
 * toggle opens a dialog that starts a GPS fix; gotLocationData then asks the server for nearby
 * venues, and onVenuesDataRecieved fills the dialog's list. The share menu action calls share(),
 * which posts, sends any picked venue to the map service and closes the screen. Lifecycle
 * callbacks are passed on to whichever helpers and GPS manager currently exist.
 */
package al.eng.wineoox.aktiviti;

import al.eng.ServerComunicator.MapCommunicator;
import al.eng.adapters.VenuesListAdapter;
import al.eng.interfaces.FacebookListener;
import al.eng.interfaces.GetVenuesListener;
import al.eng.interfaces.GotLocationData;
import al.eng.interfaces.TwitterHelperListener;
import al.eng.model.LocationModel;
import al.eng.model.User;
import al.eng.model.WineModel;
import al.eng.utils.BaseActivity;
import al.eng.utils.FacebookLoginHelper;
import al.eng.utils.Functions;
import al.eng.utils.GPSManager;
import al.eng.utils.LoadImageUtil;
import al.eng.utils.RoundedImageView;
import al.eng.utils.TwitterHelper;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.wineoox.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own listener for clicks, Facebook and Twitter login results, GPS fixes and venue
 * lookups, so each of those callbacks runs on this instance.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener,FacebookListener,TwitterHelperListener,GotLocationData,GetVenuesListener{

	private TextView txtViewLocationShare;
	private	 LinearLayout fbShareBtn;
	private  User passedUser;
	private  Gson gson;
	private  String userJson;
	
	private FacebookLoginHelper fbHelper;
	
	/**
	 * Share selections, all false until a tile is tapped; share() reads only the Facebook and
	 * Twitter flags.
	 */
	private boolean isShareWithFb,isShareWithTwitter,isShareWithPinterest,isShareWithTumblr,isShareWithFlickr;
	/**
	 * Set when the venue dialog opens and cleared only by the next tap on the map toggle, so it
	 * tracks whether tagging is switched on rather than whether the dialog is on screen.
	 */
	private boolean isLocationDialogShowing = false;
	
	private EditText edtxCaption;
	private WineModel wineData;
	private ImageButton toggleShareAddMap;
	MapCommunicator mMapCommunicator;
	
	private RoundedImageView sharePhotoRoundImgv;
	private LoadImageUtil loadImageUtil;
	
	private Dialog dialogLocation;
	/**
	 * Venue picked in the dialog; while it is null, share() sends no location.
	 */
	private LocationModel selectedLocationModel ;
	View mShareMenuItemView;
	/**
	 * Backs venuesAdapter; it is refilled in place so the adapter keeps working on the same
	 * object.
	 */
	LinkedList<LocationModel> nearbyVenues;
	VenuesListAdapter venuesAdapter;
	ListView mListViewLocations;
	ProgressBar mProgressBar;
	/**
	 * Created only when the venue dialog opens, so the lifecycle methods skip it until then.
	 */
	GPSManager gps;
	private TwitterHelper twitterHelper;
	private LinearLayout twitterShareBtn;
	private LinearLayout pinterestShareBtn;
	private LinearLayout tumblrShareBtn;
	private LinearLayout flickrShareBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_share);			
		gson = new Gson();
		userJson = getIntent().getStringExtra("usr");
		
		passedUser = gson.fromJson(userJson, User.class);
		
		// Without a wine there is nothing to share, so the screen closes; the return keeps the
		// view setup below from running with a null wineData.
		if(getIntent().hasExtra("wineProfile")){
			
			String wineDataJson = getIntent().getStringExtra("wineProfile");
			wineData = gson.fromJson(wineDataJson, WineModel.class);	
			
		} else{
			Toast.makeText(this, getString(R.string.toast_no_wine_data), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		fbShareBtn = (LinearLayout) findViewById(R.id.ll_share_facebook);
		fbShareBtn.setOnClickListener(this);
		twitterShareBtn = (LinearLayout) findViewById(R.id.ll_share_twitter);
		twitterShareBtn.setOnClickListener(this);
		pinterestShareBtn = (LinearLayout)findViewById(R.id.ll_share_pinterest);
		pinterestShareBtn.setOnClickListener(this);
		tumblrShareBtn = (LinearLayout) findViewById(R.id.ll_share_tumbrl);
		tumblrShareBtn.setOnClickListener(this);
		flickrShareBtn = (LinearLayout) findViewById(R.id.ll_share_flickr);
		flickrShareBtn.setOnClickListener(this);
		
		edtxCaption = (EditText) findViewById(R.id.edtx_share_caption);
		txtViewLocationShare = (TextView) findViewById(R.id.share_location_name_txt_view);
		
		toggleShareAddMap = (ImageButton) findViewById(R.id.toggle_share_add_map);
		toggleShareAddMap.setOnClickListener(this);

		sharePhotoRoundImgv = (RoundedImageView) findViewById(R.id.roundimgv_share_photo);
		loadImageUtil = new LoadImageUtil(getApplicationContext());
		// The photo is loaded only when the wine has a URL; otherwise the image view keeps what
		// the layout gives it.
		if(wineData.getProfilePhotoWineUrl() != null) {
			loadImageUtil.loadBitmapToImageView(sharePhotoRoundImgv, wineData.getProfilePhotoWineUrl());
		}
	}
	
	@Override
	public void onResume(){
		// The helpers and the GPS manager exist only after the user turns on Facebook or opens the
		// venue dialog, hence the null checks.
		if(fbHelper != null){
			fbHelper.onResume();
		}
		if(gps != null){
			// Restarts the updates stopped in onPause, and prompts for the location settings when
			// no location can be obtained.
			gps.continueUsingLocalisation();
			//if user doesnt have gps on show alert to turn on
			if(!gps.canGetLocation()){
				gps.showSettingsAlert();
			}
		}
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to each helper that exists, and then to the base class.
		if(fbHelper != null)
			fbHelper.onActivityResult(requestCode, resultCode, data);
		
		if(twitterHelper != null)
			twitterHelper.onActivityResult(requestCode, resultCode, data);				
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	@Override
	protected void onPause() {
		
	    if(fbHelper != null){  fbHelper.onPause();}
	    if(gps != null){
	    	// Stops location updates while the screen is hidden; onResume restarts them.
	    	gps.stopUsingLocalisation();
	    } 
		    
	    super.onPause();
	}
	
	@Override
	protected void onStop()
	{
	    if(fbHelper != null){  fbHelper.onStop();}
	    
	    super.onStop();
	    // Pairs with the activityStart call in onStart so the tracker sees this screen's visible
	    // period.
	    EasyTracker.getInstance(this).activityStop(this);
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);		    
	}
	
	@Override
	protected void onDestroy()
	{
	    if(fbHelper != null){  fbHelper.onDestroy();}
	    
	    super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    if(fbHelper != null){  fbHelper.onSaveInstanceState(outState);}
		        
	    super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// Each network tile flips its flag, and the icon alpha is 1 when the network is selected
		// and 0.3 when it is not; turning Facebook or Twitter off also drops its helper.
		switch (v.getId()) {
		case R.id.ll_share_facebook:
			if(!isShareWithFb){
				Functions.setAlpha(findViewById(R.id.imgv_facebook_share), 1f);
				isShareWithFb = true;
				// The helper reports its login result to onFacebookLoginListener, which undoes
				// this selection if the login fails.
				fbHelper = new FacebookLoginHelper(this, this);

			}else{
				Functions.setAlpha(findViewById(R.id.imgv_facebook_share), 0.3f);
				fbHelper = null;
				isShareWithFb = false;
			}
			
			break;
		case R.id.ll_share_twitter:
			if(!isShareWithTwitter){
				Functions.setAlpha(findViewById(R.id.imgv_twitter_share), 1f);
				twitterHelper = new TwitterHelper(this);
				// Login results arrive in onTwitterLogin, which undoes this selection if the login
				// fails.
				twitterHelper.setTweetFriendListListener(this);
				isShareWithTwitter = true;
			}else{
				Functions.setAlpha(findViewById(R.id.imgv_twitter_share), 0.3f);
				twitterHelper = null;
				isShareWithTwitter = false;
			}
			break;
		case R.id.toggle_share_add_map:
			// A second tap removes the tag: the icon turns off, the label is reset and the picked
			// venue is cleared, so share() sends no location.
			if(isLocationDialogShowing){ 
				toggleShareAddMap.setImageResource(R.drawable.geo_off);						
				isLocationDialogShowing = false;
				txtViewLocationShare.setText(getString(R.string.add_to_map));
				selectedLocationModel = null;
			} else {
				// The first tap opens the venue dialog, and the icon turns on at once even though
				// no venue has been chosen yet.
				displayDialogLocation();
				toggleShareAddMap.setImageResource(R.drawable.geo_on);
			}
			break;
		case R.id.ll_share_pinterest:
			// Pinterest, Tumblr and Flickr only change their flag and icon here; no helper is
			// created for them.
			if(!isShareWithPinterest){
				Functions.setAlpha(findViewById(R.id.imgv_pinterest_share), 1f);
				isShareWithPinterest = true;

			}else{
				Functions.setAlpha(findViewById(R.id.imgv_pinterest_share), 0.3f);
				isShareWithPinterest = false;
			}
		break;
		case R.id.ll_share_tumbrl:
			if(!isShareWithTumblr){
				Functions.setAlpha(findViewById(R.id.imgv_tumbrl_share), 1f);
				isShareWithTumblr = true;

			}else{
				Functions.setAlpha(findViewById(R.id.imgv_tumbrl_share), 0.3f);
				isShareWithTumblr = false;
			}
		break;
		case R.id.ll_share_flickr:
			if(!isShareWithFlickr){
				Functions.setAlpha(findViewById(R.id.imgv_flickr_share), 1f);
				isShareWithFlickr = true;

			}else{
				Functions.setAlpha(findViewById(R.id.imgv_flickr_share), 0.3f);
				isShareWithFlickr = false;
			}
		break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_share, menu);
		// The share action is a custom view, so its taps reach share() through its own listener.
		mShareMenuItemView = MenuItemCompat.getActionView(menu.findItem(R.id.action_share));
		mShareMenuItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		return true;
	}

	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    switch (item.getItemId()) {
		    case android.R.id.home:
		    	// Home runs the normal back handling and then finishes the activity explicitly.
		    	onBackPressed();
		    	finish();
		    	return true;
		    default:
		    	return super.onOptionsItemSelected(item);
		    
		    }
	 }

	@Override
	public void onFacebookLoginListener(boolean logedIn, GraphUser responseGraphUser) {
		// A failed login undoes the Facebook selection so share() skips publishStory; fbHelper
		// itself is kept.
		if(!logedIn){
			isShareWithFb = false;
			Functions.setAlpha(findViewById(R.id.imgv_facebook_share), 0.3f);
			Toast.makeText(this, getResources().getString(R.string.toast_could_not_login_sm), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onFriendListRetrived( List<GraphUser> graphUserRetrivedList) {
		
	}

	@Override
	public void onTwitterFriendListRetrived(
			List<twitter4j.User> twitterUserRetrivedList) {
		
	}
	
	 /**
	  * Posts to each selected network using the caption, the shared URL and the wine photo, then
	  * closes the screen; if neither Facebook nor Twitter is selected, nothing is posted and a
	  * toast asks the user to pick one.
	  */
	 public void share(){
		 boolean finishAct = false;
			
		if(isShareWithFb){
			
			// Html.fromHtml parses the HTML name and description, and toString keeps only their
			// text, so "<b>Merlot</b>" becomes "Merlot".
			SpannableString spanableName = new SpannableString(Html.fromHtml(wineData.getNameOfWine()));
			SpannableString spanableDescription = new SpannableString(Html.fromHtml(wineData.getDescriptionOfWine()));

			fbHelper.publishStory(spanableName.toString(), spanableDescription.toString(),
					edtxCaption.getText().toString(), 
					getString(R.string.url_to_share), wineData.getProfilePhotoWineUrl());
			finishAct = true;
		}
		
		if(isShareWithTwitter){
			
			twitterHelper.postNewTweet(edtxCaption.getText().toString(),
									wineData.getProfilePhotoWineUrl(), getString(R.string.url_to_share));
			finishAct = true;
		}
				
		// The venue is reported only when at least one post was made; with no network selected,
		// the screen stays open with the toast.
		if(finishAct){
			if(selectedLocationModel!=null){
				mMapCommunicator = new MapCommunicator(this);
				// Ids and coordinates are sent as strings, so wine id 12 becomes "12" and latitude
				// 41.33 becomes "41.33".
				mMapCommunicator.setUserLocation(passedUser, wineData.getNameOfWine(), wineData.getWineId()+"", ""+selectedLocationModel.getLat(), ""+selectedLocationModel.getLng(),
													selectedLocationModel.getLocationName(), selectedLocationModel.getLocationId());
				Log.e("",passedUser+"name wine"+wineData.getNameOfWine()+"wineId"+wineData.getWineId()+"Lat"+selectedLocationModel.getLat()+"Lng"+
				selectedLocationModel.getLng()+"LocationName"+selectedLocationModel.getLocationName()+"LocationId"+selectedLocationModel.getLocationId());
			}
			// finish() runs as soon as the post and map calls return.
			finish();
		}else{
			Toast.makeText(this, getString(R.string.toast_select_social_to_share), Toast.LENGTH_LONG).show();
		}
		 
		
	 }

	@Override
	public void onTwitterLogin(boolean logedIn) {
		if(!logedIn){
			Functions.setAlpha(findViewById(R.id.imgv_twitter_share), 0.3f);
			isShareWithTwitter = false;
		}
	}
	/**
	 * Builds the venue picker: a dialog with a progress bar, a fresh empty venue list bound to the
	 * list view, and a new GPS manager whose fix starts the venue lookup.
	 */
	public void displayDialogLocation(){
		isLocationDialogShowing = true;
		dialogLocation = new Dialog(this);
		dialogLocation.setContentView(R.layout.dialog_set_location);
		dialogLocation.setTitle(R.string.select_place);
		// A dialog cancelled before its fix leaves the earlier manager running.
		if(gps != null) gps.stopUsingLocalisation();
		// This activity is passed as the GotLocationData listener, so a location fix calls
		// gotLocationData.
		gps = new GPSManager(this, this);
		gps.continueUsingLocalisation();
		mProgressBar = (ProgressBar) dialogLocation.findViewById(R.id.map_loading_bar);
		mListViewLocations = (ListView) dialogLocation.findViewById(R.id.list_view_location);
		// Hides the list and shows the progress bar until venues arrive; onVenuesDataRecieved
		// swaps them back.
		Functions.setViewGoneAndVisible(mListViewLocations, mProgressBar);
		// A fresh list for each dialog, so venues from an earlier search are not shown.
		nearbyVenues = new LinkedList<LocationModel>();
		
		venuesAdapter = new VenuesListAdapter(this,R.layout.map_item_preview,nearbyVenues);
		mListViewLocations.setAdapter(venuesAdapter);
		mListViewLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override 
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) { 
				// pos indexes nearbyVenues because that list backs the adapter.
				try{ 
					// Any exception, such as a position outside the list, is swallowed and leaves
					// the earlier selection as it was.
					dialogLocation.dismiss();
					selectedLocationModel = nearbyVenues.get(pos);
					txtViewLocationShare.setText(selectedLocationModel.getLocationName());
				}	catch (Exception e) {}	
					}			
		});
		Button cancel = (Button)dialogLocation.findViewById(R.id.dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					dialogLocation.dismiss();
					// Cancel only closes the dialog and turns the icon off;
					// isLocationDialogShowing stays true and any earlier venue stays selected.
					toggleShareAddMap.setImageResource(R.drawable.geo_off);
				}catch(Exception e){}
			}
		});
		dialogLocation.show();
		// The settings prompt is checked only after the dialog has been shown.
		if(!gps.canGetLocation()){
			gps.showSettingsAlert();
		}
	}
	@Override
	public void gotLocationData(double latitude, double longitude) {
		gps.stopUsingLocalisation();
		MapCommunicator mMapCommunicator = new MapCommunicator(this);
		mMapCommunicator.setGetVenuesListener(this);
		mMapCommunicator.getVenuesNearLocation(latitude+","+longitude, passedUser.getSession_name()+"="+passedUser.getSessionId(),passedUser.getToken());
	}
	
	@Override
	public void onVenuesDataRecieved(LinkedList<LocationModel> venues) {
		// The progress bar is swapped back for the list even when venues is null, in which case
		// the list stays empty.
		Functions.setViewGoneAndVisible(mProgressBar, mListViewLocations);
		if(venues!=null){
			// Contents are replaced in place because venuesAdapter holds this same list object;
			// assigning a new list would leave the adapter showing the old one.
			if(!nearbyVenues.isEmpty()){
				nearbyVenues.clear();
			}
			nearbyVenues.addAll(venues);
			venuesAdapter.notifyDataSetChanged();
		}
	}

}
