/*
 * Response wrapper for one order and its tag; the status checks delegate to the order and return
 * false when it is null, so a missing order counts as neither failed nor paid.
 */
package ee.syrenor.dto;

import ee.syrenor.base.dto.BaseRespDto;
import ee.syrenor.network.api.magento.dto.Order;

public class OrderDataResp extends BaseRespDto
{
    private static final long serialVersionUID = -515012588916863369L;
    private final Order order;

    public OrderDataResp(String tag, Order order)
    {
        super(tag);
        this.order = order;
    }

    public Order getOrder()
    {
        return order;
    }

    public boolean isOrderFailed()
    {
        return order != null && order.isOrderFailed();
    }

    public boolean isOrderPaid()
    {
        return order != null && order.isOrderPaid();
    }

    @Override
    public String toString()
    {
        return "OrderDataResp{" +
                "order=" + order +
                '}';
    }
}
