/*
 * Response holding the list of payment options under success.message; getPaymentOptions returns
 * null when success is missing.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.network.api.base.util.BaseUtil;

import java.util.ArrayList;

public class ShoppingCartPaymentOptionsData extends BaseMagentoResp {
    private static final long serialVersionUID = 1211287181762174993L;

    private ShoppingCartPaymentOptionsDataSuccess success;

    public ArrayList<PaymentOption> getPaymentOptions() {
        return success != null ? success.message : null;
    }

    @Override
    public String toString() {
        return "ShoppingCartPaymentOptionsData{" +
             "success=" + success +
             '}';
    }

    public static class ShoppingCartPaymentOptionsDataSuccess {
        public String code;
        /**
         * Private, so getPaymentOptions is its only accessor outside this class; toString logs
         * just its size through BaseUtil, not its contents.
         */
        private ArrayList<PaymentOption> message;

        @Override
        public String toString() {
            return "ShoppingCartPaymentOptionsDataSuccess{" +
                 "code='" + code + '\'' +
                 ", mainProducts=" + BaseUtil.logArrayListSize(message) +
                 '}';
        }
    }
}
