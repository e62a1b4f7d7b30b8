/*
 * Shows the user's loyalty status and vouchers in a scroll-observed list that sits under a shared
 * header. A load starts on resume, when the page becomes selected, or on pull-to-refresh (which
 * forces it), but only while the page is selected and no refresh is running. A load marks the
 * request state for the loyalty tag in SessionManager. Status responses replace the stored status
 * and update the adapter, and a failure stops the spinner and shows the empty view only if no
 * status was ever received. Scroll changes are passed to the parent's listener shifted by the
 * header translation, and the refreshing flag survives recreation so the spinner comes back.
 */
package ee.syrenor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.squareup.otto.Subscribe;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import ee.syrenor.R;
import ee.syrenor.activity.VoucherDetailsActivity;
import ee.syrenor.adapter.LoyaltyAdapter;
import ee.syrenor.adapter.MeasuredAdapter;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.loyalty.LoyaltyStatus;
import ee.syrenor.base.dto.loyalty.LoyaltyStatusResp;
import ee.syrenor.base.dto.loyalty.LoyaltyVoucher;
import ee.syrenor.decoration.FirstItemSpacingDecoration;
import ee.syrenor.decoration.LastItemSpacingDecoration;
import ee.syrenor.dto.NamedFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.util.AppUtil;

public class LoyaltyFragment extends ScrollAwareFragment
        implements NamedFragment, LoyaltyAdapter.VoucherClickListener
{
    private static final String TAG_REQUEST_GET_LOYALTY_STATUS = "ee.syrenor.AccountLoyaltyFragment.TAG_REQUEST_GET_LOYALTY_STATUS";
    private static final String STATE_IS_REFRESHING = "ee.syrenor.STATE_IS_REFRESHING";
    /**
     * Request code passed when opening voucher details for a result.
     */
    private static final int LOYALTY_DETAILS_INTENT = 1;

    public static LoyaltyFragment newInstance()
    {
        return new LoyaltyFragment();
    }

    /**
     * True from the start of a load until a tagged response or failure arrives; it blocks
     * duplicate loads and is saved in the instance state.
     */
    private boolean isRefreshing;
    private ScrollView emptyView;
    private ObservableRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoyaltyAdapter adapter;
    private LoyaltyStatus loyaltyStatus;
    /**
     * Raw scroll Y from the previous callback, passed to the listener as the old scroll position.
     */
    private int lastScrollY;

    /**
     * Must be called only after loyaltyStatus has been assigned, as onLoyaltyStatusUpdate does.
     * The adapter is created once per fragment and refreshed with updateStatus on later calls.
     */
    private void showData()
    {
        logger.debug("display");
        if (adapter == null) {
            adapter = new LoyaltyAdapter(getActivity(), getDataModel(), loyaltyStatus, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateStatus(loyaltyStatus, true);
        }

        // The empty view is visible only when the status reports no data at all.
        emptyView.setVisibility(loyaltyStatus.hasAnyData() ? View.GONE : View.VISIBLE);
    }

    /**
     * The flag is cleared even when the view is gone, so a later load is not blocked; the spinner
     * is touched only if the view exists.
     */
    private void stopRefreshing()
    {
        isRefreshing = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void registerScrollListener(final NestedScrollView.OnScrollChangeListener listener)
    {
        // Nothing is registered before onCreateView has created the list, so this must run after
        // the view exists.
        if (recyclerView != null) {
            recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks()
            {
                @Override
                public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging)
                {
                    // The listener gets the new Y reduced by the header translation, cast to int.
                    // For example, scrollY 300 with a translation of 120 reports 180. The old Y
                    // passed is the unshifted lastScrollY.
                    if (listener != null) {
                        logger.debug("recyclerView.setScrollViewCallbacks onScrollChanged: " + (scrollY - (getHeaderController() != null ? getHeaderController().getHeaderTranslation() : 0)));
                        // Report the scroll position shifted by the current header translation
                        listener.onScrollChange(null, 0, scrollY - (getHeaderController() != null ? (int)getHeaderController().getHeaderTranslation() : 0), 0, lastScrollY);
                    }

                    // Updated after reporting, so the next callback sees this raw value as its old
                    // position.
                    lastScrollY = scrollY;
                }

                // Touch start and end events are not needed here, so both are left empty.
                @Override public void onDownMotionEvent() {}
                @Override public void onUpOrCancelMotionEvent(ScrollState scrollState) {}
            });
        }
    }

    @Override
    public void onLoyaltyVoucherPressed(LoyaltyVoucher voucher)
    {
        logger.debug("onLoyaltyVoucherPressed: " + voucher);
        // Opens voucher details through the fragment, so any result comes back with
        // LOYALTY_DETAILS_INTENT as the request code.
        VoucherDetailsActivity.start(this, voucher, LOYALTY_DETAILS_INTENT);
    }

    @Override
    protected void onSelectedFragmentChanged(boolean selected)
    {
        super.onSelectedFragmentChanged(selected);
        // Becoming the selected page triggers an unforced load, which the checks in
        // startLoadLoyaltyDataIfNeeded may still skip.
        if (selected && !isRefreshing) {
            startLoadLoyaltyDataIfNeeded(false);
        }
    }

    public void startLoadLoyaltyDataIfNeeded(boolean isForced)
    {
        logger.debug("startLoadLoyaltyDataIfNeeded");
        // The checks run in order: not selected, then already refreshing, then data considered
        // current. Only if all pass does a new load start.
        if (!isSelected()) {
            logger.debug("startLoadLoyaltyDataIfNeeded - no need, not a selected fragment!");
        } else if (isRefreshing) {
            logger.debug("startLoadLoyaltyDataIfNeeded - no need, already refreshing ..");
        } else if (SessionManager.getInstance(getActivity()).updateFlag(true) && !isForced && loyaltyStatus != null) {
            logger.debug("startLoadLoyaltyDataIfNeeded - no need, we have up to date in Model ..");
        } else {
            logger.debug("startLoadLoyaltyDataIfNeeded - loading data, forceUpdate: " + isForced);
            if (swipeRefreshLayout != null && isSelected()) {
                swipeRefreshLayout.setRefreshing(true);
            }

            // The flag is set before the request state is changed, so any nested call to this
            // method sees a refresh already running.
            isRefreshing = true;
            // The request is marked active in SessionManager under the loyalty tag, and the two
            // bus handlers below match responses by that same tag.
            SessionManager.getInstance(getActivity()).setRequestState(TAG_REQUEST_GET_LOYALTY_STATUS, true);
        }
    }

    @Override
    public void onTabSelected(int scrollOffset)
    {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            if (layoutManager != null) {
                // Places the first item scrollOffset pixels above the top; for example, 200
                // becomes an offset of -200. This keeps the list aligned with the header's scroll
                // position when the tab is shown.
                layoutManager.scrollToPositionWithOffset(0, scrollOffset * -1);
            }
        }
    }

    @Override
    public String getName(Context context)
    {
        return context.getString(R.string.text_apollo_club);
    }

    @Override
    public int getMaxScrollOffset()
    {
        // Remaining scrollable distance of the measured list content
        if (recyclerView != null && recyclerView.getAdapter() instanceof LoyaltyAdapter) {
            // For example, a measured total height of 2000 and a scroll offset of 500 give 1500.
            // The result is clamped to 0 when the offset is larger than the height.
            final MeasuredAdapter adapter = (MeasuredAdapter)recyclerView.getAdapter();
            return Math.max(0, adapter.getTotalHeight() - getScrollOffset());
        }

        return 0;
    }

    @Override
    public int getHeaderHeight()
    {
        // Returns the list's current vertical scroll offset, or 0 before the view exists.
        return recyclerView != null ? recyclerView.computeVerticalScrollOffset() : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring the flag lets onCreateView show the spinner again, and it keeps new loads
            // blocked until a tagged response or failure arrives.
            isRefreshing = savedInstanceState.getBoolean(STATE_IS_REFRESHING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.account_loyalty_fragment_layout, container, false);

        emptyView = (ScrollView)view.findViewById(R.id.layout_account_loyalty_empty);
        emptyView.setVisibility(View.GONE);

        recyclerView = (ObservableRecyclerView)view.findViewById(R.id.recycler_account_loyalty);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The first row gets top spacing equal to the header height, so it starts below the
        // overlaying header. The last row gets extra bottom padding.
        recyclerView.addItemDecoration(new FirstItemSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.account_header_height)));
        recyclerView.addItemDecoration(new LastItemSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.loyalty_list_bottom_padding_extra)));

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_account_loyalty);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        SessionManager.subscribeActivity(this);

        // The spinner's end position is three toolbar heights; for example, a 56px toolbar gives
        // 168px.
        swipeRefreshLayout.setProgressViewOffset(false, 0, AppUtil.getToolBarHeight(getActivity()) * 3);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                logger.debug("Refreshing");
                // A pull-to-refresh forces the load past the up-to-date check, but the selected
                // and already-refreshing checks still apply.
                startLoadLoyaltyDataIfNeeded(true);
            }
        });

        // Shows the spinner again when a restored refresh is still running.
        swipeRefreshLayout.setRefreshing(isRefreshing);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        SessionManager.unsubscribeActivity(this);
    }

    @Subscribe
    public void onLoyaltyStatusUpdate(LoyaltyStatusResp resp)
    {
        logger.debug("onLoyaltyStatusUpdate: " + resp);
        // Only a response for this fragment's tag ends the refresh. Every LoyaltyStatusResp
        // received still replaces the status and redraws the list.
        if (resp.isFor(TAG_REQUEST_GET_LOYALTY_STATUS)) {
            stopRefreshing();
        }

        loyaltyStatus = resp.getLoyaltyStatus();
        showData();
    }

    @Subscribe
    public void onRequestFailed(ErrorResponse response)
    {
        if (response.isFor(TAG_REQUEST_GET_LOYALTY_STATUS)) {
            stopRefreshing();
            logger.debug("onRequestFailed: " + response);
            // Existing data stays on screen after a failure; the empty view appears only when no
            // status was ever received.
            if (loyaltyStatus == null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // An unforced load on resume, which does nothing unless this page is selected.
        startLoadLoyaltyDataIfNeeded(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_IS_REFRESHING, isRefreshing);
    }
}
