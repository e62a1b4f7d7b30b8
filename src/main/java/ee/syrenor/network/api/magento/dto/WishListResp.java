/*
 * Result of a wish list call that carries the resulting wish list, the item the call acted on and
 * the result code handed to the base response.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseRespDto;

public class WishListResp extends BaseRespDto {
    private static final long serialVersionUID = -8894191997206676942L;
    private final WishListData whishList;
    private final WishListItem targetitem;

    public WishListResp(WishListData whishList, WishListItem targetitem, String resultCode) {
        super(resultCode);
        this.whishList = whishList;
        this.targetitem = targetitem;
    }

    public WishListItem getTargetitem() {
        return targetitem;
    }

    public WishListData getWhishListData() {
        return whishList;
    }

    @Override
    public String toString() {
        // Nests the wish list's and the item's own toString output.
        return "WishListResp{" + "whishList=" + whishList + ", targetitem=" + targetitem + '}';
    }
}
