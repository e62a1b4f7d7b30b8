/*
 * Extends the EveryPay SDK merchant parameter request with the id of the current quote, written
 * under quote_id.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import com.everypay.sdk.api.requestdata.MerchantParamsRequestData;

import java.io.Serializable;

public class EveryPayParamsInput  extends MerchantParamsRequestData implements Serializable {
    private static final long serialVersionUID = -926110888517300084L;

    @SerializedName ("quote_id")
    private final String quoteId;

    /**
     * @param quoteId        Quote id of the current quote
     */
    public EveryPayParamsInput(String merchantKey, String merchantSecret, String quoteId) {
        // The merchant key and secret go to the SDK superclass constructor; this class stores only
        // the quote id.
        super(merchantKey, merchantSecret);
        this.quoteId = quoteId;
    }


    /** @see Object#toString() */
    @Override
    public String toString () {
        // The superclass output is appended after this class's own field.
        return "EveryPayParamsInput{" +
                "quoteId='" + quoteId + '\'' +
                "} " +
                super.toString();
    }
}
