package ee.syrenor.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class IoUtils {

    /**
     * Closes the closeable; a null one is skipped.
     */
    public static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }
}
