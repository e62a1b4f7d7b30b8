/*
 * Maps an int status id to a voucher label string, using a Context.
 */
package ee.syrenor.network.api.base.inter;

import android.content.Context;

public interface UIUtilGateway {
	String getVoucherLabel(Context ctx, int fromStatusId);
}
