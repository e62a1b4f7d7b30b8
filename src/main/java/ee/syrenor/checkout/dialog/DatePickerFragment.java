/*
 * Opens a platform date picker seeded from the Calendar given to newInstance, or from the current
 * date when none is given. On confirmation it sends the picked date. The sent Calendar starts from
 * DateUtils.getNoonCalendar, and only year, month and day are replaced, so its other fields come
 * from that call.
 */
package ee.syrenor.checkout.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.DatePicker;

import ee.syrenor.base.dialog.BaseDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.util.DateUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker that reports the chosen date as a Calendar under EXTRA_SERIALIZABLE_1 with action BUTTON_POSITIVE.
 */
public class DatePickerFragment extends BaseDialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Argument key shared by newInstance and onCreateDialog for the seed date.
     */
    private static String pickedDateKey = "ee.syrenor.ARG_PICKED_DATE";

    public static DatePickerFragment newInstance(Calendar field) {
        DatePickerFragment fragment = new DatePickerFragment();
        // With a null date no arguments bundle is set at all, so getArguments() returns null, and
        // onCreateDialog checks for that first.
        if (field != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(pickedDateKey, field);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c;
        if (getArguments() != null && getArguments().containsKey(pickedDateKey)) {
            c = (Calendar) getArguments().get(pickedDateKey);
        } else {
            c = Calendar.getInstance(Locale.getDefault());
        }
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed unchanged.
        // March is 2 here and in onDateSet.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = DateUtils.getNoonCalendar();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        // A new bundle is built, so the event carries only the date and no caller extras.
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_SERIALIZABLE_1", c);
        sendEvent(DialogEvent.BUTTON_POSITIVE, bundle);
    }
}
