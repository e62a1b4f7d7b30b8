/*
 * Shows a paged, vertically scrolling list of products for one category, requesting pages through
 * SessionManager and receiving the replies as Otto bus events. onCreateView builds the recycler,
 * its decorations and the swipe refresh, works out the page size, and requests page 1 unless
 * restored data exists. The scroll listener asks for page currentPage + 1 once the user nears the
 * end of the list. Each reply handler checks that the reply's tag names that next page, appends
 * the items, advances currentPage and updates loadingState. The product list is kept across
 * recreation in the data model's key-value store under a per-category key, while the paging
 * counters go into the saved-instance bundle.
 */
package ee.syrenor.fragment;

import app.logging.Logger;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import ee.syrenor.R;
import ee.syrenor.activity.DetailsActivity;
import ee.syrenor.adapter.StoreRowAdapter;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.decoration.FirstItemSpacingDecoration;
import ee.syrenor.decoration.LastItemOffsetDecoration;
import ee.syrenor.dto.NamedFragment;
import ee.syrenor.dto.ProductsResp;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.MainProductGroupListDataResp;
import ee.syrenor.network.api.magento.dto.Product;
import ee.syrenor.network.api.magento.dto.ProductListItem;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.ValueUtil;

import java.util.ArrayList;

public class ProductListFragment extends ToolbarHidingFragment implements NamedFragment, StoreRowAdapter.OnProductClickListener {

	public static final String ARG_CATEGORY_ID = "ee.syrenor.ARG_CATEGORY_ID";
	public static final String ARG_TITLE = "ee.syrenor.ARG_TITLE";
	public static final String ARG_IS_TABBED = "ee.syrenor.ARG_IS_TABBED";
	public static final String ARG_SORT_ORDER = "ee.syrenor.ARG_SORT_ORDER";
	public static final String ARG_SUGGESTED_PROPS = "ee.syrenor.ARG_SUGGESTED_PROPS";
	/**
	 * The category id is appended to this prefix, so each category's list is stored under its own
	 * key.
	 */
	public static final String STATE_PRODUCT_LIST_CATEGORY = "ee.syrenor.STATE_PRODUCT_LIST_CATEGORY_";

	public static final String TAG_REQUEST_PRODUCT_LIST = "ee.syrenor.TAG_REQUEST_PRODUCT_LIST_";

	public static final String STATE_CURRENT_PAGE = "ee.syrenor.STATE_CURRENT_PAGE";
	public static final String STATE_PAGE_SIZE = "ee.syrenor.STATE_PAGE_SIZE";
	public static final String STATE_IS_LOADING_NEXT = "ee.syrenor.STATE_IS_LOADING_NEXT";

	/**
	 * This default is replaced in onCreateView by items per row times ten, or by the saved value
	 * on restore.
	 */
	private int pageSize = 20;

	// 0 idle, 1 loading next page, 2 request failed, 3 end of list reached
	private int loadingState;
	/**
	 * Number of pages appended so far, where 0 means none. Requests always ask for currentPage +
	 * 1, and every reply handler matches on that same number.
	 */
	private int currentPage;

	/**
	 * Items accumulated across all loaded pages. Null means nothing has been loaded yet, which
	 * loadInitialDataIfNeeded uses to decide whether to request page 1.
	 */
	private ArrayList<Product> products;

	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView recyclerView;

	private StoreRowAdapter adapter;

	private boolean menuVisible;

	public static ProductListFragment newInstance(String categoryId, String title, boolean isTabbed, String sortOrder, ValueUtil.ItemDisplayProperties suggestedProps) {
		ProductListFragment fragment = new ProductListFragment();

		Bundle args = new Bundle();
		args.putString(ARG_CATEGORY_ID, categoryId);
		args.putString(ARG_TITLE, title);
		args.putBoolean(ARG_IS_TABBED, isTabbed);
		args.putString(ARG_SORT_ORDER, sortOrder);
		args.putSerializable(ARG_SUGGESTED_PROPS, suggestedProps);

		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * For category "12" and page 3 the tag is the prefix followed by "12_3", so a reply can be
	 * tied to one category and one page.
	 */
	private static String buildRequestTag(String value, int page) {
		return TAG_REQUEST_PRODUCT_LIST + value + "_" + page;
	}

	public String getCategoryId() {
		return getArguments().getString(ARG_CATEGORY_ID);
	}

	public String getTitle() {
		return getArguments().getString(ARG_TITLE);
	}

	public boolean isTabbed() {
		return getArguments().getBoolean(ARG_IS_TABBED);
	}

	public String getStateKey() {
		return STATE_PRODUCT_LIST_CATEGORY + getCategoryId();
	}

	/**
	 * Runs only while idle (state 0), so no new request starts while a page is loading, after a
	 * failure, or once the end is reached. Example: 40 items, 6 visible and first visible position
	 * 32 gives 34 <= 34, which triggers the next page.
	 */
	private void checkLoadMore(RecyclerView recyclerView, LinearLayoutManager layoutManager, int dx, int dy) {
		if (loadingState != 0)
			return;

		int visibleItemCount = recyclerView.getChildCount();
		int totalItemCount = layoutManager.getItemCount();
		int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

		int rowItemCount = 0;

		// The two-item look-ahead applies only when at least one product exists, so a null or
		// empty list never starts paging from scrolling.
		if (products != null && products.size() > 0)
			rowItemCount = 2;

		if (products == null || rowItemCount < 1)
			return;

		if (totalItemCount - visibleItemCount <= (firstVisibleItem + rowItemCount)) {
			Logger.log("onPagingScroll: start loading next!");
			loadNextPage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// The counters are restored only if the store still holds the list; otherwise the
			// fragment starts fresh and loadInitialDataIfNeeded requests page 1.
			products = getDataModel().getKeyValueStore().get(getStateKey(), new com.google.gson.reflect.TypeToken<ArrayList<ProductListItem>>() {}.getType());
			if (products != null) {
				currentPage = savedInstanceState.getInt(STATE_CURRENT_PAGE);
				loadingState = savedInstanceState.getInt(STATE_IS_LOADING_NEXT);
				// A loading marker carried over from the previous instance is reset to idle so
				// that it does not block scroll paging.
				if (loadingState == 1)
					loadingState = 0;
				pageSize = savedInstanceState.getInt(STATE_PAGE_SIZE);
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// create view
		View v = inflater.inflate(R.layout.product_list_fragment_layout, container, false);

		int topMargin = 0;

		// A tabbed list sits below both the toolbar and the tab strip, so it reserves twice the
		// action-bar height.
		if (isTabbed())
			topMargin = AppUtil.getActionBarHeight(getActivity()) * 2;
		else
			topMargin = AppUtil.getActionBarHeight(getActivity());

		// recycler
		recyclerView = v.findViewById(R.id.recycler_product_list);

		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// getScrollListener returns the same field instance each time, which lets onDestroyView
		// remove exactly this listener.
		recyclerView.addOnScrollListener(getScrollListener());

		// common layout manager
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		int spacing = getResources().getDimensionPixelSize(R.dimen.store_item_1_side_margin) * 2;

		// The first item is pushed down by the toolbar height plus spacing, so it starts below the
		// toolbar (and tabs, when tabbed).
		recyclerView.addItemDecoration(new FirstItemSpacingDecoration(topMargin + spacing));
		recyclerView.addItemDecoration(new LastItemOffsetDecoration(spacing));

		// swipe
		swipeRefresh = v.findViewById(R.id.swipe_product_list);
		swipeRefresh.setColorSchemeResources(R.color.colorAccent);
		swipeRefresh.setProgressViewOffset(false, 0, AppUtil.getActionBarHeight(getActivity()) + topMargin);

		// When more than one page is loaded, the adapter is emptied first. Resetting currentPage
		// to 0 makes the handlers accept only the page-1 tag, so late replies for older pages are
		// ignored. Clearing products makes the next step request page 1.
		swipeRefresh.setOnRefreshListener(() -> {
			if (currentPage >= 1) {
				if (currentPage > 1 && adapter != null)
					adapter.setData(new ArrayList<>(), 0, null, false, true);

				currentPage = 0;
			}

			loadingState = 0;
			products = null;
			loadInitialDataIfNeeded();
		});

		bindEmptyView(v);

		// Registers for bus events; this is paired with the unsubscribe in onDestroyView.
		SessionManager.subscribeActivity(this);

		// calculate page size for fetching items
		if (savedInstanceState == null) {
			// A throwaway adapter is created only to measure items per row. For example, 2 per row
			// gives a pageSize of 20; a result below 1 falls back to 20.
			StoreRowAdapter adapter = new StoreRowAdapter(getActivity());
			adapter.calculateLayout(getSuggestedProps() == null ? new ValueUtil.ItemDisplayProperties() : getSuggestedProps(), null);

			pageSize = adapter.getItemsPerRow() * 10;
			if (pageSize < 1)
				pageSize = 20;

			Logger.log("onCreateView - pageSize: " + pageSize);
		}

		loadInitialDataIfNeeded();

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The stored list is dropped only when the activity is finishing, so it survives
		// configuration changes.
		if (isActivityFinishing())
			getDataModel().getKeyValueStore().remove(getStateKey());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		SessionManager.unsubscribeActivity(this);

		if (recyclerView != null)
			recyclerView.removeOnScrollListener(getScrollListener());

		recyclerView = null;
		// Clearing the adapter makes the next displayProducts create a new one for the new
		// recycler.
		adapter = null;
	}

	@Override
	protected boolean isCategoryVisible() {
		// Non-tabbed lists always count as visible; tabbed ones follow the menu visibility set by
		// the host.
		if (!isTabbed())
			return true;

		return menuVisible;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);

		this.menuVisible = menuVisible;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		// The product list goes to the key-value store rather than the bundle; onCreate reads it
		// back with the same key.
		getDataModel().getKeyValueStore().put(getStateKey(), products);

		outState.putInt(STATE_CURRENT_PAGE, currentPage);
		outState.putInt(STATE_IS_LOADING_NEXT, loadingState);
		outState.putInt(STATE_PAGE_SIZE, pageSize);
	}

	private void loadPage(int pageNumber) {
		Logger.log("startLoadDataForPage: " + pageNumber);

		// The tag built here is what the reply handlers compare against currentPage + 1.
		SessionManager.getInstanceFromActivity(this).requestProductsForCategory(getCategoryId(), pageNumber, pageSize,
				null, null, false, buildRequestTag(getCategoryId(), pageNumber));
	}

	private ValueUtil.ItemDisplayProperties getSuggestedProps() {
		return (ValueUtil.ItemDisplayProperties)getArguments().getSerializable(ARG_SUGGESTED_PROPS);
	}

	private void loadNextPage() {
		Logger.log("startLoadDataForNextPage");
		// Setting state 1 before the request stops checkLoadMore from firing again until a reply
		// arrives.
		loadingState = 1;

		if (adapter != null) {
			adapter.setPagingState(loadingState);
		}

		loadPage(currentPage + 1);
	}

	private void loadInitialDataIfNeeded() {
		if (products != null) {
			Logger.log("startLoadInitialDataIfNeeded - no need, we have data ..");

			displayProducts(false);

			return;
		}

		Logger.log("startLoadInitialDataIfNeeded - loading initial data ..");

		// The spinner is cleared by whichever reply handler matches this request.
		swipeRefresh.setRefreshing(true);
		loadPage(1);
	}

	/**
	 * The adapter only ever receives paging state 2 (failed) or 0, so the loading and end-of-list
	 * states both reach it as 0. clearMap is passed on to setData unchanged.
	 */
	private void displayProducts(boolean clearMap) {
		if (products != null && recyclerView != null) {
			Logger.log("displayTabs - items: " + products.size() + " categoryId " + getCategoryId());

			if (adapter == null) {
				adapter = new StoreRowAdapter(getActivity(), products, -1, loadingState == 2 ?
						2 : 0, getSuggestedProps(), this);

				recyclerView.setAdapter(adapter);
			} else {
				adapter.setData(products, loadingState == 2 ? 2 :
								0, getSuggestedProps(), clearMap, true);
			}

			// The empty view shows whenever the accumulated list has no items.
			setNoItemsVisible(products.size() < 1);
		}
	}

	@Override
	public String getName(Context context) {
		return getTitle();
	}

	@Override
	public RecyclerView.OnScrollListener getScrollListener() {
		return pagingScrollListener;
	}

	private RecyclerView.OnScrollListener pagingScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			updateToolbarOnScroll(recyclerView, (LinearLayoutManager) recyclerView.getLayoutManager(), dx, dy);
			checkLoadMore(recyclerView, (LinearLayoutManager) recyclerView.getLayoutManager(), dx, dy);
		}
	};

	@Override
	public void onProductClick(Product product) {
		Logger.log("onProductListItemClick: " + product);
		DetailsActivity.start(getActivity(), product);
	}

	@Override
	public void onLoadMore() {
		Logger.log("onProductListPagingRetryClick");

		// Retries after 500 ms through loadNextPage, which moves the state back to loading.
		recyclerView.postDelayed(() -> loadNextPage(), 500);
	}

	@Subscribe
	public void onProductListUpdated(ProductsResp resp) {
		// Replies for other categories or other pages are ignored. For example, with currentPage 2
		// only the tag ending "_3" is accepted.
		if (!resp.isFor(buildRequestTag(getCategoryId(), currentPage + 1)))
			return;

		Logger.log("onProductListUpdated");

		if (products == null)
			products = new ArrayList<>();

		ArrayList<ProductListItem> pagedProducts = resp.getProducts().get(getCategoryId());
		if (pagedProducts != null)
			products.addAll(pagedProducts);

		// currentPage is advanced before display, so every page after the first calls
		// displayProducts with clearMap true.
		currentPage++;

		displayProducts(currentPage > 1);

		swipeRefresh.setRefreshing(false);
		loadingState = 0;

		// A short page marks the end of the list. For example, with pageSize 20 a reply of 13
		// items sets state 3, which stops further scroll paging.
		if (pagedProducts == null || pagedProducts.size() < pageSize) {
			Logger.log("onProductListUpdated: Item list end reached");
			loadingState = 3;
		}
	}

	@Subscribe
	public void onMainCategoriesUpdated(MainProductGroupListDataResp resp) {
		// Follows the same flow as onProductListUpdated, but reads its items from the response's
		// product groups.
		if (!resp.isFor(buildRequestTag(getCategoryId(), currentPage + 1)))
			return;

		Logger.log("onMainCategoriesUpdated");

		if (products == null)
			products = new ArrayList<>();

		// Only the first product group of the response is read; a reply without groups is treated
		// as an empty page.
		ArrayList<ProductListItem> pagedProducts = resp.getProductGroup().isEmpty() ? null : resp.getProductGroup().get(0).getProducts();

		if (pagedProducts != null)
			products.addAll(pagedProducts);

		currentPage++;

		displayProducts(currentPage > 1);

		swipeRefresh.setRefreshing(false);
		loadingState = 0;

		if (pagedProducts == null || pagedProducts.size() < pageSize) {
			Logger.log("onMainCategoriesUpdated: Item list end reached");
			loadingState = 3;
		}
	}

	@Subscribe
	public void onRequestFailed(ErrorResponse resp) {
		if (!resp.isFor(buildRequestTag(getCategoryId(), currentPage + 1)))
			return;

		Logger.logError("onRequestFailed: " + resp);

		swipeRefresh.setRefreshing(false);
		// State 2 stops automatic paging. The adapter is told the state, and a retry arrives
		// through onLoadMore.
		loadingState = 2;

		if (adapter != null) {
			adapter.setPagingState(loadingState);
		}

		// If nothing is shown yet, a full-screen error appears instead. Its retry calls
		// loadInitialDataIfNeeded, which requests page 1 again when products is still null.
		if (adapter == null || adapter.getItemCount() == 0) {
			showEmptyState(getString(R.string.title_failed_to_load_data), () -> {
				setNoItemsVisible(false);
				loadInitialDataIfNeeded();
			});
		}
	}
}
