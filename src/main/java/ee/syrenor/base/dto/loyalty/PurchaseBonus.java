/*
 * Tracks progress toward a target sum as BigDecimal current and target sums, plus a
 * pending-voucher count and the issued vouchers. LoyaltyStatus searches its vouchers first and
 * tags it with base type 0.
 */
package ee.syrenor.base.dto.loyalty;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PurchaseBonus extends BaseLoyaltyBonus {

    private static final long serialVersionUID = -7947089657300625886L;

    @SerializedName("CurrentSum")
    private BigDecimal currentSum;

    @SerializedName("TargetSum")
    private BigDecimal targetSum;

    /**
     * Defaults to 0 when the key is absent, being a primitive.
     */
    @SerializedName("PendingVouchers")
    private long pendingVouchers;

    @SerializedName("Vouchers")
    private ArrayList<LoyaltyVoucher> vouchers;

    /**
     * Replaces the voucher list reference instead of adding to it.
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

    /**
     * Returns the stored list itself; it stays null until set from JSON or by addVouchers.
     */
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
