/*
 * Wraps a wish list response whose items sit in the nested success holder's message list, and
 * offers lookup and removal by product id against that list. Each accessor treats a missing holder
 * as no result, returning null or doing nothing.
 */
package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

import ee.syrenor.network.api.base.util.BaseUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class WishListData extends BaseMagentoResp {
    private static final long serialVersionUID = 1790846235578242517L;
    private WishListDataSuccess success;

    public WishListData() {
        /* Nothing to do */
    }

    public WishListItem findItemByProductId(String productId) {
        // An absent holder or an empty list yields null without looping.
        if (success == null || success.message.size() == 0) {
            return null;
        }
        // Returns the first item whose id equals productId; TextUtils.equals also matches two
        // nulls.
        for (WishListItem item : success.message) {
            if (TextUtils.equals(item.getId(), productId)) {
                return item;
            }
        }
        return null;
    }

    public ArrayList<WishListItem> getItems() {
        // Hands back the holder's own list, so callers that change it change this wish list.
        return success == null ? null : success.message;
    }

    public void removeItem(WishListItem item) {
        if (success == null || item == null) {
            return;
        }

        // Removing through the iterator avoids a ConcurrentModificationException, and only the
        // first item with a matching id is dropped before returning.
        for (Iterator<WishListItem> it = success.message.iterator(); it.hasNext(); ) {
            if (TextUtils.equals(it.next().getId(), item.getId())) {
                it.remove();
                return;
            }
        }
    }

    public void setSuccess(WishListDataSuccess success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "WishList{" + "items=" + BaseUtil.logArrayListSize(success == null ? null : success.message) + '}';
    }

    public static class WishListDataSuccess {
        public String code;
        public ArrayList<WishListItem> message;

        public WishListDataSuccess() {
            /* Nothing to do */
        }

        @Override
        public String toString() {
            return "WishListDataSuccess{" + "code='" + code + '\'' + ", mainProducts=" + BaseUtil.logArrayListSize(message) + '}';
        }

    }

}
