/*
 * Lets a logged-in user rate a wine with stars, add an optional price, nearby venue and comment,
 * post the review to the server, and share it on Facebook and Twitter if chosen. onCreate parses
 * the user from secure preferences and the wine from a JSON intent extra, both with Gson. The
 * location callback gotLocationData stops location updates and asks the map communicator for
 * nearby venues, and onVenuesDataRecieved stores them for the place dialog. Pressing send builds
 * the JSON request in createPost, hands it to the posts communicator, starts any enabled shares,
 * and finishes with result code 321 carrying the star count. The share helpers are created only
 * when their share row is tapped, so every lifecycle and activity-result forward first checks them
 * for null.
 */
package al.eng.wineoox.aktiviti;

import al.eng.ServerComunicator.MapCommunicator;
import al.eng.ServerComunicator.PostsComunicator;
import al.eng.adapters.AdapterSetWhereToFind;
import al.eng.interfaces.FacebookListener;
import al.eng.interfaces.GetVenuesListener;
import al.eng.interfaces.GotLocationData;
import al.eng.interfaces.TwitterHelperListener;
import al.eng.model.LocationModel;
import al.eng.model.ModelWine;
import al.eng.model.User;
import al.eng.utils.BaseActivity;
import al.eng.utils.FacebookLoginHelper;
import al.eng.utils.Functions;
import al.eng.utils.GPSManager;
import al.eng.utils.SecurePreferences;
import al.eng.utils.StarView;
import al.eng.utils.TwitterHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.wineoox.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendReviewActivity extends BaseActivity implements View.OnClickListener, TwitterHelperListener, FacebookListener, GotLocationData, GetVenuesListener {
    /**
     * Set when a share row is tapped and cleared again only if the matching login callback reports
     * failure. Send reads it to decide which shares to start.
     */
    boolean canShareWithFb, canShareWithTwitter;
    RelativeLayout rlLoading;
    /**
     * Index of the chosen place in venues, where -1 means none was chosen, and createPost then
     * gets a null place.
     */
    int positionPlace = -1;
    User usrPrefs;
    TextView tvAddPlace, tvAddPrice,tvToolbarTitle;
    /**
     * Stays -1 until a number is accepted in the price dialog. It is always sent as wineprice, so
     * the request carries -1 when no price was entered.
     */
    double price = -1;
    LinearLayout llShareFacebook, llShareTwitter;
    StarView starView;
    TwitterHelper twitterHelper;
    FacebookLoginHelper facebookHelper;
    Button btnSend;
    EditText etComment;
    /**
     * Null until the venue listener delivers a list, and the place dialog will not open before
     * that.
     */
    LinkedList<LocationModel> venues;
    GPSManager gps;
    ModelWine wineModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_review);
        // The stored "usr" entry is the User as Gson JSON. It supplies the session name, id and
        // token for venue requests and is passed with each post.
        SecurePreferences prefs = new SecurePreferences(this, "wineooxUsr", getString(R.string.shared_pref_key), true);
        usrPrefs = new Gson().fromJson(prefs.getString("usr"), User.class);
        wineModel = new Gson().fromJson(getIntent().getStringExtra("wineProfile"),ModelWine.class);
        initiateToolbar();

        tvAddPlace = (TextView) findViewById(R.id.tv_add_place);
        tvAddPrice = (TextView) findViewById(R.id.tv_add_price);
        tvAddPlace.setOnClickListener(this);
        tvAddPrice.setOnClickListener(this);

        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        // The loading overlay returns true for every touch, so taps do not reach the views behind
        // it.
        rlLoading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        // stars
        starView = StarView.addStarViewToParentLinear(this, R.id.rb_dialog, R.drawable.red_empty_star, R.drawable.red_full_star, 5);
        starView.listenToClicks();

        etComment = (EditText) findViewById(R.id.et_commenti);

        btnSend = (Button) findViewById(R.id.btn_send_review);
        btnSend.setOnClickListener(this);
        llShareFacebook = (LinearLayout) findViewById(R.id.ll_share_facebook);
        llShareTwitter = (LinearLayout) findViewById(R.id.ll_share_twitter);
        llShareFacebook.setOnClickListener(this);
        llShareTwitter.setOnClickListener(this);
        gps = new GPSManager(this, this);// init gps
        // Without a location source the settings prompt is shown, and until a fix arrives venues
        // stays null and the place option only shows the not-available toast.
        if (!gps.canGetLocation()) gps.showSettingsAlert();
    }

    private void initiateToolbar() {
        Toolbar tlbNavigation = (Toolbar) findViewById(R.id.tlb_review_activiy);
        // The built-in title is blanked and hidden because the visible title is the custom
        // TextView set below.
        tlbNavigation.setTitle("");
        setSupportActionBar(tlbNavigation);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_review_acitivity_title);
        tvToolbarTitle.setText(getString(R.string.send_review));
    }


        @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (the up arrow) acts like back, and the event still falls through to super in every
        // case.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_place:
                if (venues != null)
                    showPlaceDialog();
                else
                    Toast.makeText(this, getString(R.string.not_yet_available), Toast.LENGTH_LONG).show();

                break;

            case R.id.tv_add_price:
                showPriceDialog();
                break;

            case R.id.ll_share_facebook:
                // Tapping only turns sharing on: the icon is made fully opaque and the helper is
                // created with this activity as its listener. A second tap does nothing.
                if (!canShareWithFb) {
                    Functions.setAlpha(findViewById(R.id.imgv_facebook_share), 1f);
                    canShareWithFb = true;
                    facebookHelper = new FacebookLoginHelper(this, this);
                }
                break;

            case R.id.ll_share_twitter:
                if (!canShareWithTwitter) {
                    Functions.setAlpha(findViewById(R.id.imgv_twitter_share), 1f);
                    twitterHelper = new TwitterHelper(this);
                    twitterHelper.setTweetFriendListListener(this);
                    canShareWithTwitter = true;
                }
                break;

            case R.id.btn_send_review:
                // An empty comment is passed as null so createPost sends a plain rating post. A
                // place is passed only after one was picked.
                int rating = starView.getRating();

                createPost(rating, wineModel, (positionPlace > -1 ? venues.get(positionPlace) : null), price, (!etComment.getText().toString().equals("") ? etComment.getText().toString() : null));
                if (canShareWithFb) share(1);
                if (canShareWithTwitter) share(2);

                // The caller gets result code 321 with the raw star count under "review", not the
                // scaled value sent to the server. The screen finishes right after addPost and the
                // shares have been started.
                Intent i = new Intent();
                i.putExtra("review", rating);
                setResult(321, i);
                finish();
                break;
            default:
                break;
        }

    }

    private void showPriceDialog() {
        MaterialDialog priceDialog = new MaterialDialog.Builder(this)
                .title(R.string.price)
                .customView(R.layout.dialog_price, true)
                .positiveText(R.string.set_price)
                .negativeText(android.R.string.cancel)
                .backgroundColorRes(R.color.White)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        try {
                            // Any parse failure, including an empty field, shows a toast and
                            // leaves price unchanged. The finally block closes the dialog either
                            // way.
                            price = Double.parseDouble(((EditText) dialog.getCustomView().findViewById(R.id.et_my_price)).getText().toString());
                            // Shown with a euro sign, so input 12.5 displays as "12.5€".
                            tvAddPrice.setText(price + "\u20ac");
                        } catch (Exception e) {
                            Toast.makeText(SendReviewActivity.this, getString(R.string.please_insert_number), Toast.LENGTH_LONG).show();
                        } finally {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).build();
        priceDialog.show();
    }


    private void showPlaceDialog() {

        final MaterialDialog whereToFindDialog = new MaterialDialog.Builder(this)
                .title(R.string.place)
                .customView(R.layout.dialog_place, true)
                .backgroundColorRes(R.color.White)
                .build();

        // A new adapter over the current venues list is built each time the dialog opens.
        ListView lv = (ListView) whereToFindDialog.getCustomView().findViewById(R.id.lv_where_to_find);
        AdapterSetWhereToFind adapter = new AdapterSetWhereToFind(this, R.layout.item_venue, venues);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This stores an index, not the venue, so send later reads
                // venues.get(positionPlace) from whichever list is current at that moment.
                positionPlace = position;
                tvAddPlace.setText(venues.get(positionPlace).getLocationName());
                whereToFindDialog.dismiss();
            }
        });
        whereToFindDialog.show();
    }

    /**
     * Builds nested JSON in which most post fields are objects whose "und" key holds a one-element
     * array containing a value or target_id object.
     */
    public void createPost(int rating, ModelWine wine, LocationModel place, double price, String comment) {
        PostsComunicator postsComunicator = new PostsComunicator(this);
        JSONArray subJsonArray;
        JSONObject subJsonObject, jRequest = new JSONObject();

        // main body
        try {
            // wineid is the wine's id. The rate node that follows scales stars by 20, so 4 stars
            // gives {"value":80}.
            jRequest.put("wineid", wine.getWineId());
            // rate
            jRequest.put("rate", new JSONObject().put("value", rating * 20));

            // post node
            JSONObject post = new JSONObject();

            post.put("type", "post");
            post.put("title", wine.getWineName());
            post.put("wineprice", price);
            // venueid and venuename are added only when a place was picked.
            if (place != null) {
                post.put("venueid", place.getLocationId());
            }
            if (place != null) {
                post.put("venuename", place.getLocationName());
            }

            // title field
            subJsonObject = new JSONObject();
            subJsonObject.put("value", wine.getWineName());
            subJsonArray = new JSONArray();
            subJsonArray.put(subJsonObject);
            post.put("title_field", new JSONObject().put("und", subJsonArray));

            // wine field
            subJsonObject = new JSONObject();
            // The wine reference is the name followed by the id in parentheses, so name "Merlot"
            // and id 12 give "Merlot (12)".
            subJsonObject.put("target_id", (wine.getWineName() + " (" + wine.getWineId() + ")"));

            subJsonArray = new JSONArray();
            subJsonArray.put(subJsonObject);
            post.put("field_wine", new JSONObject().put("und", subJsonArray));

            // both post type and body
            if (comment != null) {
                // tasting note is not null
                subJsonObject = new JSONObject();
                // With a comment the post type is tastingnote and the text goes into body. Without
                // one the type is rating and no body is sent.
                subJsonObject.put("value", "tastingnote");
                subJsonArray = new JSONArray();
                subJsonArray.put(subJsonObject);
                post.put("field_post_type", new JSONObject().put("und", subJsonArray));
                // body value
                subJsonObject = new JSONObject();
                subJsonObject.put("value", comment);
                subJsonArray = new JSONArray();
                subJsonArray.put(subJsonObject);
                post.put("body", new JSONObject().put("und", subJsonArray));
            } else {
                // tasting note is null
                subJsonObject = new JSONObject();
                subJsonObject.put("value", "rating");
                subJsonArray = new JSONArray();
                subJsonArray.put(subJsonObject);
                post.put("field_post_type", new JSONObject().put("und", subJsonArray));
            }

            jRequest.put("post", post);

        } catch (JSONException ex) {
            // On a JSON error nothing is sent: an error toast is shown and the method returns
            // before addPost, while the caller still runs the shares and finishes.
            ex.printStackTrace();
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_LONG).show();
            return;
        }

        postsComunicator.addPost(usrPrefs, jRequest);

    }

    /**
     * which is 1 for Facebook and 2 for Twitter, and any other value does nothing. Each branch
     * checks its own flag again before using its helper.
     */
    public void share(int which) {
        switch (which) {
            case 1: // fb
                // Name and info go through Html.fromHtml so any markup becomes plain text. The
                // message is the comment, or the wine name when the comment is empty.
                if (canShareWithFb)
                    facebookHelper.publishStory(
                            new SpannableString(Html.fromHtml(wineModel.getWineName())).toString(),
                            new SpannableString(Html.fromHtml(wineModel.getInfo())).toString(),
                            (etComment.getText().toString().equals("") ? wineModel.getWineName() : etComment.getText().toString()),
                            getString(R.string.url_to_share),
                            wineModel.getUrlWinePhoto());
                break;

            case 2: // twitter
                // The tweet text is the wine name alone, or the name, a space and the comment, so
                // "Merlot" and "Great finish" give "Merlot Great finish".
                if (canShareWithTwitter)
                    twitterHelper.postNewTweet(etComment.getText().toString().equals("") ? wineModel.getWineName() : (wineModel.getWineName()+" "+etComment.getText().toString()), wineModel.getUrlWinePhoto(), getString(R.string.url_to_share));
                break;

            default:
                break;
        }
    }

    @Override
    public void onFacebookLoginListener(boolean logedIn,
            GraphUser responseGraphUser) {
        // A failed Facebook login clears the flag, so a later send skips the Facebook share.
        if (!logedIn)
            canShareWithFb = false;

    }

    @Override
    public void onFriendListRetrived(List<GraphUser> graphUserRetrivedList) {

    }

    @Override
    public void onTwitterLogin(boolean logedIn) {
        // A failed Twitter login clears the flag, so a later send skips the tweet.
        if (!logedIn)
            canShareWithTwitter = false;
    }

    @Override
    public void onTwitterFriendListRetrived(List<twitter4j.User> twitterUserRetrivedList) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to whichever share helpers have been created, and each may be
        // absent.
        if (facebookHelper != null)
            facebookHelper.onActivityResult(requestCode, resultCode, data);


        if (twitterHelper != null)
            twitterHelper.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle calls reach the Facebook helper only after its share row was tapped. onStop
        // and onResume do the same.
        if (facebookHelper != null)
            facebookHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (facebookHelper != null)
            facebookHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates run on until the first fix, which may never come while the screen is open.
        gps.stopUsingLocalisation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (facebookHelper != null)
            facebookHelper.onResume();
    }


    @Override
    public void gotLocationData(double latitude, double longitude) {
        // Updates stop at this fix, so this position yields a single venue request.
        gps.stopUsingLocalisation();
        // The order is latitude, then longitude, e.g. "41.9,12.5".
        requestVenues(Double.toString(latitude) + "," + Double.toString(longitude));
    }
    public void requestVenues(String latLng) {
        MapCommunicator mMapCommunicator = new MapCommunicator(this);
        mMapCommunicator.setGetVenuesListener(this);
        // Authentication is a cookie-style "session_name=sessionId" string plus the user's token,
        // both taken from the stored user.
        mMapCommunicator.getVenuesNearLocation(latLng, usrPrefs.getSession_name() + "=" + usrPrefs.getSessionId(), usrPrefs.getToken());

    }

    @Override
    public void onVenuesDataRecieved(
            LinkedList<LocationModel> venues) {
        // Replaces any earlier list, which lets the place dialog open.
        this.venues=venues;
    }

}
