package ee.syrenor.presenter.cart;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * Holds the voucher alarm ids and the known voucher numbers; the known-numbers getter is declared
 * non-null.
 */
public interface StringListStore {
    ArrayList<String> getVoucherAlarmIds();

    void setVoucherAlarmIds(@Nullable ArrayList<String> alarmIds);

    @NonNull
    ArrayList<String> getKnownVoucherNumbers();

    void setKnownVoucherNumbers(@Nullable ArrayList<String> voucherNumbers);
}
