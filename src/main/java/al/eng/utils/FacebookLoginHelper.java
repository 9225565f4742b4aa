/*
 * Wraps the Facebook SDK session for an activity or fragment: it opens a session that asks for
 * publish permission, passes session state changes on to a FacebookListener, and offers posting to
 * the user's timeline, fetching the friend list and sending app-request invites. The host must
 * forward its lifecycle calls (onCreate, onResume, onPause, onStop, onDestroy,
 * onSaveInstanceState, onActivityResult) so that login results reach the session. The two
 * constructors that take a listener start a login at once if no open session exists. Shared state
 * is the SDK's static active session, userInfoSession (the session whose user info has already
 * been requested) and loggedInWithFacebook, which decides whether onStop and onDestroy log out.
 */
package al.eng.utils;

import al.eng.interfaces.FacebookListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.SessionTracker;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.wineoox.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginHelper implements Session.StatusCallback {

	/**
	 * The only permission requested when opening a session, and the set checked before publishing.
	 */
	private static final List<String> FB_PUBLISH_PERMISSIONS = Arrays
			.asList("publish_actions");
	/**
	 * Only the LoginButton constructor creates this; in the listener constructors it stays null,
	 * so every lifecycle forward checks it first.
	 */
	private UiLifecycleHelper uiHelper;
	Context ctx;
	/**
	 * The session for which a "me" request was already sent; it prevents repeated requests and is
	 * the session used for friends and invites.
	 */
	private Session userInfoSession = null;
	/**
	 * When false, onStop and onDestroy close the session and clear its token.
	 */
	private boolean loggedInWithFacebook = false;
	private LoginButton fbBtn;
	private WebDialog dialog;
	private FacebookListener mFacebookListener;
	private Activity act;
	/**
	 * When set, open requests and activity results go through the fragment instead of act.
	 */
	private Fragment parentFragment;

	/**
	 * @param callerLoginButton
	 *            : The Facebook login button.
	 * @param act
	 *            : The UI component where FacebookLoginHelper is being used.
	 *            May be activity in which the button is present.
	 * */
	public FacebookLoginHelper(LoginButton callerLoginButton, Activity act) {
		// In button mode the button drives the login with email read permission, and the helper
		// counts as logged in, so the lifecycle hooks never log out.
		fbBtn = callerLoginButton;

		uiHelper = new UiLifecycleHelper(act, this);

		fbBtn.setReadPermissions(Arrays.asList("email"));
		this.act = act;
		ctx = act.getApplicationContext();
		loggedInWithFacebook = true;

	}

	/**
	 * @param act
	 *            : The UI component where FacebookLoginHelper is being used.
	 * @param fbLoginListener
	 * */
	public FacebookLoginHelper(Activity act, FacebookListener fbLoginListener) {
		this.act = act;
		ctx = act.getApplicationContext();
		mFacebookListener = fbLoginListener;
		// An already open session is replayed through call so the listener gets the user info at
		// once; any other case starts a new login.
		if (null != Session.getActiveSession()) {
			if (Session.getActiveSession().isOpened()) {
				call(Session.getActiveSession(), Session.getActiveSession()
						.getState(), null);
				loggedInWithFacebook = true;
			} else {
				loggedInWithFacebook = false;
				loginFacebook();
			}
		} else {
			loggedInWithFacebook = false;
			loginFacebook();
		}
	}

	/**
	 * @param fragment
	 *            : The fragment from where FacebookLoginHelper is getting
	 *            called.
	 * @param fbLoginListener
	 * */

	public FacebookLoginHelper(Fragment fragment,
			FacebookListener fbLoginListener) {
		// Same flow as the activity constructor, but the stored fragment lets the login result
		// return to the fragment.
		parentFragment = fragment;
		act = fragment.getActivity();
		ctx = fragment.getActivity().getApplicationContext();
		mFacebookListener = fbLoginListener;
		if (null != Session.getActiveSession()) {
			if (Session.getActiveSession().isOpened()) {
				call(Session.getActiveSession(), Session.getActiveSession()
						.getState(), null);
				loggedInWithFacebook = true;
			} else {
				loggedInWithFacebook = false;
				loginFacebook();
			}
		} else {
			loggedInWithFacebook = false;
			loginFacebook();
		}
	}

	/**
	 * Call the corresponding life cycle functions of UiHelper.
	 * */

	public void onCreate(Bundle savedInstanceState) {
		if (uiHelper != null)
			uiHelper.onCreate(savedInstanceState);
	}

	public void onResume() {
		// Re-delivers an opened or closed state so that a login that finished while paused is
		// picked up; an opened session already stored in userInfoSession is not requested again.
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		if (uiHelper != null)
			uiHelper.onResume();
	}

	public void onPause() {
		if (uiHelper != null)
			uiHelper.onPause();
	}

	public void onStop() {
		if (uiHelper != null)
			uiHelper.onStop();
		// When the helper had to start a login itself and it has not completed, it closes the session
		// and clears the token on stop, unless the login is still under way (its screen stops this
		// one). logout expects an active session.
		if (!loggedInWithFacebook
				&& Session.getActiveSession().getState() != SessionState.OPENING) {
			logout();
		}
	}

	public void onDestroy() {
		if (uiHelper != null)
			uiHelper.onDestroy();
		if (!loggedInWithFacebook) {
			logout();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every result, a cancelled one too, is passed to the session so that a pending login ends.
		if (uiHelper != null) {
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}
		Session session = Session.getActiveSession();

		// The result goes to the fragment's activity when a fragment is used, otherwise to act.
		if (parentFragment != null)
			session.onActivityResult(parentFragment.getActivity(),
					requestCode, resultCode, data);
		else
			session.onActivityResult(act, requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState) {
		if (uiHelper != null)
			uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Call Login interface for Facebook.
	 * */

	public void loginFacebook() {
		Context context;
		if (parentFragment != null)
			context = parentFragment.getActivity().getApplicationContext();
		else
			context = act.getApplicationContext();
		// The tracker is given this helper as callback, so state changes of the tracked session
		// arrive at call; getOpenSession is null when nothing is open and only feeds the logged
		// event.
		SessionTracker sessionTracker = new SessionTracker(context, this);
		Session session = sessionTracker.getOpenSession();
		Session trackedSession = sessionTracker.getSession();

		// A missing or closed session cannot be reopened, so a new one is built with the
		// application id from a string resource and made the active session.
		if (trackedSession == null || trackedSession.getState().isClosed()) {
			sessionTracker.setSession(null);
			trackedSession = new Session.Builder(context)
					.setApplicationId(
							context.getResources().getString(R.string.hello_m))
					.build();
			Session.setActiveSession(trackedSession);
		}

		// The open request is built on the fragment or the activity so that the login screen's
		// result returns to it, and it asks for the publish permission.
		if (!trackedSession.isOpened()) {

			Session.OpenRequest openRequest = null;
			if (parentFragment != null)
				openRequest = new Session.OpenRequest(parentFragment);
			else
				openRequest = new Session.OpenRequest(act);

			if (openRequest != null) {
				openRequest.setPermissions(FB_PUBLISH_PERMISSIONS);
				trackedSession.openForPublish(openRequest);
			}

		}

		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		Bundle parameters = new Bundle();
		// logging_in is 1 when no open session existed at the start of the call, 0 otherwise.
		parameters.putInt("logging_in", (session == null) ? 1 : 0);
		logger.logSdkEvent("facebookloginhelper ", null, parameters);
	}

	/**
	 * Facebook Login call back function . Retrieves access token and calls
	 * Graph API to get user info .
	 * */
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		onSessionStateChange(session, state, exception);
	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (exception != null) {
			exception.getMessage();
		}
		// On an opened state the "me" request is sent only for a session not yet stored in
		// userInfoSession, and the session is stored right after dispatch; for example, the
		// constructor's replay followed by onResume on the same session sends one request.
		if (state.isOpened()) {
			Log.i("onSessionStateChange", "loged in ");
			loggedInWithFacebook = true;
			Session activeSession = Session.getActiveSession();
			if (activeSession != null) {
				if (activeSession != userInfoSession) {
					Request request = Request.newMeRequest(activeSession,
							new Request.GraphUserCallback() {
								@Override
								public void onCompleted(GraphUser user,
										Response response) {
									if (mFacebookListener != null)
										mFacebookListener
												.onFacebookLoginListener(true,
														user);
								}
							});

					Request.executeBatchAsync(request);
					userInfoSession = activeSession;
				}
			}

		} else if (state.isClosed()) {
			if (mFacebookListener != null)
				mFacebookListener.onFacebookLoginListener(false, null);
			logout();
		}
	}

	/**
	 * Share the post data to user timeline. Requires publish_actions
	 * permission.
	 * */
	public void publishStory(String postTitle, String postCaption,
			String postDescription, String postLink, String postPictureUrl) {
		Session session = Session.getActiveSession();
		if (session != null) {
			// If the permission is missing, checkFacebookPermissions itself asks for it, and this
			// call only shows a toast; the caller has to publish again after the grant.
			if (!checkFacebookPermissions(session)) {
				Toast.makeText(
						ctx,
						ctx.getString(R.string.cant_share_fb_permission),
						Toast.LENGTH_LONG).show();
			} else {
				// These keys are the feed post fields sent with the request.
				Bundle postParams = new Bundle();
				postParams.putString("name", postTitle);
				postParams.putString("caption", postCaption);
				postParams.putString("description", postDescription);
				postParams.putString("link", postLink);
				postParams.putString("picture", postPictureUrl);

				Request.Callback callback = new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						// A failed request carries no graph object
						if (response.getGraphObject() != null) {
							JSONObject graphResponse = response.getGraphObject()
									.getInnerJSONObject();
							try {
								graphResponse.getString("id");
							} catch (JSONException e) {
								Log.i("FAcebook MY ERRor",
										"JSON error " + e.getMessage());
							}
						}
						FacebookRequestError error = response.getError();
						if (error != null) {
							Toast.makeText(
									act.getApplicationContext(),
									"Error : " + error.getErrorMessage(),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									act.getApplicationContext(),
									act.getResources().getString(
											R.string.posted_to_timeline),
									Toast.LENGTH_LONG).show();
						}
					}
				};

				// The POST to me/feed runs in an async task; the callback shows either the error
				// message or a success toast.
				Request request = new Request(session, "me/feed", postParams,
						HttpMethod.POST, callback);
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}
		}
	}

	/**
	 * Check if user has permissions to publish data on his wall/timeline.
	 * 
	 * @param session
	 *            : Current facebook session.
	 * */
	private boolean checkFacebookPermissions(Session session) {
		// Returns true only for an open session that already holds every publish permission; when
		// the permission is missing it starts a permission request on act and returns false, and a
		// closed or not yet opened session gives false with no request.
		boolean canPublish = false;

		if (session != null && !session.isClosed()) {
			SessionState state = session.getState();
			// Note! must check for permissions before requesting them
			if (state.isOpened()) {
				List<String> permissions = session.getPermissions();
				if (!isSubsetOf(FB_PUBLISH_PERMISSIONS, permissions)) {
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
							act, FB_PUBLISH_PERMISSIONS);
					session.requestNewPublishPermissions(newPermissionsRequest);
				} else {
					// we can publish!!!
					canPublish = true;
				}
			}
		}
		return canPublish;
	}

	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		// A linear contains check for each element; an empty subset gives true.
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Null until an opened state has triggered the user info request.
	 */
	public Session getUserInfoSession() {
		return userInfoSession;
	}

	public void setFacebookListener(FacebookListener incomingFacebookListener) {
		mFacebookListener = incomingFacebookListener;
	}

	/**
	 * Get list of user's facebook friends.
	 * */
	public void requestFacebookFriends() {
		// Depends on userInfoSession, so it is meant to run after the login callback has set it;
		// the users are passed to the listener.
		Request friendsRequest = Request.newMyFriendsRequest(userInfoSession,
				new Request.GraphUserListCallback() {
					@Override
					public void onCompleted(List<GraphUser> users,
							Response response) {
						mFacebookListener.onFriendListRetrived(users);
					}
				});
		friendsRequest.executeAsync();
	}

	/**
	 * Invite given list of facebook users through an app request dialog.
	 * 
	 * @param friendIDsList
	 *            : List of user identifiers of facebook friends to be invited.
	 * */

	public void inviteSelectedFriends(ArrayList<String> friendIDsList) {
		Bundle params = new Bundle();
		params.putString("message", act.getString(R.string.facebook_invite_message));
		// Takes the first id and then up to 49 more, so at most 50 ids are sent; with 60 ids the
		// loop stops at index 49 and the string holds the first 50 ids joined by commas, and with
		// one id it is that id alone.
		String friendsString = friendIDsList.get(0);
		for (int f = 1; f < friendIDsList.size() && f < 50; f++) {
			friendsString = friendsString + "," + friendIDsList.get(f);
		}
		params.putString("to", friendsString);

		final String action = "apprequests";
		// The dialog is built and shown only while the session is OPENED; in any other state the
		// call does nothing.
		if (userInfoSession.getState() == SessionState.OPENED) {
			dialog = (new WebDialog.Builder(act, userInfoSession, action, params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values,
								FacebookException error) {
							if (error != null) {
								// A cancel by the user is ignored; any other error is shown as a
								// toast.
								if (error instanceof FacebookOperationCanceledException) {
								} else {
									Toast.makeText(act, error.toString(),
											Toast.LENGTH_LONG).show();
								}
							}
							// Drops the reference once the dialog has finished, whatever the
							// result.
							dialog = null;

						}
					}).build();
			// The fullscreen flag is set on the dialog's window before it is shown.
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.show();
		}
	}
	
	/**
	 * @return True if user got logged in to Facebook, false otherwise
	 * */
	public static boolean isFacebookSessionOpen() {
		// False when there is no active session.
		boolean open = false;
        if (Session.getActiveSession() != null) {
		   open = Session.getActiveSession().isOpened();
		}
		return open;
	}
	
	/**
	 * Logout from Facebook
	 * */
	public static void logout() {
		// Closes the active session and clears its cached token, so the next login has to
		// authenticate again.
		Session.getActiveSession().closeAndClearTokenInformation();
	}
}
