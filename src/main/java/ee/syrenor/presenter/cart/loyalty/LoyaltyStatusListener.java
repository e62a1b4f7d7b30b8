/*
 * Follows a loyalty status load, which can start, give a possibly null status, fail and complete.
 */
package ee.syrenor.presenter.cart.loyalty;

import android.support.annotation.Nullable;

import ee.syrenor.base.dto.loyalty.LoyaltyStatus;

public interface LoyaltyStatusListener {

    void onLoadStarted();

    void onLoaded(@Nullable LoyaltyStatus status);

    void onLoadFailed();

    void onLoadCompleted();
}
