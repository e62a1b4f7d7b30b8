/*
 * Sets up the application at start-up. It wraps the base context with the user's stored language
 * and sets up notification channels and logging. It then schedules a delayed cleanup of expired
 * cached objects, installs the security provider through Google Play services and starts the
 * payment setup. The language is applied again whenever the configuration changes.
 */
package ee.syrenor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.security.ProviderInstaller;

import app.logging.AndroidLogTree;
import app.logging.Logger;

import ee.syrenor.util.AppUtil;
import ee.syrenor.util.EveryPayManager;
import ee.syrenor.util.LanguageManager;
import ee.syrenor.util.NotificationHelper;
import ee.syrenor.util.PrefsHelper;

public class ApollostoreApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageManager.applyUserLanguage(base, PrefsHelper.hasLanguage(base)));
    }

    public void initSslProvider() {
        // Below Lollipop the install runs synchronously on the calling thread. Newer versions use
        // the asynchronous call and report the outcome through a listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            installSslSync();
        } else {
            installSslAsync();
        }
    }

    public void installSslAsync() {
        final Logger logger = Logger.forContext(this);
        // Any Throwable from the install is logged and swallowed, so a failing provider install
        // does not stop start-up.
        try {
            logger.debug("installSSLProviderAsync");
            ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                    logger.debug("installSSLProviderAsyncDone");
                }

                @Override
                public void onProviderInstallFailed(int errorCode, Intent intent) {
                    // The error code is only logged; nothing here retries the install.
                    logger.warn("installSSLProviderAsyncDoneFailed - code: " + errorCode);
                }
            });
        } catch (Throwable e) {
            logger.error("installSSLProviderAsync", e);
        }
    }

    public void installSslSync() {
        Logger logger = Logger.forContext(this);
        try {
            logger.debug("installSSLProviderSync");
            ProviderInstaller.installIfNeeded(this);
        } catch (Throwable e) {
            logger.error("installSSLProviderSync", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The returned context is ignored here, unlike in attachBaseContext, where it becomes the
        // base context.
        LanguageManager.applyUserLanguage(this, PrefsHelper.hasLanguage(this));
    }

    @Override
    @SuppressLint("LogNotTimber")
    public void onCreate() {
        super.onCreate();
        NotificationHelper.createNotificationChannels(this);
        // The implementation and level are set before the tagged logger below is created and used.
        Logger.setImplementation(AndroidLogTree.class);
        Logger.setLevel(2);
        final Logger logger = Logger.forTag(ApollostoreApplication.class.getSimpleName());
        // The cleanup runs on its own thread after a five-second sleep, which keeps database work
        // off the main thread during start-up.
        new Thread(() -> {
            SystemClock.sleep(5000);
            new ee.syrenor.cache.DatabaseWrapper(ApollostoreApplication.this).removeExpiredObjects();
        }).start();

        logger.debug("ApollostoreApplication is low memory device: " + AppUtil.isLowMemoryDevice(this));

        // SSL provider installation is started before the payment setup call.
        initSslProvider();
        EveryPayManager.initEveryPay(this);

        logger.debug("ApollostoreApplication app started");
    }
}
