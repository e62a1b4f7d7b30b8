/*
 * Request body for a product keyword search that pairs the search text with a result limit; it is
 * set once through the constructor and has no getters.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchProductKeyInput implements Serializable {
    private static final long serialVersionUID = 8899337856094589778L;

    /**
     * Gson writes this under the JSON key keyword, so renaming the Java field does not change the
     * request shape.
     */
    @SerializedName("keyword") private String keywordSearch;
    private int limit;

    public SearchProductKeyInput(String keywordSearch, int limit) {
        this.keywordSearch = keywordSearch;
        this.limit = limit;
    }

    @Override public String toString() {
        return "SearchProductKeyInput{" +
                "keywordSearch='" + keywordSearch + '\'' +
                ", limit=" + limit +
                '}';
    }
}
