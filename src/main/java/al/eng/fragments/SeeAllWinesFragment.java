/*
 * Shows a grid of one user's wines and chooses one of three server lists (tasted, wish list or
 * rated) from extras on the host activity's intent. onCreate reads the logged-in user from JSON,
 * along with the user name and id. onCreateView builds the grid and the swipe-refresh, then starts
 * the chosen load, and onRefresh repeats the same choice. Each load turns on the spinner, asks a
 * new WineComunicator for data with a "session name=session id" string, and empties the shared
 * winesArrayList. The GetMyProfilePosts callbacks then refill that list and switch between the
 * grid and the empty-state layout. Tapping a wine opens its profile.
 */
package al.eng.fragments;

import al.eng.ServerComunicator.WineComunicator;
import al.eng.adapters.UserProfileImagesAdapter;
import al.eng.interfaces.GetMyProfilePosts;
import al.eng.model.User;
import al.eng.model.WineModel;
import al.eng.utils.Functions;
import al.eng.wineoox.aktiviti.ActivityWineProfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.wineoox.R;

import java.util.ArrayList;

public class SeeAllWinesFragment extends Fragment implements AdapterView.OnItemClickListener, GetMyProfilePosts, SwipeRefreshLayout.OnRefreshListener {

    public static String TAG_SEEALLWINES_FRAGMENT = "TAG_SEEALLWINES_FRAGMENT";

    /**
     * Only the presence of these keys on the intent is checked, not their values. If neither of
     * the first two is present, the rated list is loaded.
     */
    public static final String LOAD_TASTED_WINES = "tasted_wines";
    public static final String LOAD_FAVORITE_WINES = "favorite_wines";
    public static final String RATED_WINES = "rated_wines";

    private User userLoggedIn;
    private RelativeLayout noWines;
    private GridView mWinesGridView;
    private UserProfileImagesAdapter mAllWinesImagesAdapter;
    private ArrayList<WineModel> winesArrayList;
    private String userNamePassed, userId;
    private SwipeRefreshLayout allWinesPullToRefresh;

    /**
     * Both flags are overwritten in onCreate, so these defaults never decide which list loads.
     */
    private boolean showTastedWines = true;
    private boolean showFavoriteWines = true;
    private boolean myProfileOrNot;

    public static SeeAllWinesFragment newInstance() {
        SeeAllWinesFragment fragment = new SeeAllWinesFragment();
        Bundle mBundle = new Bundle();
        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host intent must carry extras, or getExtras() returns null and this line throws.
        // "usr" must hold a User serialised as JSON.
        String mData = getActivity().getIntent().getExtras().getString("usr");
        Gson g = new Gson();
        userLoggedIn = g.fromJson(mData, User.class);
        userNamePassed = getActivity().getIntent().getExtras().getString("username");
        userId = getActivity().getIntent().getExtras().getString("userID");

        // hasExtra only tests for the key. If both keys are present, tasted wins because it is
        // tested first in onCreateView and onRefresh.
        showTastedWines = getActivity().getIntent().hasExtra(LOAD_TASTED_WINES);
        showFavoriteWines = getActivity().getIntent().hasExtra(LOAD_FAVORITE_WINES);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragments_see_all_wines, container, false);
        initViews(rootView);
        allWinesPullToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_all_friends_activity);
        allWinesPullToRefresh.setColorSchemeResources(R.color.kuqe, R.color.jeshile);
        allWinesPullToRefresh.setOnRefreshListener(this);
        // The spinner's end offset is 24dp converted to pixels. For example, on a screen with
        // density 2.0 it becomes 48 px.
        allWinesPullToRefresh.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // This must run before any load. The load methods clear winesArrayList and notify the
        // adapter, and both are created here on first use.
        renderViews();
        if (showTastedWines) {
            loadTastedWines();
        } else if (showFavoriteWines) {
            loadWishListImages();
        } else {
            loadRatedWines();
        }
        return rootView;
    }

    private void initViews(View rootView) {
        mWinesGridView = (GridView) rootView.findViewById(R.id.grid_see_all_wines_activity);
        noWines = (RelativeLayout) rootView.findViewById(R.id.no_wines_see_all_wines_activity);
    }

    private void renderViews() {
        // The list and adapter are created once and kept across view recreation and refreshes. The
        // grid is re-bound every time because its view may be new.
        if (mAllWinesImagesAdapter == null) {
            if (winesArrayList == null) {
                winesArrayList = new ArrayList<WineModel>();
            }
            mAllWinesImagesAdapter = new UserProfileImagesAdapter(getActivity(), winesArrayList);
        }
        mWinesGridView.setAdapter(mAllWinesImagesAdapter);
        mWinesGridView.setOnItemClickListener(this);
    }

    private void loadWishListImages() {
        allWinesPullToRefresh.setRefreshing(true);
        WineComunicator mWineComunicator = new WineComunicator(getActivity());
        mWineComunicator.setGetMyProfilePosts(this);
        // The list is emptied right after the request is sent, so old wines disappear while the
        // new ones load.
        mWineComunicator.getWishListData(userLoggedIn.getSession_name() + "=" + userLoggedIn.getSessionId(), userNamePassed);
        winesArrayList.clear();
        mAllWinesImagesAdapter.notifyDataSetChanged();
    }

    private void loadTastedWines() {
        allWinesPullToRefresh.setRefreshing(true);
        WineComunicator mWineComunicator = new WineComunicator(getActivity());
        mWineComunicator.setGetMyProfilePosts(this);
        mWineComunicator.getMyWinesData(userLoggedIn.getSession_name() + "=" + userLoggedIn.getSessionId(), userNamePassed);
        winesArrayList.clear();
        mAllWinesImagesAdapter.notifyDataSetChanged();
    }

    private void loadRatedWines() {
        allWinesPullToRefresh.setRefreshing(true);
        WineComunicator mWineComunicator = new WineComunicator(getActivity());
        mWineComunicator.setGetMyProfilePosts(this);
        mWineComunicator.getRatedData(userLoggedIn.getSession_name() + "=" + userLoggedIn.getSessionId(), userNamePassed);
        winesArrayList.clear();
        mAllWinesImagesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bundle taken from the host intent, with "usr" and any other extras, gets the viewed
        // user's id and the wine id added. It is then forwarded to the wine profile.
        Bundle mBundle = getActivity().getIntent().getExtras();
        mBundle.putString("user_x_id", userId);
        mBundle.putInt("wineId", winesArrayList.get(position).getWineId());
        Intent mIntent = new Intent(getActivity(), ActivityWineProfile.class);
        mIntent.putExtra("wineId", winesArrayList.get(position).getWineId());
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
    }

    @Override
    public void getServerWishListData(ArrayList<WineModel> wineModels) {
        // Non-null results replace the list's contents. For null, the list is emptied and the
        // empty-state layout is shown. An empty non-null list takes the first branch, so it does
        // not set noWines visible here.
        allWinesPullToRefresh.setRefreshing(false);
        if (wineModels != null) {
            if (winesArrayList.size() > 0) {
                winesArrayList.clear();
            }
            winesArrayList.addAll(wineModels);
            mAllWinesImagesAdapter.notifyDataSetChanged();
            Functions.setViewGoneAndVisible(noWines, mWinesGridView);
        } else {
            if (winesArrayList.size() > 0) {
                winesArrayList.clear();
                mAllWinesImagesAdapter.notifyDataSetChanged();
            }
            noWines.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getServerRatedWinesListener(ArrayList<WineModel> mWineModel) {
        // Rated wines get exactly the same handling as tasted wines.
        getServerMyWinesData(mWineModel);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void getServerMyWinesData(ArrayList<WineModel> mWineModel) {
        // This is the same replace-or-show-empty logic as the wish-list callback, and it works on
        // the same shared list.
        allWinesPullToRefresh.setRefreshing(false);
        if (mWineModel != null) {
            if (winesArrayList.size() > 0) {
                winesArrayList.clear();
            }
            winesArrayList.addAll(mWineModel);
            mAllWinesImagesAdapter.notifyDataSetChanged();
            Functions.setViewGoneAndVisible(noWines, mWinesGridView);
        } else {
            if (winesArrayList.size() > 0) {
                winesArrayList.clear();
                mAllWinesImagesAdapter.notifyDataSetChanged();
            }
            noWines.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh re-binds the adapter, then reloads whichever list was chosen in onCreate.
        renderViews();
        if (showTastedWines) {
            loadTastedWines();
        } else if (showFavoriteWines) {
            loadWishListImages();
        } else {
            loadRatedWines();
        }
    }
}
