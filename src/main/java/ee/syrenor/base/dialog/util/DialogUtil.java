package ee.syrenor.base.dialog.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows and dismisses dialog fragments by tag, always in the activity's fragment manager, so a
 * dialog shown from a fragment can be dismissed through its activity and the other way round.
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    public static void showDialogFragment(Fragment fragment, DialogFragment dialog, String tag) {
        showDialogFragment(fragment.getActivity(), dialog, tag);
    }

    /**
     * A dialog already shown under the same tag is replaced.
     */
    public static void showDialogFragment(FragmentActivity activity, DialogFragment dialog, String tag) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment old = fm.findFragmentByTag(tag);
        if (old != null) {
            transaction.remove(old);
        }
        transaction.add(dialog, tag);
        transaction.commitAllowingStateLoss();
    }

    public static void dismissDialogFragment(Fragment fragment, String tag) {
        dismissDialogFragment(fragment.getActivity(), tag);
    }

    public static void dismissDialogFragment(FragmentActivity activity, String tag) {
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // A dialog shown in this same main-loop turn is still a pending transaction: run it first.
        fm.executePendingTransactions();
        Fragment dialog = fm.findFragmentByTag(tag);
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    public static boolean isShowing(FragmentActivity activity, String tag) {
        return activity != null && activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }
}
