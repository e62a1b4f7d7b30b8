package ee.syrenor.ui.contract;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * QR code settings: the largest side of a QR code, in pixels, for a context.
 */
public interface ThemeColorProvider {

    int getMaxSize(@NonNull Context context);
}
