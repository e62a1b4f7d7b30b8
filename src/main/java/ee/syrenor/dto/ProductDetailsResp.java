/*
 * Response wrapper carrying the details of one product with the tag passed to BaseRespDto;
 * toString shows only the details, not the tag.
 */
package ee.syrenor.dto;

import ee.syrenor.base.dto.BaseRespDto;
import ee.syrenor.network.api.magento.dto.ProductDetails;

public class ProductDetailsResp extends BaseRespDto
{
    private static final long serialVersionUID = -4450892046636446108L;
    private final ProductDetails details;

    public ProductDetailsResp(ProductDetails details, String tag)
    {
        super(tag);
        this.details = details;
    }

    public ProductDetails getDetails()
    {
        return details;
    }

    @Override
    public String toString()
    {
        return "ProductDetailsResp{" +
                "details=" + details +
                '}';
    }
}
