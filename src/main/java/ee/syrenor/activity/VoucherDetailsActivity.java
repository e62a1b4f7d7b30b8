/*
 * Shows one loyalty voucher at maximum brightness with the orientation locked. start packs the
 * voucher type, number and product code into an Intent. onCreate validates them, locks the
 * orientation and adds a VoucherDetailsFragment once. When the session is invalidated it launches
 * login, and loginInProgress stops duplicate launches. onActivityResult closes the screen if the
 * user is still not logged in, and onSaveInstanceState keeps the orientation and the login flag
 * across recreation.
 */
package ee.syrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import ee.syrenor.R;
import ee.syrenor.base.dto.loyalty.LoyaltyVoucher;
import ee.syrenor.fragment.VoucherDetailsFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.ScreenBrightnessUtils;
import ee.syrenor.util.ViewUtils;

public class VoucherDetailsActivity extends BaseAuthActivity {
    /**
     * Set when login is launched and cleared only when request code 0 returns with a logged-in
     * session; saved and restored with instance state.
     */
    private boolean loginInProgress;

    private void showVoucherDetails(int voucherType, String voucherId, String productCode) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An existing fragment under this tag is reused, as after recreation.
        VoucherDetailsFragment voucherDetailsFragment = (VoucherDetailsFragment) fragmentManager.findFragmentByTag("ee.apollocinema.TAG_FRAGMENT_VOUCHER_DETAILS");
        if (voucherDetailsFragment != null) {
            return;
        }

        voucherDetailsFragment = VoucherDetailsFragment.newInstance(voucherType, voucherId, productCode);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.layout_fragment_container, voucherDetailsFragment, "ee.apollocinema.TAG_FRAGMENT_VOUCHER_DETAILS");
        transaction.commit();
    }

    public static void start(Fragment fragment, LoyaltyVoucher voucher, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), VoucherDetailsActivity.class);
        intent.putExtra("ee.apollocinema.EXTRA_VOUCHER_TYPE", voucher.getBaseType());
        intent.putExtra("ee.apollocinema.EXTRA_VOUCHER_ID", voucher.getVoucherNumber());
        intent.putExtra("ee.apollocinema.EXTRA_VOUCHER_PRODUCTCODE", voucher.getProductCode());

        fragment.startActivityForResult(intent, requestCode);
    }

    private void startLoginForTicket() {
        // Repeated invalidations while login is open do nothing.
        if (loginInProgress) {
            return;
        }

        logger.debug("startLoginForTicket");

        loginInProgress = true;

        LoginActivity.start(this, 0, 1, 0, true);
    }

    @Override
    public boolean onSessionInvalidated() {
        logger.debug("onSessionInvalidated");

        startLoginForTicket();

        return true;
    }

    @Override
    protected boolean returnToMainIfNotified() {
        // Only when launched with the notification extra set to true: MainActivity is started with
        // NEW_TASK and CLEAR_TOP, this activity finishes and true is returned.
        if (getIntent() != null && getIntent().getBooleanExtra("ee.apollocinema.EXTRA_STARTED_FROM_NOTIFICATION", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 without a logged-in session closes the screen; with one, the flag clears
        // so a later invalidation can start login again.
        if (requestCode == 0 && !SessionManager.getInstance(this).isLoggedIn2()) {
            logger.debug("onActivityResult: Still not ticket data, escaping ..");
            finish();
        } else if (requestCode == 0) {
            loginInProgress = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets maximum screen brightness on every create, recreation included.
        ScreenBrightnessUtils.setMaxScreenBrightness(this);

        setContentView(R.layout.generic_activity_layout);

        if (savedInstanceState != null) {
            loginInProgress = savedInstanceState.getBoolean("ee.apollocinema.STATE_LOGIN_VOUCHER_DETAILS", false);
        }
        // A fresh launch locks to the current display orientation; a recreation reuses the
        // orientation saved in onSaveInstanceState, which keeps the lock in place.
        int orientation = savedInstanceState != null ? savedInstanceState.getInt("ee.apollocinema.STATE_ORIENTATION") : AppUtil.getDisplayOrientation(this);
        logger.debug("onCreate locking Voucher details to " + orientation);
        setRequestedOrientation(orientation);

        String voucherId = null;
        // -1 marks a missing type; getInt below uses the same default, so an absent key stays -1.
        int voucherType = -1;
        String productCode = null;
        if(getIntent().getExtras() != null) {
            voucherType = getIntent().getExtras().getInt("ee.apollocinema.EXTRA_VOUCHER_TYPE", -1);
            voucherId = getIntent().getExtras().getString("ee.apollocinema.EXTRA_VOUCHER_ID");
            productCode = getIntent().getExtras().getString("ee.apollocinema.EXTRA_VOUCHER_PRODUCTCODE");
        }


        // A missing type or an empty voucher id finishes the activity; the product code may stay
        // null.
        if(voucherType == -1 || TextUtils.isEmpty(voucherId)) {
            logger.error("Extras are missing, aborting ..");
            finish();
            return;
        }

        // The toolbar title comes from the voucher type.
        setupToolbar(ViewUtils.giftCardLabel(this, voucherType), true);

        showVoucherDetails(voucherType, voucherId, productCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ee.apollocinema.STATE_ORIENTATION", AppUtil.getDisplayOrientation(this));
        outState.putBoolean("ee.apollocinema.STATE_LOGIN_VOUCHER_DETAILS", loginInProgress);
    }
}
