package ee.syrenor.network.api.magento.dto;

/**
 * Request body that creates or updates one customer address.
 */
public interface CustomerAddressDto {

    void setCustomerAddress(CustomerAddressBase customerAddress);
}
