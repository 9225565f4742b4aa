/*
 * Shows one tab of a producer screen: a RecyclerView of comments beneath a header that lives in
 * the host activity, loading further pages while scrolling. newInstance packs the tab position,
 * winery id, token and cookie into the arguments, and onCreate reads them and joins the Otto bus.
 * The scroll listener reports every scroll to mScrollTabHolder and asks ProducerCommunicator for
 * the next page. That page arrives as a ProducerModel bus event, which onProducerCommentModel
 * appends. addingOtherPage and pageCounter carry the state between those two paths.
 */
package al.eng.fragments;

import al.eng.ServerComunicator.ProducerCommunicator;
import al.eng.adapters.ProducerDetailAdapter;
import al.eng.bus.BusProvider;
import al.eng.event.ProducerDetailChange;
import al.eng.model.CommentModel;
import al.eng.model.ProducerModel;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.wineoox.R;

import java.util.LinkedList;

public class ProducerDetailsFragment extends ProducerTabHolderFragment {

    private int selectedPage = 0;
    private final String KEY_SELECTED_PAGE="KEY_SELECTED_PAGE";
    /**
     * Tab index, passed to mScrollTabHolder so it knows which tab scrolled.
     */
    private int mPosition;
    private RecyclerView mRecyclerView;
    /**
     * Winery id, together with the token and cookie below, taken from the arguments and sent with
     * every comments request.
     */
    private String wineryId;
    private ProducerCommunicator producerCommunicator;
    private String token;
    private String cookie;
    /**
     * Backing list of the adapter; kept across view recreation and only appended to here.
     */
    private LinkedList<CommentModel> commentList;
    /**
     * Set while a next-page request is pending and cleared only when a non-empty page arrives, so
     * an empty page during paging leaves it set and no further pages are requested.
     */
    private boolean addingOtherPage;
    /**
     * Last requested page number; it is incremented before each request, so the scroll listener
     * first asks for page 1.
     */
    private int pageCounter;
    private ProducerDetailAdapter mDetailAdapter;
    private RelativeLayout mLoaderView;
    private RelativeLayout producer_header;

    /**
     * Empty constructor the framework needs to recreate the fragment; newInstance supplies the
     * arguments.
     */
    public ProducerDetailsFragment () {
    }


    /**
     * Only winery_id, token and cookie are taken from fragmentBundle, which must not be null;
     * position comes from the parameter.
     */
    public static Fragment newInstance(int position,Bundle fragmentBundle) {
        ProducerDetailsFragment fragment = new ProducerDetailsFragment() ;
        Bundle mBundle = new Bundle();
        mBundle.putInt("position", position);
        mBundle.putString("winery_id",fragmentBundle.getString("winery_id"));
        mBundle.putString("token",fragmentBundle.getString("token"));
        mBundle.putString("cookie",fragmentBundle.getString("cookie"));
        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getInt("position");
        wineryId=getArguments().getString("winery_id");
        token=getArguments().getString("token");
        cookie=getArguments().getString("cookie");
        // A new communicator each time onCreate runs; the pages it fetches are handled in
        // onProducerCommentModel, a bus subscriber.
        producerCommunicator = new ProducerCommunicator(getActivity());
        // Registered for the fragment's whole life, so a page that arrives while the screen is
        // paused is still shown and its loader hidden.
        BusProvider.getInstance().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.producer_detail_fragment, container, false) ;
        initViews(mView);
        return mView;
    }

    private void initViews(View mView) {
        mRecyclerView = (RecyclerView)mView.findViewById(R.id.detail_fragment_rv);
        mLoaderView = (RelativeLayout)mView.findViewById(R.id.progress_bar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        // The null checks keep the list and adapter of an earlier view, so comments already loaded
        // show again when the view is recreated.
        if (commentList == null) {
            commentList = new LinkedList<CommentModel>();
        }
        // Screen width in pixels from the default display, passed to the adapter.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x ;
        if(mDetailAdapter == null) {
            mDetailAdapter = new ProducerDetailAdapter(commentList,getChildFragmentManager(),width);
        }
        mRecyclerView.setAdapter(mDetailAdapter);
        // Item change animations run for 500 ms.
        mRecyclerView.getItemAnimator().setChangeDuration(500);
        // The header is looked up in the activity's layout, not in this fragment's view.
        producer_header = (RelativeLayout)getActivity().findViewById(R.id.producer_header);
        final ViewTreeObserver vto = producer_header.getViewTreeObserver();
        // Waits for the header's pre-draw, when it has been measured, and removes itself so the
        // height reaches the adapter once; returning true lets that frame draw.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                producer_header.getViewTreeObserver().removeOnPreDrawListener(this);
                int mHeaderHeight = producer_header.getMeasuredHeight();
                mDetailAdapter.changeHeaderHeight(mHeaderHeight);
                return true;
            }
        });

    }
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Every scroll is reported to the holder, whether or not a page is loading.
            if(mScrollTabHolder!=null)
                mScrollTabHolder.onScroll(recyclerView, mPosition);
            // Paging relies on LinearLayoutManager positions; with any other manager only the
            // holder callback runs.
            if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                // Only one next-page request at a time.
                if (addingOtherPage)
                    return;
                // Loads the next page once the last visible row reaches the second-to-last one,
                // one row before the end, also when a fling jumps past it. For example, with 10
                // items the request fires at position 8 or 9. Before the first page (only the
                // header placeholder in the list) nothing is requested.
                if (commentList.size() > 1 && linearLayoutManager.findLastVisibleItemPosition() >= mDetailAdapter.getItemCount() -2) {
                    pageCounter++;
                    addingOtherPage=true;
                    // The loader is passed to showHideViews as the first argument here and as the
                    // second when the page arrives in onProducerCommentModel.
                    showHideViews(mLoaderView,null);
                    // The request carries a fresh ProducerModel with an empty comment list and the
                    // new page number; its answer is handled by onProducerCommentModel.
                    producerCommunicator.getProducerComments(wineryId,cookie,token,new ProducerModel(new LinkedList<CommentModel>()),pageCounter);

                }

            }

        }
    };



    /**
     * Lines the list up with the header. It acts when a non-zero offset is given or row 0 is on
     * screen, placing row 1 scrollHeight pixels from the top: adjustScroll(0) with row 3 first
     * visible changes nothing, while with row 0 showing it moves row 1 to the top. If the last row
     * is visible afterwards, the holder is told of the scroll too.
     */
    @Override
    public void adjustScroll(int scrollHeight) {
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (scrollHeight != 0 || linearLayoutManager.findFirstVisibleItemPosition() < 1) {
                linearLayoutManager.scrollToPositionWithOffset(1, scrollHeight);
                if (mScrollTabHolder != null&&linearLayoutManager.findLastVisibleItemPosition()==linearLayoutManager.getItemCount()-1) {
                    mScrollTabHolder.onScroll(mRecyclerView, mPosition);
                }

            }
        }
    }
    /**
     * Saves nothing of its own: loaded comments and the page counter are not kept in the bundle.
     */
    @Override
    public void onSaveInstanceState ( Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Pairs with the register call in onCreate so the bus drops this fragment once it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
    /**
     * Handles a page of comments from the bus. The loader and the activity's progress layout go to
     * showHideViews for any result. A non-empty page ends the pending load and is appended; a null
     * or empty one calls onBackPressed when no next page was pending, and is otherwise ignored.
     */
    @Subscribe
    public void onProducerCommentModel(ProducerModel producerModel) {
        showHideViews(null,mLoaderView);
        showHideViews(null,getActivity().findViewById(R.id.layoutProgress));
        if(producerModel!=null&&producerModel.getCommentModels()!=null&&producerModel.getCommentModels().size()>0){
            addingOtherPage=false;
            // Inserting at the old size appends; with 11 rows and 10 new comments the adapter
            // hears of 10 rows inserted from index 11, so existing rows are not rebound.
            final int lastIndex = commentList.size();
            if(commentList.addAll(lastIndex, producerModel.getCommentModels()) ){
                mDetailAdapter.notifyItemRangeInserted(lastIndex, producerModel.getCommentModels().size());
            }
        }else {
            if (!addingOtherPage) {
                getActivity().onBackPressed();
            }

        }
    }
    /**
     * Any ProducerDetailChange event realigns the list with the header through adjustScroll(0),
     * which only moves it while row 0 is on screen.
     */
    @Subscribe
    public void onProducerDetailChange(ProducerDetailChange producerDetailChange) {
        adjustScroll(0);
    }

    private void addItemsToList(LinkedList<CommentModel> commentList) {
        CommentModel commentModel=new CommentModel();
        commentModel.setUserPhotoUrl("http://globalapk.com/uploads/posts/2014-05/1399187278_unnamed.png");
        commentModel.setComment("Lorem Ipsum is simply dummy text of the printing and typesetting");
        commentModel.setFirstname("Ultimo 1");
        commentModel.setLastname("Sample");
        commentModel.setPostTime("Time 00s");
        commentList.add(commentModel);
        commentModel=new CommentModel();
        commentModel.setUserPhotoUrl("http://globalapk.com/uploads/posts/2014-05/1399187278_unnamed.png");
        commentModel.setComment("Lorem Ipsum is simply dummy text of the printing and typesetting");
        commentModel.setFirstname("Ultimo 2");
        commentModel.setLastname("Sample");
        commentModel.setPostTime("Time 00s");
        commentList.add(commentModel);
        commentModel = new CommentModel();
        commentModel.setUserPhotoUrl("http://globalapk.com/uploads/posts/2014-05/1399187278_unnamed.png");
        commentModel.setComment("Lorem Ipsum is simply dummy text of the printing and typesetting");
        commentModel.setFirstname("Ultimo 3 ");
        commentModel.setLastname("Sample");
        commentModel.setPostTime("Time 00s");
        commentList.add(commentModel);
        commentModel=new CommentModel();
        commentModel.setUserPhotoUrl("http://globalapk.com/uploads/posts/2014-05/1399187278_unnamed.png");
        commentModel.setComment("Lorem Ipsum is simply dummy text of the printing and typesetting");
        commentModel.setFirstname("Ultimo 4 ");
        commentModel.setLastname("Sample");
        commentModel.setPostTime("Time 00s");
        commentList.add(commentModel);
        commentModel=new CommentModel();
        commentModel.setUserPhotoUrl("http://globalapk.com/uploads/posts/2014-05/1399187278_unnamed.png");
        commentModel.setComment("Lorem Ipsum is simply dummy text of the printing and typesetting");
        commentModel.setFirstname("Ultimo 5 ");
        commentModel.setLastname("Sample");
        commentModel.setPostTime("Time 00s");
        commentList.add(commentModel);
        commentModel=new CommentModel();
        commentModel.setUserPhotoUrl("http://globalapk.com/uploads/posts/2014-05/1399187278_unnamed.png");
        commentModel.setComment("Lorem Ipsum is simply dummy text of the printing and typesetting");
        commentModel.setFirstname("Ultimo");
        commentModel.setLastname("Sample");
        commentModel.setPostTime("Time 00s");
        commentList.add(commentModel);
        commentModel=new CommentModel();
        commentModel.setUserPhotoUrl("http://globalapk.com/uploads/posts/2014-05/1399187278_unnamed.png");
        commentModel.setComment("Lorem Ipsum is simply dummy text of the printing and typesetting");
        commentModel.setFirstname("Ultimo");
        commentModel.setLastname("Sample");
        commentModel.setPostTime("Time 00s");
        commentList.add(commentModel);
        commentModel=new CommentModel();
        commentModel.setUserPhotoUrl("http://globalapk.com/uploads/posts/2014-05/1399187278_unnamed.png");
        commentModel.setComment("Lorem Ipsum is simply dummy text of the printing and typesetting");
        commentModel.setFirstname("Ultimo");
        commentModel.setLastname("Sample");
        commentModel.setPostTime("Time 00s");
        commentList.add(commentModel);
        commentModel=new CommentModel();
        commentModel.setUserPhotoUrl("http://globalapk.com/uploads/posts/2014-05/1399187278_unnamed.png");
        commentModel.setComment("Lorem Ipsum is simply dummy text of the printing and typesetting");
        commentModel.setFirstname("Ultimo");
        commentModel.setLastname("Sample");
        commentModel.setPostTime("Time 00s");
        commentList.add(commentModel);
        commentModel=new CommentModel();
        commentModel.setUserPhotoUrl("http://globalapk.com/uploads/posts/2014-05/1399187278_unnamed.png");
        commentModel.setComment("Lorem Ipsum is simply dummy text of the printing and typesetting");
        commentModel.setFirstname("Ultimo");
        commentModel.setLastname("Sample");
        commentModel.setPostTime("Time 00s");
        commentList.add(commentModel);
        commentModel=new CommentModel();
        commentModel.setUserPhotoUrl("http://globalapk.com/uploads/posts/2014-05/1399187278_unnamed.png");
        commentModel.setComment("Lorem Ipsum is simply dummy text of the printing and typesetting");
        commentModel.setFirstname("Ultimo");
        commentModel.setLastname("Sample");
        commentModel.setPostTime("Time 00s");
        commentList.add(commentModel);
        commentModel=new CommentModel();
        commentModel.setUserPhotoUrl("http://globalapk.com/uploads/posts/2014-05/1399187278_unnamed.png");
        commentModel.setComment("Lorem Ipsum is simply dummy text of the printing and typesetting");
        commentModel.setFirstname("Ultimo");
        commentModel.setLastname("Sample");
        commentModel.setPostTime("Time 00s");
        commentList.add(commentModel);
        commentModel=new CommentModel();
        commentModel.setUserPhotoUrl("http://globalapk.com/uploads/posts/2014-05/1399187278_unnamed.png");
        commentModel.setComment("Lorem Ipsum is simply dummy text of the printing and typesetting");
        commentModel.setFirstname("Ultimo 13");
        commentModel.setLastname("Sample");
        commentModel.setPostTime("Time 00s");
        commentList.add(commentModel);
        commentModel=new CommentModel();
        commentModel.setUserPhotoUrl("http://globalapk.com/uploads/posts/2014-05/1399187278_unnamed.png");
        commentModel.setComment("Lorem Ipsum is simply dummy text of the printing and typesetting");
        commentModel.setFirstname("Ultimo 14");
        commentModel.setLastname("Sample");
        commentModel.setPostTime("Time 00s");
        commentList.add(commentModel);
        commentModel=new CommentModel();
        commentModel.setUserPhotoUrl("http://globalapk.com/uploads/posts/2014-05/1399187278_unnamed.png");
        commentModel.setComment("Lorem Ipsum is simply dummy text of the printing and typesetting");
        commentModel.setFirstname("Ultimo 15 ");
        commentModel.setLastname("Sample");
        commentModel.setPostTime("Time 00s");
        commentList.add(commentModel);

    }

}
