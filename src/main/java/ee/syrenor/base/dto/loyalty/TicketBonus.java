/*
 * Tracks progress toward a ticket-count target with BigDecimal current and target counts, a
 * pending-voucher count and the issued vouchers. It is the only bonus type shown with setters for
 * both counts. LoyaltyStatus searches its vouchers second and tags it with base type 1.
 */
package ee.syrenor.base.dto.loyalty;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TicketBonus extends BaseLoyaltyBonus {

    private static final long serialVersionUID = -422918951046973923L;

    @SerializedName("CurrentTicketCount")
    private BigDecimal currentTicketCount;

    @SerializedName("TargetTicketCount")
    private BigDecimal targetTicketCount;

    @SerializedName("PendingVouchers")
    private long pendingVouchers;

    @SerializedName("Vouchers")
    private ArrayList<LoyaltyVoucher> vouchers;

    /**
     * Replaces the list reference; it does not merge with vouchers already held.
     */
    public void addVouchers(ArrayList<LoyaltyVoucher> vouchers) {
        this.vouchers = vouchers;
    }

    public BigDecimal getCurrentTicketCount() {
        return currentTicketCount;
    }

    public long getPendingVouchers() {
        return pendingVouchers;
    }

    public BigDecimal getTargetTicketCount() {
        return targetTicketCount;
    }

    /**
     * Returns the live list, or null if none was deserialized or set.
     */
    public ArrayList<LoyaltyVoucher> getVouchers() {
        return vouchers;
    }

    public void setCurrentTicketCount(BigDecimal currentTicketCount) {
        this.currentTicketCount = currentTicketCount;
    }

    public void setTargetTicketCount(BigDecimal targetTicketCount) {
        this.targetTicketCount = targetTicketCount;
    }

    @Override
    public String toString() {
        return "TicketBonus{" +
                "currentTicketCount=" +
                currentTicketCount +
                ", targetTicketCount=" +
                targetTicketCount +
                ", pendingVouchers=" +
                pendingVouchers +
                ", vouchers=" +
                vouchers +
                '}';
    }
}
