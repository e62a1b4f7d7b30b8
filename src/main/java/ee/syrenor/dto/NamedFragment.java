package ee.syrenor.dto;

import android.content.Context;

/**
 * Context is passed so names can be read from localized string resources.
 */
public interface NamedFragment
{
    /**
     * @param context Use if resources needed to be queried for page name
     * @return Page name
     */
    String getName(Context context);
}
