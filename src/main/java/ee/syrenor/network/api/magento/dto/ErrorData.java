package ee.syrenor.network.api.magento.dto;

/**
 * Error body of a failed HTTP call, {"error":{"code":…,"message":…}}.
 */
public class ErrorData extends BaseMagentoResp {

    private static final long serialVersionUID = 3120916213532896117L;
}
