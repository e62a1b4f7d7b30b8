package ee.syrenor.base.dto;

import android.text.TextUtils;

/**
 * Bus event carrying the tag of the request it answers; screens match it with isFor.
 */
public abstract class BaseResp extends BaseObject {

    private static final long serialVersionUID = -2390764046129380542L;

    protected String tag;

    public String getTag() {
        return tag;
    }

    public boolean isFor(String tag) {
        return TextUtils.equals(tag, this.tag);
    }

    @Override
    public String toString() {
        return "BaseResp{" +
                "tag='" + tag + '\'' +
                '}';
    }
}
