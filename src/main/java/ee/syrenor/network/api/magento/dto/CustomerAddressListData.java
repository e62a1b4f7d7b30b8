/*
 * Gson model for the customer address list response, unwrapping the nested success object so
 * callers get the list directly.
 */
package ee.syrenor.network.api.magento.dto;

import java.util.ArrayList;

/**
 * Customer address list response; the addresses sit in success.message.
 */
public class CustomerAddressListData extends BaseMagentoResp {

    private static final long serialVersionUID = -2145233436709651046L;

    private CustomerAddressListDataSuccess success;

    /**
     * Returns null when the body had no success object; otherwise returns the message list, which
     * itself may be null.
     */
    public ArrayList<CustomerAddress> getAddresses() {
        return success != null ? success.message : null;
    }

    /**
     * Static, so it can be built without an enclosing instance.
     */
    public static class CustomerAddressListDataSuccess {
        public String code;
        public ArrayList<CustomerAddress> message;
    }
}
