/*
 * Shows a wish list in a RecyclerView, reusing the shopping cart row layout and holder from
 * ShoppingCartAdapter. setData copies and sorts the wish list items and collects the ids of
 * products already in the cart, and each bind uses that id set to pick the row's popup menu
 * entries. Row taps and the popup's add-to-cart and remove entries go to the WishListItemListener;
 * a menu entry is recognised by comparing its text with labels loaded from string resources in
 * setData.
 */
package ee.syrenor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import ee.syrenor.R;
import ee.syrenor.network.api.magento.dto.ShoppingCartData;
import ee.syrenor.network.api.magento.dto.ShoppingCartItem;
import ee.syrenor.network.api.magento.dto.WishListData;
import ee.syrenor.network.api.magento.dto.WishListItem;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.ValueUtil;
import ee.syrenor.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The adapter for the user whish list
 */

public class WishListAdapter extends ShoppingCartAdapter {

	private final WishListItemListener listener;
	private ArrayList<WishListItem> wishListItems;
	/**
	 * Ids of the shopping cart's items, rebuilt on each setData; a wish list item whose id is in
	 * this set is treated as already in the cart.
	 */
	private HashSet<String> cartProductIds;
	/**
	 * Popup entries are matched by string equality against these labels, so the two resource
	 * strings must differ.
	 */
	private String addToCartLabel;
	private Context context;
	private String removeFromWishListLabel;

	public WishListAdapter(Context context, WishListData wishListData, ShoppingCartData shoppingCartData,
			WishListItemListener listener) {
		super(context);
		this.listener = listener;
		this.context = context;

		// Passing false skips notifyDataSetChanged while nothing is bound yet; this call also
		// loads the popup labels that binding relies on.
		setData(wishListData, shoppingCartData, false);
	}

	/**
	 * Binds the data of the wish list item to the views
	 *
	 * @param holder view holder object
	 * @param item   wishList item object
	 */
	private void bindWishListItem(final ShoppingCartItemViewHolder holder, int position, final WishListItem item) {
		bindProductInfo(holder, position, item);


		ViewUtils.displayPrices(item, holder.priceTotalView, holder.priceView);

        ValueUtil.showDiscountBadge(context,item.getProductPrices(),holder.discountDetails);


		holder.popupWindow.setHorizontalOffset(-popupHorizontalOffset);
		holder.popupWindow.setVerticalOffset(-popupVerticalOffset);

		holder.nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					clearActiveAmountView();

					listener.onItemClicked(item);
				}
			}
		});

		holder.popupAnchor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPopup(holder.popupWindow);
			}
		});

		// Must run on every bind, because holders are recycled and popupItems still holds the menu
		// left by the previous item.
		updateSelectionState(holder, item);

		holder.popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayAdapter adapter = (ArrayAdapter) parent.getAdapter();

				if (adapter == null) return;

				// The clicked entry's text decides the action: the remove label fires
				// onRemoveClicked, the add label fires onAddToCartClicked, and any other text
				// returns without dismissing the popup.
				if (TextUtils.equals((String) adapter.getItem(position), removeFromWishListLabel)) {
					listener.onRemoveClicked(item);
				} else if (TextUtils.equals((String) adapter.getItem(position), addToCartLabel)) {
					listener.onAddToCartClicked(item);
				} else return;

				dismissPopup(holder.popupWindow);
			}
		});
	}

	public WishListItem getItemAt(int position) {
		return wishListItems.get(position);
	}

	/**
	 * Keeps the add-to-cart entry only for items not in the cart, with remove last. E.g. a
	 * recycled holder holding [remove] bound to an item outside the cart drops remove, then adds
	 * add and remove, giving [add, remove]; binding an in-cart item to that holder then removes
	 * add, leaving [remove].
	 */
	protected void updateSelectionState(ShoppingCartItemViewHolder holder, WishListItem item) {
		// Check selection state
		boolean selected = cartProductIds != null && cartProductIds.contains(item.getId());

		if (selected) {
			holder.popupItems.remove(addToCartLabel);
		} else if (!holder.popupItems.contains(addToCartLabel)) {
			holder.popupItems.remove(removeFromWishListLabel);

			holder.popupItems.add(addToCartLabel);
			holder.popupItems.add(removeFromWishListLabel);
		}

		// Covers a holder whose list has neither label yet, such as a new holder bound to an
		// in-cart item.
		if (!holder.popupItems.contains(removeFromWishListLabel)) {
			holder.popupItems.add(removeFromWishListLabel);
		}

		holder.refreshPopupAdapter();
	}

	/**
	 * Sets wish list data
	 *
	 * @param wishListData wish list data object
	 */
	public void setData(WishListData wishListData, ShoppingCartData shoppingCartData, boolean notify) {
		dismissPopup(popupWindow);

		// The lists are created once and then refilled in place, so getItemAt and getItemCount
		// read the current data.
		if (wishListItems == null) wishListItems = new ArrayList<>();

		wishListItems.clear();

		if (wishListData != null && wishListData.getItems() != null) {
			wishListItems.addAll(wishListData.getItems());

			// Sorting happens only when items exist; a null wish list or item list leaves zero
			// rows.
			AppUtil.sortWishList(context, wishListItems);
		}

		if (cartProductIds == null) cartProductIds = new HashSet<>();

		cartProductIds.clear();

		if (shoppingCartData != null && shoppingCartData.getItems() != null) {
			for (ShoppingCartItem cartItem : shoppingCartData.getItems()) {
				cartProductIds.add(cartItem.getId());
			}
		}

		addToCartLabel = context.getString(R.string.text_whishlist_add_shopping);
		removeFromWishListLabel = context.getString(R.string.text_wishlist_remove);

		if (notify) notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return wishListItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		// There is only one row type, so onCreateViewHolder ignores viewType.
		return TYPE_ITEM;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ShoppingCartItemViewHolder) {
			final WishListItem item = getItemAt(position);
			bindWishListItem((ShoppingCartItemViewHolder) holder, position, item);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates without attaching, since RecyclerView attaches rows itself, and hands the
		// holder the inherited image and popup sizes plus the wish-list meta stub id.
		return new ShoppingCartItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(
				R.layout.shopping_cart_item, parent, false), topImageWidth, topImageHeight, popupWidth,
				R.id.stub_wish_list_item_meta);
	}

	public interface WishListItemListener {
		/**
		 * Called when user clicks on whish list item add to cart
		 *
		 * @param item wish list item
		 */
		void onAddToCartClicked(WishListItem item);

		/**
		 * Called when user clicks on wish list item
		 *
		 * @param item wish list item
		 */
		void onItemClicked(WishListItem item);

		/**
		 * called when user clicks on whish list item remove
		 *
		 * @param item wish list item
		 */
		void onRemoveClicked(WishListItem item);
	}
}
