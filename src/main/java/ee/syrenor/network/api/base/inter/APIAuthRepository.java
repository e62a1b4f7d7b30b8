/*
 * Supplies credentials: an API token declared non-null and a session token that may be null.
 */
package ee.syrenor.network.api.base.inter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface APIAuthRepository {

    @NonNull
    String getAPIToken();

    @Nullable
    String getSessionToken();
}
