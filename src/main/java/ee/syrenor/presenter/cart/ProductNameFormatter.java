/*
 * Turns a product's details into a name string.
 */
package ee.syrenor.presenter.cart;

import ee.syrenor.network.api.magento.dto.ProductDetails;

public interface ProductNameFormatter {
    String formatName(ProductDetails product);
}
