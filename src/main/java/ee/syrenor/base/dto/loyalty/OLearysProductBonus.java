/*
 * Adds no fields or logic to ProductBonus. LoyaltyStatus maps its OLearysProductBonus JSON key to
 * this type, and sortAndTagBaseLoyaltyTypes tags it and its vouchers with base type 4. toString
 * prefixes the class name to the ProductBonus output.
 */
package ee.syrenor.base.dto.loyalty;

import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OLearysProductBonus extends ProductBonus {

    private static final long serialVersionUID = 5886935691169543005L;

    public OLearysProductBonus() {

    }

    public OLearysProductBonus(BigDecimal currentProductCount, BigDecimal targetProductCount, long pendingVouchers,
            ArrayList<LoyaltyVoucher> vouchers) {
        super(currentProductCount, targetProductCount, pendingVouchers, vouchers);
    }

    @NonNull
    @Override
    public String toString() {
        return "OLearysProductBonus{} " + super.toString();
    }
}
