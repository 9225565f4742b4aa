/*
 * Lists a producer's wines in a RecyclerView tab, loading them by page and by a vintage filter
 * through ProducerCommunicator. onCreateView builds the list and, on a first load, requests page 0
 * with the all filter. onGetWineryWines receives every reply and uses loadingWineType, pageCounter
 * and filterParameter to decide whether to append it, replace the rows with it or drop it.
 * Scrolling down to the last row asks for the next page, and a click on a year tab restarts at
 * page 0 with that year. The year tabs come from an Otto bus event, received only between onResume
 * and onPause.
 */
package al.eng.fragments;

import al.eng.ServerComunicator.ProducerCommunicator;
import al.eng.adapters.ProducerWineAdapter;
import al.eng.bus.BusProvider;
import al.eng.interfaces.GetProducerWines;
import al.eng.interfaces.QuickReturnRecyclerViewOnScrollListener;
import al.eng.model.ProducerWineModel;
import al.eng.utils.smarttablayout.SmartTabLayout;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.wineoox.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class ProducerWinesFragment extends ProducerTabHolderFragment implements GetProducerWines,SmartTabLayout.OnTextItemClickListener{

    private int mPosition;
    /**
     * Copied from the arguments in onCreate and sent with every wines request.
     */
    private String wineryId,cookie,token;
    private ProducerCommunicator producerCommunicator;
    private RecyclerView mRecyclerView;
    private RelativeLayout mLoaderView;
    private ProducerWineAdapter mWineAdapter;
    private QuickReturnRecyclerViewOnScrollListener scrollListener;
    /**
     * Raw list shared with mWineAdapter, which is why entries are cast to ProducerWineModel when
     * read.
     */
    private LinkedList wineList;
    private int pageCounter;

    private ProgressBar filterProgressBar;
    private LinearLayout layoutFilterWines;
    private SmartTabLayout yearFilterTabs;
    /**
     * The filter sent with every request, paging requests included, so later pages stay within the
     * chosen tab. loadDataFromServer sets it to the all text, and onTextClick sets it to the
     * tapped tab.
     */
    private String filterParameter = "";

    /**
     * loadingWineType tells onGetWineryWines how to merge a reply. DEFAULT and PAGINATION
     * append, while FILTER keeps entry 0 and replaces the rest.
     */
    private final int LOADING_WINE_DEFAULT = 0,LOADING_WINE_FILTER = 20,LOADING_WINE_PAGINATION = 30;
    private int loadingWineType;

    /**
     * This listener reaches the RecyclerView only through the quick-return listener it is
     * registered with in initViews, not by a direct add.
     */
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (mScrollTabHolder != null){
                mScrollTabHolder.onScroll( recyclerView, mPosition);
            }
            if(dy>0)//only on scroll down
                if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    // Only a pending page blocks a new request; DEFAULT and FILTER modes both
                    // allow one. Example: with 22 adapter items and last visible position 21,
                    // pageCounter rises by one and that page is requested with the current filter.
                    if (loadingWineType != LOADING_WINE_PAGINATION) {
                        if (mWineAdapter.getItemCount() > 2 && linearLayoutManager.findLastVisibleItemPosition() == mWineAdapter.getItemCount() - 1) {
                            pageCounter++;
                            loadingWineType = LOADING_WINE_PAGINATION;
                            showHideViews(mLoaderView, null);
                            producerCommunicator.getProducerWines(wineryId,cookie,token,filterParameter,pageCounter);
                        }
                    }
                }
        }
    };

    /**
     * Copies only the position and the winery_id, token and cookie strings into new arguments, so
     * fragmentBundle must not be null. onCreate reads the same keys back.
     */
    public static Fragment newInstance(int position,Bundle fragmentBundle) {
        ProducerWinesFragment fragment = new ProducerWinesFragment();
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

        // Reuses the host activity's communicator when it has one. Because of the cast, the
        // fragment must be hosted by ProducerActivity.
        producerCommunicator = ((ProducerActivity)getActivity()).producerCommunicator;
        if(producerCommunicator == null)
            producerCommunicator = new ProducerCommunicator(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run before initData, which sets the adapter on the RecyclerView it found.
        View mView = inflater.inflate(R.layout.producer_wine_fragment,container,false);
        initViews(mView);
        initData();
        // When the view is re-created the kept list already holds more than its header row, so
        // page 0 is not loaded and appended again.
        if (wineList.size() == 1)
            loadDataFromServer();
        return mView;
    }

    private void initViews(View mView) {
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.wine_fragment_rv);
        mLoaderView = (RelativeLayout) mView.findViewById(R.id.progress_bar);
        layoutFilterWines = (LinearLayout)mView.findViewById(R.id.layoutFilterWines);
        filterProgressBar = (ProgressBar)mView.findViewById(R.id.filterProgressBar);
        yearFilterTabs = (SmartTabLayout)mView.findViewById(R.id.yearFilterTabs);

        // The filter layout's height sets the minimum translation the quick-return listener uses
        // for layoutFilterWines.
        final int footerHeight = getResources().getDimensionPixelSize(R.dimen.filter_layout_height);
        scrollListener = new QuickReturnRecyclerViewOnScrollListener.Builder(QuickReturnRecyclerViewOnScrollListener.QuickReturnViewType.TWITTER)
                .footer(layoutFilterWines)
                .minFooterTranslation(footerHeight)
                .isSnappable(true)
                .build();
        scrollListener.registerExtraOnScrollListener(mOnScrollListener);

        filterProgressBar.setVisibility(View.GONE);
        yearFilterTabs.setOnTextItemClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.addOnScrollListener(scrollListener);
    }

    private void initData() {
        if(wineList == null)
            wineList = new LinkedList<>();
        
        if(mWineAdapter == null) {
            mWineAdapter = new ProducerWineAdapter(wineList);
        }
        mRecyclerView.setAdapter(mWineAdapter);
        mRecyclerView.getItemAnimator().setChangeDuration(500);

        // producer_header is in the activity's layout. The pre-draw listener removes itself on its
        // first call, so the measured height is passed to the adapter once.
        final RelativeLayout producer_header = (RelativeLayout)getActivity().findViewById(R.id.producer_header);
        ViewTreeObserver vto = producer_header.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                producer_header.getViewTreeObserver().removeOnPreDrawListener(this);
                int mHeaderHeight = producer_header.getMeasuredHeight();
                mWineAdapter.changeHeaderHeight(mHeaderHeight);
                return true;
            }
        });
    }

    private void loadDataFromServer() {
        pageCounter = 0;
        // The first request uses page 0 and the all text as its filter. This matches the first tab
        // that onProducerVintageFilter builds, so the initial list and the all tab ask for the
        // same data.
        loadingWineType = LOADING_WINE_DEFAULT;
        filterParameter = getResources().getString(R.string.all);
        // The fragment is registered as the wines listener before the request is sent, so
        // onGetWineryWines receives the reply.
        producerCommunicator.setGetWineryWines(this);
        producerCommunicator.getProducerWines(wineryId,cookie,token,filterParameter,pageCounter);
    }

    @Override
    public void onGetWineryWines(LinkedList<ProducerWineModel> modelList,String filterParameter,int pageNr) {
        // Both loaders are hidden for every reply. A null or empty reply changes nothing else, and
        // the mode stays as it was, so after an empty page no more pages are requested.
        showHideViews(null,mLoaderView);
        filterProgressBar.setVisibility(View.GONE);
        if (modelList != null && modelList.size() > 0) {
            // Each branch needs the reply's page to match pageCounter, so a late reply for an
            // earlier page is dropped. Example: if pageCounter is 2 and a page 1 reply arrives,
            // nothing is added.
            if(loadingWineType == LOADING_WINE_DEFAULT && pageNr == pageCounter){
                int lastIndex = wineList.size();
                if(wineList.addAll(lastIndex,modelList)){
                    mWineAdapter.notifyItemRangeInserted(lastIndex,modelList.size());
                }
            }else if(loadingWineType == LOADING_WINE_PAGINATION && pageNr == pageCounter){
                int lastIndex = wineList.size();
                if(wineList.addAll(lastIndex,modelList)){
                    mWineAdapter.notifyItemRangeInserted(lastIndex,modelList.size());
                }
                // The page has arrived, so scrolling to the end can request the next one.
                loadingWineType = LOADING_WINE_DEFAULT;
            }else if(loadingWineType == LOADING_WINE_FILTER && filterParameter.equals(this.filterParameter) && pageNr == pageCounter){
                // keep the first item, replace the rest with the filtered wines
                ProducerWineModel model = (ProducerWineModel) wineList.get(0);
                wineList.clear();
                wineList.add(model);
                // The mode stays FILTER after a filtered reply, and that mode still lets scrolling
                // request further pages. An empty filtered reply never gets here, so the earlier
                // rows stay on screen.
                if(wineList.addAll(modelList)){
                    mWineAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            // With a zero height and the list already past its first row, the list is left where
            // it is. Otherwise row 1 is placed scrollHeight pixels from the top, and the holder is
            // told if the last row is then visible.
            if (scrollHeight == 0 && linearLayoutManager.findFirstVisibleItemPosition() >= 1) {
                return;
            }
            linearLayoutManager.scrollToPositionWithOffset(1, scrollHeight);
            if (mScrollTabHolder != null && linearLayoutManager.findLastVisibleItemPosition() == linearLayoutManager.getItemCount() - 1) {
                mScrollTabHolder.onScroll(mRecyclerView, mPosition);
            }
        }
    }


    @Override
    public void onTextClick(int position, String filterParameter) {
        // A tab click restarts at page 0 with the tab's filter. Only the small filter progress bar
        // is shown, and onGetWineryWines hides it again.
        this.filterParameter = filterParameter;
        pageCounter = 0;
        loadingWineType = LOADING_WINE_FILTER;
        filterProgressBar.setVisibility(View.VISIBLE);
        producerCommunicator.getProducerWines(wineryId,cookie,token,this.filterParameter,pageCounter);
    }

    @Override
    public void onResume() {
        super.onResume();
        //register otto bus here
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        //unregister otto bus here
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * Otto delivers posted ArrayList<String> events here while the fragment is registered. An
     * empty list leaves the tabs unchanged; otherwise the all text is inserted at index 0 of the
     * received list itself. Example: two years give three tabs, with all first.
     */
    @Subscribe
    public void onProducerVintageFilter(ArrayList<String> vintageFilterYears){
        if(vintageFilterYears.size()>0){
            vintageFilterYears.add(0, getString(R.string.all));
            String [] mStrings = new String [vintageFilterYears.size()];
            yearFilterTabs.setFilterTabs(vintageFilterYears.toArray(mStrings));
        }
    }

}
