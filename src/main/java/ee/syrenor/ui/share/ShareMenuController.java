package ee.syrenor.ui.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.logging.Logger;

import ee.syrenor.resources.MenuIds;
import ee.syrenor.resources.StringIds;
import ee.syrenor.resources.ViewIds;
import ee.syrenor.ui.contract.ShareMenuInflater;

/**
 * Adds a share action for an item URL to a menu
 */
public final class ShareMenuController implements ShareMenuInflater {

    private final Logger log;

    public ShareMenuController() {
        log = Logger.getLogger(this);
    }

    /*
        Creates a toolbar share icon for the given URL, if one is present
     */
    @Override
    public void inflateShareMenu(Context context, Menu menu, MenuInflater menuInflater, String itemTitle, String itemUrl) {
        // TextUtils.isEmpty already treats null as empty, so the null check adds nothing; an empty
        // URL adds no menu item.
        if (itemUrl != null && !TextUtils.isEmpty(itemUrl)) {
            log.debug("createShareIconWithActionIfApplicable - title: " + itemTitle + ", url: " + itemUrl);

            menuInflater.inflate(MenuIds.share_product_menu, menu);
            // The item is looked up after inflating because the id only exists once the share menu
            // resource is added.
            MenuItem item = menu.findItem(ViewIds.menu_share_url);
            if (item != null) {
                // Wrapping in a chooser makes the system show the app picker each time instead of
                // a remembered default.
                item.setIntent(Intent.createChooser(buildShareIntent(itemTitle, itemUrl), context.getString(StringIds.menu_item_share)));
            }
        } else {
            log.debug("createShareIconWithActionIfApplicable - URL missing, skipping ..");
        }
    }

    /*
        Creates the Intent for sharing the product URL with any of the available apps
     */
    private Intent buildShareIntent(String itemTitle, String itemUrl) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // The subject extra is left out when the title is empty, so receivers do not get a blank
        // subject.
        if (!TextUtils.isEmpty(itemTitle)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, itemTitle);
        }
        intent.putExtra(Intent.EXTRA_TEXT, itemUrl);

        return intent;
    }
}
