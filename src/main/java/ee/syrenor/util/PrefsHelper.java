/*
 * Stores app settings and small state in the default SharedPreferences: the chosen language, a
 * session token and a serialized session, a quote id used without a session, the last login
 * username, voucher id lists, keyed blobs, a one-time flag and e-book folder paths. Every write
 * goes through apply(), so it reaches disk asynchronously, but later reads in the same process
 * already see it. The voucher lists and the session are stored as JSON strings; when absent, the
 * lists read back as a new empty list and the session as null. E-book paths are kept under
 * numbered keys plus a count key, and reading them when none are stored saves a default folder.
 */
package ee.syrenor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ee.syrenor.network.api.magento.dto.SessionMagento;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.Map;

public class PrefsHelper {
    private static final Logger LOG = Logger.forName("SharedPrefsHelper");

    private static final String PREF_LANGUAGE                 = "ee.syrenor.PREF_LANGUAGE";
    private static final String PREF_SESSION_TOKEN            = "ee.syrenor.PREF_SESSION_TOKEN";
    private static final String PREF_USER_SESSION             = "ee.syrenor.PREF_USER_SESSION";
    private static final String PREF_NO_SESSION_QUOTE_ID      = "ee.syrenor.PREF_NO_SESSION_QUOTE_ID";
    private static final String PREF_LAST_SUCCESSFUL_LOGIN_USERNAME = "ee.syrenor.PREF_LAST_SUCCESSFUL_LOGIN_USERNAME";
    private static final String PREF_PENDING_VOUCHER_EXPIRATION_ALARMS    = "ee.apollocinema.PREF_PENDING_VOUCHER_EXPIRATION_ALARMS";
    private static final String PREF_NEW_VOUCHERS    = "ee.apollocinema.PREF_NEW_VOUCHERS";
    /**
     * Prefix for keyed blobs. Each blob key is this prefix, then '_', then an id, and
     * clearLargeObjectStateCache removes entries by this prefix.
     */
    private static final String PREF_LARGE_OBJECT_STORAGE_ = "ee.syrenor.PREF_LARGE_OBJECT_STORAGE";
    private static final String PREF_ONE_TIME_LOYALTY_STATUS_SCHEDULE_CREATION_DONE = "ee.apollocinema.PREF_ONE_TIME_LOYALTY_STATUS_SCHEDULE_CREATION_DONE";

    /**
     * Base name for the indexed path keys: path i is stored under this name with i appended, and
     * PREF_EBOOK_PATHS_COUNT holds how many indexes are valid.
     */
    private static final String PREF_EBOOK_PATHS = "ee.syrenor.PREF_EBOOK_PATHS";
    private static final String PREF_EBOOK_PATHS_COUNT = "ee.syrenor.PREF_EBOOK_PATHS_COUNT";

    public static String getLanguage(Context ctx, String defaultValue) {
        return getPrefs(ctx).getString(PREF_LANGUAGE, defaultValue);
    }

    public static boolean hasLanguage(Context ctx) {
        // A null read means no language was ever saved.
        return getPrefs(ctx).getString(PREF_LANGUAGE, null) != null;
    }

    /**
     * Falls back to "et" when no language is saved; CurrencyFormatUtils builds its locales from
     * this value.
     */
    static String getDefaultLanguage(Context ctx) {
        return getLanguage(ctx, "et");
    }

    public static void setLanguage(Context ctx, String language) {
        getPrefs(ctx).edit().putString(PREF_LANGUAGE, language).apply();
    }

    public static void setSessionToken(Context ctx, String token) {
        getPrefs(ctx).edit().putString(PREF_SESSION_TOKEN, token).apply();
    }

    public static String getSessionToken(Context ctx) {
        return getPrefs(ctx).getString(PREF_SESSION_TOKEN, null);
    }

    public static void saveUserSession(Context ctx, SessionMagento session) {
        // A null session writes null, which removes the key, so getUserSession then returns null.
        String sessionSerialized = session != null ? AppUtil.toJson(session) : null;
        getPrefs(ctx).edit().putString(PREF_USER_SESSION, sessionSerialized).apply();
    }

    public static SessionMagento getUserSession(Context ctx) {
        String sessionSerialized = getPrefs(ctx).getString(PREF_USER_SESSION, null);
        // Missing or empty JSON means there is no session.
        if (TextUtils.isEmpty(sessionSerialized)) {
            return null;
        } else {
            return AppUtil.fromJson(sessionSerialized, SessionMagento.class);
        }
    }

    public static void savePendingVoucherAlarms(@NonNull Context ctx, @Nullable ArrayList<String> uniqueAlarmIds) {
        // A null or empty list removes the key instead of storing "[]", so the getter finds no
        // value and returns a new empty list.
        if (uniqueAlarmIds != null && uniqueAlarmIds.size() != 0) {
            Gson lst = new GsonBuilder().create();
            getPrefs(ctx).edit().putString(PREF_PENDING_VOUCHER_EXPIRATION_ALARMS, lst.toJson(uniqueAlarmIds)).apply();
        } else {
            getPrefs(ctx).edit().putString(PREF_PENDING_VOUCHER_EXPIRATION_ALARMS, null).apply();
            getPrefs(ctx).edit().remove(PREF_PENDING_VOUCHER_EXPIRATION_ALARMS).apply();
        }
    }

    public static void saveNewVouchers(@NonNull Context ctx, @Nullable ArrayList<String> newVoucherIds) {
        if (newVoucherIds != null && newVoucherIds.size() != 0) {
            Gson lst = new GsonBuilder().create();
            getPrefs(ctx).edit().putString(PREF_NEW_VOUCHERS, lst.toJson(newVoucherIds)).apply();
        } else {
            getPrefs(ctx).edit().putString(PREF_NEW_VOUCHERS, null).apply();
            getPrefs(ctx).edit().remove(PREF_NEW_VOUCHERS).apply();
        }
    }

    /**
     * Returns a new empty list when nothing is stored.
     */
    public static ArrayList<String> getPendingVoucherAlarms(@NonNull Context ctx) {
        String sessionSerialized = getPrefs(ctx).getString(PREF_PENDING_VOUCHER_EXPIRATION_ALARMS, null);
        if (TextUtils.isEmpty(sessionSerialized)) {
            return new ArrayList<>();
        } else {
            Gson lst = new GsonBuilder().create();
            return lst.fromJson(sessionSerialized, new TypeToken<ArrayList<String>>() {}.getType());
        }
    }

    /**
     * Uses the same storage scheme as getPendingVoucherAlarms, under its own key.
     */
    @NonNull
    public static ArrayList<String> getNewVouchers(@NonNull Context ctx) {
        String sessionSerialized = getPrefs(ctx).getString(PREF_NEW_VOUCHERS, null);
        if (TextUtils.isEmpty(sessionSerialized)) {
            return new ArrayList<>();
        } else {
            Gson lst = new GsonBuilder().create();
            return lst.fromJson(sessionSerialized, new TypeToken<ArrayList<String>>() {}.getType());
        }
    }

    public static void setNoSessionQuoteId(Context ctx, String quoteId) {
        getPrefs(ctx).edit().putString(PREF_NO_SESSION_QUOTE_ID, quoteId).apply();
    }

    public static String getNoSessionQuoteId(Context ctx) {
        return getPrefs(ctx).getString(PREF_NO_SESSION_QUOTE_ID, null);
    }

    public static void setLastLoginUsername(Context ctx, String token) {
        getPrefs(ctx).edit().putString(PREF_LAST_SUCCESSFUL_LOGIN_USERNAME, token).apply();
    }

    public static String getLastLoginUsername(Context ctx) {
        return getPrefs(ctx).getString(PREF_LAST_SUCCESSFUL_LOGIN_USERNAME, null);
    }

    /**
     * All keys in this class live in the context's default preferences file.
     */
    private static SharedPreferences getPrefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Collects the matching keys first, then removes all of them through one editor with a single
     * apply.
     */
    public static void clearLargeObjectStateCache(@NonNull Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        Map<String, ?> allPrefs = prefs.getAll();
        ArrayList<String> keysToRemove = new ArrayList<>();
        for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
            // Matches any key starting with the prefix, which includes every key written by
            // putLargeObject.
            if (entry != null && entry.getKey() != null && entry.getKey().startsWith(PREF_LARGE_OBJECT_STORAGE_)) {
                keysToRemove.add(entry.getKey());
            }
        }
        // No editor is opened when nothing matches.
        if (keysToRemove.size() > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : keysToRemove) {
                editor.remove(key);
                LOG.debug("clearLargeObjectStateCache - removing " + key);
            }
            editor.apply();
        }
    }

    /**
     * A null binary deletes the entry; otherwise the string is stored under prefix + '_' + id, so
     * id "42" maps to PREF_LARGE_OBJECT_STORAGE followed by "_42".
     */
    public static void putLargeObject(@NonNull Context ctx, @NonNull String id, @Nullable String binary) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        (binary == null
            ? editor.remove(PREF_LARGE_OBJECT_STORAGE_ + '_' + id)
            : editor.putString(PREF_LARGE_OBJECT_STORAGE_ + '_' + id, binary)
        ).apply();
    }

    @Nullable
    public static String getLargeObject(@NonNull Context ctx, @NonNull String id) {
        return getPrefs(ctx).getString(PREF_LARGE_OBJECT_STORAGE_ + '_' + id, null);
    }

    /**
     * False until markLoyaltyStatusScheduleCreated has run; nothing in this class resets it.
     */
    public static boolean isLoyaltyStatusScheduleCreated(@NonNull Context ctx) {
        return getPrefs(ctx).getBoolean(PREF_ONE_TIME_LOYALTY_STATUS_SCHEDULE_CREATION_DONE, false);
    }

    public static void markLoyaltyStatusScheduleCreated(@NonNull Context ctx) {
        getPrefs(ctx).edit().putBoolean(PREF_ONE_TIME_LOYALTY_STATUS_SCHEDULE_CREATION_DONE, true).apply();
    }

    /**
     * All changes go through one editor and are applied once at the end.
     */
    public static void saveEBookFolderPaths(Context ctx, ArrayList<String> filePaths) {
        final SharedPreferences prefs = getPrefs(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        if (filePaths == null) {
            // Null clears the list: removes each indexed key up to the stored count and sets the
            // count to 0.
            int len = prefs.getInt(PREF_EBOOK_PATHS_COUNT, 0);
            for (int i = 0; i < len; i++) {
                editor.remove(PREF_EBOOK_PATHS + i);
            }
            editor.putInt(PREF_EBOOK_PATHS_COUNT, 0);
        } else {
            // Overwrites indexes 0 to size-1. Keys left from a longer earlier list stay stored but
            // are never read, because the count shrinks.
            for (int i = 0; i < filePaths.size(); i++) {
                editor.putString(PREF_EBOOK_PATHS + i, filePaths.get(i));
            }
            editor.putInt(PREF_EBOOK_PATHS_COUNT, filePaths.size());
        }
        editor.apply();
    }

    /**
     * Returns the first stored path; getEBookFolderPaths already seeds and returns the default
     * when nothing is stored, so both branches yield a usable path.
     */
    @NonNull
    public static String getEBookFolderPath(Context ctx) {
        final ArrayList<String> eBooksRoots = PrefsHelper.getEBookFolderPaths(ctx);
        final String eBooksRoot;
        if (eBooksRoots.size() == 0) {
            eBooksRoot = AppUtil.getBooksDirectoryPath();
        } else {
            eBooksRoot = eBooksRoots.get(0);
        }
        return eBooksRoot;
    }

    public static ArrayList<String> getEBookFolderPaths(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        ArrayList<String> eBooksRoots = new ArrayList<>();
        // A missing count reads as 0, which gives an empty list before the default is applied.
        int len = prefs.getInt(PREF_EBOOK_PATHS_COUNT, 0);
        for (int i = 0; i < len; i++) {
            String prefName = PREF_EBOOK_PATHS + i;
            String ebookRoot = prefs.getString(prefName, null);
            // Empty or missing entries are skipped, so the list can be shorter than the count.
            if (TextUtils.isEmpty(ebookRoot)) {
                continue;
            }
            eBooksRoots.add(ebookRoot);
        }
        // When nothing usable is stored, the default books directory is saved as the only path and
        // returned, so the result is never empty.
        if (eBooksRoots.isEmpty()) {
            String defaultFolder = AppUtil.getBooksDirectoryPath();
            LOG.debug("getEBookFolderPaths: first time call, setting the default e-books folder to " + defaultFolder);
            eBooksRoots.add(defaultFolder);
            saveEBookFolderPaths(ctx, eBooksRoots);
        }
        return eBooksRoots;
    }

    // only the first root folder is replaced
    public static void setEBookFolderPath(Context ctx, String rootFolderPath) {
        // Reading first means an unset list is seeded with the default folder, which is then
        // replaced at index 0; any other paths are written back unchanged.
        ArrayList<String> folder = getEBookFolderPaths(ctx);
        if (folder == null) {
            folder = new ArrayList<>();
        }

        if (folder.size() > 0) {
            folder.set(0, rootFolderPath);
        } else {
            folder.add(rootFolderPath);
        }
        PrefsHelper.saveEBookFolderPaths(ctx, folder);
    }
}
