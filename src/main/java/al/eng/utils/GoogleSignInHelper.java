/*
 * Drives Google+ sign-in, sign-out and friend loading for one Activity through a single
 * GoogleApiClient. onCreate wires the two buttons and builds the client; logIn, connectToGetData
 * and connectToLogout each start a connection, whose outcome arrives in onConnected or
 * onConnectionFailed, and these branch on the justWantToGetData and justWantToLogout flags. A
 * failed connection is stored and, once the user has asked to sign in, resolved through an
 * activity started with RC_SIGN_IN; the client reconnects when that result is passed to
 * onActivityResult. Outcomes reach the host through GoogleListener and
 * InterfacePerLogoutGoogleUser.
 */
package al.eng.utils;

import al.eng.interfaces.GoogleListener;
import al.eng.interfaces.InterfacePerLogoutGoogleUser;
import al.eng.model.User;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.wineoox.R;

import java.util.ArrayList;

public class GoogleSignInHelper implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, 
			GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult>, View.OnClickListener {

	/**
	 * Passed to startResolutionForResult and matched in onActivityResult; results with any other
	 * request code are ignored here.
	 */
	private static final int RC_SIGN_IN = 7812;
	
	private Activity act;
	
	private GoogleApiClient mGoogleApiClient;

	/**
	 * A flag indicating that a PendingIntent is in progress and prevents us
	 * from starting further intents.
	 */
	private boolean mIntentInProgress;
	/* Track whether the sign-in button has been clicked so that we know to resolve
	 * all issues preventing sign-in without waiting.
	 */
	private boolean mSignInClicked;
	/* Store the connection result from onConnectionFailed callbacks so that we can
	 * resolve them when the user clicks sign-in.
	 */
	private ConnectionResult mConnectionResult;
	private Button mSignInButton;
	private Button mSignOutButton;
	GoogleListener listener;
	
	/**
	 * Once set by connectToGetData or connectToLogout these flags are never set back to false in
	 * this class, so every later connection follows that mode.
	 */
	boolean justWantToGetData = false;
	boolean justWantToLogout = false;
	
	Person currentPerson;
	String email;
	
	RelativeLayout linAddGoogleFriends;
	ListView listViewFriends;
	InterfacePerLogoutGoogleUser logoutListen;
	
	public GoogleSignInHelper(Activity act) {
		this.act=act;
	}

	public void setGoogleListener(GoogleListener listener) {
		this.listener=listener;
	}
	
	/**
	 * Must run before any method that touches mGoogleApiClient or the buttons, because the client
	 * and button fields are only assigned here.
	 */
	public void onCreate(Bundle savedInstanceState) {
		mSignInButton = (Button) act.findViewById(R.id.sign_in_button);
		
		mSignInButton.setBackgroundResource(R.drawable.g_plus_bg_selector);
		mSignInButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_g_plus,0,0,0);
		mSignInButton.setCompoundDrawablePadding(act.getResources().getDimensionPixelSize(R.dimen.com_facebook_loginview_compound_drawable_padding));
		mSignInButton.setPadding(act.getResources().getDimensionPixelSize(R.dimen.com_facebook_loginview_padding_left), 0,
				act.getResources().getDimensionPixelSize(R.dimen.com_facebook_loginview_padding_right), 0);

        mSignInButton.setOnClickListener(this);
        mSignOutButton = (Button) act.findViewById(R.id.sign_out_button);
        mSignOutButton.setOnClickListener(this); 
        
        buildGoogleApiClient();        
	}
	
	public void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient
				.Builder(act)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.build();
	}
	
	public void setLogoutListener(InterfacePerLogoutGoogleUser l) {
		this.logoutListen=l;
	}
	
	/**
	 * connect() is asynchronous, so the isConnected check right after it only sees an earlier
	 * connection; the resolveSignInError branch relies on mConnectionResult having been stored by
	 * an earlier onConnectionFailed.
	 */
	public void connectToGetData(RelativeLayout lin, ListView list) {
		linAddGoogleFriends = lin;
		listViewFriends = list;
		
		mSignInClicked = true;
		justWantToGetData = true;
		
		mGoogleApiClient.connect();
		
		if (mGoogleApiClient.isConnected()) {
			updateButtons(true);
		} else if (!mGoogleApiClient.isConnecting()) {
			mSignInClicked = true;
			resolveSignInError();
		}
	}
	
	public void connectToLogout() {
		justWantToLogout = true;
		mGoogleApiClient.connect();
	}
	
	 public void onStart() {
	 }

	public void onDestroy() {
	}

	public void onStop() {
	}
	
	@Override
	public void onDisconnected() {
	}

	/**
	 * Resolve the stored sign-in error, if it has a resolution
	 */
	public void resolveSignInError() {
		// With no resolution nothing happens and the failure stays unresolved until another
		// connect attempt.
		if (mConnectionResult.hasResolution()) {
			try {
				// Set before launching so onConnectionFailed ignores further failures until
				// onActivityResult clears it, preventing a second resolution screen.
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(act, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent.  Return to the
				// default state and attempt to connect to get an updated
				// ConnectionResult.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		// These views are only set by connectToGetData, so in the other modes this step is
		// skipped.
		if (linAddGoogleFriends!=null && listViewFriends!=null) {
			linAddGoogleFriends.setVisibility(View.GONE);
			listViewFriends.setVisibility(View.VISIBLE);
		}
		
		// Cleared so a later failure shows the sign-in button instead of reopening a resolution
		// screen.
		mSignInClicked = false;
		
		// In logout mode the account is cleared as soon as the client connects.
		if (justWantToLogout) {
			logout();
		} else if (!justWantToGetData) {
			updateButtons(true);
		} else {
			// In data mode the listener gets null person and email, signalling only that the
			// client is connected; the listener must already be set.
			listener.onGoogleLogin(null, null);
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (!mIntentInProgress) {
			// Store the ConnectionResult so that we can use it later when the user clicks
			// 'sign-in'.
			mConnectionResult = result;

			// Normal mode updates the buttons and resolves only after a click, data mode resolves
			// only after a click, and logout mode always resolves.
			if (!justWantToLogout) {
				if (!justWantToGetData) {
					updateButtons(false);
					if (mSignInClicked) {
						resolveSignInError();
					}
				} else if (mSignInClicked) {
					resolveSignInError();
				}
			} else {
				resolveSignInError();
			}
		}
	}
	
	public void onActivityResult(int requestCode, int responseCode,	Intent intent) {
		if (requestCode == RC_SIGN_IN) {
			// A cancelled or failed resolution clears the click flag, so the next failure shows
			// the button rather than relaunching the resolution.
			if (responseCode != Activity.RESULT_OK) {
				mSignInClicked = false;
			}

			mIntentInProgress = false;

			// Reconnecting picks up the account chosen in the resolution; it is skipped when a
			// connection is already under way.
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		}
	}

	public void updateButtons(boolean isSignedIn) {
		if (isSignedIn) {
			mSignInButton.setVisibility(View.INVISIBLE);
			mSignOutButton.setEnabled(true);
			
			// Both values must be available to replace the stored ones; otherwise the earlier
			// person and email stay, and the listener fires only when all three are non-null.
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null && Plus.AccountApi.getAccountName(mGoogleApiClient) != null) {
				currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
				email = Plus.AccountApi.getAccountName(mGoogleApiClient);
			}
			
			if (listener!=null && currentPerson!=null && email!=null)
				listener.onGoogleLogin(currentPerson,email);
			
		} else {
			// Without a stored failure there is nothing to resolve, so the sign-in button stays
			// hidden.
			if (mConnectionResult == null) {
				mSignInButton.setVisibility(View.INVISIBLE);
			} else {
				mSignInButton.setVisibility(View.VISIBLE);
			}
			mSignOutButton.setEnabled(false);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is restarted at once rather than waiting for user action.
		mGoogleApiClient.connect();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sign_in_button) {
			logIn();
		}
		
		if (v.getId() == R.id.sign_out_button) {
			logout();
		}
	}
	
	public void logIn() {
		mSignInClicked = true;
		mGoogleApiClient.connect();

		if (mGoogleApiClient.isConnected()) {
			updateButtons(true);
		} else if (!mGoogleApiClient.isConnecting()) {
			mSignInClicked = true;
			resolveSignInError();
		}
	}
	
	/**
	 * Does nothing when the client is not connected; in data mode the client stays connected after
	 * the default account is cleared.
	 */
	public void logout() {
		if (mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			if (!justWantToGetData)
				mGoogleApiClient.disconnect();
			
			if (justWantToLogout) {
				// Requires setLogoutListener to have been called first.
				logoutListen.uBeLogout();
			}
		}
	}
	
	public boolean isLoggedIn() {
		return mGoogleApiClient.isConnected();
	}
	
	/**
	 * Request the people visible to the signed-in user
	 */
	public void requestListOfFriendsFromGoogle() {
		// A null page token loads the first page; the call needs a connected client and its result
		// arrives in onResult on this object.
		PendingResult<People.LoadPeopleResult> result = Plus.PeopleApi.loadVisible(mGoogleApiClient, null);
		result.setResultCallback(this);
	}

	@Override
	public void onResult(People.LoadPeopleResult peopleData) {
		if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
			PersonBuffer personBuffer = peopleData.getPersonBuffer();
			ArrayList<User> userList = new ArrayList<User>();
			int count = personBuffer.getCount();
			// Each Person becomes a User carrying its id, display name and image URL.
			for (int i = 0; i < count; i++) {
				Person p = personBuffer.get(i);
				
				User newUser = new User();
				newUser.setGoogleId(p.getId());
				newUser.setUserName(p.getDisplayName());
				newUser.setProfilepicture(p.getImage().getUrl());
				
                userList.add(newUser);
			}
			// Closed only after every needed field has been copied into the User objects.
			personBuffer.close();

			// A successful load with no people yields an empty list, while any non-success status
			// yields null, so listeners can tell the two apart.
			listener.onGoogleFriendListRetrived(userList);	
		} else {
			// unsuccessful
			listener.onGoogleFriendListRetrived(null);
		}
	}
}
