/*
 * Gson model for a named place on a map with an address, coordinates and opening description, read
 * back through plain getters. Latitude and longitude stay text, so any caller that positions a
 * marker must parse them and handle null or malformed values itself.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.BaseObject;

/**
 * A store or cinema on the map; coordinates arrive as text.
 */
public class BusinessLocation extends BaseObject {

    private static final long serialVersionUID = -1380394407880372203L;

    private String name;
    private String address;
    private String latitude;
    private String longitude;
    /**
     * Maps the JSON key open_desc onto this field.
     */
    @SerializedName("open_desc") private String openDesc;

    public String getAddress() {
        return address;
    }

    /**
     * Raw text as received, not parsed; null when the key was absent.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getOpenDesc() {
        return openDesc;
    }

    @Override
    public String toString() {
        // Prints only the name and the two coordinate strings.
        return "BusinessLocation{" +
                "name='" + name + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                '}';
    }
}
