/*
 * Supplies the current date as a non-null Calendar on request.
 */
package ee.syrenor.network.api.base.inter;

import android.support.annotation.NonNull;

import java.util.Calendar;

public interface TimeUtilRepository {

	@NonNull
	Calendar getCurrentDate();
}
