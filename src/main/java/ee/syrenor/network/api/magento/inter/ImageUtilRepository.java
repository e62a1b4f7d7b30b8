package ee.syrenor.network.api.magento.inter;

import ee.syrenor.network.api.magento.dto.PictureData;

/**
 * Picks the image URL to show for a product.
 */
public interface ImageUtilRepository {

    /**
     * Returns null or empty when there is no real image, e.g. only a placeholder.
     */
    String getBestProductImagePath(PictureData images);
}
