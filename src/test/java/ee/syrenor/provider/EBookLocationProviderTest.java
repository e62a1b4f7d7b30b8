/*
 * Saves two e-book folder paths through PrefsHelper and reads them back through the content
 * provider at the ebooklocations authority. The provider is expected to give one row per path in a
 * column named location, in the order the paths were saved, and no further rows.
 */
package ee.syrenor.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import ee.syrenor.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class EBookLocationProviderTest {

    @Test
    public void readerAppGetsTheEBookFoldersFromTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.saveEBookFolderPaths(app, new ArrayList<>(Arrays.asList("/sdcard/Books", "/sdcard/Lugemine")));

        Uri uri = Uri.parse("content://ee.syrenor.provider.ebooklocations");
        // Try-with-resources closes the cursor. A null cursor would make the next line fail with a
        // NullPointerException.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no
            // location column.
            int column = cursor.getColumnIndexOrThrow("location");
            assertTrue(cursor.moveToNext());
            assertEquals("/sdcard/Books", cursor.getString(column));
            assertTrue(cursor.moveToNext());
            assertEquals("/sdcard/Lugemine", cursor.getString(column));
            assertFalse(cursor.moveToNext());
        }
    }
}
