/*
 * Shows the signed-in user's own profile screen. The user arrives as JSON in the hosting
 * activity's intent; the header, the counters and three preview grids are then filled from server
 * requests whose answers come back through listener callbacks. Each grid callback cuts the server
 * list to a preview size (3 favourites, 6 tasted wines, 10 followed users), refreshes the adapter
 * bound to that list and switches the empty-state layout. The same three lists back the adapters
 * and onItemClick, which indexes them by grid position. Taps on counters, "see all" links, grid
 * tiles and menu items open other activities and pass along the user JSON, the id and the user
 * name from the profile reply.
 */
package al.eng.fragments;

import al.eng.ServerComunicator.UserCommunicator;
import al.eng.ServerComunicator.WineComunicator;
import al.eng.adapters.UserProfileImagesAdapter;
import al.eng.interfaces.ChangePictureListener;
import al.eng.interfaces.GetFollowersFollowing;
import al.eng.interfaces.GetMyProfilePosts;
import al.eng.interfaces.UserInterface;
import al.eng.model.StatesAndCityModel;
import al.eng.model.User;
import al.eng.model.WineModel;
import al.eng.utils.ExpandableHeightGridView;
import al.eng.utils.Functions;
import al.eng.utils.LoadImageUtil;
import al.eng.wineoox.aktiviti.ActivityWineProfile;
import al.eng.wineoox.aktiviti.EditUserProfileData;
import al.eng.wineoox.aktiviti.FriendsActivity;
import al.eng.wineoox.aktiviti.SeeAllFriendsActivity;
import al.eng.wineoox.aktiviti.SeeAllWinesActivity;
import al.eng.wineoox.aktiviti.UserActivity;
import al.eng.wineoox.aktiviti.UserSettingActivity;
import al.eng.wineoox.aktiviti.UserSocialTabsActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wineoox.R;

import java.util.ArrayList;

/**
 * Implements several communicator listener interfaces so that UserCommunicator and WineComunicator
 * can deliver their results straight to this fragment.
 */
public class MyProfileFragment extends BaseFragment implements AdapterView.OnItemClickListener, UserInterface,
        View.OnClickListener, ChangePictureListener, GetMyProfilePosts, GetFollowersFollowing {
    private static int RESULT_LOAD_PROFILE_IMAGE = 1989;
    private static int RESULT_LOAD_COVER_IMAGE = 1990;
    private TextView commentBtn ;
    private ImageView coverImage ;
    private TextView favouriteBtn ;
    private TextView followBtn;
    private TextView followersBtn ;
    /**
     * Preview of followed users, at most 10, filled by gotFollowing; its positions match the tiles
     * of gridViewFriends.
     */
    private ArrayList<User> followingUsersList;
    private ExpandableHeightGridView gridViewFavourites;
    private ExpandableHeightGridView gridViewFriends;
    private ExpandableHeightGridView gridViewTasted;
    private TextView likeBtn ;
    /**
     * Preview of wish-list wines, at most 3, filled by getServerWishListData and indexed by
     * gridViewFavourites taps.
     */
    private ArrayList<WineModel> listFavoriteWines ;
    /**
     * Preview of tasted wines, at most 6, filled by getServerMyWinesData and indexed by
     * gridViewTasted taps.
     */
    private ArrayList<WineModel> listTastedWines ;
    private RelativeLayout loadingData;
    private UserProfileImagesAdapter mFavoriteWinesAdapter;
    private UserProfileImagesAdapter mFollowingsDataAdapter;
    private LoadImageUtil mLoadImageUtil;
    private ImageView mProfileImage;
    private UserProfileImagesAdapter mWinesDataAdapter;
    private RelativeLayout no_wine;
    private RelativeLayout noFavoriteWines;
    private RelativeLayout noFriends;
    private View rootView;
    private TextView seeAllFavourites;
    private TextView seeAllFriends;
    private TextView seeAllTasted;
    private TextView txtFriendsNr;
    private TextView txtWinesFavoriteNr;
    private TextView txtWinesTasteNr;
    private UserCommunicator userCommunicator;
    private TextView userDescr ;
    private TextView userNameTxt ;
    /**
     * Parsed once in onCreate; the picture-change callbacks later update its image URLs in memory.
     */
    private User usr;
    /**
     * Raw user JSON from the intent, forwarded unchanged as "usr" by every onClick destination.
     */
    String mData;
    String userID;
    /**
     * Stays null until onGetUserProfileData receives a non-empty user name, so a tap before the
     * profile reply arrives sends a null "username" extra.
     */
    String thisUsersUserName;

    ProgressBar mProgressBar;

    boolean clickedFollowFollowers = true;

    /**
     * The arguments bundle is left empty; the fragment takes its data from the host activity's
     * intent, not from its arguments.
     */
    public static MyProfileFragment newInstance() {
        MyProfileFragment myProfileFragment = new MyProfileFragment();
        Bundle mBundle = new Bundle();
        myProfileFragment.setArguments(mBundle);
        return myProfileFragment;
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host intent must carry a "usr" extra holding the user JSON; usr, userID and every
        // request below depend on it.
        mData			= getActivity().getIntent().getExtras().getString("usr");
        Gson g = new Gson();
        this.usr = g.fromJson(mData, User.class);
        // Joining with an empty string turns the numeric id into text, the form later put under
        // "userID" and "user_x_id".
        userID		= "" + this.usr.getUserId();

        // Created only when missing, so a fragment whose view is rebuilt keeps the same image
        // loader.
        if ( this.mLoadImageUtil == null ){
            this.mLoadImageUtil = new LoadImageUtil( getActivity(), LoadImageUtil.PROFILE_PHOTO );
        }
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){
        // The order below matters: initViews finds the views, renderViews creates the adapters,
        // lists and userCommunicator, and the load methods then use all of them.
        this.rootView = inflater.inflate( R.layout.user_profile, container, false );
        initViews( this.rootView );
        renderViews();
        loadUserData();
        loadMyWines();
        loadWishListImages();
        loadFollowers();
        loadRated();
        return this.rootView;
    }

    public void onResume(){
        super.onResume();
    }

    private void initViews( View rootView ){
        this.mProfileImage	= ( ImageView ) rootView.findViewById( R.id.userImg );
        this.coverImage		= ( ImageView ) rootView.findViewById( R.id.coverImage );
        this.userNameTxt	= ( TextView ) rootView.findViewById( R.id.userName );

        followBtn			= ( TextView ) rootView.findViewById( R.id.followBtn );
        followBtn.setVisibility(View.GONE);
        userDescr			= ( TextView ) rootView.findViewById( R.id.userDescr );

        likeBtn				= ( TextView ) rootView.findViewById( R.id.likeBtn );
        likeBtn.setOnClickListener(this);

        commentBtn			= ( TextView ) rootView.findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(this);

        followersBtn		= ( TextView ) rootView.findViewById( R.id.followersBtn );
        followersBtn.setOnClickListener(this);

        favouriteBtn		= ( TextView ) rootView.findViewById( R.id.favouriteBtn );
        favouriteBtn.setOnClickListener(this);

        this.txtWinesTasteNr = ( TextView ) rootView.findViewById( R.id.txt_wines_tast_nr_user_profile );
        this.txtWinesFavoriteNr = ( TextView ) rootView.findViewById( R.id.txt_wines_favorite_nr_user_profile );
        this.txtFriendsNr = ( TextView ) rootView.findViewById( R.id.txt_friends_nr_user_profile );


        this.seeAllTasted	= ( TextView ) rootView.findViewById( R.id.seeAllTasted );
        this.seeAllTasted.setOnClickListener(this);
        this.seeAllFavourites	= ( TextView ) rootView.findViewById( R.id.seeAllFavourites );
        this.seeAllFavourites.setOnClickListener(this);
        this.seeAllFriends		= ( TextView ) rootView.findViewById( R.id.seeAllFriends );
        this.seeAllFriends.setOnClickListener(this);

        this.gridViewTasted	= ( ExpandableHeightGridView ) rootView.findViewById( R.id.gridViewTasted );
        this.gridViewFriends	= ( ExpandableHeightGridView ) rootView.findViewById( R.id.gridViewFriends );
        this.gridViewFavourites	= ( ExpandableHeightGridView ) rootView.findViewById( R.id.gridViewFavourites );

        this.no_wine			= ( RelativeLayout ) rootView.findViewById( R.id.no_wine );
        this.noFavoriteWines	= ( RelativeLayout ) rootView.findViewById( R.id.no_favorite_wines );
        this.noFriends			= ( RelativeLayout ) rootView.findViewById( R.id.no_friends );
        this.loadingData		= (RelativeLayout) rootView.findViewById( R.id.loadingData );
    }

    private void renderViews(){
        // Lists and adapters are created only on the first call; a rebuilt view gets the existing
        // adapters again. Each adapter holds its list object, so the callbacks must change these
        // lists in place and call notifyDataSetChanged instead of assigning new lists.
        if( this.mWinesDataAdapter == null ){
            if( this.listTastedWines == null )
                this.listTastedWines = new ArrayList<>();
            this.mWinesDataAdapter = new UserProfileImagesAdapter( getActivity(), this.listTastedWines );
        }
        this.gridViewTasted.setAdapter( mWinesDataAdapter );
        this.gridViewTasted.setOnItemClickListener(this);

        if( this.mFavoriteWinesAdapter == null ){
            if( this.listFavoriteWines == null )
                this.listFavoriteWines = new ArrayList<>();
            this.mFavoriteWinesAdapter = new UserProfileImagesAdapter( getActivity(), this.listFavoriteWines );
        }
        this.gridViewFavourites.setAdapter( mFavoriteWinesAdapter );
        this.gridViewFavourites.setOnItemClickListener(this);

        if( this.mFollowingsDataAdapter == null ){
            if( this.followingUsersList == null )
                this.followingUsersList = new ArrayList<>();
            // The same adapter class serves both wine lists and this list of users.
            this.mFollowingsDataAdapter = new UserProfileImagesAdapter( getActivity(), this.followingUsersList );
        }
        this.gridViewFriends.setAdapter( mFollowingsDataAdapter );
        this.gridViewFriends.setOnItemClickListener(this);

        if( this.userCommunicator == null ){
            this.userCommunicator = new UserCommunicator( getActivity() );
        }
        // Registers this fragment so that picture changes reported through the shared communicator
        // reach onChangedProfilePicture and onChangedCoverPicture.
        this.userCommunicator.setChangePictureListener( this );
    }

    private void loadUserData(){
        // Passes the loading layout to showHideViews here and again, in the other argument
        // position, in onGetUserProfileData once the profile arrives; if no profile comes back,
        // the layout stays as set here.
        showHideViews( this.loadingData, null );
        this.userCommunicator.setUserListener( this );
        // The reply is delivered to onGetUserProfileData through the user listener registered just
        // above.
        this.userCommunicator.getUserProfile(this.usr, null );
    }

    private void loadWishListImages() {
        WineComunicator mWineComunicator = new WineComunicator( getActivity() );
        mWineComunicator.setGetMyProfilePosts( this );
        // Sends the session as the session name and the session id joined by "=", plus the user
        // name; the wish list comes back in getServerWishListData.
        mWineComunicator.getWishListData(this.usr.getSession_name() + "=" + this.usr.getSessionId(), this.usr.getUserName() );
        this.listTastedWines.clear();
        this.mWinesDataAdapter.notifyDataSetChanged();
    }

    private void loadMyWines(){
        WineComunicator mWineComunicator = new WineComunicator( getActivity() );
        mWineComunicator.setGetMyProfilePosts( this );
        // Same session string as the other wine requests; the result comes back in
        // getServerMyWinesData.
        mWineComunicator.getMyWinesData( this.usr.getSession_name() + "=" + this.usr.getSessionId(), this.usr.getUserName() );
        // Empties the tasted grid at once; it stays empty until getServerMyWinesData refills it.
        this.listTastedWines.clear();
        this.mWinesDataAdapter.notifyDataSetChanged();
    }

    private void loadFollowers(){
        UserCommunicator userCommunicator = new UserCommunicator( getActivity() );
        // This communicator is created just for this request; the reply goes to gotFollowing
        // through the listener set on the next line.
        userCommunicator.getUserFollowing( this.usr, this.usr.getUserName(), 0 );
        userCommunicator.setGetFollowersFollowing( this );
    }

    private void loadRated(){
        WineComunicator mWineComunicator = new WineComunicator( getActivity() );
        mWineComunicator.setGetMyProfilePosts( this );
        // The reply goes to getServerRatedWinesListener, which only updates the count on
        // favouriteBtn.
        mWineComunicator.getRatedData(this.usr.getSession_name() + "=" + this.usr.getSessionId(), this.usr.getUserName() );
        this.listTastedWines.clear();
        this.mWinesDataAdapter.notifyDataSetChanged();
    }

    public void onSaveInstanceState( Bundle outState ){
        super.onSaveInstanceState( outState );
    }

    public void onItemClick( AdapterView<?> parent, View view, int position, long id ){
        // The grid's view id picks the list; position is a valid index because each adapter is
        // bound to that same list object.
        switch ( parent.getId() ){
            case R.id.gridViewFriends:
                // Starts from the host intent's extras, which include "usr", and adds the tapped
                // user's id under "user_x_id".
                Bundle mBundleFriends = getActivity().getIntent().getExtras();
                Intent mIntentFriends = new Intent( getActivity(), UserActivity.class );
                mBundleFriends.putString( "user_x_id", "" + this.followingUsersList.get(position).getUserId() );
                mIntentFriends.putExtras( mBundleFriends );
                startActivity( mIntentFriends );
                break;
            case R.id.gridViewTasted:
                Bundle mBundle = getActivity().getIntent().getExtras();
                mBundle.putString("user_x_id", "" + this.usr.getUserId());
                // The wine id is put in the bundle and also as a direct extra; both hold the same
                // value, so the merge on putExtras changes nothing.
                mBundle.putInt("wineId", this.listTastedWines.get(position).getWineId());
                Intent mIntent = new Intent(getActivity(), ActivityWineProfile.class);
                mIntent.putExtra("wineId", this.listTastedWines.get(position).getWineId());
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                break;
            case R.id.gridViewFavourites:
                Bundle mBundleFavourite = getActivity().getIntent().getExtras();
                mBundleFavourite.putString("user_x_id", "" + this.usr.getUserId());
                mBundleFavourite.putInt("wineId", this.listFavoriteWines.get(position).getWineId());
                Intent mIntentFavourite = new Intent( getActivity(), ActivityWineProfile.class );
                mIntentFavourite.putExtra("wineId", this.listFavoriteWines.get(position).getWineId());
                mIntentFavourite.putExtras( mBundleFavourite );
                startActivity( mIntentFavourite );
                break;
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater ){
        // Clears items already in the menu before this fragment's menu is inflated, so only these
        // entries appear.
        menu.clear();
        inflater.inflate(R.menu.my_profile_menu, menu );
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ){
        // Every case falls through to the super call after break, so the result always comes from
        // the base implementation.
        switch ( item.getItemId() ){
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_friends:
                Gson gs = new Gson();
                Intent in = new Intent(getActivity().getApplicationContext(),FriendsActivity.class);
                // Serialises the current usr object, so picture URLs changed on this screen are
                // sent along, unlike the raw mData used in onClick.
                in.putExtra("usr", gs.toJson(this.usr));
                startActivity(in);
                break;
            case R.id.action_user_profile:
                Intent mIntent = new Intent( getActivity(), EditUserProfileData.class );
                // Forwards the host intent's extras as they are, including the original "usr"
                // JSON.
                mIntent.putExtras( getActivity().getIntent().getExtras() );
                startActivity( mIntent );
                break;
            case R.id.settings:
                Gson gson = new Gson();
                Intent intent = new Intent(getActivity().getApplicationContext(), UserSettingActivity.class);
                intent.putExtra("usr",gson.toJson(this.usr));
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A non-null list, even an empty one, takes the first branch. Example: 5 wines gives 3 tiles,
     * shows the see-all link, and the label starts with "5". A null list clears the preview and
     * shows the empty layout. The see-all link is only ever made visible here, never hidden again.
     */
    public void getServerWishListData(ArrayList<WineModel> wineModels) {
        if( wineModels != null ){
            if( this.listFavoriteWines.size() > 0 )
                this.listFavoriteWines.clear();
            if( wineModels.size() > 3 ){
                this.seeAllFavourites.setVisibility(View.VISIBLE);
                for( int i = 0; i < 3; i++ ){
                    this.listFavoriteWines.add( wineModels.get(i) );
                }
            } else {
                this.listFavoriteWines.addAll( wineModels );
            }
            this.mFavoriteWinesAdapter.notifyDataSetChanged();
            // The label counts the whole server list, not the 3 shown in the preview.
            this.txtWinesFavoriteNr.setText( wineModels.size() + getString( R.string.txt_wines_favorite_nr ) );
            this.gridViewFavourites.setVisibility(View.VISIBLE);
            Functions.setViewGoneAndVisible( this.noFavoriteWines, this.gridViewFavourites );
        } else {
            if( this.listFavoriteWines.size() > 0 ){
                this.listFavoriteWines.clear();
                this.mFavoriteWinesAdapter.notifyDataSetChanged();
            }
            this.noFavoriteWines.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Null and empty replies both show "0"; otherwise the text is the size, e.g. 12 rated wines
     * gives "12".
     */
    public void getServerRatedWinesListener(ArrayList<WineModel> mWineModel) {
        if( mWineModel != null && mWineModel.size() > 0 ){
            this.favouriteBtn.setText( "" + mWineModel.size() );
        } else {
            this.favouriteBtn.setText("0");
        }
    }

    /**
     * Same pattern as the wish list with a preview of 6: 8 wines gives 6 tiles, the see-all link
     * is shown, and the label starts with "8". An empty non-null list takes the first branch and
     * gives a "0" label; null shows the no_wine layout.
     */
    public void getServerMyWinesData( ArrayList<WineModel> mWineModel ){
        if( mWineModel != null ){
            if( this.listTastedWines.size() > 0 )
                this.listTastedWines.clear();
            if( mWineModel.size() > 6 ){
                this.seeAllTasted.setVisibility(View.VISIBLE);
                for( int i = 0; i < 6; i++ ){
                    this.listTastedWines.add( mWineModel.get( i ) );
                }
            } else {
                this.listTastedWines.addAll( mWineModel );
            }
            this.mWinesDataAdapter.notifyDataSetChanged();
            this.txtWinesTasteNr.setText( mWineModel.size() + getString( R.string.txt_wines_tasted_nr ) );

            Functions.setViewGoneAndVisible( this.no_wine, this.gridViewTasted );

        } else {
            if( this.listTastedWines.size() > 0 ){
                this.listTastedWines.clear();
                this.mWinesDataAdapter.notifyDataSetChanged();
            }
            this.rootView.findViewById( R.id.no_wine ).setVisibility( View.VISIBLE );
        }
    }

    /**
     * Left empty because only the following list is requested, in loadFollowers.
     */
    public void gotFollowers(ArrayList<User> mArrayListUser) {
    }

    /**
     * Unlike the wine callbacks, null and empty lists are handled alike here and both show the
     * no-friends layout. A preview of 10 is kept: 14 users gives 10 tiles, the see-all link, and a
     * label starting with "14".
     */
    public void gotFollowing(ArrayList<User> mArrayListUser) {
        if( mArrayListUser != null && mArrayListUser.size() > 0 ){
            if( this.followingUsersList.size() > 0 )
                this.followingUsersList.clear();
            if( mArrayListUser.size() > 10 ){
                this.seeAllFriends.setVisibility(View.VISIBLE);
                for( int i = 0; i < 10; i++ ){
                    this.followingUsersList.add( mArrayListUser.get( i ) );
                }
            } else {
                this.followingUsersList.addAll( mArrayListUser );
            }
            this.mFollowingsDataAdapter.notifyDataSetChanged();
            this.txtFriendsNr.setText( mArrayListUser.size() + getString( R.string.txt_friends_nr ) );
            Functions.setViewGoneAndVisible( this.noFriends, this.gridViewFriends );
        } else {
            if( this.followingUsersList.size() > 0 ){
                this.followingUsersList.clear();
                this.mFollowingsDataAdapter.notifyDataSetChanged();
            }
            this.noFriends.setVisibility( View.VISIBLE );
        }

    }

    /**
     * Required by UserInterface; this screen takes no action on these results.
     */
    public void onResetPasswordResult( int responseCode ){

    }

    public void onRegisterUser( User user ){

    }

    /**
     * A null profile leaves everything unchanged, including the loading layout set in
     * loadUserData.
     */
    public void onGetUserProfileData(User usr){
        if( usr != null ){

            if( !usr.getUserName().equals("") && !usr.getUserName().equals("") ) {
                thisUsersUserName = usr.getUserName();
            }

            // The counters are shown as text by joining with an empty string.
            commentBtn.setText(""+usr.getPostsNumber());
            followersBtn.setText(""+usr.getNrFollowers());
            likeBtn.setText(""+usr.getNrLiked());


            String nameSurname;
            // A full name that is missing or contains the text "null" anywhere falls back to the
            // user name. The header shows the value converted by Functions.getStringFromServer,
            // while the greeting uses the raw full name.
            if( usr.getFullName() != null && !usr.getFullName().contains("null") ){
                nameSurname = Functions.getStringFromServer(usr.getFullName());
                userDescr.setText(getString(R.string.txt_descr_user_hi) + usr.getFullName());
            } else {
                nameSurname = usr.getUserName();
                userDescr.setText(getString(R.string.txt_descr_user_hi) + usr.getUserName());
            }
            this.userNameTxt.setText( nameSurname );
            // A non-empty picture path is converted by Functions.getIMGPathInHTTPProtocol before
            // loading. Otherwise the null or empty value is passed together with nameSurname to
            // the loader's image-or-text method.
            if( usr.getProfilepicture() != null && !usr.getProfilepicture().isEmpty() ) {
                this.mLoadImageUtil.loadBitmapToImageViewOrText(this.mProfileImage, Functions.getIMGPathInHTTPProtocol( usr.getProfilepicture() ), nameSurname, getResources() );
            } else {
                this.mLoadImageUtil.loadBitmapToImageViewOrText(this.mProfileImage, usr.getProfilepicture(), nameSurname, getResources() );
            }
            // The cover is only loaded when a path is present; otherwise the cover view is left as
            // it is.
            if( usr.getCoverPicture() != null && !usr.getCoverPicture().isEmpty() ){
                this.mLoadImageUtil.loadBitmapToImageView( this.coverImage, usr.getCoverPicture() );
            }
            // Hides the loading layout; this call happens only when the profile was not null.
            showHideViews( null, this.loadingData );
        }
    }

    public void onChangeUserPass( int responseCode ){

    }

    public void onChangeUserDetailListener( int responseCode ){

    }
    public void onGotStates( ArrayList<StatesAndCityModel> state ){

    }
    public void onGotCity( ArrayList<StatesAndCityModel> cityes ){

    }
    public void onGotFacebookFriendOnWineoox(ArrayList<User> usersOnWineoox){

    }
    public void onGotGoogleFriendOnWineoox(ArrayList<User> usersOnWineoox){

    }

    public void onClick(View v){


        // Each case builds a new Bundle with mData, thisUsersUserName and userID, not the host
        // extras. Cases differ in the target activity and one marker extra, either a fragment tag
        // stored under its own name or a list key.
        switch (v.getId()) {

            case R.id.likeBtn:
                Bundle bundleLiked = new Bundle();
                bundleLiked.putString("usr", mData);
                // Both the liked and posted cases send "postscreated" as requesttype; they differ
                // only in the fragment tag key.
                bundleLiked.putString("requesttype", "postscreated");
                bundleLiked.putString("username", thisUsersUserName);
                bundleLiked.putString("userID", userID);
                bundleLiked.putString(LikedFragment.TAG_LIKED_FRAGMENT, LikedFragment.TAG_LIKED_FRAGMENT);
                Intent intentLiked = new Intent(getActivity(), UserSocialTabsActivity.class);
                intentLiked.putExtras(bundleLiked);
                startActivity(intentLiked);
                break;

            case R.id.commentBtn:
                Bundle bundlePosted = new Bundle();
                bundlePosted.putString("usr", mData);
                bundlePosted.putString("requesttype", "postscreated");
                bundlePosted.putString("username", thisUsersUserName);
                bundlePosted.putString("userID", userID);
                bundlePosted.putString(PostedFragment.TAG_POSTED_FRAGMENT, PostedFragment.TAG_POSTED_FRAGMENT);
                Intent intentPosted = new Intent(getActivity(), UserSocialTabsActivity.class);
                intentPosted.putExtras(bundlePosted);
                startActivity(intentPosted)
                ;
                break;
            case R.id.followersBtn:
                Bundle bundleFollowers = new Bundle();
                bundleFollowers.putString("usr", mData);
                bundleFollowers.putString("username", thisUsersUserName);
                bundleFollowers.putString( "userID", userID );
                bundleFollowers.putString( SeeAllFriendsFragment.TAG_SEEALLFRIENDS_FRAGMENT, SeeAllFriendsFragment.TAG_SEEALLFRIENDS_FRAGMENT);
                Intent intentFollowers = new Intent(getActivity(), UserSocialTabsActivity.class);
                intentFollowers.putExtras(bundleFollowers);
                intentFollowers.putExtra("calledFrom", "followers");
                startActivity(intentFollowers);
                break;
            // This button shows the rated-wines count (set in getServerRatedWinesListener), so it
            // opens the social tabs with the "rated_wines" marker.
            case R.id.favouriteBtn:
                Bundle bundleSeeAllFavoriteWines = new Bundle();
                bundleSeeAllFavoriteWines.putString("usr", mData );
                bundleSeeAllFavoriteWines.putString("username", thisUsersUserName);
                bundleSeeAllFavoriteWines.putString( "userID", userID );
                bundleSeeAllFavoriteWines.putString( SeeAllWinesFragment.TAG_SEEALLWINES_FRAGMENT, SeeAllWinesFragment.TAG_SEEALLWINES_FRAGMENT );
                Intent intentSeeAllFavoriteWines = new Intent( getActivity(), UserSocialTabsActivity.class );
                intentSeeAllFavoriteWines.putExtras(bundleSeeAllFavoriteWines);
                intentSeeAllFavoriteWines.putExtra( "rated_wines", "rated_wines" );
                startActivity( intentSeeAllFavoriteWines );
                break;
            case R.id.seeAllTasted:
                Bundle bundleSeeAllTastedWines = new Bundle();
                bundleSeeAllTastedWines.putString("usr", mData );
                bundleSeeAllTastedWines.putString("username", thisUsersUserName);
                bundleSeeAllTastedWines.putString( "userID", userID );
                Intent intentSeeAllTastedWines = new Intent( getActivity(), SeeAllWinesActivity.class );
                intentSeeAllTastedWines.putExtras(bundleSeeAllTastedWines);
                intentSeeAllTastedWines.putExtra( "tasted_wines","tasted_wines" );
                startActivity( intentSeeAllTastedWines );
                break;
            case R.id.seeAllFavourites:
                // Opens the same destination as seeAllFav, which adds the "favorite_wines" marker.
                seeAllFav();
                break;
            case R.id.seeAllFriends:

                Bundle bundleFriends = new Bundle();
                bundleFriends.putString( "usr", mData );
                bundleFriends.putString("username", thisUsersUserName);
                bundleFriends.putString("userID", userID );
                Intent intentFriends = new Intent(getActivity(), SeeAllFriendsActivity.class );
                intentFriends.putExtras( bundleFriends );
                intentFriends.putExtra( "calledFrom", "allFriends" );
                startActivity( intentFriends );
                break;
        }

    }
    /**
     * Like the favouriteBtn case, but it opens SeeAllWinesActivity and marks the request with
     * "favorite_wines" instead of "rated_wines".
     */
    private void seeAllFav(){
        Bundle bundleSeeAllFavoriteWines = new Bundle();
        bundleSeeAllFavoriteWines.putString("usr", mData );
        bundleSeeAllFavoriteWines.putString("username", thisUsersUserName);
        bundleSeeAllFavoriteWines.putString( "userID", userID );
        Intent intentSeeAllFavoriteWines = new Intent( getActivity(), SeeAllWinesActivity.class );
        intentSeeAllFavoriteWines.putExtras( bundleSeeAllFavoriteWines );
        intentSeeAllFavoriteWines.putExtra("favorite_wines", "favorite_wines");
        startActivity( intentSeeAllFavoriteWines );
    }
    /**
     * Called through the listener registered in renderViews. It updates usr in memory, so later
     * menu launches send the new URL, while mData, used by onClick, keeps the old JSON.
     */
    public void onChangedProfilePicture( boolean isChanged, String url ){
        if( isChanged ){
            this.usr.setProfilepicture( url );
            this.mLoadImageUtil.loadBitmapToImageView( this.mProfileImage, url );
        }
    }
    /**
     * Same as the profile picture: updates usr and reloads only the cover view when the change is
     * reported as done.
     */
    public void onChangedCoverPicture( boolean isChanged, String url ){
        if( isChanged ){
            this.usr.setCoverPicture(url);
            this.mLoadImageUtil.loadBitmapToImageView(this.coverImage, url);
        }
    }
}
