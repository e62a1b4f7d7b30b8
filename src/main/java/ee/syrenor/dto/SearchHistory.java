/*
 * Holds one search query string, set only in the constructor and read back through getValue;
 * toString shows it in logs.
 */
package ee.syrenor.dto;

import ee.syrenor.base.dto.BaseObject;

/**
 * One remembered search query.
 */
public class SearchHistory extends BaseObject {

    private static final long serialVersionUID = -1706523866435826071L;

    private String value;

    public SearchHistory(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "SearchHistory{" +
                "value='" + value + '\'' +
                '}';
    }
}
