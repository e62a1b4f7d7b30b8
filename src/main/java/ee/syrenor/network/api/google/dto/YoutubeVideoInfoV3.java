/*
 * Data holder for a video info response: kind and etag strings, a PageInfo and a list of Item.
 * Each field has a plain getter and setter, and one toString covers them all.
 */
package ee.syrenor.network.api.google.dto;

import com.google.gson.annotations.Expose;

import ee.syrenor.base.dto.BaseObject;

import java.util.ArrayList;
import java.util.List;

public class YoutubeVideoInfoV3 extends BaseObject {

    @Expose
    private String kind;
    @Expose
    private String etag;
    /**
     * May be null when absent; toString then prints pageInfo=null.
     */
    @Expose
    private PageInfo pageInfo;
    /**
     * Starts as an empty ArrayList, so getItems returns a non-null list on a new instance.
     * setItems stores the given reference, null included, without copying, and getItems hands out
     * that same live list.
     */
    @Expose
    private List<Item> items = new ArrayList<Item>();

    private static final long serialVersionUID = 4605522951982946638L;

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
     * Nested values print through PageInfo.toString and through the list's own toString of each
     * Item.
     */
    @Override
    public String toString() {
        return "YoutubeVideoInfoV3{" +
                "kind='" + kind + '\'' +
                ", etag='" + etag + '\'' +
                ", pageInfo=" + pageInfo +
                ", items=" + items +
                '}';
    }
}
