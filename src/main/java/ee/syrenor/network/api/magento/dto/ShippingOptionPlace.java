/*
 * Place entry within a shipping region, decoded by Gson, whose group fields carry an id, name and
 * sort value. It exposes code as its NamedObject id and name as its name; fields are public and
 * also reachable through getters.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.network.api.base.inter.NamedObject;

import java.math.BigDecimal;

public class ShippingOptionPlace extends NamedObject {
    private static final long serialVersionUID = -2215221198506146937L;

    /**
     * Primitive longs default to 0 when the key is missing, so for placeId, groupId and groupSort
     * a 0 cannot be told apart from an absent value.
     */
    @SerializedName("place_id") public long placeId;
    public String name;
    public String city;
    public String opened;
    @SerializedName("group_id") public long groupId;
    @SerializedName("group_name") public String groupName;
    @SerializedName("group_sort") public long groupSort;
    public String description;
    public String code;
    /**
     * toString wraps the price in quotes as if it were text.
     */
    public BigDecimal price;

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getGroupSort() {
        return groupSort;
    }

    /**
     * The id is the place code, not placeId, so two places sharing a code have the same id.
     */
    @Override public String getId() {
        return code;
    }

    @Override public String getName() {
        return name;
    }

    public String getOpened() {
        return opened;
    }

    public long getPlaceId() {
        return placeId;
    }

    public BigDecimal getPrice() {
        return price;
    }

    @Override public String toString() {
        return "ShippingOptionPlace{" +
                "placeId=" + placeId +
                ", name='" + name + '\'' +
                ", city='" + city + '\'' +
                ", opened='" + opened + '\'' +
                ", groupId=" + groupId +
                ", groupName='" + groupName + '\'' +
                ", groupSort=" + groupSort +
                ", description='" + description + '\'' +
                ", code='" + code + '\'' +
                ", price='" + price + '\'' +
                '}';
    }
}
