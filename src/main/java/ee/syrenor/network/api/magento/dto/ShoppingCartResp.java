/*
 * Result object handed back after a cart operation. It holds the updated cart, the item or voucher
 * the operation targeted, the requested amount, optional payment tokens and per-code errors from
 * adding discounts. A tag passed to BaseRespDto labels it. Only the tokens and the tag can change
 * after construction.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseRespDto;
import ee.syrenor.base.dto.ErrorResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingCartResp extends BaseRespDto {
    private static final long serialVersionUID = -8894191997206676942L;

    /**
     * Not final: setEveryPayTokens can attach tokens after construction.
     */
    private ArrayList<EveryPayToken> everyPayTokens;
    private final int targetAmount;
    /**
     * Keyed by String; null when built with the four-argument constructor.
     */
    private final HashMap<String, ErrorResponse> discountAddErrorResps;
    private final ShoppingCartData shoppingCart;
    private final ShoppingCartDto targetItem;

    /**
     * Leaves everyPayTokens and discountAddErrorResps null.
     */
    public ShoppingCartResp(ShoppingCartData shoppingCart, ShoppingCartDto targetItem, int targetAmount, String tag) {
        this(shoppingCart, targetItem, targetAmount, null, null, tag);
    }

    public ShoppingCartResp(ShoppingCartData shoppingCart, ShoppingCartDto targetItem, int targetAmount, ArrayList<EveryPayToken> everyPayTokens, HashMap<String, ErrorResponse> discountAddErrorResps, String tag) {
        super(tag);
        this.shoppingCart = shoppingCart;
        this.targetItem = targetItem;
        this.targetAmount = targetAmount;
        this.everyPayTokens = everyPayTokens;
        this.discountAddErrorResps = discountAddErrorResps;
    }

    public HashMap<String, ErrorResponse> getDiscountAddErrorResps() {
        return discountAddErrorResps;
    }

    public ArrayList<EveryPayToken> getEveryPayTokens() {
        return everyPayTokens;
    }

    public ShoppingCartData getShoppingCart() {
        return shoppingCart;
    }

    public int getTargetAmount() {
        return targetAmount;
    }

    public ShoppingCartDto getTargetItem() {
        return targetItem;
    }

    public void setEveryPayTokens(ArrayList<EveryPayToken> everyPayTokens) {
        this.everyPayTokens = everyPayTokens;
    }

    /**
     * Overwrites the tag inherited from BaseRespDto, so a response can be given a new label after
     * it is created.
     */
    public void setTag(String tag){
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "ShoppingCartResp{" +
             "shoppingCart=" + shoppingCart +
             ", targetItem=" + targetItem +
             ", discountAddErrorResps=" + discountAddErrorResps +
             ", everyPayTokens=" + everyPayTokens +
             ", targetAmount=" + targetAmount +
             "} " + super.toString();
    }
}
