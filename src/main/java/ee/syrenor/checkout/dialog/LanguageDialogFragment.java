/*
 * Lists the languages from LanguageManager and checks the row whose code equals the stored
 * language preference. A tap sends that row's code under EXTRA_STRING_1 with BUTTON_POSITIVE and
 * then dismisses. Names and codes are read by the same index, so the two arrays must be in the
 * same order and have equal length.
 */
package ee.syrenor.checkout.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import ee.syrenor.R;
import ee.syrenor.base.dialog.BaseDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.util.LanguageManager;
import ee.syrenor.util.PrefsHelper;

public class LanguageDialogFragment extends BaseDialogFragment {

    /**
     * An empty arguments bundle is attached even though nothing is stored in it.
     */
    public static LanguageDialogFragment newInstance() {
        LanguageDialogFragment fragment = new LanguageDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] names = LanguageManager.getLanguageNames();
        final String[] codes = LanguageManager.getLanguageCodes();

        String currentLang = PrefsHelper.getLanguage((Context) getActivity(), (String) null);
        // Stays -1, so no row is checked, when the stored language is null or is not among the
        // codes.
        int preselectIndex = -1;
        for (int i = 0; i < codes.length; i++) {
            if (TextUtils.equals(codes[i], currentLang)) {
                preselectIndex = i;
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.text_choose_language);
        // There is no confirm button: the tap itself is the choice.
        builder.setSingleChoiceItems(names, preselectIndex, (dialog, which) -> {
            Bundle extras = new Bundle();
            extras.putString("EXTRA_STRING_1", codes[which]);
            sendEvent(DialogEvent.BUTTON_POSITIVE, extras);
            // Dismissal is posted to the decor view, so it runs after this click callback returns
            // rather than inside it.
            getActivity().getWindow().getDecorView().post(dialog::dismiss);
        });
        return builder.create();
    }
}
