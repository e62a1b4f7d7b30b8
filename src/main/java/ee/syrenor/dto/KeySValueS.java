/*
 * Pairs a string key with a string value and exposes them through NamedObject, with the key as id
 * and the value as name. Static helpers split a list of pairs into parallel lists of keys and
 * values.
 */
package ee.syrenor.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ee.syrenor.network.api.base.inter.NamedObject;

import java.util.ArrayList;

/**
 * KeySValueS = key string to value string pair
 */
public class KeySValueS extends NamedObject
{
    private static final long serialVersionUID = -7735351888767789938L;
    private String key;
    private String value;

    public KeySValueS(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    /**
     * Always returns a new list, empty for null or empty input; order follows the input and null
     * keys are copied as null, so index i lines up with index i of getValues.
     */
    @NonNull
    public static ArrayList<String> getKeys(@Nullable ArrayList<KeySValueS> keySValueS)
    {
        ArrayList<String> keys = new ArrayList<>();
        if (keySValueS != null && keySValueS.size() > 0)
        {
            for (KeySValueS string2string : keySValueS)
            {
                keys.add(string2string.key);
            }
        }
        return keys;
    }

    @NonNull
    public static ArrayList<String> getValues(@Nullable ArrayList<KeySValueS> keySValueS)
    {
        ArrayList<String> values = new ArrayList<>();
        if (keySValueS != null && keySValueS.size() > 0)
        {
            for (KeySValueS string2string : keySValueS)
            {
                values.add(string2string.value);
            }
        }
        return values;
    }

    /**
     * Example: a pair ("1", "Red") reports id 1 and name Red.
     */
    @Override
    public String getId()
    {
        return key;
    }

    public String getKey()
    {
        return key;
    }

    @Override
    public String getName()
    {
        return value;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return "KeySValueS{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
