/*
 * Holds one loyalty voucher as read from JSON (number, expiry text, face value and product code)
 * and exposes it through the overridden discount accessors. The voucher number serves as discount
 * code, display name and item id alike, the face value serves as discount value, and the discount
 * type is fixed at 2.
 */
package ee.syrenor.base.dto.loyalty;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class LoyaltyVoucher extends BaseLoyaltyBonus {

    private static final long serialVersionUID = 6867228660913250861L;

    @SerializedName("VoucherNumber")
    private String voucherNumber;

    /**
     * Kept as the raw string from JSON; nothing in this class parses it.
     */
    @SerializedName("ValidUntil")
    private String validUntil;

    @SerializedName("FaceValue")
    private BigDecimal faceValue;

    @SerializedName("ProductCode")
    private String productCode;

    /**
     * Copies all four JSON fields from another voucher and assigns the given base type rather than
     * the source's, so the copy can carry a different tag without touching the original.
     */
    protected LoyaltyVoucher(@NonNull LoyaltyVoucher loyaltyVoucher, int baseType) {
        this.voucherNumber = loyaltyVoucher.voucherNumber;
        this.validUntil    = loyaltyVoucher.validUntil;
        this.faceValue     = loyaltyVoucher.faceValue;
        this.productCode   = loyaltyVoucher.productCode;
        this.setBaseType(baseType);
    }

    @Override
    public String getDiscountCode() {
        return voucherNumber;
    }

    @Override
    public String getDiscountDisplayName() {
        return voucherNumber;
    }

    @Override
    public String getDiscountItemId() {
        return voucherNumber;
    }

    @Override
    public int getDiscountType() {
        return 2;
    }

    @Override
    public BigDecimal getDiscountValue() {
        return faceValue;
    }

    public BigDecimal getFaceValue() {
        return faceValue;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public String getVoucherNumber() {
        return voucherNumber;
    }

    @NonNull
    @Override
    public String toString() {
        return "LoyaltyVoucher{" +
               "voucherNumber='" +
               voucherNumber +
               '\'' +
               ", validUntil='" +
               validUntil +
               '\'' +
               ", productCode='" +
               productCode +
               '\'' +
               ", faceValue=" +
               faceValue +
               '}';
    }
}
