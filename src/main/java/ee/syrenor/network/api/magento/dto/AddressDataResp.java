package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseResp;

/**
 * Container for {@link AddressData} object, to be used as response from APIs that return address data.
 */
public class AddressDataResp extends BaseResp {

    private static final long serialVersionUID = -6077391001785031361L;

    /**
     * Final, so the data cannot be swapped after construction.
     */
    private final AddressData addressData;

    public AddressDataResp(AddressData addressData, String tag) {
        this.addressData = addressData;
        // The tag is assigned directly to the field inherited from BaseResp.
        this.tag = tag;
    }

    public AddressData getAddressData() {
        return addressData;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "AddressDataResp{" +
                "addressData=" + addressData +
                '}';
    }

}
