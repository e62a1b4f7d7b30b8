/*
 * Tracks progress toward a product-count target with BigDecimal current and target counts, a count
 * of pending vouchers and the list of vouchers already issued. IceCafeProductBonus and
 * OLearysProductBonus extend it without changes, so the fields and accessors here serve all three
 * product entries in LoyaltyStatus.
 */
package ee.syrenor.base.dto.loyalty;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductBonus extends BaseLoyaltyBonus {

    private static final long serialVersionUID = -7842255764788742033L;

    @SerializedName("CurrentProductCount")
    private BigDecimal currentProductCount;

    @SerializedName("TargetProductCount")
    private BigDecimal targetProductCount;

    /**
     * A primitive long, so a missing PendingVouchers key leaves it at 0, while a missing Vouchers
     * key leaves vouchers null; LoyaltyStatus checks for null before iterating.
     */
    @SerializedName("PendingVouchers")
    private long pendingVouchers;

    @SerializedName("Vouchers")
    private ArrayList<LoyaltyVoucher> vouchers;

    public ProductBonus() {

    }

    public ProductBonus(BigDecimal currentProductCount, BigDecimal targetProductCount, long pendingVouchers,
            ArrayList<LoyaltyVoucher> vouchers) {
        this.currentProductCount = currentProductCount;
        this.targetProductCount  = targetProductCount;
        this.pendingVouchers     = pendingVouchers;
        this.vouchers            = vouchers;
    }

    /**
     * Replaces the held list reference with the argument rather than appending to it; passing null
     * clears it.
     */
    public void addVouchers(ArrayList<LoyaltyVoucher> vouchers) {
        this.vouchers = vouchers;
    }

    public BigDecimal getCurrentProductCount() {
        return currentProductCount;
    }

    public long getPendingVouchers() {
        return pendingVouchers;
    }

    public BigDecimal getTargetProductCount() {
        return targetProductCount;
    }

    /**
     * Returns the live list, so sorting or edits made through it change this bonus.
     */
    public ArrayList<LoyaltyVoucher> getVouchers() {
        return vouchers;
    }

    public void setCurrentProductCount(BigDecimal currentProductCount) {
        this.currentProductCount = currentProductCount;
    }

    @NonNull
    @Override
    public String toString() {
        return "ProductBonus{" +
                "currentProductCount=" +
                currentProductCount +
                ", targetProductCount=" +
                targetProductCount +
                ", pendingVouchers=" +
                pendingVouchers +
                ", vouchers=" +
                vouchers +
                '}';
    }
}
