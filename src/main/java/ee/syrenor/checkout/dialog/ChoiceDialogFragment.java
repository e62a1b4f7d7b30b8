/*
 * Shows a single-choice list of named objects passed in the arguments and reports the confirmed
 * pick through the base class's sendEvent. newInstance packs the title, button texts, list,
 * preselected index and caller extras into the arguments. onCreate seeds selectedIndex, each row
 * click overwrites it, and onSaveInstanceState keeps it across recreation. On the positive button
 * the chosen object is put into the extras bundle under EXTRA_SERIALIZABLE_1 before the event is
 * sent.
 */
package ee.syrenor.checkout.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import ee.syrenor.R;
import ee.syrenor.base.dialog.BaseDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.network.api.base.inter.NamedObject;

import java.io.Serializable;
import java.util.ArrayList;

/*
* Outcomes: action 0 when a selection was confirmed, action 3 for cancel
 */
public class ChoiceDialogFragment extends BaseDialogFragment {

    /**
     * Row index the positive button will report; -1 means no choice. It can also hold an
     * out-of-range preselect value, so both readers bound-check it against the list size.
     */
    private int selectedIndex;

    /*
    * The cancel button is shown only when both okButtonText and cancelText are set.
    *
    * preselect for which index should be preselected
     */
    public static ChoiceDialogFragment newInstance(String title, String okButtonText, String cancelText, ArrayList<? extends NamedObject> data, int preselect, Bundle extras) {
        ChoiceDialogFragment fragment = new ChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putString("ee.syrenor.ARG_TITLE", title);
        args.putString("ee.syrenor.ARG_POS_BUTTON_TEXT", okButtonText);
        args.putString("ee.syrenor.ARG_NEG_BUTTON_TEXT", cancelText);
        args.putSerializable("ee.syrenor.ARG_DATA", data);
        args.putInt("ee.syrenor.ARG_PRESELECTION", preselect);
        args.putBundle("ee.syrenor.ARG_EXTRAS", extras);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the bundle the caller passed to newInstance, which is null when the caller passed
     * null.
     */
    private Bundle getExtras() {
        return getArguments().getBundle("ee.syrenor.ARG_EXTRAS");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored index takes priority over the preselect argument, so a row the user clicked
        // survives rotation. A saved state without the key yields -1.
        selectedIndex = (savedInstanceState != null ? savedInstanceState.getInt("ee.syrenor.STATE_CURRENT_SELECTION_INDEX", -1) : getArguments().getInt("ee.syrenor.ARG_PRESELECTION"));
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getArguments().getString("ee.syrenor.ARG_TITLE"));

        final ArrayList<? extends NamedObject> data = (ArrayList<? extends NamedObject>) getArguments().getSerializable("ee.syrenor.ARG_DATA");
        if (data != null) {
            // Out-of-range values check no row. For example, preselect 5 with 3 items gives -1,
            // and selectedIndex stays 5 until a row is clicked.
            int preselection = selectedIndex >= 0 && selectedIndex < data.size() ? selectedIndex : -1;
            CharSequence[] items = new CharSequence[data.size()];
            for (int i = 0; i < data.size(); i++) {
                items[i] = data.get(i).getName();
            }
            // A click only records the index. Nothing is sent until the positive button is
            // pressed.
            builder.setSingleChoiceItems(items, preselection, (dialog, which) -> selectedIndex = which);
        }
        if (getArguments().getString("ee.syrenor.ARG_POS_BUTTON_TEXT") != null) {
            builder.setPositiveButton(getArguments().getString("ee.syrenor.ARG_POS_BUTTON_TEXT"), (dialog, which) -> {
                final ArrayList<? extends NamedObject> data1 = (ArrayList<? extends NamedObject>) getArguments().getSerializable("ee.syrenor.ARG_DATA");
                // With no valid selection, no event is sent. For the 5-of-3 case above, 5 < 3
                // fails.
                if (data1 != null && (selectedIndex != -1 && selectedIndex < data1.size())) {
                    Bundle extras = getExtras();
                    if (extras == null) {
                        extras = new Bundle();
                    }
                    extras.putSerializable("EXTRA_SERIALIZABLE_1", (Serializable) data1.get(selectedIndex));
                    sendEvent(DialogEvent.BUTTON_POSITIVE, extras);
                }
            });
            // The cancel event carries the caller's extras unchanged, which may be null.
            if (getArguments().getString("ee.syrenor.ARG_NEG_BUTTON_TEXT") != null) {
                builder.setNegativeButton(getArguments().getString("ee.syrenor.ARG_NEG_BUTTON_TEXT"), (dialog, which) -> sendEvent(DialogEvent.DIALOG_CANCELLED, getExtras()));
            }
        }
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("ee.syrenor.STATE_CURRENT_SELECTION_INDEX", selectedIndex);
        super.onSaveInstanceState(outState);
    }
}
