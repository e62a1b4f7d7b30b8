/*
 * Schedules a pending intent on the given alarm manager with an alarm type and trigger time.
 */
package ee.syrenor.presenter.cart;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.support.annotation.NonNull;

public interface AlarmScheduler {
    void schedule(@NonNull AlarmManager alarmManager, int type, long triggerAtMillis, @NonNull PendingIntent pendingIntent);
}
