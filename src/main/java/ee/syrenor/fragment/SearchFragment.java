/*
 * Runs product search with a search field in the options menu, a list of past queries and a
 * category-filtered results list. Submitting a query, changing the filter tab or pulling to
 * refresh goes through startSearch, which tags the request with the query and filter.
 * onSearchResultsUpdated and onRequestFailed drop any response whose tag does not match the latest
 * search. viewMode picks which of history, loading, results or no-results is shown, and
 * setViewMode applies it to the views. Query text, history, filter, mode and progress flag survive
 * recreation in the Bundle, while the results list is kept in the data model's key-value store
 * until the activity finishes.
 */
package ee.syrenor.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import ee.syrenor.R;
import ee.syrenor.activity.DetailsActivity;
import ee.syrenor.adapter.SearchHistoryAdapter;
import ee.syrenor.adapter.SearchResultsAdapter;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.decoration.DividerDecoration;
import ee.syrenor.dto.NamedObjectWrapper;
import ee.syrenor.dto.SearchHistory;
import ee.syrenor.dto.SearchHistoryResp;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.Product;
import ee.syrenor.network.api.magento.dto.ProductDetails;
import ee.syrenor.network.api.magento.dto.SearchResultsResp;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.SearchViewHelper;
import ee.syrenor.util.ValueUtil;
import ee.syrenor.util.ViewUtils;

import java.util.ArrayList;

public class SearchFragment extends EmptyStateFragment implements SearchHistoryAdapter.SearchHistoryListener,
																  SearchResultsAdapter.SearchResultListener
{
	/**
	 * Category of the latest search. It forms part of the request tag and is restored from saved
	 * state.
	 */
	private NamedObjectWrapper filter;

	/**
	 * Text typed in the search field, stored on every change so onCreateOptionsMenu can refill it
	 * after recreation.
	 */
	protected String searchString;
	private SearchView searchView;
	private ArrayList<SearchHistory> searchHistory;

	/**
	 * Query of the latest startSearch call; pull to refresh and filter changes rerun it.
	 */
	protected String resultsQuery;
	private ArrayList<Product> searchResults;

	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView historyList, resultsList;
	private SearchHistoryAdapter historyAdapter;
	private SearchResultsAdapter resultsAdapter;
	private TabLayout filterTabs;
	private ViewGroup filterLayout;
	/**
	 * Tracks the refresh spinner even while no view exists, and marks a search request in flight
	 * that a new search or a cleared field cancels.
	 */
	private boolean progressVisible;

	/**
	 * Holds one of the MODE_ constants. Besides this default and the restore in onCreate, it is
	 * only changed through setViewMode.
	 */
	int viewMode = MODE_HISTORY;

	/**
	 * Key for the results list in the data model's key-value store, written in onSaveInstanceState
	 * and read in onCreate.
	 */
	public String getResultsStateKey()
	{
		return "ee.syrenor.STATE_SEARCH_RESULTS";
	}

	public SearchFragment()
	{
	}

	/**
	 * Reruns the latest query with the category taken from the tab's tag.
	 */
	private void onFilterChanged(NamedObjectWrapper newFilter)
	{
		logger.debug("onFilterChanged: " + newFilter);
		this.filter = newFilter;
		startSearch(resultsQuery, filter);
	}

	/**
	 * Pushes history and results into their adapters, creating each on first use, and reselects
	 * the filter tab. When setResultsMode is true, it then chooses between the results and
	 * no-results views.
	 */
	private void display(boolean setResultsMode)
	{
		if (historyList == null)
		{
			return;
		}
		logger.debug("display");


		//search history
		if (historyAdapter == null)
		{
			historyAdapter = new SearchHistoryAdapter(getActivity(), searchHistory, this);
			historyList.setAdapter(historyAdapter);
		}
		else
		{
			historyAdapter.setHistory(searchHistory, true);
		}

		// Listeners are removed while a tab is selected in code, so the select below does not
		// reach onFilterChanged and start another search.
		filterTabs.clearOnTabSelectedListeners();

		//first we try to select the selected filter
		TabLayout.Tab newlySelectedTab = null;
		if (filter != null)
		{
			newlySelectedTab = findFilterTab(filter.getId());
			// A filter with no matching tab leaves the current tab selection unchanged.
			if (newlySelectedTab != null)
			{
				newlySelectedTab.select();
			}
		}
		//else we select the first tab
		else if (filterTabs.getTabCount() > 0 && filterTabs.getTabAt(0) != null)
		{
			newlySelectedTab = filterTabs.getTabAt(0);
			newlySelectedTab.select();
		}


		// Selecting and reselecting both rerun the search, so tapping the current filter again
		// refreshes it.
		filterTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{
				logger.debug("onTabReselected: " + tab.getTag());
				onFilterChanged((NamedObjectWrapper) tab.getTag());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{
				logger.debug("onTabUnselected: " + tab.getTag());
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				logger.debug("onTabSelected: " + tab.getTag());
				onFilterChanged((NamedObjectWrapper) tab.getTag());
			}
		});

		//Results
		if (resultsAdapter == null)
		{
			resultsAdapter = new SearchResultsAdapter(getActivity(), searchResults, resultsQuery, this);
			resultsList.setAdapter(resultsAdapter);
		}
		else
		{
			resultsAdapter.setProducts(searchResults, resultsQuery, true);
		}

		if (setResultsMode)
		{
			// Null and empty results both count as no results.
			setViewMode(searchResults != null && searchResults.size() > 0 ? MODE_RESULTS : MODE_NO_RESULTS);
		}
	}

	private void showProgress(boolean show)
	{
		logger.debug("showProgress: " + show);
		if (swipeRefresh != null)
		{
			swipeRefresh.setRefreshing(show);
		}
		// Kept even when swipeRefresh is null, so the spinner state can be restored later.
		progressVisible = show;
	}

	/**
	 * History mode shows only the history list. Results mode shows results, filters and the
	 * refresh layout. Loading and no-results show filters and the refresh layout without a list,
	 * and only no-results passes the empty message text. All views must be bound first.
	 */
	private void setViewMode(int mode)
	{
		this.viewMode = mode;

		resultsList.setVisibility(mode == MODE_RESULTS ? View.VISIBLE : View.GONE);
		historyList.setVisibility(mode == MODE_HISTORY ? View.VISIBLE : View.GONE);
		filterLayout.setVisibility(mode == MODE_RESULTS || mode == MODE_NO_RESULTS || mode == MODE_LOADING ? View.VISIBLE : View.GONE);
		swipeRefresh.setVisibility(mode == MODE_RESULTS || mode == MODE_NO_RESULTS || mode == MODE_LOADING ? View.VISIBLE : View.GONE);
		showEmptyMessage(mode == MODE_NO_RESULTS ? getString(R.string.text_search_no_results) : null);
	}

	@Override
	public void onHistoryClick(SearchHistory history)
	{
		logger.debug("SearchHistoryItemClicked: " + history);
		if (searchView != null)
		{
			// Submitting through setQuery fires onQueryTextSubmit, which starts a search with the
			// current filter.
			searchView.setQuery(history.getValue(), true);
		}
	}

	/**
	 * Linear scan comparing each tab's tag id with tabFilterId; null for an empty id, no tabs or
	 * no match. Every tag must be a NamedObjectWrapper for the cast.
	 */
	private TabLayout.Tab findFilterTab(String tabFilterId)
	{
		if (TextUtils.isEmpty(tabFilterId) || filterTabs == null || filterTabs.getTabCount() < 1)
		{
			return null;
		}

		for (int i = 0; i < filterTabs.getTabCount(); i++)
		{
			NamedObjectWrapper filterFromTab = (NamedObjectWrapper) filterTabs.getTabAt(i).getTag();
			if (TextUtils.equals(filterFromTab.getId(), tabFilterId))
			{
				return filterTabs.getTabAt(i);
			}
		}
		return null;
	}

	private String getRequestTag()
	{
		// Built from the current query and the filter's string form: query shoes with a filter
		// printing as X ends in _shoes_X. Each new search therefore gets its own tag, and replies
		// for older tags are ignored.
		return "ee.syrenor.SearchFragment.TAG_REQUEST_SEARCH_PRODUCTS_" + resultsQuery + "_" + filter;
	}

	private void loadSearchHistory()
	{
		// Cached history, such as one restored in onCreate, is shown without a request; otherwise
		// the reply arrives in onSearchHistoryUpdated.
		if (searchHistory != null)
		{
			display(false);
			return;
		}
		SessionManager.getInstanceFromActivity(this).requestSearchHistory("ee.syrenor.SearchFragment.TAG_REQUEST_SEARCH_HISTORY");
	}

	public static SearchFragment newInstance()
	{
		return new SearchFragment();
	}

	//MODES
	public static final int MODE_HISTORY = 1;
	public static final int MODE_RESULTS = 2;
	public static final int MODE_NO_RESULTS = 3;
	public static final int MODE_LOADING = 0;

	/**
	 * Begins a search for product
	 *
	 * @param queryString to use for the search
	 * @param filter      category to filter by
	 */
	public void startSearch(String queryString, NamedObjectWrapper filter)
	{
		logger.debug("startSearch - query: " + queryString + ", filter: " + filter);

		// The loading view shows and the keyboard closes before any request goes out.
		setViewMode(MODE_LOADING);

		if (searchView != null)
		{
			AppUtil.closeKeyboard(getActivity(), searchView);
		}

		setViewMode(MODE_LOADING);

		//the query is added to the search history with a delay
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				SessionManager.getInstance(getActivity()).requestSearchHistoryAdd(new SearchHistory(queryString), "ee.syrenor.SearchFragment.TAG_REQUEST_ADD_SEARCH_HISTORY");
			}
		};
		// The query joins the history 500 ms after the search starts, posted on the decor view.
		// The runnable uses the query passed in, not later field values.
		getActivity().getWindow().getDecorView().postDelayed(r, 500);

		//cancel in progress if in progress
		if (progressVisible)
		{
			// getRequestTag still reflects the previous query and filter here, so this cancels the
			// older request before the fields are replaced below.
			SessionManager.getInstanceFromActivity(this).cancelCallback(getRequestTag());
		}

		//and then we search
		showProgress(true);
		// The fields must be set before getRequestTag is read for the new request, or its reply
		// would not match in onSearchResultsUpdated.
		resultsQuery = queryString;
		this.filter = filter;
		SessionManager.getInstanceFromActivity(this).searchProducts(queryString, 50, filter, getRequestTag());
	}

	@Override
	public void onProductClick(Product item)
	{
		logger.debug("onSearchResultClicked: " + item + " item.getId() " + item.getId());
		DetailsActivity.start(getActivity(), item);
	}

	//STATE STUFF
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Fresh creation keeps the defaults: history mode, no query and no results.
		if (savedInstanceState != null)
		{
			searchString = savedInstanceState.getString("ee.syrenor.STATE_SEARCH_STRING");
			searchHistory = (ArrayList<SearchHistory>) savedInstanceState.getSerializable("ee.syrenor.STATE_SEARCH_HISTORY");

			// Results come from the key-value store rather than the Bundle, read back as a list
			// typed with ProductDetails elements.
			searchResults = (ArrayList<Product>) getDataModel().getKeyValueStore().get(getResultsStateKey(), new TypeToken<ArrayList<ProductDetails>>(){}.getType());

			resultsQuery = savedInstanceState.getString("ee.syrenor.STATE_SEARCH_QUERY_FOR_RESULTS");
			filter = (NamedObjectWrapper) savedInstanceState.getSerializable("ee.syrenor.STATE_SEARCH_FILTER_FOR_RESULTS");

			progressVisible = savedInstanceState.getBoolean("ee.syrenor.STATE_PROGRESS_VISIBLE");
			// The restored mode is applied in onCreateView through setViewMode.
			viewMode = savedInstanceState.getInt("ee.syrenor.STATE_VIEW_MODE");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_search_widget, menu);
		MenuItem searchMenu = menu.findItem(R.id.menu_search_widget);
		searchView = SearchViewHelper.setupSearchView(getActivity(), searchMenu, searchString, true, false, getString(R.string.hint_search_1), true, false, new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextChange(final String s)
			{
				// if searchView is cleared again back then we go back to search history
				if (TextUtils.isEmpty(s) && viewMode != MODE_HISTORY)
				{
					// Switching back is posted to the search view's queue and skipped if the
					// activity is gone or finishing. A search still running is cancelled and its
					// spinner hidden.
					Runnable afterTypedCall = new Runnable()
					{
						@Override
						public void run()
						{
							if (getActivity() == null || getActivity().isFinishing())
							{
								return;
							}
							if (progressVisible)
							{
								SessionManager.getInstanceFromActivity(SearchFragment.this).cancelCallback(getRequestTag());
								showProgress(false);
							}
							setViewMode(MODE_HISTORY);
						}
					};
					searchView.post(afterTypedCall);

				}
				// The text is kept for the saved state.
				searchString = s; //we store to refill later
				// Returning false leaves the search view's default handling of text changes in
				// place.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String queryString)
			{
				startSearch(queryString, filter);
				// Returning true tells the search view the submit was handled here.
				return true;
			}
		}, new MenuItemCompat.OnActionExpandListener()
		{
			@Override
			public boolean onMenuItemActionExpand(MenuItem item)
			{
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item)
			{
				// Collapsing the search field closes the whole activity.
				getActivity().finish();
				return false;
			}
		});
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		View root = inflater.inflate(R.layout.search_fragment_layout, container, false);

		//DATA
		swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_search_results);
		swipeRefresh.setColorSchemeResources(R.color.colorAccent);
		// get action bar height
		int indicatorOffset = AppUtil.getActionBarHeight(getActivity());
		indicatorOffset *= 1;
		// apply offset
		swipeRefresh.setProgressViewOffset(false, 0, indicatorOffset);
		// Pull to refresh is ignored while a search runs; otherwise it reruns the latest query and
		// filter.
		swipeRefresh.setOnRefreshListener(() ->
		{
			// already refreshing
			if (progressVisible) return;
			logger.debug("Refreshing");
			startSearch(resultsQuery, filter);
		});
		// Restores the spinner from a saved progressVisible.
		swipeRefresh.setRefreshing(progressVisible);


		//SEARCH HISTORY
		historyList = (RecyclerView) root.findViewById(R.id.recycler_search_history);
		historyList.setHasFixedSize(true);
		historyList.setItemAnimator(new DefaultItemAnimator());

		LinearLayoutManager llm1 = new LinearLayoutManager(getActivity());
		llm1.setOrientation(LinearLayoutManager.VERTICAL);
		historyList.setLayoutManager(llm1);

		//SEARCH RESULTS
		resultsList = (RecyclerView) root.findViewById(R.id.recycler_search_results);

		resultsList.setHasFixedSize(true);
		resultsList.setItemAnimator(new DefaultItemAnimator());

		Drawable d = getResources().getDrawable(R.drawable.list_divider_4);
		resultsList.addItemDecoration(new DividerDecoration(d, false));

		LinearLayoutManager llm2 = new LinearLayoutManager(getActivity());
		llm2.setOrientation(LinearLayoutManager.VERTICAL);
		resultsList.setLayoutManager(llm2);

		//FILTER
		//note the list begins with all categories item
		ArrayList<NamedObjectWrapper> categories = ValueUtil.buildCategoryList(getActivity(), "home", getString(R.string.label_all_categories));
		filterTabs = (TabLayout) root.findViewById(R.id.tab_search_results);
		filterTabs.setVisibility(View.GONE);
		filterTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
		for (NamedObjectWrapper category : categories)
		{
			// Each tab carries its category as tag, which findFilterTab and the tab listener read
			// back.
			filterTabs.addTab(filterTabs.newTab().setText(category.getName()).setTag(category));
		}
		filterLayout = (ViewGroup) root.findViewById(R.id.layout_search_filter);
		ViewUtils.applyElevation(getActivity(), 2, filterLayout, root.findViewById(R.id.view_search_category_fake_elevation));
		//EMPTY MESSAGE
		bindEmptyView(root);
		// Applies the default or restored mode now that all views are bound.
		setViewMode(viewMode);

		// Subscribing before the history request lets its reply reach onSearchHistoryUpdated; the
		// unsubscribe is in onDestroyView.
		SessionManager.subscribeActivity(this);
		loadSearchHistory();
		return root;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The stored results outlive recreation and are dropped only when isActivityFinishing
		// reports true.
		if (isActivityFinishing())
		{
			getDataModel().getKeyValueStore().remove(getResultsStateKey());
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		SessionManager.unsubscribeActivity(this);
	}

	@Subscribe
	public void onRequestFailed(ErrorResponse error)
	{
		// Failures of other requests, including superseded searches, are ignored.
		if (!error.isFor(getRequestTag()))
		{
			return;
		}
		// Results are cleared and the spinner hidden without redrawing or changing the view mode.
		searchResults = null;
		showProgress(false);
		String errorMsg = getModelProvider().buildErrorMessage(getActivity(), getString(R.string.text_search_for_x_failed, resultsQuery), error);
		DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(getString(R.string.title_search_failed), errorMsg, getString(R.string.btn_ok)), "ee.syrenor.SearchFragment.TAG_REQUEST_SEARCH_PRODUCTS_FAILED");
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		outState.putString("ee.syrenor.STATE_SEARCH_STRING", searchString);
		outState.putSerializable("ee.syrenor.STATE_SEARCH_HISTORY", searchHistory);
		outState.putString("ee.syrenor.STATE_SEARCH_QUERY_FOR_RESULTS", resultsQuery);
		outState.putSerializable("ee.syrenor.STATE_SEARCH_FILTER_FOR_RESULTS", filter);

		// Results go to the key-value store under getResultsStateKey instead of the Bundle;
		// onDestroy removes them once the activity finishes.
		getDataModel().getKeyValueStore().put(getResultsStateKey(), searchResults);


		outState.putSerializable("ee.syrenor.STATE_PROGRESS_VISIBLE", progressVisible);

		outState.putInt("ee.syrenor.STATE_VIEW_MODE", viewMode);

		super.onSaveInstanceState(outState);
	}

	@Subscribe
	public void onSearchHistoryUpdated(SearchHistoryResp resp)
	{
		// Replies arriving after the fragment has detached are dropped.
		if (getActivity() == null)
		{
			return;
		}
		logger.debug("onSearchHistoryLoaded: " + AppUtil.sizeAsString(resp.getItems()));
		searchHistory = resp.getItems();
		// Redraws without changing the mode, so a results view stays on screen when history
		// arrives.
		display(false);
	}

	@Subscribe
	public void onSearchResultsUpdated(SearchResultsResp resp)
	{
		logger.debug("onSearchResultsUpdated: " + resp);
		// A reply whose tag is not the current search's, such as one from before a filter change,
		// is dropped.
		if (!resp.isFor(getRequestTag()))
		{
			return;
		}

		// Copied into a fresh list; display(true) then shows results or the no-results message
		// depending on its size.
		searchResults = new ArrayList<>();
		searchResults.addAll(resp.getResults());
		showProgress(false);
		display(true);
	}
}
