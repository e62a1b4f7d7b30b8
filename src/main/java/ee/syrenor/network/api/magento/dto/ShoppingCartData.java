/*
 * Wraps a cart response whose payload sits under success.message and derives from it what a cart
 * screen needs: item counts, totals, discounts, shipping and e-book lookups. Each accessor checks
 * success and message for null and falls back to null, zero or false when either is missing.
 * getDiscounts is the one method that changes state: it parses the comma-separated coupon string
 * once into Voucher objects, preferring the matching gift card from the same response, and caches
 * the list in a transient field. Totals come from the server's grand total, subtotal, discount and
 * shipping price; only getClientSavings computes a figure from the items.
 */
package ee.syrenor.network.api.magento.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.network.api.magento.inter.ValueUtilRepository;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ShoppingCartData extends BaseMagentoResp {
    private static final long serialVersionUID = 3696715863665741209L;

    /**
     * Returns the first gift card whose code equals the given one exactly; an empty code, or a
     * missing or empty gift card list, gives null.
     */
    @Nullable
    private Voucher findVoucherFromAppPossibleVouchersByCode(@Nullable String discountCode) {
        if(!TextUtils.isEmpty(discountCode) && success != null && success.message != null && success.message.allPossibleGiftCards != null && success.message.allPossibleGiftCards.size() != 0) {
            for(Voucher giftCard : success.message.allPossibleGiftCards) {
                if(TextUtils.equals(giftCard.getDiscountCode(), discountCode)) return giftCard;
            }
        }

        return null;
    }

    /**
     * Uses compareTo rather than equals, so a total of 0.00 counts as free even though its scale
     * differs from BigDecimal.ZERO; a null total is never free.
     */
    public static boolean isFreeCart(BigDecimal totalSum) {
        return totalSum != null && totalSum.compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * True only when some line is both flagged virtual by the item itself and recognised as an
     * e-book by the given repository; a cart with zero total quantity returns false at once.
     */
    public boolean containsAnyEBooks(@NonNull ValueUtilRepository module) {
        if(getItemCount() == 0) return false;
        for(ShoppingCartItem item : getItems()) {
            if(item.isVirtual() && module.isEbook(item)) return true;
        }
        return false;
    }

    /**
     * Reads the cart-level is_virtual flag from the server, not the items. The item-count guard
     * also covers a missing success or message, because getItems then returns null and the count
     * is zero.
     */
    public boolean containsOnlyVirtualProducts() {
        if(getItemCount() == 0) return false;

        return success.message.isVirtual;
    }

    /**
     * Linear search comparing productId with each item's getId(); returns the first match, or null
     * when there are no items or no match.
     */
    public ShoppingCartItem findItemByProductId(String productId) {
        if(getItems() == null || getItems().size() <= 0) return null;

        for(ShoppingCartItem item : getItems()) {
            if(TextUtils.equals(productId, item.getId())) return item;
        }

        return null;
    }

    /**
     * What a member would save on this cart: the normal price less the member price, per piece,
     * for the lines that have both.
     */
    public BigDecimal getClientSavings() {
        BigDecimal savings = BigDecimal.ZERO;
        if (getItems() == null) return savings;

        // Only lines whose special price is below the normal one add to the total: normal 10.00,
        // special 8.50 and qty 3 add 1.50 × 3 = 4.50.
        for(ShoppingCartItem item : getItems()) {
            BigDecimal normal = item.getPriceNormal();
            BigDecimal member = item.getPriceSpecial();
            if(normal != null && member != null && member.compareTo(normal) < 0) {
                savings = savings.add(normal.subtract(member).multiply(BigDecimal.valueOf(item.getAmount())));
            }
        }
        return savings;
    }

    /**
     * Null when the payload is missing. Otherwise the list is built only on the first call that
     * finds couponCodes set; later calls return the cached list, so a change to couponCodes after
     * that is not picked up.
     */
    public ArrayList<Voucher> getDiscounts() {
        if(success == null || success.message == null) return null;

        if(!TextUtils.isEmpty(success.message.couponCodes) && success.message.couponCodeItems == null) {
            success.message.couponCodeItems = new ArrayList<>();
            // For example "A1, B2" splits into "A1" and " B2", trimmed to "A1" and "B2"; blank
            // pieces are skipped, and each code becomes its matching gift card or a bare Voucher
            // with only the code set.
            String[] codes = success.message.couponCodes.split(",");
            if(codes.length == 0) return null;
            for(String code : codes) {
                String discountCode = code.trim();
                if(!TextUtils.isEmpty(discountCode)) {
                    Voucher fromAppPossibleVouchersByCode = findVoucherFromAppPossibleVouchersByCode(discountCode);
                    success.message.couponCodeItems.add(fromAppPossibleVouchersByCode != null ? fromAppPossibleVouchersByCode : new Voucher(discountCode));
                }
            }
        }

        return success.message.couponCodeItems;
    }

    /**
     * Unlike containsAnyEBooks, this does not check the item's own virtual flag; it returns null
     * for no items and an empty list when none match.
     */
    public ArrayList<ShoppingCartItem> getEBooks(@NonNull ValueUtilRepository module) {
        if(getItems() == null || getItems().size() == 0) return null;
        ArrayList<ShoppingCartItem> result = new ArrayList<>();
        for(ShoppingCartItem item : getItems()) {
            if(module.isEbook(item)) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Sums quantities, not lines: two lines with qty 2 and 3 give 5.
     */
    public int getItemCount() {
        if(getItems() == null) return 0;
        int amount = 0;

        for(ShoppingCartItem item : getItems()) {
            amount += item.getAmount();
        }
        return amount;
    }

    public ArrayList<ShoppingCartItem> getItems() {
        return success != null && success.message != null ? success.message.items : null;
    }

    public String getQuoteId() {
        return success != null && success.message != null ? success.message.quoteId : null;
    }

    public ShippingMethod getShippingOption() {
        return success != null && success.message != null && success.message.shipping_method != null ? success.message.shipping_method : null;
    }

    /**
     * Null when there is no shipping method or its description is empty.
     */
    public String getShippingOptionDescription() {
        return getShippingOption() != null && !TextUtils.isEmpty(getShippingOption().getDescription()) ||
               getShippingOption() != null && !TextUtils.isEmpty(getShippingOption().getDescription()) ?
               getShippingOption().getDescription() : null;
    }

    /**
     * ZERO only when the payload is missing; a payload without a subtotal yields null.
     */
    public BigDecimal getSubTotalSum() {
        return success != null && success.message != null ? success.message.getSubTotal() : BigDecimal.ZERO;
    }

    @NonNull
    public BigDecimal getTotalDiscount() {
        if(success != null && success.message != null && success.message.cartDiscountTotal != null) {
            return success.message.cartDiscountTotal;
        } else {
            return BigDecimal.ZERO;
        }
    }

    @NonNull
    public BigDecimal getTotalDiscountPositive() {
        BigDecimal discount = getTotalDiscount();
        // Flips the sign of a negative discount, so -5.00 becomes 5.00; positive and zero values
        // pass through.
        return discount.compareTo(BigDecimal.ZERO) == -1 ? discount.negate() : discount;
    }

    public BigDecimal getTotalShipping() {
        return getShippingOption() != null ? getShippingOption().getPrice() : BigDecimal.ZERO;
    }

    /**
     * ZERO only when the payload is missing; a payload without a grand total yields null.
     */
    public BigDecimal getTotalSum() {
        return success != null && success.message != null ? success.message.getGrandTotal() : BigDecimal.ZERO;
    }

    @NonNull
    public BigDecimal getTotalSumWithoutShipping() {
        // Grand total minus shipping price, floored at zero: a total of 20.00 with 4.50 shipping
        // gives 15.50, while 3.00 with 4.50 shipping gives 0.
        BigDecimal sumWithoutShipping = BigDecimal.ZERO;
        if(getTotalSum() == null) return sumWithoutShipping;
        sumWithoutShipping = sumWithoutShipping.add(getTotalSum());
        sumWithoutShipping = sumWithoutShipping.subtract(getTotalShipping());
        if(sumWithoutShipping.compareTo(BigDecimal.ZERO) <= -1) sumWithoutShipping = BigDecimal.ZERO;

        return sumWithoutShipping;
    }

    /**
     * Empty means no item list or an empty one; lines with qty zero still make the cart non-empty.
     */
    public boolean isEmpty() {
        return getItems() == null || getItems().size() < 1;
    }

    public boolean isFreeCart() {
        return isFreeCart(getTotalSum());
    }

    @Override
    public String toString() {
        return "ShoppingCartData{" +
             "success=" + success +
             '}';
    }

    /**
     * Payload root, read by Gson from the key success; each accessor above reads through it.
     */
    private ShoppingCartDataSuccess success;

    public static class ShoppingCartDataSuccess {
        public String code;
        public ShoppingCartDataSuccessMessage message;

        @Override
        public String toString() {
            return "ShoppingCartDataSuccess{" +
                 "code='" + code + '\'' +
                 ", mainProducts=" + message +
                 '}';
        }
    }

    public static class ShoppingCartDataSuccessMessage {
        @SerializedName("quote_id") private String quoteId;
        @SerializedName("coupon_code") private String couponCodes;
        @SerializedName("cart_discount_total") private BigDecimal cartDiscountTotal;
        @SerializedName("giftcards") private ArrayList<Voucher> allPossibleGiftCards;
        @SerializedName("grand_total") private BigDecimal grandTotal;
        @SerializedName("subtotal") private BigDecimal subTotal;
        @SerializedName("shipping_method") private ShippingMethod shipping_method;
        /**
         * Transient, so serialisation skips it; getDiscounts fills it on first use.
         */
        private transient ArrayList<Voucher> couponCodeItems;
        @SerializedName("is_virtual") private boolean isVirtual;
        /**
         * Has no SerializedName, so Gson reads it from the JSON key items.
         */
        private ArrayList<ShoppingCartItem> items;

        public BigDecimal getGrandTotal() {
            return grandTotal;
        }

        public BigDecimal getSubTotal() {
            return subTotal;
        }

        public boolean isVirtual() {
            return isVirtual;
        }

        @Override
        public String toString() {
            return "ShoppingCartDataSuccessMessage{" +
                 "quoteId='" + quoteId + '\'' +
                 ", grandTotal=" + grandTotal +
                 ", subTotal=" + subTotal +
                 ", shipping_method=" + shipping_method +
                 ", items=" + items +
                 '}';
        }
    }
}
