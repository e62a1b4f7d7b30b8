/*
 * Wraps a change to one customer address. The address id is fixed by the constructor, and the new
 * address body arrives through setCustomerAddress from CustomerAddressDto. Gson writes the two
 * values under address_id and customer_address_update, and uses the no-argument constructor to
 * rebuild an instance, which leaves both null until filled.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomerAddressUpdate implements CustomerAddressDto, Serializable {

    private static final long serialVersionUID = 4497965902666134427L;

    /** id of the address to update */
    @SerializedName ("address_id")
    private String addressId;

    /**
     * The body uses the shared CustomerAddressBase type; no getter for the id's setter exists, so
     * only the body can change after construction.
     */
    @SerializedName ("customer_address_update")
    private CustomerAddressBase customerAddressUpdate;

    public CustomerAddressUpdate () {
        // For serialising purposes
    }

    public CustomerAddressUpdate (String addressId) {
        this.addressId = addressId;
    }

    /** @see #addressId */
    public String getAddressId () {
        return addressId;
    }

    /** @see #customerAddressUpdate */
    public CustomerAddressBase getCustomerAddressUpdate () {
        return customerAddressUpdate;
    }

    /** @see #customerAddressUpdate */
    @Override
    public void setCustomerAddress (CustomerAddressBase customerAddressUpdate) {
        this.customerAddressUpdate = customerAddressUpdate;
    }

    /** @see Object#toString() */
    @Override
    public String toString () {
        return "CustomerAddressUpdate{" +
                "addressId='" + addressId + '\'' +
                ", customerAddressUpdate=" + customerAddressUpdate +
                '}';
    }
}
