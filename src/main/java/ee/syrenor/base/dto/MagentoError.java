package ee.syrenor.base.dto;

/**
 * Error body the server sends under "error": a code and a readable message.
 */
public class MagentoError extends BaseObject {

    private static final long serialVersionUID = -5315766937447440093L;

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MagentoError{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
