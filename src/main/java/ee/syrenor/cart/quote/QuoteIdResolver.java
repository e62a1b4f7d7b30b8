/*
 * Takes the quote id from the cart that a DiscountCartView holds, or reports through that view's
 * onError why it can't, and records whether the id is still pending. Callers chain resolve(),
 * check isPending(), and call getQuoteId() only after that check passes.
 */
package ee.syrenor.cart.quote;

import android.text.TextUtils;

import app.logging.Logger;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.presenter.cart.DiscountCartView;
import ee.syrenor.network.api.magento.dto.ShoppingCartData;

import java.io.IOException;

public final class QuoteIdResolver {

  private final Logger log;

  private final DiscountCartView access;
  private final String requestTag;
  /**
   * Set only when resolve() finds a non-empty id in the cart, and null until then.
   */
  private String quoteId;
  private boolean pending;

  public QuoteIdResolver(String requestTag,
                         DiscountCartView access) {
    this.log = Logger.getLogger(this);
    this.access = access;
    this.requestTag = requestTag;
    // Starts as pending, so an instance that has never resolved an id is not treated as ready.
    this.pending = true;
  }

  public String getQuoteId() {
    // Throws NullPointerException until some resolve() call has found an id.
    if (quoteId == null) {
      throw new NullPointerException();
    }
    return quoteId;
  }

  public QuoteIdResolver resolve() {
    String invalidState = null;
    if (access.getCart() != null && !TextUtils.isEmpty(access.getCart().getQuoteId())) {
      quoteId = access.getCart().getQuoteId();
      pending = false;
      log.debug("Using quote id from shopping cart - qouoteId: %s", quoteId);
    } else {
      if (access.getCart() == null) {
        invalidState = "Invalid state, unable to access the shopping cart.";
      } else {
        invalidState = "Invalid state, missing shopping cart quote id.";
      }

      // The view gets the reason wrapped as an unexpected IOException-based error tagged with
      // requestTag, and pending stays true.
      final ErrorResponse error = new ErrorResponse(requestTag,
          RetrofitError.unexpectedError(new IOException(invalidState)));
      access.onError(error);
      pending = true;
      log.debug(invalidState);
    }

    return this;
  }

  public boolean isPending() {
    return pending;
  }
}
