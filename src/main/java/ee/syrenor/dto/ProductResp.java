/*
 * Response wrapper holding a product list and a tag; the tag-only constructor leaves the list
 * null, and getProducts returns it as is.
 */
package ee.syrenor.dto;

import android.text.TextUtils;

import ee.syrenor.base.dto.BaseRespDto;
import ee.syrenor.network.api.magento.dto.Product;

import java.util.ArrayList;

public class ProductResp extends BaseRespDto
{
    private ArrayList<Product> products;

    public ProductResp(String tag)
    {
        super(tag);
    }

    public ProductResp(ArrayList<Product> products, String tag)
    {
        super(tag);
        this.products = products;
    }

    /**
     * Linear scan returning the first product whose id equals the argument; TextUtils.equals lets
     * a null id match a product with a null id, and the result is null when there is no list or no
     * match.
     */
    public Product getProductById(String id)
    {
        if (products == null) return null;
        for (Product product : products)
        {
            if (TextUtils.equals(product.getId(), id)) return product;
        }
        return null;
    }

    public ArrayList<Product> getProducts()
    {
        return products;
    }

    @Override
    public String toString()
    {
        return "ProductResp{" +
                "products=" + products +
                '}';
    }
}
