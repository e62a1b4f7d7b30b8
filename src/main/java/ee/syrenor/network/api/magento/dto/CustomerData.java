/*
 * Gson model for a customer response, unwrapping success.message into the customer object.
 */
package ee.syrenor.network.api.magento.dto;

/**
 * Customer response; the customer sits in success.message.
 */
public class CustomerData extends BaseMagentoResp {

    private static final long serialVersionUID = 2584512357741606185L;

    private CustomerDataSuccess success;

    /**
     * Returns null when the body had no success object or the object had no message.
     */
    public CustomerMagento getCustomer() {
        return success != null ? success.message : null;
    }

    public static class CustomerDataSuccess {
        public String code;
        public CustomerMagento message;
    }
}
