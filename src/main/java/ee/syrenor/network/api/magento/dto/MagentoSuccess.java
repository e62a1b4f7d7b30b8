package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseObject;

/**
 * Success body whose message is plain text, e.g. a confirmation or a created id.
 */
public class MagentoSuccess extends BaseObject {

    private static final long serialVersionUID = -2871950468924301583L;

    private String code;
    private String message;

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MagentoSuccess{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
