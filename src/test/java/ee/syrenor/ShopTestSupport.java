package ee.syrenor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** Test helper: the stand-in shop server and waiting for the app's background requests. */
public final class ShopTestSupport {

    private ShopTestSupport() {
    }

    /** Starts the stand-in server (once per JVM) and drops the SessionManager of an earlier test. */
    public static String startServer() {
        String url = ShopServer.start();
        try {
            Field instance = Class.forName("ee.syrenor.holder.SessionManager").getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return url;
    }

    /** Runs the main looper (where the app's results arrive) until the condition holds, for up to 15 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
