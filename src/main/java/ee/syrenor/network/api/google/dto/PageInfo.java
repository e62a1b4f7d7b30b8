/*
 * Data holder for two nullable Integer paging counts, total results and results per page, with
 * plain getters, setters and a toString.
 */
package ee.syrenor.network.api.google.dto;

import com.google.gson.annotations.Expose;

import ee.syrenor.base.dto.BaseObject;

public class PageInfo extends BaseObject {

    /**
     * Boxed Integer fields stay null when absent, so unboxing them without a check throws
     * NullPointerException.
     */
    @Expose
    private Integer totalResults;
    @Expose
    private Integer resultsPerPage;
    /**
     * Version id that Java serialization checks when reading stored instances back.
     */
    private static final long serialVersionUID = 6051158588915777610L;

    /**
     * 
     * @return
     *     The totalResults
     */
    public Integer getTotalResults() {
        return totalResults;
    }

    /**
     * 
     * @return
     *     The resultsPerPage
     */
    public Integer getResultsPerPage() {
        return resultsPerPage;
    }

    public void setResultsPerPage(Integer resultsPerPage) {
        this.resultsPerPage = resultsPerPage;
    }

    public void setTotalResults(Integer totalResults) {
        this.totalResults = totalResults;
    }

    @Override
    public String toString() {
        return "PageInfo{" +
                "totalResults=" + totalResults +
                ", resultsPerPage=" + resultsPerPage +
                '}';
    }
}
