/*
 * Contract for supplying a non-null language string on request.
 */
package ee.syrenor.network.api.base.inter;

import android.support.annotation.NonNull;

public interface APILanguageRepository {
    
    @NonNull
    String getLanguage();
}
