/*
 * Adds a share entry for an item, given its title and URL, to a menu.
 */
package ee.syrenor.ui.contract;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

public interface ShareMenuInflater {

    void inflateShareMenu(Context context, Menu menu, MenuInflater menuInflater, String itemTitle, String itemUrl);
}
