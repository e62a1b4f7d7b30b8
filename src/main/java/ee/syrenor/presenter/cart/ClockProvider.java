package ee.syrenor.presenter.cart;

import java.util.Calendar;

/**
 * Supplies the current time, both as time since boot and as a calendar.
 */
public interface ClockProvider {
    /**
     * Time since boot, the clock of elapsed-time alarms.
     */
    long elapsedRealtime();

    Calendar getCalendar();
}
