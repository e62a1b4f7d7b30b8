/*
 * Builds the request body that sets a cart's shipping and billing addresses from one customer
 * address and one customer record. The constructor produces two CartAddress entries, shipping
 * first then billing, identical except for mode, plus a CartCustomerAddress holding name and
 * email. The quote id is not part of construction and stays null until setQuoteId is called.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ShoppingCartAddressInput implements Serializable {
    private static final long serialVersionUID = -1978353747872705754L;

    private ArrayList<CartAddress> address = new ArrayList<>();
    @SerializedName("customer_address") private CartCustomerAddress customerAddress;
    @SerializedName("quote_id") private String quoteId;

    /**
     * Both arguments are dereferenced, so neither may be null.
     */
    public ShoppingCartAddressInput(CustomerAddressBase customerAddress, CustomerMagentoBase customerMagento) {
        this.address.add(generateCartAddress("shipping", customerAddress, customerMagento));
        this.address.add(generateCartAddress("billing", customerAddress, customerMagento));

        // Name comes from the address while email comes from the customer record.
        this.customerAddress = new CartCustomerAddress(customerAddress.getFirstname(), customerAddress.getLastname(), customerMagento.getEmail());
    }

    private CartAddress generateCartAddress(String mode, CustomerAddressBase customerAddress, CustomerMagentoBase customerMagento) {
        CartAddress address = new CartAddress();
        address.setMode(mode);
        address.setFirstname(customerAddress.getFirstname());
        address.setLastname(customerAddress.getLastname());
        // Email is taken from the customer record, since the address object is not asked for one.
        address.setEmail(customerMagento.getEmail());
        address.setStreet(customerAddress.getStreet());
        address.setCity(customerAddress.getCity());
        address.setRegion(customerAddress.getRegion());
        address.setPostcode(customerAddress.getPostcode());
        address.setCountryId(customerAddress.getCountryId());
        address.setTelephone(customerAddress.getTelephone());

        // Flags are sent as integers: true becomes 1 and false becomes 0, the same for both the
        // shipping and billing entries.
        address.setIsDefaultBilling(customerAddress.getIsDefaultBilling() ? 1 : 0);
        address.setIsDefaultShipping(customerAddress.getIsDefaultShipping() ? 1 : 0);

        return address;
    }

    public ArrayList<CartAddress> getAddress() {
        return address;
    }

    public String getQuoteId() {
        return quoteId;
    }

    public void setQuoteId(String quoteId) {
        this.quoteId = quoteId;
    }

    @Override public String toString() {
        return "ShoppingCartAddressInput{" +
                "quoteId='" + quoteId + '\'' +
                ", address=" + address +
                ", customerAddress=" + customerAddress +
                '}';
    }
}
