package ee.syrenor.network.api.magento.inter;

import android.content.Context;

import ee.syrenor.network.api.magento.dto.Product;
import ee.syrenor.network.api.magento.dto.ProductDetailsBase;

/**
 * Product texts and checks that need app resources or rules.
 */
public interface ValueUtilRepository {

    String getHeaderLine1(Context context, ProductDetailsBase product);

    boolean isEbook(Product product);
}
