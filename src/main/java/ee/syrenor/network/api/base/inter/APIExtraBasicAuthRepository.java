/*
 * Supplies an optional user and password pair; either getter may return null.
 */
package ee.syrenor.network.api.base.inter;

import android.support.annotation.Nullable;

public interface APIExtraBasicAuthRepository {
    
    @Nullable
    String getExtraBasicAuthUser();

    @Nullable
    String getExtraBasicAuthPassword();
    
}
