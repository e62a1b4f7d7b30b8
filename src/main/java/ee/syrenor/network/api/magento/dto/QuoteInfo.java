/*
 * Carries a single quote id, exposed read-only through getId; SessionMagento reads it through its
 * getQuoteId shortcut.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.loyalty.BaseDto;

public class QuoteInfo extends BaseDto {
    private static final long serialVersionUID = -6217403337769797283L;

    private String id;

    public String getId() {
        return id;
    }

    @Override public String toString() {
        return "QuoteInfo{" +
                "id='" + id + '\'' +
                '}';
    }
}
