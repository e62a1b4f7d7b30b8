/*
 * Builds an alert dialog from strings kept in the fragment's argument bundle, so the dialog can be
 * rebuilt after the fragment is recreated. Each button that is tapped posts a DialogEvent with its
 * action and the caller's extras bundle through the inherited sendEvent.
 */
package ee.syrenor.base.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import ee.syrenor.R;
import ee.syrenor.base.dialog.event.DialogEvent;

/**
 * A message with up to three buttons. The positive, negative and neutral buttons send DialogEvent
 * actions 0, 1 and 2 (cancelling sends 3), with the bundle given to newInstance; a null button text
 * leaves that button out.
 */
public class MessageDialogFragment extends BaseDialogFragment {

    /**
     * Single-button form: negative and neutral are null, so onCreateDialog leaves them out.
     */
    public static MessageDialogFragment newInstance(String title, String message, String positiveButton) {
        return newInstance(title, message, positiveButton, null, null);
    }

    public static MessageDialogFragment newInstance(String title, String message, String positiveButton,
                                                    @Nullable String negativeButton, @Nullable String neutralButton) {
        return newInstance(title, message, positiveButton, negativeButton, neutralButton, null);
    }

    public static MessageDialogFragment newInstance(String title, String message, String positiveButton,
                                                    @Nullable String negativeButton, @Nullable String neutralButton,
                                                    @Nullable Bundle extras) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        // Every value goes into the arguments, nulls included; a null button text is stored as
        // null and skipped later.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positiveButton);
        args.putString("negative", negativeButton);
        args.putString("neutral", neutralButton);
        // The extras bundle is handed back unchanged with every button's event, so the receiver
        // gets whatever context the caller attached.
        args.putBundle("extras", extras);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Read once and captured by all three click listeners.
        final Bundle extras = args.getBundle("extras");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(args.getString("title"));
        builder.setMessage(args.getString("message"));
        // Each button is added only when its text is non-null, so a dialog given only a positive
        // text has one button.
        if (args.getString("positive") != null) {
            builder.setPositiveButton(args.getString("positive"), (dialog, which) -> sendEvent(DialogEvent.BUTTON_POSITIVE, extras));
        }
        if (args.getString("negative") != null) {
            builder.setNegativeButton(args.getString("negative"), (dialog, which) -> sendEvent(DialogEvent.BUTTON_NEGATIVE, extras));
        }
        if (args.getString("neutral") != null) {
            builder.setNeutralButton(args.getString("neutral"), (dialog, which) -> sendEvent(DialogEvent.BUTTON_NEUTRAL, extras));
        }
        return builder.create();
    }
}
