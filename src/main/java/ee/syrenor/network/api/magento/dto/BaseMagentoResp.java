package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

import ee.syrenor.base.dto.MagentoError;

/**
 * Base class for Magento responses that may carry an error.
 */
public abstract class BaseMagentoResp extends MagentoAuthenticationError {

    private static final long serialVersionUID = 1369631580511286824L;

    public MagentoError error;

    public MagentoError getError() {
        return error;
    }

    public String getErrorAsString() {
        return error != null ? error.toString() : null;
    }

    /** Returns true if either {@link #error} or {@link #authenticationError} fields are not null/empty. */
    public boolean isMagentoError() {
        // authenticationError counts only when it is non-empty, while error counts whenever it is
        // not null.
        return error != null || !TextUtils.isEmpty(authenticationError);
    }

    @Override
    public String toString() {
        return "BaseMagentoResp{" +
                "error=" + error +
                ", authenticationError='" + authenticationError + '\'' +
                ", authenticationErrorDescription='" + authenticationErrorDescription + '\'' +
                '}';
    }
}
