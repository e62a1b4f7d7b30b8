package ee.syrenor.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xhdpi")
public class ScreenUtilsTest {

    @Test
    public void dpToPxScalesByScreenDensity() {
        assertEquals(32, ScreenUtils.dpToPx(RuntimeEnvironment.getApplication(), 16f));
    }
}
