/*
 * Shows another user's profile screen: it reads the signed-in user and a target user id from the
 * launching intent, asks the server for that profile, and once it arrives fills the header and
 * starts four more requests for wish-list, rated and own wines and for followed users. Each server
 * answer comes back through one of the implemented listener methods, which trims the result to a
 * short preview, refreshes the grid adapter built on that list, and swaps the empty placeholder
 * for the grid. Taps on grids, counters and "see all" links open other screens, each forwarding
 * the session JSON and the viewed profile's id and user name. The follow button flips the follow
 * state locally and sends the matching request.
 */
package al.eng.wineoox.aktiviti;

import al.eng.ServerComunicator.UserCommunicator;
import al.eng.ServerComunicator.WineComunicator;
import al.eng.adapters.UserProfileImagesAdapter;
import al.eng.fragments.LikedFragment;
import al.eng.fragments.PostedFragment;
import al.eng.fragments.SeeAllFriendsFragment;
import al.eng.fragments.SeeAllWinesFragment;
import al.eng.interfaces.GetFollowersFollowing;
import al.eng.interfaces.GetMyProfilePosts;
import al.eng.interfaces.UserInterface;
import al.eng.model.StatesAndCityModel;
import al.eng.model.User;
import al.eng.model.WineModel;
import al.eng.utils.BaseActivity;
import al.eng.utils.CircularImageView;
import al.eng.utils.ExpandableHeightGridView;
import al.eng.utils.Functions;
import al.eng.utils.LoadImageUtil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melnykov.fab.ObservableScrollView;
import com.wineoox.R;

import java.util.ArrayList;

/**
 * Implements the listener interfaces so every communicator created here can report back to this
 * activity; the interface methods this screen has no use for are left with empty bodies.
 */
public class UserActivity extends BaseActivity implements AdapterView.OnItemClickListener, UserInterface, View.OnClickListener, GetMyProfilePosts, GetFollowersFollowing {

    private CircularImageView mProfileImage;
    private TextView likeBtn, commentBtn, followingBtn, favouriteBtn, userNameTxt, userDescr, followBtn, txtTitle, txtWinesTasteNr, txtWinesFavoriteNr,
            txtFriendsNr, seeAllTasted, seeAllFavourites, seeAllFriends;
    private ImageView coverImage;
    private com.melnykov.fab.ObservableScrollView scrollMyProfile;
    /**
     * Each adapter is built from one of the list fields below; the callbacks clear and refill
     * those same list objects and then call notifyDataSetChanged rather than building new
     * adapters.
     */
    private UserProfileImagesAdapter mWinesDataAdapter, mFavoriteWinesAdapter, mFollowingsDataAdapter;
    private ExpandableHeightGridView gridViewTasted, gridViewFriends, gridViewFavourites;
    /**
     * Preview of the viewed profile's own wines, at most 6 entries; a tap position in
     * gridViewTasted indexes straight into it.
     */
    private ArrayList<WineModel> listTastedWines;
    /**
     * Preview of the wish-list wines, at most 3 entries, backing gridViewFavourites.
     */
    private ArrayList<WineModel> listFavoriteWines;
    /**
     * Preview of followed users, at most 10 entries, backing gridViewFriends.
     */
    private ArrayList<User> followingUsersList;
    String userJson;
    ProgressBar mProgressBar;
    private RelativeLayout noTastedWines, noFavoriteWines, noFriends, loadingData;
    private Toolbar mToolbar;
    /**
     * Starts from the profile's friend flag and is flipped on each follow tap; it decides whether
     * the next tap follows or unfollows.
     */
    private boolean isFollowingUser;
    private LoadImageUtil mLoadImageUtil;
    private Gson gson;
    /**
     * Signed-in user decoded from userJson; its session name, session id and token go into every
     * request this screen sends.
     */
    private User usr;
    private UserCommunicator userCommunicator;
    /**
     * Profile being viewed, set only when the profile request returns non-null; the load methods
     * and the follow action read its user name and id, so they must not run before it is set.
     */
    private User currentUserProfile;
    /**
     * User name of the viewed profile, passed as "username" to every screen opened from here; it
     * stays null until renderViews sets it.
     */
    String thisUsersUserName;
    /**
     * Id of the viewed profile from the "user_x_id" extra; it is the id the profile request asks
     * for and is forwarded as "userID" in the intents.
     */
    private String userIdPassed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_profile_activity);
        // "usr" holds the signed-in user as JSON. userJson is forwarded unchanged in every intent so
        // each opened screen gets the same session.
        userJson = getIntent().getExtras().getString("usr");
        gson = new Gson();
        usr = gson.fromJson(userJson, User.class);
        userIdPassed = getIntent().getExtras().getString("user_x_id");

        if(userIdPassed == null || userIdPassed.isEmpty()) finish();

        // The image loader must exist before renderViews draws the profile and cover pictures.
        if (mLoadImageUtil == null) mLoadImageUtil = new LoadImageUtil(this, LoadImageUtil.PROFILE_PHOTO);
        // initViews must come after usr is decoded because it reads the signed-in user's linked
        // accounts, and before loadUserData because the profile callback writes into the views it
        // finds.
        initViews();
        loadUserData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.tlb_user_profile_act);
        mToolbar.setTitle("");
        txtTitle = (TextView) findViewById(R.id.txt_user_profile_act_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mProfileImage = (CircularImageView) findViewById(R.id.userImg);
        coverImage = (ImageView) findViewById(R.id.coverImage);

        scrollMyProfile = (com.melnykov.fab.ObservableScrollView) findViewById(R.id.scroll_my_profile);

        userNameTxt = (TextView) findViewById(R.id.userName);
        followBtn = (TextView) findViewById(R.id.followBtn);
        followBtn.setOnClickListener(this);
        userDescr = (TextView) findViewById(R.id.userDescr);
        likeBtn = (TextView) findViewById(R.id.likeBtn);
        likeBtn.setOnClickListener(this);
        commentBtn = (TextView) findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(this);
        followingBtn = (TextView) findViewById(R.id.followersBtn);
        followingBtn.setOnClickListener(this);
        favouriteBtn = (TextView) findViewById(R.id.favouriteBtn);
        favouriteBtn.setOnClickListener(this);

        txtWinesTasteNr = (TextView) findViewById(R.id.txt_wines_tast_nr_user_profile);

        txtWinesFavoriteNr = (TextView) findViewById(R.id.txt_wines_favorite_nr_user_profile);

        txtFriendsNr = (TextView) findViewById(R.id.txt_friends_nr_user_profile);

        seeAllTasted = (TextView) findViewById(R.id.seeAllTasted);
        seeAllTasted.setOnClickListener(this);

        seeAllFavourites = (TextView) findViewById(R.id.seeAllFavourites);
        seeAllFavourites.setOnClickListener(this);

        seeAllFriends = (TextView) findViewById(R.id.seeAllFriends);
        seeAllFriends.setOnClickListener(this);

        gridViewTasted = (ExpandableHeightGridView) findViewById(R.id.gridViewTasted);
        gridViewFriends = (ExpandableHeightGridView) findViewById(R.id.gridViewFriends);
        gridViewFavourites = (ExpandableHeightGridView) findViewById(R.id.gridViewFavourites);


        noTastedWines = (RelativeLayout) findViewById(R.id.no_wine);
        noFavoriteWines = (RelativeLayout) findViewById(R.id.no_favorite_wines);
        noFriends = (RelativeLayout) findViewById(R.id.no_friends);
        loadingData = (RelativeLayout) findViewById(R.id.loadingData);
        // The profile image gets this activity as its click listener only when the signed-in user
        // has neither a Facebook nor a Google id; for an account linked to either, any listener is
        // removed.
        if (usr.getFacebookId() == null  && usr.getGoogleId() == null) {
            mProfileImage.setOnClickListener(this);
        } else {
            mProfileImage.setOnClickListener(null);
        }
    }

    private void renderViews(User usrMod) {
        if (usrMod != null) {
            // The toolbar title uses the full name when it is non-empty and otherwise the user
            // name, both rendered through Html.fromHtml.
            if (usrMod.getFullName() != null && !usrMod.getFullName().isEmpty()) {
                txtTitle.setText(Html.fromHtml(usrMod.getFullName()));
            } else {
                txtTitle.setText(Html.fromHtml(usrMod.getUserName()));
            }


            // Adapters and their lists are created only once, so a second call reuses the existing
            // ones and just rebinds them to the grids.
            if (mWinesDataAdapter == null) {
                if (listTastedWines == null) listTastedWines = new ArrayList<WineModel>();
                mWinesDataAdapter = new UserProfileImagesAdapter(this, listTastedWines);
            }
            gridViewTasted.setAdapter(mWinesDataAdapter);
            gridViewTasted.setOnItemClickListener(this);

            if (mFavoriteWinesAdapter == null) {
                if (listFavoriteWines == null) listFavoriteWines = new ArrayList<WineModel>();
                mFavoriteWinesAdapter = new UserProfileImagesAdapter(this, listFavoriteWines);
            }
            gridViewFavourites.setAdapter(mFavoriteWinesAdapter);
            gridViewFavourites.setOnItemClickListener(this);


            if (mFollowingsDataAdapter == null) {
                if (followingUsersList == null) followingUsersList = new ArrayList<User>();
                mFollowingsDataAdapter = new UserProfileImagesAdapter(this, followingUsersList);
            }
            gridViewFriends.setAdapter(mFollowingsDataAdapter);
            gridViewFriends.setOnItemClickListener(this);

            if (!usrMod.getUserName().equals("") && !usrMod.getUserName().equals("")) {
                thisUsersUserName = usrMod.getUserName();
            }

            // The label shows "- following" when the viewed user is already followed and "+
            // follow" otherwise.
            isFollowingUser = usrMod.isFriendProfile();
            if (isFollowingUser) followBtn.setText("- " + getString(R.string.following));
            else followBtn.setText("+ " + getString(R.string.follow_user));

            // The posts, following and liked counts come from the profile itself; favouriteBtn is
            // filled later by the rated-wines callback.
            commentBtn.setText("" + usrMod.getPostsNumber());
            followingBtn.setText("" + usrMod.getNrFollowing());
            likeBtn.setText("" + usrMod.getNrLiked());
            String nameSurname;

            // A full name that is null or contains the text "null" falls back to the user name;
            // for example "null null" shows the user name in both the heading and the greeting.
            if (usrMod.getFullName() == null || usrMod.getFullName().contains("null")) {
                nameSurname = usrMod.getUserName();

                userDescr.setText(getString(R.string.txt_descr_user_hi) + Html.fromHtml(usrMod.getUserName()));
            } else {
                nameSurname = Functions.getStringFromServer(usrMod.getFullName());
                userDescr.setText(getString(R.string.txt_descr_user_hi) + Html.fromHtml(usrMod.getFullName()));

            }
            userNameTxt.setText(Html.fromHtml(nameSurname));


            // A non-empty picture path is converted with getIMGPathInHTTPProtocol; a null or empty
            // one is passed on unchanged, and nameSurname is passed in both cases.
            if (usrMod.getProfilepicture() != null && !usrMod.getProfilepicture().isEmpty()) {
                mLoadImageUtil.loadBitmapToImageViewOrText(mProfileImage, Functions.getIMGPathInHTTPProtocol(usrMod.getProfilepicture()), nameSurname, getResources());

            } else {
                mLoadImageUtil.loadBitmapToImageViewOrText(mProfileImage, usrMod.getProfilepicture(), nameSurname, getResources());

            }

            // The cover is loaded only for a non-empty path; otherwise the layout's own cover
            // image stays.
            if (usrMod.getCoverPicture() != null && !usrMod.getCoverPicture().isEmpty())
                mLoadImageUtil.loadBitmapToImageView(coverImage, usrMod.getCoverPicture());

            // Reverses the swap made in loadUserData: the profile scroll view replaces the loading
            // panel.
            showHideViews(scrollMyProfile, loadingData);
            // These loaders read currentUserProfile and clear listTastedWines through
            // mWinesDataAdapter, so they can only run here, after onGetUserProfileData has stored
            // the profile and the adapters above exist.
            loadRated();
            loadMyWines();
            loadWishListImages();

            loadFollowers();
        }
    }



    /**
     * Shows the loading panel in place of the profile, then requests the profile for userIdPassed
     * with the signed-in user's credentials; this activity is registered as the communicator's
     * UserInterface listener, whose onGetUserProfileData renders the result. The communicator is
     * kept in a field and reused on later calls.
     */
    private void loadUserData() {
        showHideViews(loadingData, scrollMyProfile);
        if (userCommunicator == null) userCommunicator = new UserCommunicator(this);
        userCommunicator.setUserListener(this);
       userCommunicator.getUserProfile(usr, userIdPassed);

    }
    /**
     * Each wine loader uses a fresh WineComunicator with this activity as its GetMyProfilePosts
     * listener and sends the session as one "name=id" string together with the viewed user's name;
     * getServerWishListData fills the favourites grid.
     */
    private void loadWishListImages() {
        WineComunicator mWineComunicator = new WineComunicator(this);
        mWineComunicator.setGetMyProfilePosts(this);
        mWineComunicator.getWishListData(usr.getSession_name() + "=" + usr.getSessionId(), currentUserProfile.getUserName());
        listTastedWines.clear();
        mWinesDataAdapter.notifyDataSetChanged();

    }
    /**
     * Only the size of the rated list is used: getServerRatedWinesListener writes it on
     * favouriteBtn.
     */
    private void loadRated() {
        WineComunicator mWineComunicator = new WineComunicator(this);
        mWineComunicator.setGetMyProfilePosts(this);
        mWineComunicator.getRatedData(usr.getSession_name() + "=" + usr.getSessionId(), currentUserProfile.getUserName());
        listTastedWines.clear();
        mWinesDataAdapter.notifyDataSetChanged();

    }
    /**
     * Own wines end up in the tasted grid through getServerMyWinesData.
     */
    private void loadMyWines() {
        WineComunicator mWineComunicator = new WineComunicator(this);
        mWineComunicator.setGetMyProfilePosts(this);
        mWineComunicator.getMyWinesData(usr.getSession_name() + "=" + usr.getSessionId(), currentUserProfile.getUserName());
        listTastedWines.clear();
        mWinesDataAdapter.notifyDataSetChanged();

    }

    /**
     * Sends the following request for the viewed user, then registers this activity as its
     * GetFollowersFollowing listener; gotFollowing fills the friends grid and gotFollowers does
     * nothing.
     */
    private void loadFollowers() {
        UserCommunicator userCommunicator = new UserCommunicator(this);
        userCommunicator.getUserFollowing(usr, currentUserProfile.getUserName(), 0);
        userCommunicator.setGetFollowersFollowing(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Routes by the id of the grid that was tapped; position indexes the preview list behind that
     * grid, which holds exactly the visible cells.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            // Opens another instance of this activity for the tapped followed user, forwarding the
            // same session JSON.
            case R.id.gridViewFriends:
                Bundle mBundleFriends = new Bundle();
                mBundleFriends.putString("usr", userJson);
                Intent mIntentFriends = new Intent(this, UserActivity.class);
                mBundleFriends.putString("user_x_id", followingUsersList.get(position).getUserId() + "");
                mIntentFriends.putExtras(mBundleFriends);
                startActivity(mIntentFriends);
                break;

            case R.id.gridViewTasted:
                Bundle mBundle = new Bundle();
                mBundle.putString("usr", userJson);
                // Here "user_x_id" carries the signed-in user's id, not the viewed profile's, and
                // wineId is set twice under the same key with the same value, once as an extra and
                // once in the bundle.
                mBundle.putString("user_x_id", usr.getUserId()+"");
                mBundle.putInt("wineId", listTastedWines.get(position).getWineId());
                Intent mIntent = new Intent(this, ActivityWineProfile.class);
                mIntent.putExtra("wineId", listTastedWines.get(position).getWineId());
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                break;

            case R.id.gridViewFavourites:
                Bundle mBundleFavourite = new Bundle();
                mBundleFavourite.putString("usr", userJson);
                mBundleFavourite.putString("user_x_id", usr.getUserId()+"");
                mBundleFavourite.putInt("wineId", listFavoriteWines.get(position).getWineId());
                Intent mIntentFavourite = new Intent(this, ActivityWineProfile.class);
                mIntentFavourite.putExtra("wineId", listFavoriteWines.get(position).getWineId());
                mIntentFavourite.putExtras(mBundleFavourite);
                startActivity(mIntentFavourite);
                break;
        }
    }

    /**
     * A null answer clears any shown entries, resets the favourites counter and favouriteBtn to 0,
     * and shows the placeholder. Otherwise at most 3 wines are kept and "see all" appears when
     * there are more, while the counter shows the full count; for 5 wines the grid shows 3 and the
     * label reads 5 followed by the favourites text.
     */
    @Override
    public void getServerWishListData(ArrayList<WineModel> wineModels) {
        if(wineModels != null) {
            // Clearing first keeps a repeated answer from appending duplicates to the preview.
            if(listFavoriteWines.size() > 0) listFavoriteWines.clear();
            // An empty but non-null list also takes this branch: nothing is added, the counter
            // reads 0 and the grid is still made visible.
            if(wineModels.size() > 3) {
                seeAllFavourites.setVisibility(View.VISIBLE);
                for (int i = 0; i < 3; i++)
                    listFavoriteWines.add(wineModels.get(i));
            } else listFavoriteWines.addAll(wineModels);

            mFavoriteWinesAdapter.notifyDataSetChanged();
            txtWinesFavoriteNr.setText(wineModels.size() + getString(R.string.txt_wines_favorite_nr));

            gridViewFavourites.setVisibility(View.VISIBLE);
            Functions.setViewGoneAndVisible(noFavoriteWines, gridViewFavourites);
        }
        else {
            if(listFavoriteWines.size() > 0) {
                listFavoriteWines.clear();
                mFavoriteWinesAdapter.notifyDataSetChanged();
                txtWinesFavoriteNr.setText("0" + getString(R.string.txt_wines_favorite_nr));

                // favouriteBtn is also written by getServerRatedWinesListener, so whichever answer
                // arrives last decides its text.
                favouriteBtn.setText("0");
            }
            noFavoriteWines.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Sets favouriteBtn to the number of rated wines; null and an empty list both give 0.
     */
    @Override
    public void getServerRatedWinesListener(ArrayList<WineModel> wineModels) {
        if(wineModels != null && wineModels.size()>0){
            favouriteBtn.setText(""+wineModels.size());
        }else{
            favouriteBtn.setText("0");
        }
    }

    /**
     * Same scheme as the wish list with a cap of 6: for 8 wines the grid shows the first 6, "see
     * all" appears and the counter reads 8.
     */
    @Override
    public void getServerMyWinesData(ArrayList<WineModel> wineModels) {
        if (wineModels != null) {
            if(listTastedWines.size() > 0) listTastedWines.clear();
            if(wineModels.size() > 6) {
                seeAllTasted.setVisibility(View.VISIBLE);
                for (int i = 0; i < 6; i++)
                    listTastedWines.add(wineModels.get(i));
            } else listTastedWines.addAll(wineModels);

            mWinesDataAdapter.notifyDataSetChanged();
            txtWinesTasteNr.setText(wineModels.size() + getString(R.string.txt_wines_tasted_nr));

            Functions.setViewGoneAndVisible(noTastedWines, gridViewTasted);
        } else{
            if(listTastedWines.size() > 0) {
                listTastedWines.clear();
                mWinesDataAdapter.notifyDataSetChanged();
                txtWinesTasteNr.setText("0" + getString(R.string.txt_wines_tasted_nr));
            }
            // no_wine is the same view held in noTastedWines.
            findViewById(R.id.no_wine).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void gotFollowers(ArrayList<User> users) {

    }

    @Override
    public void onResetPasswordResult(int responseCode) {

    }

    /**
     * Same scheme with a cap of 10, for example 12 users show 10 and the counter reads 12; unlike
     * the wine callbacks, an empty list is handled like null and shows the placeholder.
     */
    @Override
    public void gotFollowing(ArrayList<User> users) {
        if(users != null && users.size() > 0) {
            if(followingUsersList.size() > 0) followingUsersList.clear();
            if(users.size() > 10) {
                seeAllFriends.setVisibility(View.VISIBLE);
                for (int i = 0; i < 10; i++)
                    followingUsersList.add(users.get(i));
            } else followingUsersList.addAll(users);
            mFollowingsDataAdapter.notifyDataSetChanged();
            txtFriendsNr.setText(users.size() + getString(R.string.txt_friends_nr));

            Functions.setViewGoneAndVisible(noFriends, gridViewFriends);
        } else {
            if(followingUsersList.size() > 0) {
                followingUsersList.clear();
                txtFriendsNr.setText("0" + getString(R.string.txt_friends_nr));
                mFollowingsDataAdapter.notifyDataSetChanged();
            }
            noFriends.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRegisterUser(User usrMod) {

    }

    /**
     * A null profile is ignored and the loading panel stays. The profile is stored before
     * renderViews because the loaders that renderViews starts read currentUserProfile.
     */
    @Override
    public void onGetUserProfileData(User usrMod) {
        if(usrMod != null) {
            currentUserProfile = usrMod;
            renderViews(usrMod);
        }
    }

    boolean clickedFollowFollowers = true;

    /**
     * The toolbar home arrow acts as back; true is returned for every item, so none is handled
     * further.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }


    @Override
    public void onChangeUserPass(int responseCode) {

    }

    @Override
    public void onChangeUserDetailListener(int responseCode) {

    }

    @Override
    public void onGotStates(ArrayList<StatesAndCityModel> state) {

    }

    @Override
    public void onGotCity(ArrayList<StatesAndCityModel> cityes) {

    }

    @Override
    public void onGotFacebookFriendOnWineoox(ArrayList<User> usersOnWineoox) {

    }

    @Override
    public void onGotGoogleFriendOnWineoox(ArrayList<User> usersOnWineoox) {

    }

    /**
     * Apart from follow, each case forwards the session JSON, the viewed user name and
     * userIdPassed to another screen; the like and comment buttons send the same extras except for
     * the fragment tag, which is stored as both key and value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.followBtn:
                clickBtnFollowAction();
            break;
            case R.id.likeBtn:
                Bundle bnd = new Bundle();
                bnd.putString("usr", userJson);
                bnd.putString("requesttype", "postscreated");
                // thisUsersUserName is still null if this is tapped before the profile has loaded.
                bnd.putString("username", thisUsersUserName);
                bnd.putString("userID", userIdPassed);
                bnd.putString(LikedFragment.TAG_LIKED_FRAGMENT, LikedFragment.TAG_LIKED_FRAGMENT);
                Intent in = new Intent(this, UserSocialTabsActivity.class);
                in.putExtras(bnd);
                startActivity(in);
                break;
            case R.id.commentBtn:

                Bundle b = new Bundle();
                b.putString("usr", userJson);
                b.putString("requesttype", "postscreated");
                b.putString("username", thisUsersUserName);
                b.putString("userID", userIdPassed);
                b.putString(PostedFragment.TAG_POSTED_FRAGMENT, PostedFragment.TAG_POSTED_FRAGMENT);
                Intent in2 = new Intent(this, UserSocialTabsActivity.class);
                in2.putExtras(b);
                startActivity(in2);
                break;
            case R.id.followersBtn:
                Bundle bundleFollowers = new Bundle();
                bundleFollowers.putString("usr", userJson);
                bundleFollowers.putString("username", thisUsersUserName);
                bundleFollowers.putString("userID", userIdPassed);
                bundleFollowers.putString(SeeAllFriendsFragment.TAG_SEEALLFRIENDS_FRAGMENT, SeeAllFriendsFragment.TAG_SEEALLFRIENDS_FRAGMENT);
                Intent intent2 = new Intent(this, UserSocialTabsActivity.class);
                intent2.putExtras(bundleFollowers);
                // "calledFrom" is "followers" here and "allFriends" for the see-all link further
                // down.
                intent2.putExtra("calledFrom", "followers");
                startActivity(intent2);

                break;
            // Goes to the tabs screen with the RATED_WINES flag, while the see-all favourites link
            // goes through seeAllFav to SeeAllWinesActivity instead.
            case R.id.favouriteBtn:
                Bundle bundleSeeAllFavoriteWines = new Bundle();
                bundleSeeAllFavoriteWines.putString("usr", userJson);
                bundleSeeAllFavoriteWines.putString("username", thisUsersUserName);
                bundleSeeAllFavoriteWines.putString("userID", userIdPassed);
                bundleSeeAllFavoriteWines.putString(SeeAllWinesFragment.TAG_SEEALLWINES_FRAGMENT, SeeAllWinesFragment.TAG_SEEALLWINES_FRAGMENT);
                Intent intentSeeAllFavoriteWines = new Intent(this, UserSocialTabsActivity.class);
                intentSeeAllFavoriteWines.putExtras(bundleSeeAllFavoriteWines);
                intentSeeAllFavoriteWines.putExtra(SeeAllWinesActivity.RATED_WINES, SeeAllWinesActivity.RATED_WINES);

                startActivity(intentSeeAllFavoriteWines);
                break;
            case R.id.seeAllTasted:
                Bundle bundleSeeAllTastedWines = new Bundle();
                bundleSeeAllTastedWines.putString("usr", userJson);
                bundleSeeAllTastedWines.putString("username", thisUsersUserName);
                bundleSeeAllTastedWines.putString("userID", userIdPassed);
                Intent intentSeeAllTastedWines = new Intent(this, SeeAllWinesActivity.class);
                intentSeeAllTastedWines.putExtras(bundleSeeAllTastedWines);
                intentSeeAllTastedWines.putExtra(SeeAllWinesActivity.LOAD_TASTED_WINES, SeeAllWinesActivity.LOAD_TASTED_WINES);

                startActivity(intentSeeAllTastedWines);
                break;
            case R.id.seeAllFavourites:
                seeAllFav();
                break;
            case R.id.seeAllFriends:
                Bundle bundle = new Bundle();
                bundle.putString("usr", userJson);
                bundle.putString("username", thisUsersUserName);
                bundle.putString("userID", userIdPassed);
                Intent intent1 = new Intent(this, SeeAllFriendsActivity.class);
                intent1.putExtras(bundle);
                intent1.putExtra("calledFrom", "allFriends");
                startActivity(intent1);
                break;
        }
    }

    /**
     * Opens the full wish-list screen, flagged with LOAD_FAVORITE_WINES, for the viewed user.
     */
    private void seeAllFav() {
        Bundle bundleSeeAllFavoriteWines = new Bundle();
        bundleSeeAllFavoriteWines.putString("usr", userJson);
        bundleSeeAllFavoriteWines.putString("username", thisUsersUserName);
        bundleSeeAllFavoriteWines.putString("userID", userIdPassed);

        Intent intentSeeAllFavoriteWines = new Intent(this, SeeAllWinesActivity.class);
        intentSeeAllFavoriteWines.putExtras(bundleSeeAllFavoriteWines);
        intentSeeAllFavoriteWines.putExtra(SeeAllWinesActivity.LOAD_FAVORITE_WINES, SeeAllWinesActivity.LOAD_FAVORITE_WINES);

        startActivity(intentSeeAllFavoriteWines);
    }

    /**
     * Changes the label and isFollowingUser at once, without waiting for an answer since no
     * listener is registered here, so the next tap sends the opposite request. Both requests carry
     * the session pair, the signed-in user's token and the viewed user's id, which requires
     * currentUserProfile to be set.
     */
    private void clickBtnFollowAction() {
        UserCommunicator followCommunicator = new UserCommunicator(this);

        if (isFollowingUser) {
            followBtn.setText("+ " + getString(R.string.follow_user));
            followCommunicator.unfollowUser(usr.getSession_name() + "=" + usr.getSessionId(), usr.getToken(), currentUserProfile.getUserId());
            isFollowingUser = false;
        } else {
            followBtn.setText("- " + getString(R.string.following_friend));
            followCommunicator.followUser(usr.getSession_name() + "=" + usr.getSessionId(), usr.getToken(), currentUserProfile.getUserId());
            isFollowingUser = true;
        }

    }
    
}
