/*
 * Response with no payload of its own; only the tag passed to BaseRespDto identifies it.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseRespDto;

public class ShippingOptionsConfirmResp extends BaseRespDto {
    private static final long serialVersionUID = 8070645201662622182L;

    public ShippingOptionsConfirmResp(String tag) {
        super(tag);
    }
}
