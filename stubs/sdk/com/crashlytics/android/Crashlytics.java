// Stand-in for Crashlytics (not the real SDK): nothing is sent anywhere; every call is written to
// the app's log (app.logging.Logger).
package com.crashlytics.android;

import android.util.Log;

import app.logging.Logger;

public class Crashlytics {

    public static void log(int priority, String tag, String msg) {
        Logger logger = Logger.forTag(tag);
        if (priority >= Log.ERROR) {
            logger.error(msg, null);
        } else if (priority >= Log.WARN) {
            logger.warn(msg);
        } else if (priority == Log.INFO) {
            logger.info(msg);
        } else {
            logger.write(msg);
        }
    }

    public static void setBool(String key, boolean value) {
        Logger.forTag("Crashlytics").info("setBool " + key + " = " + value);
    }
}
