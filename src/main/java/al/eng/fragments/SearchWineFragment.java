/*
 * Searches wines by typed or spoken text and shows the results in a paged list with a
 * pull-to-refresh spinner. onCreate restores the signed-in user from SecurePreferences, and
 * afterViews runs a first search with empty text on page 0. Every request goes through loadData to
 * WineComunicator, and replies come back to gotWineRecomandation, which replaces or extends
 * listOfWines, the list the adapter draws. Scrolling to the last row asks for the next page. The
 * flag addingOtherPage tells a reply whether it belongs to a new search or to a further page.
 */
package al.eng.fragments;

import al.eng.ServerComunicator.WineComunicator;
import al.eng.adapters.SearchViewAdapter;
import al.eng.interfaces.WineListener;
import al.eng.model.ModelWine;
import al.eng.model.User;
import al.eng.model.WineModel;
import al.eng.utils.SecurePreferences;
import al.eng.wineoox.aktiviti.ActivityWineProfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wineoox.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

public class SearchWineFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
																	WineListener,  AdapterView.OnItemClickListener,
																	SearchView.OnQueryTextListener, AbsListView.OnScrollListener, View.OnClickListener
{

	/**
	 * Request code for the speech recognizer; onActivityResult handles only results that carry it.
	 */
	protected static final int REQUEST_SPEECH = 1;
	private SwipeRefreshLayout swipePullRefresh;
	private WineComunicator wineComunicator;
	/**
	 * Owned here but also held by mSearchAdapter; change it in place and then call
	 * notifyDataSetChanged so the list redraws.
	 */
	private LinkedList<WineModel> listOfWines;
	private ListView listView;
	private SearchViewAdapter mSearchAdapter;
	private ImageView voiceSearch;
	private User userPassed;
	/**
	 * Sent unchanged with every request as the page size argument.
	 */
	private int itemsPerPage = 0;
	/**
	 * True from a next-page request until its reply arrives; while set, onScroll sends no more
	 * requests and a non-empty reply is appended, not swapped in.
	 */
	private boolean addingOtherPage = false;
	/**
	 * Zero-based page index; a new search resets it to 0 and onScroll increments it.
	 */
	private int page = 0;
	/**
	 * A typed query must be longer than this, so at least 3 characters.
	 */
	private int minimalSearchChar = 2;
	/**
	 * Starts empty, so the first load searches with empty text; later pages reuse it.
	 */
	private String wineStringLastSearched = "";
	private SearchView mSearchView;
	/**
	 * First visible row at the previous scroll-state change, starting at 0; used to detect
	 * downward scrolling.
	 */
	private int mLastFirstVisibleItem ;

	public static Fragment newInstance() {
		return new SearchWineFragment();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user is stored as JSON under "usr"; a missing or empty value leaves userPassed null,
		// which makes every later loadData return at once.
		String userPassedStr = new SecurePreferences(getActivity(), "wineooxUsr", getString(R.string.shared_pref_key), true).getString("usr");
		if(userPassedStr != null && userPassedStr.length()>0){
			userPassed = new Gson().fromJson(userPassedStr, User.class);
		}else{
			Toast.makeText(getActivity(), getString(R.string.Error_getDAta), Toast.LENGTH_LONG).show();
		}
		// Needed so onCreateOptionsMenu runs and the search box is built.
		setHasOptionsMenu(true);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_search_wine, container, false);
		initViews(mView);
		afterViews();
		return mView;
	}

	/**
	 * Initialize all views
	 */
	private void initViews(View mView) {
		swipePullRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh);
		listView = (ListView) mView.findViewById(R.id.pull_refresh_list);
	}

	/**
	 * After finding views all other things are set from here
	 */
	private void afterViews() {
		swipePullRefresh.setColorSchemeResources(R.color.kuqe,R.color.jeshile);

		swipePullRefresh.setOnRefreshListener(this);
		swipePullRefresh.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

		wineComunicator = new WineComunicator(getActivity());
		wineComunicator.setWineListener(this);
		listOfWines = new LinkedList<>();
		mSearchAdapter = new SearchViewAdapter(getActivity(), R.layout.wine_item_preview, listOfWines);
		listView.setAdapter(mSearchAdapter);

		listView.setOnItemClickListener(this);

		// Runs only after the views, communicator and adapter exist, because loadData and the
		// reply handler use all of them.
		loadData(wineStringLastSearched, page);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_search_wine_menu, menu);
		final MenuItem searchItem = menu.findItem(R.id.menu_search);
		LinearLayout mLinearLayout = (LinearLayout) MenuItemCompat.getActionView(searchItem);
		// The action view can be absent, and then the search box and voice button are never wired
		// up.
		if(mLinearLayout!=null)
		{
			mSearchView = (SearchView) mLinearLayout.findViewById(R.id.search_view);
			voiceSearch = (ImageView) mLinearLayout.findViewById(R.id.voice_search);
			voiceSearch.setOnClickListener(this);
			setupSearchView();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 *Setup text color and other stuff for the search box
	 *
	 */
	private void setupSearchView()
	{
		mSearchView.setSubmitButtonEnabled(false);
		mSearchView.setIconifiedByDefault(false);
		// Wraps the hint in HTML so it shows smaller and in grey.
		mSearchView.setQueryHint(Html.fromHtml("<small><font color = #929292>"+getResources().getString(R.string.search_wine) +
                "</font></small>"));

		mSearchView.setOnQueryTextListener(this);

		SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
		theTextArea.setTextColor(getResources().getColor(R.color.zeze_1));
		theTextArea.setHintTextColor(getResources().getColor(R.color.gri_2));
		theTextArea.setFocusable(true);
		// Clears any text and opens the box expanded with focus, so the user can type at once.
		mSearchView.setQuery("", true);
		mSearchView.setFocusable(true);
		mSearchView.setIconified(false);
		mSearchView.requestFocusFromTouch();

		// Shrinks the magnifier icon to zero width and removes its image, hiding it inside the
		// box.
		ImageView  icon = (ImageView) mSearchView.findViewById(R.id.search_mag_icon);
		icon.setAdjustViewBounds(true);
		icon.setMaxWidth(0);
		icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		icon.setImageDrawable(null);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reports every menu item as handled, so none of them is passed on further.
		return true;
	}
	
	/**
	 * Activate the voice search
	 */
	private void activateVoiceSearch(){
		Intent i = new Intent( RecognizerIntent.ACTION_RECOGNIZE_SPEECH );
		i.putExtra( RecognizerIntent.EXTRA_LANGUAGE_MODEL, Locale.ITALIAN);
		try {
			// If no app can take the speech intent, the exception is caught here and only a toast
			// is shown.
			startActivityForResult( i, REQUEST_SPEECH );
		} catch ( Exception e ) {
			Toast.makeText(getActivity(), "Error ", Toast.LENGTH_LONG).show();
		}
	}
	
	private void loadData(String wineSearchText, int page){
		// Without a stored user (see onCreate) there is no session to search with.
		if(userPassed == null) return;
		swipePullRefresh.setEnabled(true);
		swipePullRefresh.setRefreshing(true);
		// The session cookie is built as "name=id" from the stored user.
		wineComunicator.getWineWithType("", wineSearchText, null, null, -1, page, itemsPerPage, userPassed.getSession_name()+"="+userPassed.getSessionId());
	}
	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onWineProfile(ModelWine wineMod) {
		
	}

	@Override
	public void gotWineRecomandation(LinkedList<WineModel> wineModels) {
		// The spinner stops on every reply, and swiping stays off until the next loadData turns it
		// back on.
		swipePullRefresh.setRefreshing(false);
		swipePullRefresh.setEnabled(false);
		if(wineModels!=null && wineModels.size()>0){
			// A fresh search (flag false) first empties the list; a further page keeps the old
			// rows, appends after them and clears the flag. Example: 20 rows plus a page of 10
			// gives 30 rows.
			if(!addingOtherPage){
				listOfWines.clear();
			}else{
				addingOtherPage = false;
			}
			listOfWines.addAll(wineModels);
			mSearchAdapter.notifyDataSetChanged();
			// Attached only once rows exist, so onScroll can ask for the next page.
			listView.setOnScrollListener(this);
		}else{
			// A new search with no results empties the list; an empty further page keeps it.
			if(!addingOtherPage){
				listOfWines.clear();
				mSearchAdapter.notifyDataSetChanged();
			}
			// With no more rows, detaching the listener stops further page requests until a reply
			// with results attaches it again.
			listView.setOnScrollListener(null);
		}
	}

	@Override
	public void onWineProfile(WineModel wineModel) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bnd = new Bundle();
		Intent i = new Intent(getActivity(), ActivityWineProfile.class);
		i.putExtras(bnd);
		// The position maps straight onto listOfWines, because the adapter draws that same list.
		i.putExtra("wineId", listOfWines.get(position).getWineId());
		getActivity().startActivity(i);
	}

	@Override
	public boolean onQueryTextSubmit(String queryTextSubmited)
	{
		// Example: "ab" has length 2, which is not above 2, so it only shows a toast; "abc" starts
		// a new search from page 0.
		if(queryTextSubmited.length()>minimalSearchChar)
		{
			wineStringLastSearched = queryTextSubmited;
			page = 0;
			addingOtherPage = false;
			loadData(wineStringLastSearched, page);
			// Hides and then shows the search view again within the same call.
			mSearchView.setVisibility(View.INVISIBLE);
			mSearchView.setVisibility(View.VISIBLE);
		}else{
			Toast.makeText(getActivity(), getString(R.string.not_enough_string_for_search), Toast.LENGTH_LONG).show();
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Returning true means typing alone never starts a search; only submit or voice does.
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		 final int currentFirstVisibleItem = listView.getFirstVisiblePosition();
	        
	        // A larger first visible row means the list moved down, so the soft keyboard is
	        // hidden; the current focus may be null, and then a null token is passed.
	        if (currentFirstVisibleItem > mLastFirstVisibleItem) {
	        	InputMethodManager inputManager =
						                (InputMethodManager) getActivity().
										                            getSystemService(
                                    Context.INPUT_METHOD_SERVICE);

				inputManager.hideSoftInputFromWindow(
                                    (getActivity().getCurrentFocus() == null) ?
                                     null :
                                     getActivity().getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
	        } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {

	        }

	        // Saved on every call so the next state change compares against this position.
	        mLastFirstVisibleItem = currentFirstVisibleItem;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Example: 10 rows, first visible 5, 5 visible gives 10 == 10, so page goes up by one and
		// the next page is requested; the flag blocks repeats until the reply.
		if(!addingOtherPage && (totalItemCount == firstVisibleItem+visibleItemCount)){
			page++;
			addingOtherPage = true;
			loadData(wineStringLastSearched, page);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_SPEECH && resultCode==Activity.RESULT_OK) {
			ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Takes the top recognizer result as the new search text.
			wineStringLastSearched = thingsYouSaid.get(0);
			// false puts the text into the box without submitting, so the length check in
			// onQueryTextSubmit is skipped and the search starts directly below.
			mSearchView.setQuery(wineStringLastSearched, false);
			page = 0;
			addingOtherPage = false;
			loadData(wineStringLastSearched, page);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.voice_search:
				activateVoiceSearch();
				break;

			default:
				break;
		}
	}
}
