/*
 * Signs a user in to Twitter through twitter4j's asynchronous client, and posts tweets and
 * collects the user's followers. A constructor reads the consumer credentials from resources,
 * opens the preference store and starts loginToTwitter. If both token keys are stored, that call
 * verifies them; otherwise it asks for a request token, which opens a web view activity for a
 * result. The host must pass that result to onActivityResult, which swaps the verifier for an
 * access token that is then stored. Every response comes back through tweetListener on twitter4j's
 * threads and goes to the TwitterHelperListener.
 */
package al.eng.utils;

import al.eng.interfaces.TwitterHelperListener;
import al.eng.wineoox.aktiviti.TwitterWebviewActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.wineoox.R;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.CursorSupport;
import twitter4j.PagableResponseList;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterListener;
import twitter4j.TwitterMethod;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterHelper {

    /**
     * Twitter App configuration
     */
    final static String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    /**
     * The request token is requested with this callback; onActivityResult reads the oauth_verifier
     * parameter from the URI that the web view activity returns.
     */
    public final static String TWITTER_CALLBACK_URL = "oauth://winoxtwittercallback";
    static String TWITTER_CONSUMER_KEY;
    static String TWITTER_CONSUMER_SECRET;


    /**
     * reqToken, accessToken and twitter are static, so they outlive any single helper; reqToken
     * has to survive until the web view result comes back so it can be exchanged.
     */
    private static RequestToken reqToken;
    private static AccessToken accessToken;
    /**
     * The request code set when the web view is launched and checked again in onActivityResult.
     */
    private static final int REQ_TWITTER_WEB_VIEW = 101;
    private SecurePreferences securePreferences;
    private Activity act;
    private Fragment frag;
    /**
     * Stays 0 until an access token arrives or stored credentials verify; getTwitterFollowerList
     * uses it to tell whether a user is signed in.
     */
    private long userID;
    private List<User> followersList;
    private TwitterHelperListener mTweetListener;
    private static AsyncTwitter twitter;
    private Uri uri;


    /**
     * Login starts here and runs asynchronously, and the callbacks call mTweetListener directly,
     * so the listener must be set before the first response arrives.
     */
    public TwitterHelper(final Activity act) {

        this.act = act;
        TWITTER_CONSUMER_KEY = act.getResources().getString(R.string.tw_cs_key);
        TWITTER_CONSUMER_SECRET = act.getResources().getString(R.string.tw_cs_secret);
        securePreferences = new SecurePreferences(act, "wineooxUsr", act.getString(R.string.shared_pref_key), true);
        loginToTwitter();
        followersList = new ArrayList<>();

    }

    /**
     * The web view is launched from the fragment, so the fragment receives the result and must
     * pass it to onActivityResult here.
     */
    public TwitterHelper(final Fragment frag) {
        this.frag = frag;
        this.act = frag.getActivity();
        TWITTER_CONSUMER_KEY = act.getResources().getString(R.string.tw_cs_key);
        TWITTER_CONSUMER_SECRET = act.getResources().getString(R.string.tw_cs_secret);
        securePreferences = new SecurePreferences(act, "wineooxUsr", act.getString(R.string.shared_pref_key), true);
        loginToTwitter();
        followersList = new ArrayList<>();

    }

    /**
     * Each call builds a new client and replaces the static one. The stored-token path needs both
     * keys and leads to verifiedCredentials; the other path leads to gotOAuthRequestToken.
     */
    private void loginToTwitter() {

        final ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
        builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);


        if (securePreferences.containsKey("TWITTER_ACCESS_TOKEN_KEY")
                && securePreferences.containsKey("TWITTER_ACCESS_TOKEN_SECRET_KEY")) {
            builder.setOAuthAccessToken(securePreferences.getString("TWITTER_ACCESS_TOKEN_KEY"));
            builder.setOAuthAccessTokenSecret(securePreferences.getString("TWITTER_ACCESS_TOKEN_SECRET_KEY"));
            final Configuration configuration = builder.build();

            final AsyncTwitterFactory factory = new AsyncTwitterFactory(configuration);
            twitter = factory.getInstance();
            twitter.addListener(tweetListener);
            twitter.verifyCredentials();

        } else {
            final Configuration configuration = builder.build();

            final AsyncTwitterFactory factory = new AsyncTwitterFactory(configuration);
            twitter = factory.getInstance();
            twitter.addListener(tweetListener);

            twitter.getOAuthRequestTokenAsync(TWITTER_CALLBACK_URL);

        }


    }

    TwitterListener tweetListener = new TwitterAdapter() {

        @Override
        public void gotOAuthRequestToken(RequestToken token) {
            super.gotOAuthRequestToken(token);
            reqToken = token;

            // The authentication URL reaches the web view activity as the "URL" extra.
            Intent i = new Intent(act, TwitterWebviewActivity.class);
            i.putExtra("URL", reqToken.getAuthenticationURL());
            if(frag!=null) {
            	frag.startActivityForResult(i, REQ_TWITTER_WEB_VIEW);
            } else {
            	act.startActivityForResult(i, REQ_TWITTER_WEB_VIEW);
            }
        }

        @Override
        public void verifiedCredentials(User user) {
        	super.verifiedCredentials(user);
        	// If the id is not positive, the stored tokens are dropped and loginToTwitter runs
        	// again, this time taking the request-token path.
        	if (user.getId() > 0) {
                userID = user.getId();
                mTweetListener.onTwitterLogin(true);
            } else {
                securePreferences
                        .removeValue("TWITTER_ACCESS_TOKEN_KEY");
                securePreferences
                        .removeValue("TWITTER_ACCESS_TOKEN_SECRET_KEY");
                accessToken = null;
                loginToTwitter();
            }
        }

        @Override
        public void gotOAuthAccessToken(AccessToken token) {
            super.gotOAuthAccessToken(token);
            // userID is set here and, for a login restored from stored keys, in verifiedCredentials.
            accessToken = token;
            userID = token.getUserId();

            // Stored so that the next construction, and isTwitterLogin, find both keys.
            securePreferences.put("TWITTER_ACCESS_TOKEN_KEY",
                    accessToken.getToken());
            securePreferences.put("TWITTER_ACCESS_TOKEN_SECRET_KEY",
                    accessToken.getTokenSecret());
            mTweetListener.onTwitterLogin(true);

        }

        @Override
        public void updatedStatus(Status status) {
            super.updatedStatus(status);
        }

        @Override
        public void gotFollowersList(PagableResponseList<User> followers) {
            super.gotFollowersList(followers);
            // Each page is appended; while there is a next page it is requested, else everything
            // gathered so far is handed over.
            followersList.addAll(followers);
            if (followers.hasNext()) {
                twitter.getFollowersList(userID, followers.getNextCursor());
            } else {
                mTweetListener.onTwitterFriendListRetrived(followersList);
            }
        }

        @Override
        public void onException(TwitterException te, TwitterMethod method) {
            // Both branches report a failed login, so a failure in any call, including posting or
            // paging followers, reaches the listener as onTwitterLogin(false).
            if (method == TwitterMethod.OAUTH_REQUEST_TOKEN) {
                te.printStackTrace();
                mTweetListener.onTwitterLogin(false);
            } else {
            	mTweetListener.onTwitterLogin(false);
                te.printStackTrace();
            }
        }


    };

    public void postNewTweet(final String tweetMessage, final String tweetPhotoURL, final String tweetLink) {


        // With no client yet, the call does nothing.
        if (twitter != null) {

            // Runs on its own thread because opening the photo URL is network I/O, which Android
            // does not allow on the main thread.
            final Thread updateStatusThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // For a message "Great wine" and link L, the text becomes "Great wine : L".
                    final StatusUpdate statusUpdate = new StatusUpdate(tweetMessage + " : " + tweetLink);

                    // If the photo stream cannot be opened, the exception is thrown before
                    // setMedia runs, so the status is still posted, as text only.
                    try {
                        statusUpdate.setMedia(tweetLink, new URL(tweetPhotoURL).openStream());
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }

                    twitter.updateStatus(statusUpdate);
                }
            });

            updateStatusThread.start();
        }

    }

    public void getTwitterFollowerList() {
        if (userID > 0) {
            followersList.clear();
            // Later pages are requested one after another in gotFollowersList; clearing the list
            // first keeps out results from earlier calls.
            twitter.getFollowersList(userID, CursorSupport.START);
        } else {
            Toast.makeText(act, act.getString(R.string.twitter_not_loged_in), Toast.LENGTH_LONG).show();
        }
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {


        // Other request codes and cancelled results are ignored; on success, data must carry a
        // "URI" extra.
        if (requestCode == REQ_TWITTER_WEB_VIEW && resultCode == Activity.RESULT_OK) {

            uri = data.getParcelableExtra("URI");

            	final String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
			try {
				twitter.getOAuthAccessTokenAsync(reqToken,verifier);
			} catch (Exception e) {

			}


        }
    }



    public void setTweetFriendListListener(TwitterHelperListener listener) {
        mTweetListener = listener;

    }
    
    public static boolean isTwitterLogin(Context ctx) {

	    SecurePreferences preferences = new SecurePreferences(ctx, "wineooxUsr", ctx.getString(R.string.shared_pref_key), true);

	    // True only when both stored strings are non-null and non-empty; the server is not asked.
	    return !(preferences.getString("TWITTER_ACCESS_TOKEN_KEY") == null
	            || preferences.getString("TWITTER_ACCESS_TOKEN_KEY").isEmpty()
	            || preferences.getString("TWITTER_ACCESS_TOKEN_SECRET_KEY") == null
	            || preferences.getString("TWITTER_ACCESS_TOKEN_SECRET_KEY").isEmpty());

    }
    
    /**
     * Clears only the stored tokens; an existing static client keeps its credentials until
     * loginToTwitter runs again.
     */
    public static void logoutTwitterLogin(Context ctx) {
    	SecurePreferences preferences = new SecurePreferences(ctx, "wineooxUsr", ctx.getString(R.string.shared_pref_key), true);
    	
    	preferences.removeValue("TWITTER_ACCESS_TOKEN_KEY");
        preferences.removeValue("TWITTER_ACCESS_TOKEN_SECRET_KEY");
    }

}
