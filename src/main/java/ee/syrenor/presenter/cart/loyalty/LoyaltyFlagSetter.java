/*
 * Sets a boolean flag stored under a string key.
 */
package ee.syrenor.presenter.cart.loyalty;

public interface LoyaltyFlagSetter {

    void setFlag(String key, boolean flag);
}
