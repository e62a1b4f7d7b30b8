/*
 * Keeps a list of FileEntry records as UTF-8 JSON in a DatabaseWrapper store under one fixed key
 * and id, and asks the media scanner to index saved files. addFileEntry runs on a background
 * thread: it reloads the whole list, appends one entry and writes the whole list back.
 * scanMediaFile starts the scan from the main looper and reports completion there.
 */
package ee.syrenor.logging;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.logging.Logger;

import ee.syrenor.base.dto.FileEntry;
import ee.syrenor.cache.DatabaseWrapper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Provides handling and saving functionality for the locally saved images based on Voucher title
 */
public class FileEntryHelper {

    private static Logger log = Logger.getLogger(FileEntryHelper.class);

    /**
     * Returns an empty list when nothing is stored or when loading or parsing throws; otherwise it
     * returns the list Gson builds from the stored bytes.
     */
    @NonNull
    public static ArrayList<FileEntry> getTempFileEntries(Context context) {
        AndroidUtils.instance.reportUnimplemented();
        log.debug("getTempFileEntries");
        ArrayList<FileEntry> result = new ArrayList<>();
        try {
            DatabaseWrapper databaseWrapper = new DatabaseWrapper(context);
            // The key and id must match those in saveFileEntries, or saved entries are not found
            // here.
            byte[] bytes = databaseWrapper.loadObject("ee.apollocinema.ID_VOUCHER_TEMP_IMG_FILE", "1");
            if (bytes == null) {
                return result;
            }
            Gson gson = new GsonBuilder().create();
            // A TypeToken subclass keeps the generic element type, so Gson builds FileEntry
            // objects rather than plain maps.
            Type itemsListType = new TypeToken<ArrayList<FileEntry>>() {
            }.getType();
            result = gson.fromJson(new String(bytes), itemsListType);
        } catch (Exception e) {
            log.error(e, "getTempFileEntries");
            result = new ArrayList<>();
        }
        return result;
    }

    public interface MediaScanCallback {
        void onScanned(String str);
    }

    public static void scanMediaFile(Context context, String path, MediaScanCallback callback) {
        // One main-looper handler both starts the scan and delivers its completion, so the
        // callback runs on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    public void onMediaScannerConnected() {
                    }

                    public void onScanCompleted(String scannedPath, Uri scannedUri) {
                        Logger.getLogger(FileEntryHelper.class).debug("startMediaScannerFor: Done, file at " + path);
                        handler.post(() -> {
                            // A null callback is allowed; the file is still scanned.
                            if (callback != null) {
                                callback.onScanned(path);
                            }
                        });
                    }
                }));
    }

    /**
     * Read, append and save run on a new background thread under a class-wide lock, so concurrent
     * adds are applied one after another.
     */
    public static void addFileEntry(Context context, FileEntry entry) {
        new Thread(() -> {
            synchronized (FileEntryHelper.class) {
            try {
                log.debug("addFileEntry");
                // If loading fails, this list starts empty and the save below replaces all stored
                // entries with just this one.
                ArrayList<FileEntry> fileEntries = FileEntryHelper.getTempFileEntries(context);
                log.debug("FileEntryList: " + fileEntries.toString());
                fileEntries.add(entry);
                FileEntryHelper.saveFileEntries(context, fileEntries);
            } catch (UnsupportedEncodingException e) {
                log.error(e, "addFileEntry");
            } catch (Exception e2) {
                log.error(e2, "addFileEntry");
            }
            }
        }).start();
    }

    /**
     * Overwrites the stored list as a whole with the given one, serialized by Gson.
     */
    private static void saveFileEntries(Context context, ArrayList<FileEntry> newEntry) throws UnsupportedEncodingException {
        DatabaseWrapper databaseWrapper = new DatabaseWrapper(context);
        databaseWrapper.saveObject("ee.apollocinema.ID_VOUCHER_TEMP_IMG_FILE", "1", 0L, new GsonBuilder().create().toJson(newEntry).getBytes("UTF-8"));
    }
}
