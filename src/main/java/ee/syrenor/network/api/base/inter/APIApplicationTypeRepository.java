/*
 * Contract for supplying a non-null application type string on request.
 */
package ee.syrenor.network.api.base.inter;

import android.support.annotation.NonNull;

public interface APIApplicationTypeRepository {
    
    @NonNull
    String getApplicationType();
}
