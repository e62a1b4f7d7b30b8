/*
 * Region entry of a ShippingOption, carrying carrier and method data plus a list of places that
 * can also be replaced through setPlaces. ShippingOption reads carrierName, methodTitle, code and
 * price from its first region when it has exactly one.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.network.api.base.inter.NamedObject;
import ee.syrenor.network.api.base.util.BaseUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ShippingOptionRegion extends NamedObject {
    private static final long serialVersionUID = 8077991562223478331L;

    public String carrier;
    /**
     * Unlike the snake_case keys beside it, this one is read from the camelCase key carrierName.
     */
    @SerializedName("carrierName") public String carrierName;
    @SerializedName("carrier_title") public String carrierTitle;
    public String code;
    public String method;
    @SerializedName("method_title") public String methodTitle;
    /**
     * name and places are private and have no SerializedName, yet Gson still maps them to the keys
     * name and places.
     */
    private String name;
    private ArrayList<ShippingOptionPlace> places;
    public BigDecimal price;

    public String getCarrier() {
        return carrier;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getCarrierTitle() {
        return carrierTitle;
    }

    public String getCode() {
        return code;
    }

    /**
     * Id is the name behind a fixed prefix, e.g. name North gives ShippingOptionRegion_North, and
     * a null name gives ShippingOptionRegion_null.
     */
    @Override public String getId() {
        return "ShippingOptionRegion_" + name;
    }

    public String getMethod() {
        return method;
    }

    public String getMethodTitle() {
        return methodTitle;
    }

    @Override public String getName() {
        return name;
    }

    public ArrayList<ShippingOptionPlace> getPlaces() {
        return places;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPlaces(ArrayList<ShippingOptionPlace> places) {
        this.places = places;
    }

    @Override public String toString() {
        return "ShippingOptionRegion{" +
                "name='" + name + '\'' +
                ", places=" + BaseUtil.logArrayListSize(places) +
                '}';
    }
}
