/*
 * Holds the five loyalty bonus groups, each mapped from its own JSON key and any of which may be
 * null, and offers lookups across all their vouchers. Every multi-group method visits the groups
 * in one fixed order: purchase, ticket, product, iceCafeProductBonus, oLearysProductBonus. Within
 * this class, base types are set only by sortAndTagBaseLoyaltyTypes, which mutates the held lists
 * in place, so the voucher order and base types seen through the other methods depend on whether
 * it has run. findVoucherById and getAllBonusVouchers hand out the same voucher objects the groups
 * hold.
 */
package ee.syrenor.base.dto.loyalty;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.ui.contract.DateConverter;
import ee.syrenor.logging.VoucherDisplayHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class LoyaltyStatus implements Serializable {

    private static final long serialVersionUID = -9124614151192882810L;

    /**
     * Gson fills each field from the JSON key named in its SerializedName; a key missing from the
     * payload leaves the field null.
     */
    @SerializedName("IceCafeProductBonus")
    private IceCafeProductBonus iceCafeProductBonus;

    @SerializedName("OLearysProductBonus")
    private OLearysProductBonus oLearysProductBonus;

    @SerializedName("ProductBonus")
    private ProductBonus productBonus;

    @SerializedName("PurchaseBonus")
    private PurchaseBonus purchaseBonus;

    @SerializedName("TicketBonus")
    private TicketBonus ticketBonus;

    /**
     * Scans the groups in the order purchase, ticket, product, iceCafeProductBonus,
     * oLearysProductBonus and returns the first voucher whose number equals the argument, or null
     * if none does. Later groups are searched only while foundVoucher is still null, so if two
     * groups hold the same number the earlier group wins. TextUtils.equals also makes a null
     * argument match a voucher whose number is null.
     */
    public LoyaltyVoucher findVoucherById(String qrCodeVoucher) {
        LoyaltyVoucher foundVoucher = null;
        if (purchaseBonus != null) {
            if (purchaseBonus.getVouchers() != null && purchaseBonus.getVouchers().size() > 0) {
                for (LoyaltyVoucher voucher : purchaseBonus.getVouchers()) {
                    if (TextUtils.equals(voucher.getVoucherNumber(), qrCodeVoucher)) {
                        foundVoucher = voucher;
                        break;
                    }
                }
            }
        }
        // Each following block repeats the same scan for the next group and runs only if no
        // earlier group matched.
        if (foundVoucher == null) {
            if (ticketBonus != null) {
                if (ticketBonus.getVouchers() != null && ticketBonus.getVouchers().size() > 0) {
                    for (LoyaltyVoucher voucher : ticketBonus.getVouchers()) {
                        if (TextUtils.equals(voucher.getVoucherNumber(), qrCodeVoucher)) {
                            foundVoucher = voucher;
                            break;
                        }
                    }
                }
            }
        }
        if (foundVoucher == null) {
            if (productBonus != null) {
                if (productBonus.getVouchers() != null && productBonus.getVouchers().size() > 0) {
                    for (LoyaltyVoucher voucher : productBonus.getVouchers()) {
                        if (TextUtils.equals(voucher.getVoucherNumber(), qrCodeVoucher)) {
                            foundVoucher = voucher;
                            break;
                        }
                    }
                }
            }
        }
        if (foundVoucher == null) {
            if (iceCafeProductBonus != null) {
                if (iceCafeProductBonus.getVouchers() != null && iceCafeProductBonus.getVouchers().size() > 0) {
                    for (LoyaltyVoucher voucher : iceCafeProductBonus.getVouchers()) {
                        if (TextUtils.equals(voucher.getVoucherNumber(), qrCodeVoucher)) {
                            foundVoucher = voucher;
                            break;
                        }
                    }
                }
            }
        }
        if (foundVoucher == null) {
            if (oLearysProductBonus != null) {
                if (oLearysProductBonus.getVouchers() != null && oLearysProductBonus.getVouchers().size() > 0) {
                    for (LoyaltyVoucher voucher : oLearysProductBonus.getVouchers()) {
                        if (TextUtils.equals(voucher.getVoucherNumber(), qrCodeVoucher)) {
                            foundVoucher = voucher;
                            break;
                        }
                    }
                }
            }
        }
        return foundVoucher;
    }

    @NonNull
    public ArrayList<LoyaltyVoucher> getAllBonusVouchers() {
        // Always a fresh list, never null; an instance with no groups or no vouchers yields an
        // empty list. The voucher objects themselves are shared with the groups, so changing one
        // changes it in its group too.
        ArrayList<LoyaltyVoucher> allVouchers = new ArrayList<>();
        // Groups are appended in the same order findVoucherById searches. With a purchase group of
        // 2 vouchers and a product group of 1, the result holds the 2 purchase vouchers at indexes
        // 0 and 1 and the product voucher at index 2.
        if (purchaseBonus != null) {
            if (purchaseBonus.getVouchers() != null && purchaseBonus.getVouchers().size() > 0) {
                allVouchers.addAll(purchaseBonus.getVouchers());
            }
        }
        if (ticketBonus != null) {
            if (ticketBonus.getVouchers() != null && ticketBonus.getVouchers().size() > 0) {
                allVouchers.addAll(ticketBonus.getVouchers());
            }
        }
        if (productBonus != null) {
            if (productBonus.getVouchers() != null && productBonus.getVouchers().size() > 0) {
                allVouchers.addAll(productBonus.getVouchers());
            }
        }
        if (iceCafeProductBonus != null) {
            if (iceCafeProductBonus.getVouchers() != null && iceCafeProductBonus.getVouchers().size() > 0) {
                allVouchers.addAll(iceCafeProductBonus.getVouchers());
            }
        }
        if (oLearysProductBonus != null) {
            if (oLearysProductBonus.getVouchers() != null && oLearysProductBonus.getVouchers().size() > 0) {
                allVouchers.addAll(oLearysProductBonus.getVouchers());
            }
        }
        return allVouchers;
    }

    public IceCafeProductBonus getIceCafeProductBonus() {
        return iceCafeProductBonus;
    }

    public OLearysProductBonus getOLearysProductBonus() {
        return oLearysProductBonus;
    }

    public ProductBonus getProductBonus() {
        return productBonus;
    }

    public PurchaseBonus getPurchaseBonus() {
        return purchaseBonus;
    }

    public TicketBonus getTicketBonus() {
        return ticketBonus;
    }

    /**
     * True when at least one group was present in the payload; it does not check whether that
     * group holds any vouchers.
     */
    public boolean hasAnyData() {
        return purchaseBonus != null || ticketBonus != null || productBonus != null ||
               iceCafeProductBonus != null || oLearysProductBonus != null;
    }

    // Base types: 0 purchase, 1 ticket, 2 product, 3 ice cafe product, 4 O'Learys product
    public void sortAndTagBaseLoyaltyTypes(@NonNull DateConverter dateConverter) {
        // The group itself is tagged even when its voucher list is null or empty; sorting and
        // voucher tagging happen only for a non-empty list.
        if (getPurchaseBonus() != null) {
            getPurchaseBonus().setBaseType(0);

            if (getPurchaseBonus().getVouchers() != null) {
                if (getPurchaseBonus().getVouchers().size() > 0) {
                    // The list passed is the one the group holds, since getVouchers returns its
                    // field, so any reordering the helper does in place is kept by the group.
                    VoucherDisplayHelper.companion.sortByValidUntil(dateConverter,
                            getPurchaseBonus().getVouchers());

                    // Each voucher gets the same number as its group, so a voucher returned by
                    // findVoucherById or getAllBonusVouchers still shows which group it came from.
                    for (LoyaltyVoucher voucher : getPurchaseBonus().getVouchers()) {
                        voucher.setBaseType(0);
                    }
                }
            }
        }

        if (getTicketBonus() != null) {
            getTicketBonus().setBaseType(1);

            if (getTicketBonus().getVouchers() != null) {
                if (getTicketBonus().getVouchers().size() > 0) {
                    VoucherDisplayHelper.companion.sortByValidUntil(dateConverter,
                            getTicketBonus().getVouchers());

                    for (LoyaltyVoucher voucher : getTicketBonus().getVouchers()) {
                        voucher.setBaseType(1);
                    }
                }
            }
        }

        if (getProductBonus() != null) {
            getProductBonus().setBaseType(2);

            if (getProductBonus().getVouchers() != null) {
                if (getProductBonus().getVouchers().size() > 0) {
                    VoucherDisplayHelper.companion.sortByValidUntil(dateConverter,
                            getProductBonus().getVouchers());

                    for (LoyaltyVoucher voucher : getProductBonus().getVouchers()) {
                        voucher.setBaseType(2);
                    }
                }
            }
        }

        if (getIceCafeProductBonus() != null) {
            // iceCafeProductBonus and oLearysProductBonus are ProductBonus subclasses but get
            // their own numbers, 3 and 4, not the product group's 2.
            getIceCafeProductBonus().setBaseType(3);

            if (getIceCafeProductBonus().getVouchers() != null) {
                if (getIceCafeProductBonus().getVouchers().size() > 0) {
                    VoucherDisplayHelper.companion.sortByValidUntil(dateConverter,
                            getIceCafeProductBonus().getVouchers());

                    for (LoyaltyVoucher voucher : getIceCafeProductBonus().getVouchers()) {
                        voucher.setBaseType(3);
                    }
                }
            }
        }

        if (getOLearysProductBonus() != null) {
            getOLearysProductBonus().setBaseType(4);

            if (getOLearysProductBonus().getVouchers() != null) {
                if (getOLearysProductBonus().getVouchers().size() > 0) {
                    VoucherDisplayHelper.companion.sortByValidUntil(dateConverter,
                            getOLearysProductBonus().getVouchers());

                    for (LoyaltyVoucher voucher : getOLearysProductBonus().getVouchers()) {
                        voucher.setBaseType(4);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Lists the groups in the same order as the other methods; a missing group prints as null.
        return "LoyaltyStatus{" +
                "purchaseBonus=" +
                purchaseBonus +
                ", ticketBonus=" +
                ticketBonus +
                ", productBonus=" +
                productBonus +
                ", iceCafeProductBonus=" +
                iceCafeProductBonus +
                ", oLearysProductBonus=" +
                oLearysProductBonus +
                '}';
    }
}
