package ee.syrenor.base.dto;

/**
 * Tagged bus event for a result that may have been served from the response cache.
 */
public abstract class BaseRespDto extends BaseResp {

    private static final long serialVersionUID = 7040126315564412869L;

    private boolean fromCache;

    public BaseRespDto(String tag) {
        this.tag = tag;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }
}
