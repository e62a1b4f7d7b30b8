/*
 * Receives the start, the possibly null result and the end of a loyalty status load.
 */
package ee.syrenor.presenter.cart.loyalty;

import android.support.annotation.Nullable;

import ee.syrenor.base.dto.loyalty.LoyaltyStatus;

public interface LoyaltyStatusCallback {
    void onStart();

    void onResult(@Nullable LoyaltyStatus result);

    void onFinish();
}
