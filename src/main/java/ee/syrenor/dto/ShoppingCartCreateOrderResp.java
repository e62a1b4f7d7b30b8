/*
 * Response carrying an order id and a Bundle of extras under a tag passed to BaseRespDto; toString
 * appends the BaseRespDto text after its own fields.
 */
package ee.syrenor.dto;

import android.os.Bundle;

import ee.syrenor.base.dto.BaseRespDto;

public class ShoppingCartCreateOrderResp extends BaseRespDto
{
    private static final long serialVersionUID = -7040808486504489175L;
    private final Bundle extras;
    private final String orderId;

    public ShoppingCartCreateOrderResp(String tag, String orderId, Bundle extras)
    {
        super(tag);
        this.orderId = orderId;
        this.extras = extras;
    }

    public Bundle getExtras()
    {
        return extras;
    }

    public String getOrderId()
    {
        return orderId;
    }

    @Override
    public String toString()
    {
        return "ShoppingCartCreateOrderResp{" +
                "orderId='" + orderId + '\'' +
                ", extras=" + extras +
                "} " + super.toString();
    }
}
