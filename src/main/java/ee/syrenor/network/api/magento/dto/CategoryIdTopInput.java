package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

/** Input for getting top products for specified category_id. */
public class CategoryIdTopInput extends BaseDto {

    private static final long serialVersionUID = -5201400583558068601L;

    /**
     * Gson serializes this under the key "category_id".
     */
    @SerializedName("category_id")
    private String categoryId;
    /** default is 2. */
    @SerializedName("max")
    private String maxItems = "2";

    /**
     * @param categoryId - category_id of category.
     * @param maxItems - number of items to return.
     */
    public CategoryIdTopInput(String categoryId, String maxItems) {
        this.categoryId = categoryId;
        this.maxItems = maxItems;
    }

    @Override
    public String toString() {
        return "CategoryIdTopInput{" +
                "categoryId='" + categoryId + '\'' +
                ", maxItems='" + maxItems + '\'' +
                '}';
    }
}
