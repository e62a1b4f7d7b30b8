/*
 * Response wrapper that carries product search results along with the tag passed up to
 * BaseRespDto; toString reports the results through BaseUtil.logArrayListSize rather than printing
 * each product.
 */
package ee.syrenor.network.api.magento.dto;

import android.support.annotation.NonNull;

import ee.syrenor.base.dto.BaseRespDto;
import ee.syrenor.network.api.base.util.BaseUtil;

import java.util.ArrayList;

public class SearchResultsResp extends BaseRespDto {
    private static final long serialVersionUID = 6572610241471918141L;

    private final ArrayList<ProductDetails> results = new ArrayList<>();

    public SearchResultsResp(ArrayList<ProductDetails> results, String tag) {
        super(tag);

        // Copies the caller's elements into this object's own list, so later changes to the passed
        // list do not show here; a null argument throws from addAll.
        this.results.addAll(results);
    }

    /**
     * Returns the internal list itself, so callers that modify it change this response.
     */
    public ArrayList<ProductDetails> getResults() {
        return results;
    }

    @NonNull @Override public String toString() {
        return "SearchResultsResp{" +
                "results=" + BaseUtil.logArrayListSize(results) +
                "\ntag:" + tag +
                '}';
    }
}
