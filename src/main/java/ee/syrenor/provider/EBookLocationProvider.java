/*
 * Publishes the saved e-book folder paths as a read-only content provider. Each query builds a
 * fresh in-memory cursor from PrefsHelper, and every write method throws.
 */
package ee.syrenor.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import app.logging.Logger;

import ee.syrenor.util.PrefsHelper;

import java.util.ArrayList;

/**
 * Provider that lists all locations where the e-book downloads are kept.
 * Read only, no insert/update/delete supported.
 */
public class EBookLocationProvider extends ContentProvider {

    /** Constants */
    private static final String[] COLUMNS = {"location"};


    private final Logger logger = Logger.forInstance(this);

    /**
     * Not supported
     */
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // All three write methods throw IllegalArgumentException instead of returning 0, so
        // callers that try to write get an error rather than a silent no-op.
        throw new IllegalArgumentException("Delete is not supported");
    }

    /**
     * Return MIME type of the content.
     *
     * @param uri -
     * @return  The MIME type of the e-book locations directory.
     */
    @Nullable
    @Override
    public String getType(final Uri uri) {
        // The same directory type is returned for any URI, because query also ignores the URI.
        return "vnd.android.cursor.dir/vnd.ee.apollo.provider.ebooklocations";
    }

    /**
     * Not supported
     */
    @Nullable
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throw new IllegalArgumentException("Insert is not supported");
    }

    @Override
    public boolean onCreate() {
        logger.debug("EBookLocationProvider onCreate called");
        // Returning true tells Android the provider loaded; nothing is read here, since query
        // reads the preferences on each call.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {

        // The cursor has the single column "location", with one row per path. URI, projection,
        // selection and sort order are all ignored.
        final MatrixCursor cursor = new MatrixCursor(COLUMNS);

        final ArrayList<String> dirs = PrefsHelper.getEBookFolderPaths(getContext());

        // With a null or empty list the cursor is still returned, just with no rows, so callers
        // never get null.
        if (dirs != null && dirs.size() > 0) {
            for (final String dir : dirs) {
                cursor.addRow(new String[]{ dir });
            }
        }
        return cursor;
    }

    /**
     * Not supported
     */
    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        throw new IllegalArgumentException("Update is not supported");
    }
}
