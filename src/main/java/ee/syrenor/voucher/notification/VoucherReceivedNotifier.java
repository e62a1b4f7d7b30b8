package ee.syrenor.voucher.notification;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import ee.syrenor.base.dto.loyalty.LoyaltyStatus;
import ee.syrenor.base.dto.loyalty.LoyaltyVoucher;
import ee.syrenor.presenter.cart.DiscountCartView;
import ee.syrenor.presenter.cart.loyalty.LoyaltyStatusCallback;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class takes care of keeping track of received vouchers, so that we can make sure we notify each voucher
 * exactly once.
 */
public class VoucherReceivedNotifier implements LoyaltyStatusCallback {

    /**
     * Known voucher numbers are kept in the string list store, so "new" means not seen in any
     * earlier result still on record.
     */
    private final Logger log = Logger.of(this);

    /**
     * An object to sync the public methods from being called from multiple threads at the same time.
     */
    private final Object lock = new Object();

    /**
     * Dependencies to all parts of the system are here.
     */
    private final DiscountCartView services;

    /**
     * Creates a new voucher received notifier.
     *
     * @param services A reference to all the services.
     */
    public VoucherReceivedNotifier(@NonNull DiscountCartView services) {
        this.services = services;
    }

    @Override
    public void onStart() {
        log.debug("clearAllShownVoucherReceivedNotifications");
        // Clearing the known numbers at start makes the next result treat every voucher as new and
        // notify for all of them.
        services.getStringListStore().setKnownVoucherNumbers(null);
    }

    @Override
    public void onResult(@Nullable LoyaltyStatus loyaltyStatus) {
        // Reading and writing the stored list is a read-modify-write, so the lock keeps two
        // results from running over each other.
        synchronized (lock) {
            if (loyaltyStatus == null) {
                log.debug("showVoucherReceivedNotificationIfNeeded - loyaltyStatus == null, no need");
                return;
            }
            log.debug("showVoucherReceivedNotificationIfNeeded");
            ArrayList<LoyaltyVoucher> newVouchers = findNewVouchers(loyaltyStatus);
            // Now if newVouchers.size() > 0 there are new vouchers!
            log.debug("showVoucherReceivedNotificationIfNeeded: Found " + newVouchers.size()
                    + " new vouchers");
            if (newVouchers.size() == 0) {
                return;
            }
            // The notification shows only the number of new vouchers, not which ones.
            services.getProgressListener().showVoucherReceivedNotification(newVouchers.size());
        }
    }

    /**
     * Finds the vouchers not seen before and updates the stored list of known voucher numbers.
     *
     * @param loyaltyStatus A loyalty status object.
     * @return The vouchers that are new since the last invocation.
     */
    @NonNull
    @VisibleForTesting
    ArrayList<LoyaltyVoucher> findNewVouchers(@NonNull LoyaltyStatus loyaltyStatus) {
        ArrayList<LoyaltyVoucher> vouchers = loyaltyStatus.getAllBonusVouchers();

        // An empty server list wipes memory, so vouchers that come back later are announced again.
        if (vouchers.size() == 0) {
            // No vouchers found, clear the list of know vouchers.
            log.debug("No vouchers found, removing all known vouchers");
            services.getStringListStore().setKnownVoucherNumbers(null);
            return new ArrayList<>();
        }

        ArrayList<String> knownVoucherIds = services.getStringListStore().getKnownVoucherNumbers();
        // This step relies on the store returning a list that can be changed and is not null.
        if (knownVoucherIds.size() == 0) {
            log.debug("We have " + vouchers.size() + " new vouchers");
            for (LoyaltyVoucher voucher : vouchers) {
                log.debug("Remembering a new voucher " + voucher.getVoucherNumber());
                knownVoucherIds.add(voucher.getVoucherNumber());
            }
            // With nothing on record, every current voucher counts as new, including duplicate
            // numbers.
            services.getStringListStore().setKnownVoucherNumbers(knownVoucherIds);
            // Also as the list was empty, this is a new voucher. We wish to notify about it.
            return vouchers;
        }

        // Return value.
        ArrayList<LoyaltyVoucher> newVouchers = new ArrayList<>();

        // We have vouchers and we know of vouchers, so now it is time to take a closer look.
        HashSet<String> vouchersSet = new HashSet<>();
        // Create the set of current voucher numbers. This is used to check if a known voucher is still in our current list.
        for (LoyaltyVoucher voucher : vouchers) {
            vouchersSet.add(voucher.getVoucherNumber());
        }
        // Create a set for easier lookups.
        HashSet<String> knownVouchersSet = new HashSet<>(
                knownVoucherIds);

        // Iterate all the new vouchers and see if they are for a known voucher.
        for (LoyaltyVoucher voucher : vouchers) {
            // A number that shows up twice in one result is added twice to both lists, since the
            // known set is not updated inside this loop.
            if (!knownVouchersSet.contains(voucher.getVoucherNumber())) {
                // No voucher found! This is a new voucher!
                log.debug("Remembering a new voucher " + voucher.getVoucherNumber());
                knownVoucherIds.add(voucher.getVoucherNumber());
                newVouchers.add(voucher);
            }
        }

        // Clean up: If we know of a voucher that is no longer returned by the server - forget about it.
        Iterator<String> it = knownVoucherIds.iterator();
        while (it.hasNext()) {
            String knownVoucherNumber = it.next();
            if (!vouchersSet.contains(knownVoucherNumber)) {
                log.debug("Removing a disappeared voucher " + knownVoucherNumber);
                it.remove();
            }
        }

        // Update the voucher list.
        services.getStringListStore().setKnownVoucherNumbers(knownVoucherIds);

        return newVouchers;
    }

    @Override
    public void onFinish() {
        // Finishing cancels the voucher-received notification.
        services.getProgressListener().cancelVoucherReceivedNotification();
    }
}
