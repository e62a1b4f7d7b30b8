/*
 * Stores and reads objects by string key; get parses into the given type.
 */
package ee.syrenor.presenter.cart;

import java.lang.reflect.Type;

public interface KeyValueStore {

    <T> T get(String key, Type typeToken);

    void clear();

    void remove(String key);

    void put(String key, Object data);

}
