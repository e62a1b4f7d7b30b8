/*
 * Shows the titles of the PaymentOption list from the arguments as a plain tappable list. A tap
 * sends the option at that index under EXTRA_SERIALIZABLE_1 with BUTTON_POSITIVE, then dismisses.
 * The list is read from the arguments once to build the titles and again in the click handler, so
 * row positions map straight back to options.
 */
package ee.syrenor.checkout.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import ee.syrenor.R;
import ee.syrenor.base.dialog.BaseDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.network.api.magento.dto.PaymentOption;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentOptionsDialogFragment extends BaseDialogFragment {

    public static PaymentOptionsDialogFragment newInstance(ArrayList<PaymentOption> paymentOptions) {
        PaymentOptionsDialogFragment fragment = new PaymentOptionsDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("ee.syrenor.ARG_PAYMENT_OPTIONS", paymentOptions);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Entry i is the title of option i, which is what lets the click handler look the option up by
     * the tapped index.
     */
    private String[] getOptionTitles() {
        ArrayList<PaymentOption> options = getPaymentOptions();
        String[] paymentOptions = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            paymentOptions[i] = options.get(i).getTitle();
        }
        return paymentOptions;
    }

    private ArrayList<PaymentOption> getPaymentOptions() {
        return (ArrayList<PaymentOption>) getArguments().getSerializable("ee.syrenor.ARG_PAYMENT_OPTIONS");
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.title_pick_a_payment_type);
        // setItems gives no radio buttons or confirm button, so one tap both chooses and closes.
        builder.setItems(getOptionTitles(), (dialog, index) -> {
            Bundle extras = new Bundle();
            // The cast requires each PaymentOption to be Serializable, otherwise the tap throws
            // ClassCastException.
            extras.putSerializable("EXTRA_SERIALIZABLE_1", (Serializable) getPaymentOptions().get(index));
            sendEvent(DialogEvent.BUTTON_POSITIVE, extras);
            // Posted so the dismissal runs after the click callback has returned.
            getActivity().getWindow().getDecorView().post(dialog::dismiss);
        });
        return builder.create();
    }
}
