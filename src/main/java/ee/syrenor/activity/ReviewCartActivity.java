/*
 * Checkout review screen built on BaseReviewActivity. It hosts a ReviewCartFragment and answers
 * the base class's order id and order-placed questions from that fragment. Order verification
 * results arrive as Otto bus events. Only those that match getVerifyTag are handled: the
 * verification dialog is dismissed, then the confirmed order or a failure is shown.
 */
package ee.syrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ee.syrenor.R;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.dto.OrderDataResp;
import ee.syrenor.fragment.ReviewCartFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.Order;

public class ReviewCartActivity extends BaseReviewActivity {

    @Override
    protected String getOrderId() {
        ReviewCartFragment rf = (ReviewCartFragment) getSupportFragmentManager().findFragmentByTag("ee.syrenor.TAG_FRAGMENT_REVIEW");
        // The order id is the fragment's, and it is null until the review fragment has been added.
        return rf != null ? rf.getOrderId() : null;
    }

    public static void start(Fragment fragment, int requestCode) {
        // Started for result from a fragment, so the result is delivered back through that
        // fragment.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ReviewCartActivity.class), requestCode);
    }

    private void showReviewFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ReviewCartFragment reviewCartFragment = (ReviewCartFragment) fragmentManager.findFragmentByTag("ee.syrenor.TAG_FRAGMENT_REVIEW");
        // An existing fragment under this tag, as after recreation, is reused.
        if (reviewCartFragment != null) {
            return;
        }
        reviewCartFragment = ReviewCartFragment.newInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.layout_fragment_container, reviewCartFragment, "ee.syrenor.TAG_FRAGMENT_REVIEW");
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_activity_layout);

        setupToolbar(getString(R.string.title_checkout_review), true);

        showReviewFragment();

        // logError on each create is paired with logEvent in onDestroy.
        SessionManager.getInstance(this).logError(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance(this).logEvent(this);
    }

    @com.squareup.otto.Subscribe
    public void onGetOrderSuccess(OrderDataResp orderDataResp) {
        // Responses for other requests share the bus, so any whose tag differs from getVerifyTag
        // are ignored.
        if(!orderDataResp.isFor(getVerifyTag())) return;

        DialogUtil.dismissDialogFragment(this, getVerifyTag());
        // Paid means confirmed; any unpaid result goes to the failure path along with the updated
        // order.
        boolean orderPaid = orderDataResp.isOrderPaid();
        Order updatedOrder = orderDataResp.getOrder();
        if(orderPaid) {
            showOrderConfirmed(updatedOrder);
        } else {
            showOrderConfirmFailure(updatedOrder);
        }
    }

    @com.squareup.otto.Subscribe
    public void onRequestFailed(ErrorResponse resp) {
        // Logged before the tag check, so failures for unrelated requests are logged too.
        logger.error("onRequestFailed: " + resp);
        if(!resp.isFor(getVerifyTag())) return;

        logger.debug("onRequestFailed - resp: " + resp);

        DialogUtil.dismissDialogFragment(this, getVerifyTag());

        // The cast picks the Order overload, since no order is available on failure.
        showOrderConfirmFailure((Order) null);
    }

    @Override
    protected boolean shouldFinishOnFail() {
        return false;
    }

    @Override
    protected boolean isOrderPlaced() {
        ReviewCartFragment rf = (ReviewCartFragment) getSupportFragmentManager().findFragmentByTag("ee.syrenor.TAG_FRAGMENT_REVIEW");
        // The order counts as placed only for a free cart.
        return rf != null && rf.isFreeCart();
    }
}
