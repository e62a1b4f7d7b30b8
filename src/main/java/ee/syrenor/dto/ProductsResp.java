/*
 * Response wrapper holding products grouped in a map from string key to list of ProductListItem,
 * plus the tag given to BaseRespDto; getProducts returns the stored map itself, not a copy.
 */
package ee.syrenor.dto;

import ee.syrenor.base.dto.BaseRespDto;
import ee.syrenor.network.api.magento.dto.ProductListItem;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductsResp extends BaseRespDto
{
    private static final long serialVersionUID = -7452189499331643269L;
    private HashMap<String, ArrayList<ProductListItem>> products;

    public ProductsResp(HashMap<String, ArrayList<ProductListItem>> products, String tag)
    {
        super(tag);
        this.products = products;
    }

    public HashMap<String, ArrayList<ProductListItem>> getProducts()
    {
        return products;
    }

    @Override
    public String toString()
    {
        return "ProductsResp{" +
                "products=" + products +
                '}';
    }
}
