/*
 * Singleton Runnable whose run calls BaseAuthActivity.triggerCrash, then executes throw null,
 * which raises a NullPointerException.
 */
package ee.syrenor.activity;

public final class CrashRunnable implements Runnable {
    public static final CrashRunnable instance = new CrashRunnable();

    private CrashRunnable() {}

    @Override
    public final void run() {
        BaseAuthActivity.triggerCrash();
        throw null;
    }
}
