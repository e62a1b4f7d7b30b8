/*
 * Shows the child categories of one category as a pull-to-refresh list and opens the next screen
 * when one is tapped. onCreateView builds the list and subscribes to SessionManager events, then
 * asks for the category tree under a tag made from the fragment's category id.
 * onCategoryTreeUpdated and onRequestFailed act only on events carrying that tag: they refill the
 * shared categories list or show an error state, and displayTabs pushes the list into the adapter.
 * The list is written to the data model's key-value store under a per-category key in
 * onSaveInstanceState, read back in onCreate, and removed in onDestroy once the activity is
 * finishing.
 */
package ee.syrenor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import ee.syrenor.R;
import ee.syrenor.activity.ProductBrowseActivity;
import ee.syrenor.activity.ProductListActivity;
import ee.syrenor.adapter.CategoryAdapter;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.decoration.DividerDecoration;
import ee.syrenor.decoration.FirstItemSpacingDecoration;
import ee.syrenor.dto.CategoryTreeResp;
import ee.syrenor.dto.NamedFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.ProductCategory;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.ValueUtil;

import java.util.ArrayList;

/**
 * menuVisible copies each value passed to setMenuVisibility so that isCategoryVisible can report
 * it to the base class.
 */
public class CategoryListFragment extends ToolbarHidingFragment implements NamedFragment, CategoryAdapter.CategoryClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private CategoryAdapter adapter;

    /**
     * Null until the first response or a restore. Null means nothing has loaded yet, while an
     * empty list means the tree had no children; onRequestFailed uses this difference to decide
     * whether to show the error state.
     */
    private ArrayList<ProductCategory> categories;

    private boolean menuVisible;

    /**
     * The category id goes into the arguments so it survives when the fragment is recreated;
     * getCategoryId reads it back, and both the request tag and the state key are built from it.
     */
    public static CategoryListFragment newInstance(String categoryId) {
        CategoryListFragment fragment = new CategoryListFragment();

        Bundle args = new Bundle();
        args.putString("ee.syrenor.ARG_CATEGORY_ID", categoryId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * This is plain string concatenation from left to right, so the trailing 2 is appended as a
     * character: id "15" gives "...TREE_152". The request and both subscribers use this tag to
     * filter events, so responses meant for other fragments are ignored.
     */
    private String categoryTreeTag(String categoryId) {
        return "ee.syrenor.CategoryListFragment.TAG_REQUEST_CATEGORY_TREE_"+categoryId + 2;
    }

    /**
     * Scans the loaded list linearly and returns true when any entry with a matching id has a
     * non-empty children list. It returns false when the list is null or empty, or when the id is
     * not found.
     */
    private boolean hasChildren(String categoryId) {
        if (categories == null || categories.size() < 1) return false;

        for (ProductCategory category : categories) {
            if (TextUtils.equals(category.getCategoryId(), categoryId)) {
                if (category.getChildren() != null && category.getChildren().size() > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The adapter is created on the first call and reused on later calls through setData.
     * onDestroyView sets adapter to null, so after the view is rebuilt a new adapter is attached
     * to the new RecyclerView. Returns early when the fragment is detached or no data has arrived
     * yet.
     */
    private void displayTabs() {
        if (getActivity() == null || categories == null) return;

        logger.debug("displayTabs - items: "+categories.size());

        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity(), categories, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(categories, true);
        }

        // A message is passed only when the list is empty; otherwise null is passed.
        final String noCategories = categories.size() < 1 ? getString(R.string.err_no_categories_found) : null;
        showEmptyMessage(noCategories);
    }

    private String getCategoryId() {
        return getArguments().getString("ee.syrenor.ARG_CATEGORY_ID");
    }

    /**
     * The spinner is already on when the swipe gesture triggers this method, so it is only
     * switched on for calls from code. The result arrives later as an event handled by
     * onCategoryTreeUpdated or onRequestFailed.
     */
    private void refreshCategories() {
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        SessionManager.getInstanceFromActivity(this).requestCategoryTree(getCategoryId(), 2, categoryTreeTag(getCategoryId()));
    }

    @Override
    public void onCategoryClick(ProductCategory category) {
        logger.debug("onCategoryListItemClicked");
        if (hasChildren(category.getCategoryId())) {
            ProductBrowseActivity.start(getActivity(), category.getCategoryId(), ValueUtil.sanitizeValue(category.getName()), 0);
        } else {
            ProductListActivity.start(getActivity(), category.getCategoryId(), ValueUtil.sanitizeValue(category.getName()), "aeg", null);
        }
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.title_categories);
    }

    @Override
    protected boolean isCategoryVisible() {
        return menuVisible;
    }

    /**
     * The key includes the category id, so fragments for different categories never overwrite each
     * other's saved list.
     */
    public String getStateKey() {
        return "ee.syrenor.STATE_CATEGORY_ITEMS_"+getCategoryId();
    }

    @Subscribe
    public void onCategoryTreeUpdated(CategoryTreeResp categoryTreeResp) {
        if (!categoryTreeResp.isFor(categoryTreeTag(getCategoryId()))) return;
        logger.debug("onCategoryTreeUpdated: "+getCategoryId()+", getChildrenCount: "
                +(categoryTreeResp.getData() != null ? categoryTreeResp.getData().getChildrenCount() : 0));

        // Store the latest list of subCategories
        if (categories == null) {
            categories = new ArrayList<>();
        }
        categories.clear();

        if (categoryTreeResp.getData() != null && categoryTreeResp.getData().getChildren() != null) {
            categories.addAll(categoryTreeResp.getData().getChildren());
        }
        displayTabs();

        // Stop refresh animation
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            categories = (ArrayList) getDataModel().getKeyValueStore().get(getStateKey(), new com.google.gson.reflect.TypeToken<ArrayList<ProductCategory>>(){}.getType());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.category_list_fragment_layout, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_category_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(getScrollListener());

        // set a LinearLayoutManager with default vertical orientation
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The first item is offset by twice the action bar height, and a divider is drawn between
        // rows.
        recyclerView.addItemDecoration(new FirstItemSpacingDecoration(AppUtil.getActionBarHeight(getActivity()) * 2));
        recyclerView.addItemDecoration(new DividerDecoration(getResources().getDrawable(R.drawable.list_divider_3)));

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_category_list);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // The refresh spinner is placed three action bar heights down from the top.
        swipeRefreshLayout.setProgressViewOffset(false, 0, AppUtil.getActionBarHeight(getActivity()) * 3);
        swipeRefreshLayout.setOnRefreshListener(() -> refreshCategories());

        bindEmptyView(view);
        // Subscribing before the request is sent makes sure the response event reaches this
        // fragment.
        SessionManager.subscribeActivity(this);

        // A new request is sent each time the view is created, even when a list was restored in
        // onCreate.
        refreshCategories();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isActivityFinishing()) {
            getDataModel().getKeyValueStore().remove(getStateKey());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(getScrollListener());
        }
        recyclerView = null;
        adapter = null;

        SessionManager.unsubscribeActivity(this);
    }

    @Subscribe
    public void onRequestFailed(ErrorResponse response) {
        if (!response.isFor(categoryTreeTag(getCategoryId()))) return;
        logger.error("onRequestFailed: "+getCategoryId());

        // Stop refresh animation
        swipeRefreshLayout.setRefreshing(false);

        if (categories == null) {
            // Retry hides the empty view and sends the request again.
            showEmptyState(getString(R.string.title_failed_to_load_data), () -> {
                setNoItemsVisible(false);
                refreshCategories();
            });
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        getDataModel().getKeyValueStore().put(getStateKey(), categories);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        this.menuVisible = visible;
    }
}
