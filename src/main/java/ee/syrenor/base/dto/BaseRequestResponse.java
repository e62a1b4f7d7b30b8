package ee.syrenor.base.dto;

/**
 * Tagged bus event for a request that ended with a transport error.
 */
public abstract class BaseRequestResponse extends BaseResp {

    private static final long serialVersionUID = -4603317830117815216L;

    private final RetrofitError error;

    public BaseRequestResponse(RetrofitError error) {
        this.error = error;
    }

    public RetrofitError getError() {
        return error;
    }
}
