/*
 * Shows a producer's news posts in a RecyclerView tab, loading them one page at a time from
 * ProducerCommunicator and appending each page as it arrives. onCreate reads the winery id, token
 * and cookie from the arguments. onCreateView builds the list and requests page 0, and gotPosts,
 * called back by the communicator, adds the rows. Scrolling to the last row requests the next
 * page, and addingOtherPage keeps a second request from starting while one is pending. For
 * producer admins a quick-return footer is shown, and clicks on it or on the edit field open a
 * post dialog; adjustScroll lines the list up with a scroll height given from outside.
 */
package al.eng.fragments;

import al.eng.ServerComunicator.ProducerCommunicator;
import al.eng.adapters.ProducerNewsAdapter;
import al.eng.dialogs.ProducerPostDialog;
import al.eng.interfaces.GetPostDataListener;
import al.eng.interfaces.PauseOnScrollListenerRV;
import al.eng.interfaces.QuickReturnRecyclerViewOnScrollListener;
import al.eng.model.TimelinePostModel;
import al.eng.utils.SecurePreferences;
import al.eng.wineoox.aktiviti.ProducerActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wineoox.R;

import java.util.LinkedList;

public class ProducerNewsFragment extends ProducerTabHolderFragment implements GetPostDataListener,View.OnClickListener {

    private int mPosition;
    /**
     * Session values copied from the fragment arguments in onCreate and sent unchanged with every
     * news request.
     */
    private String wineryId,token,cookie;
    private ProducerCommunicator producerCommunicator;
    private RecyclerView mRecyclerView;
    private RelativeLayout mLoaderView;
    /**
     * Rows shared with mNewsAdapter. Position 0 is kept as the header row and pages are appended
     * after it, so a size of 1 means no posts have arrived.
     */
    private LinkedList<TimelinePostModel> listOfPosts;
    private ProducerNewsAdapter mNewsAdapter;
    /**
     * True from the moment a page is requested until a non-empty page arrives. An empty reply
     * leaves it true, so paging stops after the last page.
     */
    private boolean addingOtherPage;
    /**
     * Index of the last page requested. loadDataFromServer resets it to 0, and each
     * scroll-triggered request raises it by one.
     */
    private int pageCounter;
    /**
     * Built in initViews but added to the RecyclerView only in gotPosts, and only when the user is
     * a producer admin.
     */
    private QuickReturnRecyclerViewOnScrollListener quickReturnScrollListener;
    private PauseOnScrollListenerRV pauseOnScrollListenerRV;
    private ImageLoader imageLoader;
    private LinearLayout quick_return_footer_news;
    private RelativeLayout no_news_layout;
    private String userPassedStr;
    private boolean isProducerAdmin;

    /**
     * Forwards every scroll to mScrollTabHolder with this tab's position, then requests the next
     * page once the last row is visible. Example: with 12 adapter items and last visible position
     * 11, pageCounter goes from 0 to 1 and page 1 is requested.
     */
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (mScrollTabHolder != null){
                mScrollTabHolder.onScroll( recyclerView, mPosition);
            }
            if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                if (!addingOtherPage) {
                    // A count of 2 or less means there are only the header and footer rows, so no
                    // page is requested then.
                    if (mNewsAdapter.getItemCount() > 2 && linearLayoutManager.findLastVisibleItemPosition() == mNewsAdapter.getItemCount() - 1) {
                        pageCounter++;
                        addingOtherPage = true;
                        // The loader is passed as the view to show while the page loads; gotPosts
                        // passes it as the view to hide.
                        showHideViews(mLoaderView, null);
                        producerCommunicator.getNewsFromServer(cookie,pageCounter,token,wineryId);
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Hands the scroll state to pauseOnScrollListenerRV, which was built around the shared
            // ImageLoader.
            if(pauseOnScrollListenerRV != null)
                pauseOnScrollListenerRV.onScrollStateChanged(recyclerView, newState);
        }
    };



    /**
     * Copies only the position and the winery_id, token and cookie strings from the given bundle
     * into new arguments, so fragmentBundle must not be null. onCreate reads the same keys back.
     */
    public static Fragment newInstance(int position,Bundle fragmentBundle) {
        ProducerNewsFragment fragment = new ProducerNewsFragment();
        Bundle mBundle = new Bundle();
        mBundle.putInt("position",position);
        mBundle.putString("winery_id",fragmentBundle.getString("winery_id"));
        mBundle.putString("token",fragmentBundle.getString("token"));
        mBundle.putString("cookie",fragmentBundle.getString("cookie"));
        fragment.setArguments(mBundle);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getInt("position");
        wineryId = getArguments().getString("winery_id");
        token = getArguments().getString("token");
        cookie = getArguments().getString("cookie");
        // The stored usr value is read once here and handed to the adapter in initData.
        userPassedStr = new SecurePreferences(getActivity(), "wineooxUsr", getString(R.string.shared_pref_key), true).getString("usr");
        // Reuses the host activity's communicator when it has one. Because of the cast, the
        // fragment must be hosted by ProducerActivity.
        producerCommunicator = ((ProducerActivity)getActivity()).producerCommunicator;
        if(producerCommunicator == null)
            producerCommunicator = new ProducerCommunicator(getActivity());
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: initViews finds the RecyclerView, initData sets its adapter, and only
        // then does loadDataFromServer ask for page 0.
        View mView = inflater.inflate(R.layout.producer_news_fragment,container,false);
        initViews(mView);
        initData();
        loadDataFromServer();
        return mView;
    }

    private void initViews(View mView) {
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.wine_fragment_rv);
        mLoaderView = (RelativeLayout) mView.findViewById(R.id.progress_bar);
        quick_return_footer_news = (LinearLayout)mView.findViewById(R.id.quick_return_footer_news);
        no_news_layout = (RelativeLayout) mView.findViewById(R.id.no_news_layout);
        mView.findViewById(R.id.what_is_new_edt).setOnClickListener(this);

        quick_return_footer_news.setOnClickListener(this);

        // This dimension sets the minimum translation the quick-return listener uses for the
        // footer.
        final int footerHeight = getResources().getDimensionPixelSize(R.dimen.dyzet_e_tete_dp_height);
        quickReturnScrollListener = new QuickReturnRecyclerViewOnScrollListener.Builder(QuickReturnRecyclerViewOnScrollListener.QuickReturnViewType.TWITTER)
                .footer(quick_return_footer_news)
                .minFooterTranslation(footerHeight)
                .isSnappable(true)
                .build();
        pauseOnScrollListenerRV = new PauseOnScrollListenerRV(imageLoader,true,true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        // The paging listener and the image-loader listener are added here; the quick-return
        // listener is added later, in gotPosts.
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mRecyclerView.addOnScrollListener(pauseOnScrollListenerRV);
    }

    private void initData() {
        // The list and adapter are kept as fields, so when the view is re-created the same adapter
        // is reattached, and loadDataFromServer refills it from page 0.
        if(listOfPosts == null)
            listOfPosts = new LinkedList<>();
        
        if(mNewsAdapter == null) {
            mNewsAdapter = new ProducerNewsAdapter(listOfPosts, userPassedStr);
        }
        mRecyclerView.setAdapter(mNewsAdapter);
        mRecyclerView.getItemAnimator().setChangeDuration(500);

        // producer_header lives in the activity's layout, not this fragment's, so it is looked up
        // through getActivity.
        final RelativeLayout producer_header = (RelativeLayout)getActivity().findViewById(R.id.producer_header);
        ViewTreeObserver vto = producer_header.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself on its first call, so the header height is read
                // once, after layout has measured it, and passed to the adapter. Returning true
                // lets that frame draw.
                producer_header.getViewTreeObserver().removeOnPreDrawListener(this);
                int mHeaderHeight = producer_header.getMeasuredHeight();
                mNewsAdapter.changeHeaderHeight(mHeaderHeight);
                return true;
            }
        });
    }

    private void loadDataFromServer() {
        pageCounter = 0;
        // A re-created view loads page 0 again, so the posts kept from before it (all but the
        // header) are dropped first.
        while (listOfPosts.size() > 1)
            listOfPosts.removeLast();
        mNewsAdapter.notifyDataSetChanged();
        // The fragment is registered as the post listener before the request is sent, so gotPosts
        // receives the reply.
        producerCommunicator.setListenerPost(this);
        producerCommunicator.getNewsFromServer(cookie,pageCounter,token,wineryId);
    }

    @Override
    public void gotPosts(LinkedList<TimelinePostModel> posts) {
        // A reply that arrives after the fragment has left its activity has no screen to update.
        if (getActivity() == null) return;
        showHideViews(null,mLoaderView);
        // Footer visibility and the quick-return listener are set on the UI thread. The choice
        // follows the static ProducerActivity.isProducerAdmin flag as it stands when each reply
        // arrives.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ProducerActivity.isProducerAdmin){
                    quick_return_footer_news.setVisibility(View.VISIBLE);
                    if(quickReturnScrollListener != null) {
                        // Removed first, so a reply per page leaves the listener added once.
                        mRecyclerView.removeOnScrollListener(quickReturnScrollListener);
                        mRecyclerView.addOnScrollListener(quickReturnScrollListener);
                    }
                }else{
                    quick_return_footer_news.setVisibility(View.GONE);
                }
            }
        });
        // A non-empty page turns paging back on and is inserted after the current rows. Example:
        // with 11 rows and 10 new posts, the insert starts at list index 11 with a count of 10.
        if (posts != null && posts.size() > 0) {
            addingOtherPage = false;
            int lastIndex = listOfPosts.size();
            if(listOfPosts.addAll(lastIndex,posts)){
                mNewsAdapter.notifyItemRangeInserted(lastIndex,posts.size());
            }
            showHideViews(null,no_news_layout);
        }else{
            // The empty-news view is shown only when no post has ever been added, so an empty
            // later page leaves the loaded posts on screen.
            if(listOfPosts.size()==1)
                showHideViews(no_news_layout,null);
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            // With a zero height and the list already past its first row, the list is left where
            // it is.
            if (scrollHeight == 0 && linearLayoutManager.findFirstVisibleItemPosition() >= 1) {
                return;
            }
            // Otherwise row 1, the first after the header, is placed scrollHeight pixels from the
            // top. If the last row is then in view, mScrollTabHolder is told as though the list
            // had scrolled.
            linearLayoutManager.scrollToPositionWithOffset(1, scrollHeight);
            if (mScrollTabHolder != null && linearLayoutManager.findLastVisibleItemPosition() == linearLayoutManager.getItemCount() - 1) {
                mScrollTabHolder.onScroll(mRecyclerView, mPosition);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both the footer and the what_is_new_edt field open a new ProducerPostDialog, and only
        // for admins; any other click does nothing.
        if(ProducerActivity.isProducerAdmin && (v.getId() == R.id.quick_return_footer_news || v.getId() == R.id.what_is_new_edt)){
            new ProducerPostDialog(v.getContext());
        }
    }
}
