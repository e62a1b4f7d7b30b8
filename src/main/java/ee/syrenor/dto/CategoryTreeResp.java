/*
 * Response wrapper carrying one product category tree with the tag passed up to BaseRespDto;
 * toString prints only the tree, not the tag.
 */
package ee.syrenor.dto;

import ee.syrenor.base.dto.BaseRespDto;
import ee.syrenor.network.api.magento.dto.ProductCategory;

public class CategoryTreeResp extends BaseRespDto
{
    private static final long serialVersionUID = -4450892046636446108L;
    private final ProductCategory data;

    public CategoryTreeResp(ProductCategory data, String tag)
    {
        super(tag);
        this.data = data;
    }

    public ProductCategory getData()
    {
        return data;
    }

    @Override
    public String toString()
    {
        return "CategoryTreeResp{" +
                "data=" + data +
                '}';
    }
}
