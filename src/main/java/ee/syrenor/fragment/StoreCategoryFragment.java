/*
 * Shows one store tab. onCreateView registers on the SessionManager bus, then either requests the
 * page for this category or redraws the groups kept from an earlier view. The answer arrives in
 * onProductGroupsLoaded or onRequestFailed, and both drop events whose tag belongs to another
 * category, so sibling tabs ignore each other's replies. display builds the ProductListAdapter
 * once per view and afterwards only feeds it new data. updateTicker runs again on every
 * visibility, resume and pause change, and keeps the banner timer alive only while the tab can be
 * seen.
 */
package ee.syrenor.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import ee.syrenor.R;
import ee.syrenor.activity.DetailsActivity;
import ee.syrenor.activity.ProductBrowseActivity;
import ee.syrenor.activity.ProductListActivity;
import ee.syrenor.adapter.ProductListAdapter;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.AdBanner;
import ee.syrenor.network.api.magento.dto.MainProductGroupListDataResp;
import ee.syrenor.network.api.magento.dto.Product;
import ee.syrenor.network.api.magento.dto.ProductGroup;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.Ticker;
import ee.syrenor.util.ValueUtil;

import java.util.ArrayList;

/**
 * One store tab: the page's product groups as rows (a category's per sub-category, or itself when it
 * has none) with the page's ad banners above them, which move on every AD_INTERVAL ms while the tab is
 * shown.
 */
public class StoreCategoryFragment extends ToolbarHidingFragment implements ProductListAdapter.ProductListListener {

    /**
     * Number of items asked for in each request, passed as pageSize to requestStorePage.
     */
    private static final int PAGE_SIZE = 20;
    private static final long AD_INTERVAL = 5000;

    private RecyclerView recyclerView;
    private ProductListAdapter adapter;
    /**
     * Kept across onDestroyView, so a recreated view redraws without a new request; null means no
     * answer has arrived yet.
     */
    private ArrayList<ProductGroup> groups;
    private ArrayList<AdBanner> banners;
    /**
     * The banner page last reported through onAdPageSelected, handed to each new adapter so a
     * rebuilt list starts on the same banner.
     */
    private int adPage;
    /**
     * Mirrors setMenuVisibility; a pager marks only its current page menu-visible, so this tells
     * whether this tab is the one shown.
     */
    private boolean menuVisible;
    private Ticker ticker;

    public static StoreCategoryFragment newInstance(String categoryId) {
        StoreCategoryFragment fragment = new StoreCategoryFragment();
        Bundle args = new Bundle();
        args.putString("ee.syrenor.ARG_CATEGORY_ID", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The category id is part of the tag, e.g. category 12 gives ..._PRODUCTS_12, so only this
     * tab's answers pass the isFor checks.
     */
    private String getRequestTag() {
        return "ee.syrenor.StoreCategoryFragment.TAG_REQUEST_PRODUCTS_" + getCategoryId2();
    }

    private boolean isHome() {
        return TextUtils.equals(getCategoryId2(), ValueUtil.CATEGORY_ID_HOME);
    }

    /**
     * The result does not come back here; it arrives later on the bus through
     * onProductGroupsLoaded or onRequestFailed, under getRequestTag.
     */
    private void loadProducts() {
        showEmptyMessage(null);
        SessionManager.getInstanceFromActivity(this).requestStorePage(getCategoryId2(), PAGE_SIZE, getRequestTag());
    }

    private void display() {
        // Without a view, or before the first answer, there is nothing to draw; onCreateView and
        // onProductGroupsLoaded call again once both exist.
        if (recyclerView == null || groups == null) {
            return;
        }
        // The main pages show no category row; a category's row opens the whole category.
        String categoryText = ValueUtil.CATEGORY_ID_HOME.equals(getCategoryId2()) || ValueUtil.CATEGORY_ID_SPECIAL_OFFERS.equals(getCategoryId2())
                || ValueUtil.CATEGORY_ID_RANKINGS.equals(getCategoryId2()) ? null : ValueUtil.getCategoryTitle(getActivity(), getCategoryId2());
        // The adapter is built once per view, using the screen width; later answers reuse it
        // through setData, so the RecyclerView keeps the same adapter.
        if (adapter == null) {
            adapter = new ProductListAdapter(getActivity(), groups, adPage, banners, AppUtil.getScreenSize(getActivity())[0],
                    categoryText, isHome(), null, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(groups, adPage, banners, categoryText, isHome(), null, true);
        }
        // An empty group list still gets an adapter, with the no-items view shown over it.
        setNoItemsVisible(groups.isEmpty());
        // The ticker condition needs an adapter, so it is checked again now that one may just have
        // been created.
        updateTicker();
    }

    /**
     * A new Ticker each start: a stopped one started again would keep its old thread too.
     */
    void updateTicker() {
        if (ticker != null) {
            ticker.stopTicker();
            ticker = null;
        }
        // Four conditions must all hold: the pager shows this tab, the fragment is resumed, data
        // is drawn, and the parent store page is not hidden. getParentFragment must be non-null,
        // so this tab has to live inside a parent fragment.
        if (menuVisible && isResumed() && adapter != null && !getParentFragment().isHidden()) {
            ticker = new Ticker();
            // Each tick checks the adapter field again, because onDestroyView can clear it while
            // the ticker is still running.
            ticker.startTicker(AD_INTERVAL, 0, tickValue -> {
                if (adapter != null) {
                    adapter.showNextAd();
                }
            });
        }
    }

    @Override
    protected boolean isCategoryVisible() {
        return menuVisible;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Stored before updateTicker runs, so the check sees the new value.
        this.menuVisible = menuVisible;
        updateTicker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming may let the banners move again if the tab is also shown and drawn.
        updateTicker();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Checked again on pause, so a paused tab stops moving its banners.
        updateTicker();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.store_category_fragment_layout, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_store_category);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Uses the shared listener instance, so onDestroyView can remove the very same object.
        recyclerView.addOnScrollListener(getScrollListener());
        bindEmptyView(root);
        // Registering before loadProducts matters: an answer posted at once on the main thread
        // would otherwise reach no subscriber.
        SessionManager.register(this);
        if (groups == null) {
            loadProducts();
        } else {
            display();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, answers for this tab are not received; if groups is still null, the next
        // onCreateView requests the page again.
        SessionManager.unregister(this);
        recyclerView.removeOnScrollListener(getScrollListener());
        recyclerView = null;
        adapter = null;
    }

    @Subscribe
    public void onProductGroupsLoaded(MainProductGroupListDataResp resp) {
        if (!resp.isFor(getRequestTag())) {
            return;
        }
        // A null group list becomes an empty one, so display shows the no-items view instead of
        // returning early.
        groups = resp.getProductGroup() != null ? resp.getProductGroup() : new ArrayList<>();
        // The banners may be null and are passed on as they are.
        banners = resp.getAds();
        display();
    }

    @Subscribe
    public void onRequestFailed(ErrorResponse resp) {
        if (!resp.isFor(getRequestTag())) {
            return;
        }
        // The retry action runs loadProducts again under the same tag.
        showEmptyState(getModelProvider().getErrorMessage(getActivity(), getString(R.string.err_failed_to_load_data), resp), this::loadProducts);
    }

    @Override
    public void onCategoryBarClicked() {
        ProductBrowseActivity.start(getActivity(), getCategoryId2(), ValueUtil.getCategoryTitle(getActivity(), getCategoryId2()), 0);
    }

    @Override
    public void onProductClicked(Product product) {
        DetailsActivity.start(getActivity(), product);
    }

    @Override
    public void onCategoryClicked(String categoryId, ArrayList<Product> products, String categoryName) {
        ProductListActivity.start(getActivity(), categoryId, categoryName, "aeg", null);
    }

    /**
     * A banner's link names what it opens: "product:&lt;id&gt;" or "category:&lt;id&gt;".
     */
    @Override
    public void onAdClicked(AdBanner banner) {
        // e.g. "category:42" opens ProductBrowseActivity for id 42 with the banner's title; a null
        // link or one with any other prefix does nothing.
        String link = banner.getAppImageLink();
        if (link != null && link.startsWith("product:")) {
            DetailsActivity.start(getActivity(), link.substring("product:".length()), banner.getTitle());
        } else if (link != null && link.startsWith("category:")) {
            ProductBrowseActivity.start(getActivity(), link.substring("category:".length()), banner.getTitle(), 0);
        }
    }

    @Override
    public void onAdPageSelected(int position) {
        // Only stored; a rebuilt adapter reads it in display.
        adPage = position;
    }

    @Override
    public void onScrollStateChanged(int state) {
        // A swipe by hand keeps its banner for a whole interval.
        if (state == ViewPager.SCROLL_STATE_DRAGGING && ticker != null) {
            ticker.skipNextTick();
        }
    }
}
