/*
 * Wish list entry that reuses the product list item's fields, returns the superclass id for the
 * shopping cart contract and prints only that id.
 */
package ee.syrenor.network.api.magento.dto;

public class WishListItem extends ProductListItem implements ShoppingCartDto {
    private static final long serialVersionUID = -7248460367682726034L;

    public WishListItem() {
        /* Nothing to do */
    }

    public WishListItem(ProductDetailsBase item) {
        super(item);
    }

    @Override
    public String getId() {
        return super.getId();
    }

    @Override
    public String toString() {
        return "WishListItem{" + "entityId=" + getId() + '}';
    }
}
