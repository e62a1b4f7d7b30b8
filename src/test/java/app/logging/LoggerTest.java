package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {

    @After
    public void restoreLevel() {
        Logger.setLevel(Log.VERBOSE);
    }

    @Test
    public void linesReachAndroidLogThroughTheInstalledTree() {
        Logger.setImplementation(AndroidLogTree.class);
        Logger.setLevel(Log.VERBOSE);

        Logger.forClass(LoggerTest.class).a("loaded %d items", 3);
        Logger.debug("static line");
        Logger.forTag("Shop").error("failed", new IllegalStateException("boom"));

        List<ShadowLog.LogItem> own = ShadowLog.getLogsForTag("LoggerTest");
        assertEquals("loaded 3 items", own.get(0).msg);
        assertEquals(Log.DEBUG, own.get(0).type);
        assertEquals("static line", own.get(1).msg);
        ShadowLog.LogItem error = ShadowLog.getLogsForTag("Shop").get(0);
        assertEquals(Log.ERROR, error.type);
        assertTrue(error.msg.startsWith("failed\njava.lang.IllegalStateException: boom"));
    }

    @Test
    public void linesBelowTheLevelAreDropped() {
        Logger.setImplementation(AndroidLogTree.class);
        Logger.setLevel(Log.WARN);

        Logger logger = Logger.forTag("Levels");
        logger.a("debug line");
        logger.d("warn line");

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Levels");
        assertEquals(1, items.size());
        assertEquals("warn line", items.get(0).msg);
    }
}
