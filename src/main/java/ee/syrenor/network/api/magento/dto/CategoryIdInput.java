package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

/**
 * Paged product query for one category. Gson serializes it under the snake_case names.
 */
public class CategoryIdInput extends BaseDto {

    private static final long serialVersionUID = -5201400583558068601L;

    @SerializedName("category_id")
    private String categoryId;
    /**
     * Always sent as "1", because no constructor or setter changes it.
     */
    @SerializedName("store")
    private String store = "1";
    @SerializedName("sort")
    private String sort;
    @SerializedName("order_by")
    private String orderBy;
    /**
     * An int, so it is sent as 0 when the caller passes 0.
     */
    @SerializedName("products_on_page")
    private int productsOnPage;
    /**
     * Whether pages start at 0 or 1 is decided by the caller.
     */
    @SerializedName("page_number")
    private int pageNumber;

    /**
     * @param categoryId - id of the item to bring up products from.
     * @param sort - attribute to sort by.
     * @param orderBy - sort order.
     * @param productsOnPage - number of items per page.
     * @param pageNumber - number of the page to return.
     */
    public CategoryIdInput(String categoryId, String sort, String orderBy, int productsOnPage, int pageNumber) {
        this.categoryId = categoryId;
        this.sort = sort;
        this.orderBy = orderBy;
        this.productsOnPage = productsOnPage;
        this.pageNumber = pageNumber;
    }

    @Override
    public String toString() {
        return "CategoryIdInput{" +
                "categoryId='" + categoryId + '\'' +
                ", store='" + store + '\'' +
                ", sort='" + sort + '\'' +
                ", orderBy='" + orderBy + '\'' +
                ", productsOnPage=" + productsOnPage +
                ", pageNumber=" + pageNumber +
                '}';
    }
}
