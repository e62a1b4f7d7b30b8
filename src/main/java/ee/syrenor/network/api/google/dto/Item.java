/*
 * Gson model for one video entry in a video info response, holding its kind, etag, id and content
 * details; the code reads only the content details back out through the single getter.
 */
package ee.syrenor.network.api.google.dto;

import com.google.gson.annotations.Expose;

import ee.syrenor.base.dto.BaseObject;

/**
 * One video of a video info response, with its content details.
 */
public class Item extends BaseObject {

    @Expose
    private String kind;
    @Expose
    private String etag;
    @Expose
    private String id;
    @Expose
    private ContentDetails contentDetails;

    private static final long serialVersionUID = -5206419606101788544L;

    /**
     * Returns null when the response entry had no contentDetails object.
     */
    public ContentDetails getContentDetails() {
        return contentDetails;
    }

    @Override
    public String toString() {
        // Leaves out kind and etag and prints only the id and the nested details.
        return "Item{" +
                "id='" + id + '\'' +
                ", contentDetails=" + contentDetails +
                '}';
    }
}
