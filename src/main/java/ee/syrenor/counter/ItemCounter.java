package ee.syrenor.counter;

import ee.syrenor.ui.contract.MainModelAccess;

/**
 * Model access that also gives the plural label (a plurals resource) of a voucher type.
 */
public interface ItemCounter extends MainModelAccess {

    int getVoucherTypeLabel(int voucherType);
}
