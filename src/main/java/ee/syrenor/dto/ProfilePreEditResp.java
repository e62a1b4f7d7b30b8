/*
 * Bundles address reference data, the customer's saved addresses and customer info under one tag.
 * Lookups pick an address by id or choose a primary one, and the country and region lists are read
 * through addressData, giving null when it is absent.
 */
package ee.syrenor.dto;

import android.text.TextUtils;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.magento.dto.AddressCountry;
import ee.syrenor.network.api.magento.dto.AddressData;
import ee.syrenor.network.api.magento.dto.AddressRegion;
import ee.syrenor.network.api.magento.dto.CustomerAddress;
import ee.syrenor.network.api.magento.dto.CustomerMagento;
import ee.syrenor.util.AppUtil;

import java.util.ArrayList;

public class ProfilePreEditResp extends BaseResp
{
    private static final long serialVersionUID = 4267384632446620411L;
    private final AddressData addressData;
    private final ArrayList<CustomerAddress> addresses;
    private final CustomerMagento customerInfo;

    public ProfilePreEditResp(AddressData addressData, ArrayList<CustomerAddress> addresses, CustomerMagento customerInfo, String tag)
    {
        this.addressData = addressData;
        this.addresses = addresses;
        this.customerInfo = customerInfo;
        // The class extends BaseResp, so the tag goes into the inherited field instead of through
        // a super constructor.
        this.tag = tag;
    }

    /**
     * Null for a null or empty list or an empty id; otherwise the first address whose id equals
     * addressId, or null if none does.
     */
    public CustomerAddress getAddressById(String addressId)
    {
        if (addresses == null || addresses.size() == 0 || TextUtils.isEmpty(addressId)) return null;
        for (CustomerAddress customerAddress : addresses)
        {
            if (TextUtils.equals(customerAddress.getCustomerAddressId(), addressId)) return customerAddress;
        }
        return null;
    }

    public AddressData getAddressData()
    {
        return addressData;
    }

    public ArrayList<CustomerAddress> getAddresses()
    {
        return addresses;
    }

    public ArrayList<AddressCountry> getCountries()
    {
        return addressData != null ? addressData.getCountries() : null;
    }

    public CustomerMagento getCustomerInfo()
    {
        return customerInfo;
    }

    /**
     * Picks the first address flagged default for both billing and shipping. Example: [A billing
     * only, B both] gives B; [A billing only, C shipping only] gives A.
     */
    public String getPrimaryAddressId()
    {
        if (addresses == null || addresses.size() == 0)
        {
            return null;
        }
        // First address is the fallback when none is default for both billing and shipping
        String address = addresses.get(0).getCustomerAddressId();
        for (CustomerAddress customerAddress : addresses)
        {
            if (customerAddress.getIsDefaultBilling() && customerAddress.getIsDefaultShipping())
            {
                address = customerAddress.getCustomerAddressId();
                break;
            }
        }
        return address;
    }

    public ArrayList<AddressRegion> getRegions()
    {
        return addressData != null ? addressData.getRegions() : null;
    }

    @Override
    public String getTag()
    {
        return tag;
    }

    /**
     * Labels addressData as countries, passes the address list to AppUtil.sizeAsString instead of
     * appending it directly, and leaves out customerInfo.
     */
    @Override
    public String toString()
    {
        return "ProfilePreEditResp{" +
                "countries=" + addressData +
                ", addresses=" + AppUtil.sizeAsString(addresses) +
                '}';
    }
}
