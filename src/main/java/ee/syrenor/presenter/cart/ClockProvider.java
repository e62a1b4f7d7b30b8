package ee.syrenor.presenter.cart;

import java.util.Calendar;

/**
 * Supplies the current time, both as epoch milliseconds and as a calendar.
 */
public interface ClockProvider {
    long getTimeMillis();

    Calendar getCalendar();

    /**
     * Time since boot, the clock of elapsed-time alarms.
     */
    long elapsedRealtime();

    default Calendar now() {
        return getCalendar();
    }
}
