/*
 * Keeps objects as JSON strings in PrefsHelper's large-object storage, using the context of the
 * given view and a default Gson. put serializes an object, remove stores null under the key, and
 * get parses the stored string back into the requested type. clear works on a separate thread and
 * returns before the storage is cleared.
 */
package ee.syrenor.checkout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.logging.Logger;

import ee.syrenor.presenter.cart.DiscountCartView;
import ee.syrenor.presenter.cart.KeyValueStore;
import ee.syrenor.util.PrefsHelper;

import java.lang.reflect.Type;

public final class GsonKeyValueStore implements KeyValueStore {
    private final DiscountCartView model;
    private final Gson gson;

    public GsonKeyValueStore(DiscountCartView model) {
        this.model = model;
        this.gson = new GsonBuilder().create();
    }

    @Override
    public <T> T get(String key, Type typeToken) {
        Logger.getLogger(this).debug("retrieve (if exists): " + key);
        // The string is parsed with the type given by the caller, so a generic type taken from a
        // TypeToken keeps its element types.
        String json = PrefsHelper.getLargeObject(this.model.getContext(), key);
        return gson.fromJson(json, typeToken);
    }

    @Override
    public void clear() {
        // Clearing runs on a background thread
        new Thread(new Runnable() {
            @Override
            public final void run() {
                PrefsHelper.clearLargeObjectStateCache(GsonKeyValueStore.this.getModel().getContext());
            }
        }).start();
    }

    @Override
    public void remove(String key) {
        Logger.getLogger(this).debug("delete (if exists): " + key);
        PrefsHelper.putLargeObject(this.model.getContext(), key, null);
    }

    @Override
    public void put(String key, Object data) {
        Logger.getLogger(this).debug("store: " + key);
        // Null data is not serialized; null is stored instead, which matches what remove does.
        String json = data != null ? gson.toJson(data) : null;
        PrefsHelper.putLargeObject(this.model.getContext(), key, json);
    }

    public final DiscountCartView getModel() {
        return this.model;
    }
}
