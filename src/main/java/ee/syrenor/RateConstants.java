/*
 * Holds feeRate, a BigDecimal of 15.0. The static block sets it after building a discarded
 * NonInstantiable through its marker-taking constructor, which delegates to the private one.
 */
package ee.syrenor;

import java.math.BigDecimal;

import app.runtime.internal.ConstructorMarker;

public final class RateConstants {
    public static final BigDecimal feeRate;

    static {
        new NonInstantiable(null);
        feeRate = BigDecimal.valueOf(15.0d);
    }

    public static final class NonInstantiable {
        private NonInstantiable() {
        }

        public NonInstantiable(ConstructorMarker marker) {
            this();
        }
    }
}
