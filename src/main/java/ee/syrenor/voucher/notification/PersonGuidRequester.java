package ee.syrenor.voucher.notification;

import android.support.annotation.NonNull;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.presenter.cart.DiscountCartView;
import ee.syrenor.presenter.cart.loyalty.LoyaltyFlagSetter;
import ee.syrenor.checkout.DiscountPresenter;
import app.logging.Logger;

import java.io.IOException;

/**
 * Requests the person GUID of the logged in user.
 */
public class PersonGuidRequester implements LoyaltyFlagSetter {

    /**
     * The environment that provides the login state, error reporting and the API used to load the
     * loyalty status.
     */
    @NonNull
    private DiscountCartView s;

    /**
     * Creates a new GUID requester.
     *
     * @param s Our environment.
     */
    public PersonGuidRequester(@NonNull DiscountCartView s) {
        // The logger is created but never kept.
        Logger.of(this);
        this.s = s;
    }

    @Override
    public void setFlag(String token, boolean userInitiated) {
        // The GUID can only be requested when the user is logged in.
        if (!s.isLoggedIn2()) {
            // The error is only reported when the user asked for it, and background calls return
            // without saying anything.
            if (userInitiated) {
                s.onError(new ErrorResponse(token,
                        RetrofitError.unexpectedError(new IOException(
                                "User is not logged in, unable to get the person GUID value!"))));
            }
            return;
        }
        // A new presenter is made on every call.
        DiscountPresenter presenter = new DiscountPresenter(s, s.getMagentoApi());
        presenter.loadLoyaltyStatus(token);
    }
}
