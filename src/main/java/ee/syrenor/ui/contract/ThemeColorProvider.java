package ee.syrenor.ui.contract;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Resolves the current theme colour for a context.
 */
public interface ThemeColorProvider {

    int getThemeColor(@NonNull Context context);
}
