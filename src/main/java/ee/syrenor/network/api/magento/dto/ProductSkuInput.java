/*
 * Immutable request body that names one product by SKU and serializes to JSON under the key sku.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

/**
 * Request body naming a product by its SKU.
 */
public class ProductSkuInput extends BaseDto {

    private static final long serialVersionUID = 1797519587474926425L;

    /**
     * The explicit name keeps the key as sku even if this field is renamed.
     */
    @SerializedName("sku") private final String sku;

    /**
     * The value is stored as given, with no check for null or blank input.
     */
    public ProductSkuInput(String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        return "ProductSkuInput{" +
             "sku='" + sku + '\'' +
             '}';
    }
}
