/*
 * Carries the same kind, etag, PageInfo and Item list fields and accessors as YoutubeVideoInfoV3,
 * but as a separate type with its own serialVersionUID and toString label.
 */
package ee.syrenor.network.api.google.dto;

import com.google.gson.annotations.Expose;

import ee.syrenor.base.dto.BaseObject;

import java.util.ArrayList;
import java.util.List;

public class YoutubeVideoInfoV3Resp extends BaseObject {

    @Expose
    private String kind;
    @Expose
    private String etag;
    /**
     * Null when not set; toString then prints pageInfo=null.
     */
    @Expose
    private PageInfo pageInfo;
    /**
     * Starts as an empty ArrayList, so a new instance returns a non-null list from getItems.
     * setItems keeps the passed reference as is, which may be null.
     */
    @Expose
    private List<Item> items = new ArrayList<Item>();
    private static final long serialVersionUID = -7143128346303960693L;

    /**
     * 
     * @return
     *     The kind
     */
    public String getKind() {
        return kind;
    }

    /**
     * 
     * @return
     *     The etag
     */
    public String getEtag() {
        return etag;
    }

    /**
     * 
     * @return
     *     The pageInfo
     */
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * 
     * @return
     *     The items
     */
    public List<Item> getItems() {
        return items;
    }

    /**
     * 
     * @param kind
     *     The kind
     */
    public void setKind(String kind) {
        this.kind = kind;
    }

    /**
     * 
     * @param etag
     *     The etag
     */
    public void setEtag(String etag) {
        this.etag = etag;
    }

    /**
     * 
     * @param pageInfo
     *     The pageInfo
     */
    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * 
     * @param items
     *     The items
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * The label reads YoutubeVideoInfoV3Resp, which tells this output apart from
     * YoutubeVideoInfoV3's otherwise identical format.
     */
    @Override
    public String toString() {
        return "YoutubeVideoInfoV3Resp{" +
                "kind='" + kind + '\'' +
                ", etag='" + etag + '\'' +
                ", pageInfo=" + pageInfo +
                ", items=" + items +
                '}';
    }
}
