/*
 * Response type for adding a checkout address; it carries only the tag passed to BaseRespDto.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseRespDto;

public class AddCheckoutAddressResp extends BaseRespDto {

    private static final long serialVersionUID = -9055500480114334846L;

    public AddCheckoutAddressResp(String tag) {
        super(tag);
    }

}
