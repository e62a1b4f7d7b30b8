/*
 * Gson model for a shipping method, holding its text description and price.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseObject;

import java.math.BigDecimal;

/**
 * The shipping method chosen for a cart, with its price.
 */
public class ShippingMethod extends BaseObject {

    private static final long serialVersionUID = 7771239805419262045L;

    private String description;
    /**
     * BigDecimal keeps the decimal price exact, where a double could round it; the field is null
     * when the response gives no price.
     */
    private BigDecimal price;

    public String getDescription() {
        return description;
    }

    /**
     * May return null, so check it before any arithmetic.
     */
    public BigDecimal getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "ShippingMethod{" +
                "description='" + description + '\'' +
                ", price=" + price +
                '}';
    }
}
