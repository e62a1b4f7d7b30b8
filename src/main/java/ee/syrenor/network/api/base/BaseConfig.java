/*
 * Holds one compile-time boolean constant, set to false, for callers to check.
 */
package ee.syrenor.network.api.base;

public class BaseConfig {
	
	public static final boolean USE_DEBUG_LOYALTY_DATA = false;
}
