/*
 * Response holding the available shipping options under success.message; getShippingOptions
 * returns null when success is missing.
 */
package ee.syrenor.network.api.magento.dto;

import java.util.ArrayList;

public class ShoppingCartShippingOptionsData extends BaseMagentoResp {
    private static final long serialVersionUID = 1411787123612801260L;

    private ShoppingCartShippingOptionsDataSuccess success;

    public ArrayList<ShippingOption> getShippingOptions() {
        return success != null ? success.message : null;
    }

    public static class ShoppingCartShippingOptionsDataSuccess {
        public String code;
        /**
         * Public; toString prints the full list rather than its size.
         */
        public ArrayList<ShippingOption> message;

        @Override
        public String toString() {
            return "ShoppingCartShippingOptionsDataSuccess{" +
                 "code='" + code + '\'' +
                 ", mainProducts=" + message +
                 '}';
        }
    }
}
