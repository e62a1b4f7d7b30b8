/*
 * Keeps up to ten search history entries in one stored JSON blob, newest first. A process-wide
 * singleton runs each load, add or clear on a new background thread and posts the result to the
 * main thread through a Handler. All storage access is serialized by locking on the singleton.
 * Adding reads the stored list, moves a repeated value to the front, trims the list to ten and
 * writes it back.
 */
package ee.syrenor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ee.syrenor.cache.DatabaseWrapper;
import ee.syrenor.dto.SearchHistory;
import app.logging.Logger;

import java.util.ArrayList;

public class SearchHistoryManager {
    private Logger LOG = Logger.forClass(SearchHistoryManager.class);
    /**
     * volatile so that the double-checked getInstance gives other threads a fully built instance.
     */
    private static volatile SearchHistoryManager instance;
    private final DatabaseWrapper storage;

    private SearchHistoryManager(Context ctx) {
        // Only the application context is handed to storage, because the singleton stays in a
        // static field beyond the life of any one screen.
        this.storage = new DatabaseWrapper(ctx.getApplicationContext());
    }

    public static SearchHistoryManager getInstance(Context c) {
        // Double-checked locking: the first caller's context creates the instance, and contexts
        // from later calls are ignored.
        if (instance == null) {
            synchronized (SearchHistoryManager.class) {
                if (instance == null) {
                    instance = new SearchHistoryManager(c);
                }
            }
        }
        return instance;
    }

    public static SearchHistoryManager getInstance(Fragment f) {
        // The fragment must be attached, because getActivity() returns null otherwise.
        return getInstance(f.getActivity().getApplicationContext());
    }

    private static final int MAX_ITEMS = 10;

    public interface SaveCallback {
        void onSaved(ArrayList<SearchHistory> history);
    }

    public interface LoadCallback {
        void onLoaded(ArrayList<SearchHistory> history);
    }

    public interface ClearCallback {
        void showHistoryDeletedMessage();
    }

    /**
     * The callback, if any, runs on the main thread with the list that was just saved.
     */
    public void addSearchHistory(SearchHistory item, SaveCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null read, from a missing or unreadable blob, is turned into an empty list by
                // mergeHistory.
                ArrayList<SearchHistory> items = loadItemsFromStorage();
                final ArrayList<SearchHistory> history = mergeHistory(items, item);
                saveItemsToStorage(history);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSaved(history);
                        }
                    }
                });
            }
        }).start();
    }

    public void clearSearchHistory(ClearCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearStorage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.showHistoryDeletedMessage();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Puts item first and drops an earlier entry with the same value (compared with
     * TextUtils.equals, so two nulls match), then trims from the end. Adding a new value to a full
     * list of ten drops the oldest entry, while re-adding an existing value only moves it to the
     * front.
     */
    @NonNull
    private ArrayList<SearchHistory> mergeHistory(ArrayList<SearchHistory> items, SearchHistory item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (item != null) {
            int origIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                SearchHistory origItem = items.get(i);
                if (TextUtils.equals(origItem.getValue(), item.getValue())) {
                    origIndex = i;
                    break;
                }
            }
            if (origIndex != -1) {
                items.remove(origIndex);
            }
            items.add(0, item);
        }
        // Also trims a stored list longer than MAX_ITEMS when item is null.
        while (items.size() > MAX_ITEMS) {
            items.remove(items.size() - 1);
        }
        return items;
    }

    /**
     * The callback receives null, not an empty list, when nothing is stored or reading fails.
     */
    public void loadSearchHistory(final LoadCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<SearchHistory> items = loadItemsFromStorage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(items);
                        }
                    }
                });
            }
        }).start();
    }

    private void clearStorage() {
        // Locks on the shared instance, the same monitor that save and load use.
        synchronized (instance) {
            // Asks storage to drop every version of the history object except "-1"; history is
            // saved as version "1", so that version is dropped.
            storage.removeObjectVersionsOtherThan("ee.syrenor.ID_SEARCH_HISTORY", "-1");
        }
    }

    private void saveItemsToStorage(ArrayList<SearchHistory> items) {
        synchronized (instance) {
            try {
                Gson lst = new GsonBuilder().create();
                String serializedData = lst.toJson(items);
                if (serializedData != null) {
                    // Stored as UTF-8 bytes under version "1".
                    byte buffer[] = serializedData.getBytes("UTF-8");
                    storage.saveObject("ee.syrenor.ID_SEARCH_HISTORY", "1", 0L, buffer);
                    LOG.debug("saveItemsToStorage done");
                } else {
                    LOG.error("saveItemsToStorage: Failed to serialize");
                }
            } catch (Exception e) {
                LOG.error("saveItemsToStorage", e);
            }
        }
    }

    private ArrayList<SearchHistory> loadItemsFromStorage() {
        synchronized (instance) {
            try {
                byte[] storedObject = storage.loadObject("ee.syrenor.ID_SEARCH_HISTORY", "1");

                if (storedObject != null && storedObject.length > 0) {
                    // Decoded with the platform default charset.
                    String asString = new String(storedObject);
                    Gson lst = new GsonBuilder().create();

                    return lst.fromJson(asString, new TypeToken<ArrayList<SearchHistory>>() {}.getType());
                } else {
                    LOG.debug("loadItemsFromStorage - no items found");
                }
            } catch (Exception e) {
                LOG.error("loadItemsFromStorage");
            }
            // Reached when nothing is stored or decoding fails.
            return null;
        }
    }
}
