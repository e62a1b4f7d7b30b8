/*
 * Pairs a LoyaltyStatus with the poll id handed to BaseRespDto. The status reference is final and
 * set once in the constructor, and toString prints only the status, not the poll id.
 */
package ee.syrenor.base.dto.loyalty;

import ee.syrenor.base.dto.BaseRespDto;

public class LoyaltyStatusResp extends BaseRespDto {

    private static final long serialVersionUID = 304038934666352143L;

    private final LoyaltyStatus loyaltyStatus;

    public LoyaltyStatusResp(LoyaltyStatus loyaltyStatus, String pollId) {
        super(pollId);

        this.loyaltyStatus = loyaltyStatus;
    }

    public LoyaltyStatus getLoyaltyStatus() {
        return loyaltyStatus;
    }

    @Override
    public String toString() {
        return "LoyaltyStatusResp{" +
                "loyaltyStatus=" +
                getLoyaltyStatus() +
                "}";
    }
}
