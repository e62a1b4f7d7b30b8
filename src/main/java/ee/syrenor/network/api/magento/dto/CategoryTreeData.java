/*
 * Decodes a Magento category-tree response and exposes only the first ProductCategory found under
 * success.message.
 */
package ee.syrenor.network.api.magento.dto;

import java.util.ArrayList;

public class CategoryTreeData extends BaseMagentoResp {

    private static final long serialVersionUID = -7431264087257010246L;

    private CategoryTreeDataSuccess success;

    /**
     * Returns null when success or its message list is missing or empty; otherwise it returns
     * index 0 and ignores any further entries.
     */
    public ProductCategory getItem() {
        if (success == null) return null;
        ArrayList<ProductCategory> message = success.message;
        if (message == null || message.size() <= 0) return null;
        return success.message.get(0);
    }

    public static class CategoryTreeDataSuccess {
        public String code;
        public ArrayList<ProductCategory> message;
    }
}
