/*
 * Shows the user's saved payment cards in a recycler, with pull-to-refresh, delete and
 * make-default actions, and a placeholder for no cards or a failed load. Each request goes through
 * the SessionManager with a tag constant. Replies arrive on the Otto event bus: onCardDataUpdate
 * on success and onRequestFailed on failure. The tag decides which progress dialog is dismissed
 * and which message is shown. Every successful reply, whatever its tag, replaces the cards list
 * with a sorted copy and redraws it. The refreshing flag blocks overlapping loads and survives
 * recreation. A reply tagged TAG_GET_CARDS clears it, whether the load succeeded or failed.
 */
package ee.syrenor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import com.everypay.sdk.EveryPayListener;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import ee.syrenor.R;
import ee.syrenor.adapter.CardListAdapter;
import ee.syrenor.adapter.MeasuredAdapter;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.decoration.FirstItemSpacingDecoration;
import ee.syrenor.dto.NamedFragment;
import ee.syrenor.checkout.dialog.ProgressDialogFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.EveryPayToken;
import ee.syrenor.network.api.magento.dto.EveryPayTokenDataResp;
import ee.syrenor.network.api.magento.dto.SessionResp;
import ee.syrenor.util.AppUtil;

import java.util.ArrayList;

public class CardListFragment extends ScrollAwareFragment implements NamedFragment,
																	CardListAdapter.CardActionListener,
																	EveryPayListener {

	/**
	 * Each tag names both a request and the progress dialog shown for it, so a reply handler can
	 * find the dialog with the same string.
	 */
	private static final String TAG_GET_CARDS = "ee.syrenor.CardListFragment.TAG_GET_CARDS";
	private static final String TAG_DELETE_CARD = "ee.syrenor.CardListFragment.TAG_DELETE_CARD";
	private static final String TAG_DELETE_CARD_FAILED =
			"ee.syrenor.CardListFragment.TAG_DELETE_CARD_FAILED";
	private static final String TAG_SET_DEFAULT_CARD =
			"ee.syrenor.CardListFragment.TAG_SET_DEFAULT_CARD";
	private static final String TAG_SET_DEFAULT_CARD_FAILED =
			"ee.syrenor.CardListFragment.TAG_SET_DEFAULT_CARD_FAILED";
	private static final String STATE_IS_REFRESHING = "ee.syrenor.STATE_IS_REFRESHING";

	/**
	 * Codes passed to updateEmptyState. NONE hides the placeholder, NO_DATA shows the add-card
	 * prompt, and ERROR shows a pull-to-refresh hint without the add button.
	 */
	private static final int EMPTY_STATE_NONE = 0;
	private static final int EMPTY_STATE_NO_DATA = 1;
	private static final int EMPTY_STATE_ERROR = 2;

	private SwipeRefreshLayout swipeRefresh;
	private LinearLayoutManager layoutManager;
	private ObservableRecyclerView recyclerView;
	private CardListAdapter cardAdapter;
	/**
	 * Null means no data has been received, or the last reply carried none; it shows the error
	 * state. An empty list means the user has no cards.
	 */
	private ArrayList<EveryPayToken> cards;
	/**
	 * The last scroll position reported, passed to the scroll listener as the old Y on the next
	 * change.
	 */
	private int scrollY;
	private TextView emptyTitle;
	private TextView emptySubtitle;
	private Button addButton;
	private ScrollView emptyCardListLayout;
	private ImageView emptyImage;
	/**
	 * True from the moment a card load is requested until a TAG_GET_CARDS reply or failure
	 * arrives.
	 */
	private boolean refreshing;

	public static CardListFragment newInstance() {
		return new CardListFragment();
	}

	private void displayCards() {
		if (getActivity() == null) {
			return;
		}
		logger.debug("display - cards count: " + AppUtil.sizeAsString(cards));
		// The adapter is created on the first display and reused after that. onDestroyView clears
		// it, so a new view gets a new adapter.
		if (cardAdapter == null) {
			cardAdapter = new CardListAdapter(getActivity(), cards, this);
			recyclerView.setAdapter(cardAdapter);
		}
		else {
			cardAdapter.setData(cards, true);
		}
		// update empty state
		final int emptyStateId;
		// Null gives ERROR, an empty list gives NO_DATA, and anything else gives NONE. For
		// example, three cards hide the placeholder.
		if (cards == null || cards.size() != 0) {
			if (cards == null) {
				emptyStateId = EMPTY_STATE_ERROR;
			}
			else {
				emptyStateId = EMPTY_STATE_NONE;
			}
		}
		else {
			emptyStateId = EMPTY_STATE_NO_DATA;
		}
		updateEmptyState(emptyStateId);
	}

	private void startDeleteCard(final String cardId) {
		logger.debug("startDeleteCard: " + cardId);
		// The progress dialog is opened under the request's tag so that onCardDataUpdate or
		// onRequestFailed can dismiss it.
		DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(),
				TAG_DELETE_CARD);
		SessionManager.getInstanceFromActivity(this).deleteEveryPayCard(TAG_DELETE_CARD, cardId);
	}

	private void startSetDefaultCard(final String cardId) {
		logger.debug("startSetDefaultCard: " + cardId);
		DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(),
				TAG_SET_DEFAULT_CARD);
		SessionManager.getInstanceFromActivity(this).setEveryPayCardDefault(TAG_SET_DEFAULT_CARD,
				cardId);
	}

	private void updateEmptyState(final int state) {
		// Does nothing before onCreateView has found the placeholder views.
		if (emptyCardListLayout == null) {
			return;
		}
		if (state == EMPTY_STATE_NONE) {
			emptyCardListLayout.setVisibility(View.GONE);
		}
		else {
			emptyCardListLayout.setVisibility(View.VISIBLE);
			if (state == EMPTY_STATE_NO_DATA) {
				emptyImage.setImageResource(R.drawable.ic_cards);
				emptyTitle.setText(R.string.text_no_cards_to_show_here);
				emptySubtitle.setText(R.string.text_no_cards_added);
				addButton.setVisibility(View.VISIBLE);
			}
			else if (state == EMPTY_STATE_ERROR) {
				emptyImage.setImageResource(R.drawable.ic_broken);
				emptyTitle.setText(R.string.err_failed_to_get_card_data);
				emptySubtitle.setText(R.string.text_pull_to_refresh);
				addButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void stopRefreshing() {
		refreshing = false;
		if (swipeRefresh != null) {
			swipeRefresh.setRefreshing(false);
		}
	}

	// callers

	@Override
	protected void registerScrollListener(final NestedScrollView.OnScrollChangeListener listener) {
		// Reports scrollY minus the header's translation as the new Y: a translation of T makes
		// the listener receive scrollY − T. The old Y comes from the previous callback.
		if (recyclerView != null) {
			recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
				@Override
				public void onScrollChanged(final int scrollY, final boolean boolean1,
											final boolean boolean2) {
					if (listener != null) {
						logger.debug("recyclerView.setScrollViewCallbacks onScrollChanged: " +
								(scrollY - getHeaderController().getHeaderTranslation()));
						int toolbarHeight = (getHeaderController() != null) ? (int) getHeaderController()
								.getHeaderTranslation() : 0;
						listener.onScrollChange(null, 0, scrollY - toolbarHeight, 0,
								CardListFragment.this.scrollY);
					}
					// Stored after the listener call, so the listener sees the previous value as
					// the old position. It is stored even when there is no listener.
					CardListFragment.this.scrollY = scrollY;
				}

				@Override
				public void onDownMotionEvent() {
					// do nothing
				}

				@Override
				public void onUpOrCancelMotionEvent(final ScrollState scrollState) {
					// do nothing
				}
			});
		}
	}

	@Override
	protected void onPaymentSucceeded(final String cardId, final String captureUrl) {
		// clear pending details
		SessionManager.getInstanceFromActivity(this).clearPaymentState();
		// show card
		String cardDigits = "";
		logger.debug("onEveryPayCardAdded");
		// Looks up the new card's last digits in the list already loaded. If the card is not there
		// yet, the snackbar shows empty digits.
		if (cards != null && cards.size() > 0) {
			for (EveryPayToken card : cards) {
				if (TextUtils.equals(cardId, card.getId())) {
					cardDigits = card.getLastDigits();
					break;
				}
			}
		}
		Snackbar.make(recyclerView, getString(R.string.text_card_x_added, cardDigits),
				Snackbar.LENGTH_SHORT).show();
	}

	// actions

	@Override
	public void onRemoveCard(final String cardId) {
		logger.debug("onRemoveCardClicked - cardId: " + cardId);
		startDeleteCard(cardId);
	}

	@Override
	public void onAddCardClicked() {
		logger.debug("onAddCardClicked");
		startAddCard();
	}

	@Override
	public void onMakeDefaultCard(final String cardId) {
		logger.debug("onMakeDefaultClicked - cardId: " + cardId);
		startSetDefaultCard(cardId);
	}

	@Override
	protected void onSelectedFragmentChanged(final boolean isSelected) {
		super.onSelectedFragmentChanged(isSelected);
		// update when selected
		if (isSelected && !refreshing) {
			loadCardsIfNeeded(false);
		}
	}

	/**
	 * The checks run in order: not the selected page, a load already running, or valid cached
	 * cards without force. Any of them stops the load. Pull-to-refresh passes force so that it
	 * bypasses the cache check.
	 */
	public void loadCardsIfNeeded(final boolean force) {
		logger.debug("startLoadCardDataIfNeeded");
		// do we need to update
		if (!isSelected()) {
			logger.debug("startLoadCardDataIfNeeded - no need, not a selected fragment!");
			return;
		}
		if (refreshing) {
			logger.debug("startLoadCardDataIfNeeded - no need, already refreshing ..");
			return;
		}
		if (SessionManager.getInstanceFromActivity(getActivity()).hasValidCards(true) && !force) {
			logger.debug("startLoadCardDataIfNeeded - no need, we have up to date in Model ..");
			return;
		}
		logger.debug("startLoadCardDataIfNeeded - loading data, forceUpdate: " + force);
		if (swipeRefresh != null && isSelected()) {
			swipeRefresh.setRefreshing(true);
		}
		// Set before the request goes out, so any call that arrives before the reply is turned
		// away by the check above.
		refreshing = true;
		SessionManager.getInstanceFromActivity(getActivity())
				.requestEveryPayCards(TAG_GET_CARDS);
	}

	// MISC

	@Override
	public void onTabSelected(final int tabY) {
		if (recyclerView == null || recyclerView.getAdapter() == null || layoutManager == null) {
			return;
		}
		// Places item 0 tabY pixels above the recycler's top edge. For example, tabY 120 gives
		// offset -120.
		layoutManager.scrollToPositionWithOffset(0, tabY * -1);
	}

	@Override
	public String getName(final Context context) {
		return context.getString(R.string.title_my_cards);
	}

	@Override
	public int getMaxScrollOffset() {
		if (recyclerView == null) {
			return 0;
		}
		if (recyclerView.getAdapter() instanceof MeasuredAdapter) {
			// Total measured content height minus the current scroll offset, never below 0. For
			// example, a height of 2000 and an offset of 500 give 1500. Adapters that do not
			// measure their height give 0.
			return Math.max(0, ((MeasuredAdapter) recyclerView.getAdapter()).getTotalHeight() -
					getScrollOffset());
		}
		return 0;
	}

	@Override
	public int getHeaderHeight() {
		// Returns the recycler's current vertical scroll offset, or 0 before the view exists.
		return recyclerView != null ? recyclerView.computeVerticalScrollOffset() : 0;
	}

	// event handlers

	@Subscribe
	public void onSessionUpdated(final SessionResp value) {
		session = value.getSession();
	}

	@Subscribe
	public void onRequestFailed(final ErrorResponse value) {
		// A failed load leaves any list already shown. The error state appears only when there is
		// no list at all.
		if (value.isFor(TAG_GET_CARDS)) {
			logger.debug("onRequestFailed: " + value);
			stopRefreshing();
			// show error state on null data
			if (this.cards == null) {
				updateEmptyState(EMPTY_STATE_ERROR);
			}
		}
		else if (value.isFor(TAG_DELETE_CARD)) {
			logger.debug("onRequestFailed: " + value);
			DialogUtil.dismissDialogFragment(this, TAG_DELETE_CARD);
			// The progress dialog is dismissed before the error dialog is shown, so only one of
			// them is visible.
			DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
					getString(R.string.title_failed_to_delete), getModelProvider().formatError(getActivity(),
							getString(R.string.err_card_delete_failed_1), value),
					getString(R.string.btn_ok)), TAG_DELETE_CARD_FAILED);
		}
		else if (value.isFor(TAG_SET_DEFAULT_CARD)) {
			logger.debug("onRequestFailed: " + value);
			DialogUtil.dismissDialogFragment(this, TAG_SET_DEFAULT_CARD);
			DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
					getString(R.string.title_failed_to_set_default), getModelProvider().formatError(getActivity(),
							getString(R.string.err_failed_to_set_default), value),
					getString(R.string.btn_ok)), TAG_SET_DEFAULT_CARD_FAILED);
		}
	}

	@Subscribe
	public void onCardDataUpdate(final EveryPayTokenDataResp value) {
		logger.debug("onCardDataUpdate: " + value);
		// Only the load reply stops the spinner. Delete and set-default replies each dismiss their
		// own dialog and show a snackbar instead.
		if (value.isFor(TAG_GET_CARDS)) {
			stopRefreshing();
		}
		// user must be notified
		else if (value.isFor(TAG_DELETE_CARD)) {
			DialogUtil.dismissDialogFragment(this, TAG_DELETE_CARD);
			String cardDigits = (value.getTargetCard() != null) ? value.getTargetCard()
					.getLastDigits() : "";
			Snackbar.make(recyclerView,
					getString(R.string.text_card_x_removed, cardDigits), Snackbar.LENGTH_SHORT)
					.show();
		}
		else if (value.isFor(TAG_SET_DEFAULT_CARD)) {
			DialogUtil.dismissDialogFragment(this, TAG_SET_DEFAULT_CARD);
			String cardDigits = (value.getTargetCard() != null) ? value.getTargetCard()
					.getLastDigits() : "";
			Snackbar.make(recyclerView,
					getString(R.string.text_card_x_set_as_default, cardDigits),
					Snackbar.LENGTH_SHORT).show();
		}
		// Reset first, so a reply without cards leads displayCards to show the error state.
		cards = null;
		if (value.getCards() != null) {
			cards = new ArrayList<>();
			cards.addAll(value.getCards());
			// Sorted by id before display.
			AppUtil.sortCardsById(cards);
		}
		// display
		displayCards();
	}

	// Lifecycle

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the flag so the spinner is shown again; a load that was in progress before
			// recreation is requested again once the new view subscribes.
			refreshing = savedInstanceState.getBoolean(STATE_IS_REFRESHING);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater,
							 @Nullable final ViewGroup container,
							 @Nullable final Bundle savedInstanceState) {
		final View layout = inflater.inflate(R.layout.card_list_fragment_layout, container, false);
		emptyCardListLayout = (ScrollView) layout.findViewById(R.id.layout_card_list_empty);
		emptyTitle = (TextView) layout.findViewById(R.id.text_card_list_empty_1);
		emptySubtitle = (TextView) layout.findViewById(R.id.text_card_list_empty_2);
		emptyImage = (ImageView) layout.findViewById(R.id.image_card_list_empty);
		// Only NONE may be applied here, because addButton is assigned on the next line and the
		// other states use it.
		updateEmptyState(EMPTY_STATE_NONE);
		addButton = (Button) emptyCardListLayout.findViewById(R.id.button_card_list_add_card);
		addButton.setOnClickListener(view -> startAddCard());
		recyclerView = (ObservableRecyclerView) layout.findViewById(R.id.recycler_card_list);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Adds space the height of the account header above the first item.
		recyclerView.addItemDecoration(new FirstItemSpacingDecoration(
				getResources().getDimensionPixelSize(R.dimen.account_header_height)));
		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		swipeRefresh = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_card_list);
		swipeRefresh.setColorSchemeResources(R.color.colorAccent);
		// subscribe
		SessionManager.subscribeActivity(this);
		// The request is sent again only after subscribing, so its reply reaches this new
		// instance.
		if (savedInstanceState != null && refreshing) {
			SessionManager.getInstanceFromActivity(getActivity()).requestEveryPayCards(TAG_GET_CARDS);
		}
		// calculate progress offsets
		final int toolbarHeight = AppUtil.getToolBarHeight(getActivity());
		// The refresh spinner is drawn from 0 down to three toolbar heights, so it appears below
		// the toolbar.
		swipeRefresh.setProgressViewOffset(false, 0, toolbarHeight * 3);
		// add refresh listener
		swipeRefresh.setOnRefreshListener(() -> {
			// update
			logger.debug("Refreshing");
			// Forced, so a pull always requests fresh cards even when the cached ones are still
			// valid.
			loadCardsIfNeeded(true);
		});
		// set refreshing
		swipeRefresh.setRefreshing(refreshing);
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		SessionManager.unsubscribeActivity(this);
		// Dropped so that the next displayCards binds a new adapter to the next view's recycler.
		cardAdapter = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the same checks as a tab selection, so returning to the screen loads only when the
		// cached cards are no longer valid.
		loadCardsIfNeeded(false);
	}

	@Override
	public void onSaveInstanceState(@NonNull final Bundle outState) {
		super.onSaveInstanceState(outState);
		// save refreshing state
		outState.putBoolean(STATE_IS_REFRESHING, refreshing);
	}
}
