package ee.syrenor.base.dto.loyalty;

import android.support.annotation.NonNull;

import b.b.c.x.c_2;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Sum-based bonus: spending runs from the current sum toward the target sum.
 */
public class PurchaseBonus extends BaseLoyaltyBonus {

    private static final long serialVersionUID = -7947089657300625886L;

    @c_2("CurrentSum")
    private BigDecimal currentSum;

    @c_2("TargetSum")
    private BigDecimal targetSum;

    @c_2("PendingVouchers")
    private long pendingVouchers;

    @c_2("Vouchers")
    private ArrayList<LoyaltyVoucher> vouchers;

    /**
     * Replaces the whole list rather than appending, and it may be null.
     */
    public void addVouchers(ArrayList<LoyaltyVoucher> vouchers) {
        this.vouchers = vouchers;
    }

    public BigDecimal getCurrentSum() {
        return currentSum;
    }

    public long getPendingVouchers() {
        return pendingVouchers;
    }

    public BigDecimal getTargetSum() {
        return targetSum;
    }

    public ArrayList<LoyaltyVoucher> getVouchers() {
        return vouchers;
    }

    public void setCurrentSum(BigDecimal currentSum) {
        this.currentSum = currentSum;
    }

    @NonNull
    @Override
    public String toString() {
        return "PurchaseBonus{" +
               "currentSum=" +
               currentSum +
               ", targetSum=" +
               targetSum +
               ", pendingVouchers=" +
               pendingVouchers +
               ", vouchers=" +
               vouchers +
               '}';
    }

}
