/*
 * Adds no fields or logic to ProductBonus. LoyaltyStatus maps its IceCafeProductBonus JSON key to
 * this type, and sortAndTagBaseLoyaltyTypes tags it and its vouchers with base type 3. toString
 * prefixes the class name to the ProductBonus output.
 */
package ee.syrenor.base.dto.loyalty;

import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.util.ArrayList;

public class IceCafeProductBonus extends ProductBonus {

    private static final long serialVersionUID = 5604175769144535807L;

    public IceCafeProductBonus() {

    }

    public IceCafeProductBonus(BigDecimal currentProductCount, BigDecimal targetProductCount, long pendingVouchers,
            ArrayList<LoyaltyVoucher> vouchers) {
        super(currentProductCount, targetProductCount, pendingVouchers, vouchers);
    }

    @NonNull
    @Override
    public String toString() {
        return "IceCafeProductBonus{} " + super.toString();
    }
}
