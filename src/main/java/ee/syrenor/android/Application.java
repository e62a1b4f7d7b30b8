/*
 * Installs a VERBOSE LevelLogger into LogConfig.Registry at startup, but only in a debuggable
 * build with no logger recorded yet. The unlocked check is repeated under the registry lock. If
 * another thread installed a logger in between, the new logger reports this at ERROR with the
 * earlier install's stack trace and then replaces the earlier logger anyway.
 */
package ee.syrenor.android;

import android.content.pm.ApplicationInfo;

import androidlogging.LevelLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

import logging.LogConfig;
import logging.LogLevel;

public final class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();

        LogLevel minLogLevel = LogLevel.VERBOSE;

        LogConfig.Registry registry = LogConfig.registry;
        Throwable installedThrowable = LogConfig.Registry.installedThrowable;
        if (installedThrowable == null && (this.getApplicationInfo().flags &
                ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            final var logger = new LevelLogger(minLogLevel);
            synchronized (registry) {
                if (LogConfig.Registry.installedThrowable != null) {
                    LogLevel level = LogLevel.ERROR;
                    Object data = String.valueOf(logger);
                    Throwable throwable = LogConfig.Registry.installedThrowable;
                    Objects.requireNonNull(throwable);
                    StringWriter stringWriter = new StringWriter(256);
                    PrintWriter printWriter = new PrintWriter(stringWriter, false);
                    throwable.printStackTrace(printWriter);
                    printWriter.flush();
                    String stackTrace = stringWriter.toString();
                    String message = "Installing " + data + " even though a logger was previously installed here: " + stackTrace;
                    logger.log(level, "LogcatLogger", message);
                }
                // The stored RuntimeException is not thrown here; it records this call's stack so
                // that a later install can print where this one happened.
                LogConfig.Registry.installedThrowable = new RuntimeException("Previous logger installed here");
                LogConfig.Registry.logger = logger;
            }
        }
    }
}
