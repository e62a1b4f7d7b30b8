package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Query object for querying for category tree. */
public class CategoryTreeInput implements Serializable {

    /**
     * Fixed so serialized instances stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 4482988853817669839L;

    @SerializedName("category_id")
    private String categoryId;
    /**
     * A string, so a depth of 3 is passed as "3".
     */
    @SerializedName("tree_depth")
    private String treeDepth;

    /**
     * Gson needs this no-argument constructor to build instances.
     */
    public CategoryTreeInput() { }

    /**
     * @param categoryId - top root category_id.
     * @param treeDepth - depth of the category tree that is requested.
     */
    public CategoryTreeInput(String categoryId, String treeDepth) {
        this.categoryId = categoryId;
        this.treeDepth = treeDepth;
    }

    @Override
    public String toString() {
        return "CategoryTreeInput{" +
                "categoryId='" + categoryId + '\'' +
                ", treeDepth='" + treeDepth + '\'' +
                '}';
    }
}
