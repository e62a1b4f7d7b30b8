/*
 * Shows a cart review list in a RecyclerView: one row per cart line item, then a single summary
 * footer with the totals and the cancel and payment buttons. setData rebuilds the backing list
 * from ShoppingCartData and appends a CartSummary after the items only when the cart has at least
 * one item, so a null or empty cart yields no rows at all. getItemViewType marks the CartSummary
 * entry as type 1 and every other entry as type 0, and onCreateViewHolder and onBindViewHolder use
 * the same two codes to pick the layout and the bind method. Taps are forwarded to
 * CartActionListener, with onCommit getting 0 for the saved card, 1 for bank link and 2 for a free
 * order.
 */
package ee.syrenor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ee.syrenor.R;
import ee.syrenor.network.api.magento.dto.ShoppingCartData;
import ee.syrenor.network.api.magento.dto.ShoppingCartDto;
import ee.syrenor.network.api.magento.dto.ShoppingCartItem;
import ee.syrenor.util.CurrencyFormatUtils;
import ee.syrenor.util.EveryPayManager;
import ee.syrenor.util.ValueUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ReviewCartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final Context context;
	
	private ArrayList<ShoppingCartDto> items;
	/**
	 * Payment state read by bindFooter each time the footer binds; setData replaces these values,
	 * so the footer shows them only after it is rebound.
	 */
	private boolean hasCard;
	private boolean restrictCards;
	private String cardNumber;
	
	private CartActionListener listener;
	
	/**
	 * Passes false to setData so no change notification is sent while the adapter is still being
	 * constructed.
	 */
	public ReviewCartAdapter(Context context, ShoppingCartData cartData, boolean hasCard, boolean restrictCards, String cardNumber, CartActionListener listener) {
		this.context = context;
		this.listener = listener;
		
		setData(cartData, hasCard, restrictCards, cardNumber, false);
	}
	
	public interface CartActionListener {
		public void onCancel();
		/**
		 * Receives 0 from the card button, 1 from the bank button or the bank-link variant of
		 * commitFreeButton, and 2 when commitFreeButton confirms a free order.
		 */
		public void onCommit(int transMethod);
		public void onAddCard();
	}
	
	/**
	 * Snapshot of the cart totals taken when setData runs; being the only CartSummary in the list
	 * is what marks the footer row. Any amount may be null, and bindFooter then hides the matching
	 * row.
	 */
	private class CartSummary implements ShoppingCartDto {
		private BigDecimal discount;
		private BigDecimal total;
		private BigDecimal shipping;
		private BigDecimal subtotal;
		private final String shippingDescription;
		private boolean onlyVirtual;
		
		public CartSummary(ShoppingCartData shoppingCartData) {
			discount = shoppingCartData.getTotalDiscount();
			total = shoppingCartData.getTotalSum();
			shipping = shoppingCartData.getTotalShipping();
			shippingDescription = shoppingCartData.getShippingOptionDescription();
			subtotal = shoppingCartData.getSubTotalSum();
			onlyVirtual = shoppingCartData.containsOnlyVirtualProducts();
		}
	}
	
	/**
	 * Sets the visibility of every footer view on both branches, so nothing from an earlier bind
	 * carries over.
	 */
	private void bindFooter(CartFooterViewHolder footer, int position) {
		final CartSummary summary = (CartSummary) getItem(position);
		
		if (summary.total != null) {
			footer.totalText.setText(CurrencyFormatUtils.formatEuro(footer.totalText.getContext(), summary.total));
			footer.totalText.setVisibility(View.VISIBLE);
		} else {
			footer.totalText.setVisibility(View.GONE);
		}
		
		boolean hasAdditionalItems = false;
		// Uses compareTo rather than equals so that a scaled zero such as 0.00 also counts as no
		// discount and hides the row.
		if (summary.discount != null && summary.discount.compareTo(BigDecimal.ZERO) != 0) {
			footer.discountText.setText(CurrencyFormatUtils.formatEuro(footer.discountText.getContext(), summary.discount));
			footer.discountLayout.setVisibility(summary.discount.equals(BigDecimal.ZERO) ? View.GONE : View.VISIBLE);
			hasAdditionalItems = true;
		} else {
			footer.discountLayout.setVisibility(View.GONE);
		}
		
		// The shipping row needs an amount, a non-empty description and at least one non-virtual
		// product; otherwise both the name and the row are hidden.
		if (summary.shipping != null && !TextUtils.isEmpty(summary.shippingDescription) && !summary.onlyVirtual) {
			footer.shippingNameText.setText(summary.shippingDescription);
			footer.shippingValueText.setText(CurrencyFormatUtils.formatEuro(footer.shippingValueText.getContext(), summary.shipping));
			footer.shippingNameText.setVisibility(View.VISIBLE);
			footer.shippingLayout.setVisibility(View.VISIBLE);
			hasAdditionalItems = true;
		} else {
			footer.shippingNameText.setVisibility(View.GONE);
			footer.shippingLayout.setVisibility(View.GONE);
		}
		
		if (summary.subtotal != null) {
			footer.subtotalText.setText(CurrencyFormatUtils.formatEuro(footer.subtotalText.getContext(), summary.subtotal));
			footer.subtotalLayout.setVisibility(View.VISIBLE);
		} else {
			footer.subtotalLayout.setVisibility(View.GONE);
		}
		// The padding appears only when the discount or the shipping row is shown above it.
		footer.shippingPadding.setVisibility(hasAdditionalItems ? View.VISIBLE : View.GONE);
		
		footer.cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		
		final boolean isFree = ShoppingCartData.isFreeCart(summary.total);
		// A free cart always counts as not EveryPay-supported, so the bank and card options drop
		// out and only commitFreeButton is left.
		final boolean everyPaySupported = !isFree && EveryPayManager.isSupported();
		
		// The bank button and commitFreeButton are set by the same condition in opposite ways, so
		// exactly one shows. Paid cart with EveryPay: bank button. Paid cart without EveryPay:
		// commitFreeButton labelled as bank link and committing 1. Free cart: commitFreeButton
		// labelled as confirm order and committing 2.
		footer.commitBankButton.setVisibility(isFree || !everyPaySupported ? View.GONE : View.VISIBLE);
		footer.commitBankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCommit(1);
				}
			}
		});
		footer.commitFreeButton.setVisibility(isFree || !everyPaySupported ? View.VISIBLE : View.GONE);
		footer.commitFreeButton.setText(isFree ? R.string.btn_confirm_order : R.string.btn_pay_with_bank_link);
		footer.commitFreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCommit(isFree ? 2 : 1);
				}
			}
		});
		
		// The card button is hidden when EveryPay is unsupported, or when cards are restricted and
		// none is saved; when it is shown, the card-number row still needs a non-empty cardNumber.
		if (!everyPaySupported || (!hasCard && restrictCards)) {
			footer.commitCardButton.setVisibility(View.GONE);
			footer.payingWithCardLayout.setVisibility(View.GONE);
		} else {
			footer.commitCardButton.setVisibility(View.VISIBLE);
			footer.payingWithCardLayout.setVisibility(TextUtils.isEmpty(cardNumber) ? View.GONE : View.VISIBLE);
			footer.cardText.setText(context.getString(R.string.text_card_number, cardNumber));
		}
		
		// Pay with the saved card, or offer to add one when cards are not restricted
		footer.commitCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					if (hasCard) {
						listener.onCommit(0);
					} else if (!restrictCards) {
						listener.onAddCard();
					}
				}
			}
		});
		
		// The add-card row appears only with EveryPay support and restricted cards; in that mode
		// the card button never offers to add a card, so this row is the way to do it.
		footer.cardAddText.setText(hasCard ? R.string.text_add_a_new_credit_card : R.string.text_add_a_credit_card);
		footer.cardAddLayout.setVisibility(everyPaySupported && restrictCards ? View.VISIBLE : View.GONE);
		
		// Separators 3 and 4 copy the add-card row's visibility, so they must be set after that
		// row's visibility above.
		footer.discountSeparator3.setVisibility(footer.cardAddLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
		footer.discountSeparator4.setVisibility(footer.cardAddLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
		footer.discountSeparator5.setVisibility(everyPaySupported ? View.VISIBLE : View.GONE);
		
		footer.cardAddLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAddCard();
				}
			}
		});
	}
	
	/**
	 * A null entry leaves the holder untouched. The price shown is the current unit price times
	 * the amount, for example 2.50 × 3 = 7.50, and the price is hidden when there is no current
	 * price.
	 */
	private void bindItem(CartItemViewHolder item, int position) {
		ShoppingCartItem lineItem = (ShoppingCartItem) getItem(position);
		if (lineItem == null) {
			return;
		}
		
		if (ValueUtil.getCurrentPrice(lineItem) != null) {
			BigDecimal price = ValueUtil.getCurrentPrice(lineItem).multiply(new BigDecimal(lineItem.getAmount()));
			item.priceText.setText(CurrencyFormatUtils.formatEuro(item.priceText.getContext(), price));
			item.priceText.setVisibility(View.VISIBLE);
		} else {
			item.priceText.setVisibility(View.GONE);
		}
		
		item.lineTitleText.setText(ValueUtil.formatStyledText(item.lineTitleText.getContext(), ValueUtil.getMetaLineText(ValueUtil.getProductTitleValue(item.lineTitleText.getContext(), lineItem))));
		// Count text comes from a plurals resource, so the wording follows the amount.
		item.unitCountText.setText(item.formatCount(context, lineItem.getAmount()));
	}
	
	/**
	 * The footer, when present, is at the last position, getItemCount() - 1.
	 */
	public ShoppingCartDto getItem(int position) {
		return items.get(position);
	}
	
	/**
	 * Clears and refills the same list with the cart items first and the CartSummary last. Pass
	 * invokeUpdate true when the adapter is already attached, so RecyclerView redraws.
	 */
	public void setData(ShoppingCartData shoppingCartData, boolean hasCard, boolean restrictCards, String cardNumber, boolean invokeUpdate) {
		this.hasCard = hasCard;
		this.restrictCards = restrictCards;
		this.cardNumber = cardNumber;
		
		if (items == null) {
			items = new ArrayList<ShoppingCartDto>();
		}
		
		items.clear();
		if (shoppingCartData != null && shoppingCartData.getItemCount() > 0) {
			items.addAll(shoppingCartData.getItems());
		}
		
		if (shoppingCartData != null && shoppingCartData.getItemCount() > 0) {
			items.add(new CartSummary(shoppingCartData));
		}
		
		if (invokeUpdate) {
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		ShoppingCartDto obj = getItem(position);
		if (obj instanceof CartSummary) {
			return 1;
		}
		
		return 0;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int viewType = getItemViewType(position);
		
		if (viewType == 1) {
			bindFooter((CartFooterViewHolder) holder, position);
		} else if (viewType == 0) {
			bindItem((CartItemViewHolder) holder, position);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// These view type codes must match those returned by getItemViewType.
		if (viewType == 1) {
			return new CartFooterViewHolder(LayoutInflater.from(context).inflate(R.layout.review_cart_footer, parent, false));
		} else if (viewType == 0) {
			return new CartItemViewHolder(LayoutInflater.from(context).inflate(R.layout.review_cart_item, parent, false));
		}
		
		// This should never happen!
		return null;
	}
	
	/**
	 * Looks up the footer views once per inflated layout, so that bindFooter only sets text,
	 * visibility and listeners.
	 */
	public static class CartFooterViewHolder extends RecyclerView.ViewHolder {
		private final TextView discountText;
		private final View discountLayout;
		
		private final TextView totalText;
		
		private final View cancelLayout;
		private final Button commitFreeButton;
		private final View commitBankButton;
		private final View commitCardButton;
		
		private final View discountSeparator3;
		private final View discountSeparator4;
		private final View discountSeparator5;
		
		private final View cardAddLayout;
		private final TextView cardAddText;
		
		private final TextView subtotalText;
		private final View subtotalLayout;
		
		private final TextView shippingNameText;
		private final TextView shippingValueText;
		private final View shippingLayout;
		private final View shippingPadding;
		
		private final View payingWithCardLayout;
		private final TextView cardText;
		
		public CartFooterViewHolder(View v) {
			super(v);
			
			discountText = (TextView) v.findViewById(R.id.text_review_cart_discount);
			discountLayout = v.findViewById(R.id.layout_review_cart_discount);
			
			totalText = (TextView) v.findViewById(R.id.text_review_cart_total);
			
			cancelLayout = v.findViewById(R.id.button_review_cart_cancel);
			commitFreeButton = (Button) v.findViewById(R.id.button_review_cart_commit_free);
			commitBankButton = v.findViewById(R.id.button_review_cart_commit_bank);
			commitCardButton = v.findViewById(R.id.button_review_cart_commit_card);
			
			discountSeparator3 = v.findViewById(R.id.view_shopping_cart_discount_separator_3);
			discountSeparator4 = v.findViewById(R.id.view_shopping_cart_discount_separator_4);
			discountSeparator5 = v.findViewById(R.id.view_shopping_cart_discount_separator_5);
			
			cardAddLayout = v.findViewById(R.id.layout_review_card_add_card);
			cardAddText = (TextView) v.findViewById(R.id.text_review_card_add_card);
			
			subtotalText = (TextView) v.findViewById(R.id.text_review_cart_subtotal);
			subtotalLayout = v.findViewById(R.id.layout_review_cart_subtotal);
			
			shippingNameText = (TextView) v.findViewById(R.id.text_review_cart_shipping_name);
			shippingValueText = (TextView) v.findViewById(R.id.text_review_cart_shipping_value);
			shippingLayout = v.findViewById(R.id.layout_review_cart_shipping);
			shippingPadding = v.findViewById(R.id.view_review_cart_shipping_padding_1);
			
			payingWithCardLayout = v.findViewById(R.id.layout_paying_with_card);
			cardText = (TextView) v.findViewById(R.id.text_card);
		}
	}
	
	public static class CartItemViewHolder extends RecyclerView.ViewHolder {
		private final TextView unitCountText;
		private final TextView lineTitleText;
		private final TextView priceText;
		
		public CartItemViewHolder(View v) {
			super(v);
			
			unitCountText = (TextView) v.findViewById(R.id.text_review_unit_count);
			lineTitleText = (TextView) v.findViewById(R.id.text_review_line_1);
			priceText = (TextView) v.findViewById(R.id.text_review_price);
		}
		
		/**
		 * The count chooses the plural form and is also passed as the string's format argument.
		 */
		public String formatCount(Context context, int count) {
			return context.getResources().getQuantityString(R.plurals.text_review_x_items, count, String.valueOf(count));
		}
	}
}
