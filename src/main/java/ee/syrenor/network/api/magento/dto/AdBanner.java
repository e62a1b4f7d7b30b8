/*
 * Holds one advertising banner as Gson decodes it from a server response. Each field except url
 * maps to a snake_case JSON key and is kept as a raw string, including flag-like values such as
 * is_active and position. Getters expose only a subset of the fields, and toString prints all of
 * them for logging.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

public class AdBanner extends BaseDto {

    private static final long serialVersionUID = -344779274899777962L;

    @SerializedName("id")
    private String id;
    @SerializedName("banner_id")
    private String bannerId;

    @SerializedName("full_action_name")
    private String fullActionName;
    @SerializedName("params")
    private String params;
    @SerializedName("identifier")
    private String identifier;

    @SerializedName("title")
    private String title;
    /**
     * Kept as one string exactly as received; nothing here splits it into separate ids.
     */
    @SerializedName("store_ids")
    private String storeIds;
    /**
     * A string, not a boolean, so callers compare text rather than test a flag.
     */
    @SerializedName("is_active")
    private String isActive;
    @SerializedName("app_image_link")
    private String appImageLink;
    @SerializedName("app_image_path")
    private String appImagePath;

    /**
     * Has no SerializedName, so Gson maps it by the field name url; it is also the only field the
     * second constructor sets.
     */
    private String url;

    @SerializedName("position")
    private String position;

    /**
     * No-argument constructor that Gson can use, leaving every field null until JSON values are
     * written in.
     */
    public AdBanner() { }

    /**
     * Creates a banner carrying only a url; all JSON-mapped fields stay null.
     */
    public AdBanner(String url) {
        this.url = url;
    }

    public String getAppImageLink() {
        return appImageLink;
    }

    public String getAppImagePath() {
        return appImagePath;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getFullActionName() {
        return fullActionName;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getPosition() {
        return position;
    }

    public String getStoreIds() {
        return storeIds;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "AdBanner{" +
                "id='" + id + '\'' +
                ", bannerId='" + bannerId + '\'' +
                ", fullActionName='" + fullActionName + '\'' +
                ", params='" + params + '\'' +
                ", identifier='" + identifier + '\'' +
                ", title='" + title + '\'' +
                ", storeIds='" + storeIds + '\'' +
                ", isActive='" + isActive + '\'' +
                ", appImageLink='" + appImageLink + '\'' +
                ", appImagePath='" + appImagePath + '\'' +
                ", url='" + url + '\'' +
                ", position='" + position + '\'' +
                '}';
    }
}
