/*
 * Request wrapper that nests a CustomerAddressBase under the JSON key customer_address_create. Its
 * setter comes from CustomerAddressDto, so code written against that interface can fill it.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Input object for address creation.
 */
public class CustomerAddressCreate implements CustomerAddressDto, Serializable {

    private static final long serialVersionUID = -5854928307258762540L;

    @SerializedName("customer_address_create")
    private CustomerAddressBase customerAddressCreate;

    public CustomerAddressBase getCustomerAddressCreate() {
        return customerAddressCreate;
    }

    /**
     * Stores the reference as given, so later edits to the address object change what gets
     * serialized.
     */
    @Override
    public void setCustomerAddress(CustomerAddressBase customerAddress) {
        this.customerAddressCreate = customerAddress;
    }

    @Override
    public String toString() {
        return "CustomerAddressCreate{" +
                "customerAddressCreate=" + customerAddressCreate +
                '}';
    }
}
