/*
 * Wraps a customer's profile fields in a customer_update JSON object, holding a single
 * CustomerMagentoBase set by the constructor and read back by the getter. No setter exists, so
 * after construction the wrapped reference changes only when Gson fills it through the no-argument
 * constructor.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomerUpdate implements Serializable {

    private static final long serialVersionUID = -8402383817514379989L;

    @SerializedName ("customer_update")
    private CustomerMagentoBase customerUpdate;

    /** Default constructor */
    public CustomerUpdate () {
        // For serialising purposes
    }

    /** @param customerUpdate Initial {@link #customerUpdate} */
    public CustomerUpdate (CustomerMagentoBase customerUpdate) {
        this.customerUpdate = customerUpdate;
    }

    /**
     * @return {@link #customerUpdate}
     */
    public CustomerMagentoBase getCustomerUpdate () {
        return customerUpdate;
    }

    /** @see Object#toString() */
    @Override
    public String toString () {
        return "CustomerUpdate{" +
                "customerUpdate=" + customerUpdate +
                '}';
    }
}
