package ee.syrenor.presenter.cart;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * Holds selected and pending string lists; the pending getter is declared non-null.
 */
public interface StringListStore {
    ArrayList<String> getSelectedItems();

    void setSelectedItems(@Nullable ArrayList<String> items);

    @NonNull
    ArrayList<String> getPendingItems();

    void setPendingItems(@Nullable ArrayList<String> pendingItems);

    /** The voucher alarm ids are the selected items. */
    default ArrayList<String> getVoucherAlarmIds() {
        return getSelectedItems();
    }

    default void setVoucherAlarmIds(@Nullable ArrayList<String> alarmIds) {
        setSelectedItems(alarmIds);
    }

    /** The known voucher numbers are the pending items. */
    @NonNull
    default ArrayList<String> getKnownVoucherNumbers() {
        return getPendingItems();
    }

    default void setKnownVoucherNumbers(@Nullable ArrayList<String> voucherNumbers) {
        setPendingItems(voucherNumbers);
    }
}
