/*
 * Configures the support SearchView attached to a menu item: width, input type, submit button, IME
 * action, hint and searchable info, then the initial query and the listeners. The wrapping expand
 * listener clears the query on collapse before delegating to the caller's listener. An initial
 * value is passed to the query listener directly, because that listener is attached only after the
 * query is set.
 */
package ee.syrenor.util;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;

import app.logging.Logger;

public class SearchViewHelper {
    private static final Logger LOG = Logger.forClass(SearchViewHelper.class);

    public static SearchView setupSearchView(
            Activity a, MenuItem searchItem,
            String initialValue,
            boolean expandWidgetRightAway, boolean setFocusToInput, String hintText,
            boolean imeActionSearchEnabled,
            boolean searchButtonVisible,
            final SearchView.OnQueryTextListener onQueryInput,
            final MenuItemCompat.OnActionExpandListener onActionExpandListener
    ) {
        SearchManager searchManager = (SearchManager) a.getSystemService(Context.SEARCH_SERVICE);
        // The menu item must carry a support SearchView as its action view, or this cast fails.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setMaxWidth(AppUtil.getScreenSize(a)[0]);
        searchView.setIconifiedByDefault(true);

        // capitalize the first letter of every word
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // show the submit button only when searching from the IME is enabled as well
        searchView.setSubmitButtonEnabled(imeActionSearchEnabled && searchButtonVisible);
        // the IME action is "search" when searching is enabled, otherwise "done"
        searchView.setImeOptions(imeActionSearchEnabled ? EditorInfo.IME_ACTION_SEARCH : EditorInfo.IME_ACTION_DONE);
        searchView.setQueryHint(hintText);

        // The searchable configuration is looked up for the calling activity's component.
        SearchableInfo searchInfo = searchManager.getSearchableInfo(a.getComponentName());
        searchView.setSearchableInfo(searchInfo);
        if (expandWidgetRightAway) {
            MenuItemCompat.expandActionView(searchItem);
        }

        LOG.debug("setupSearchWidget - initialValue: " + initialValue);
        if (!TextUtils.isEmpty(initialValue)) {
            searchView.setQuery(initialValue, false);
        } else {
            searchView.setQuery("", false);
        }

        // Focus is dropped here and requested again only when setFocusToInput is set.
        searchView.clearFocus();
        searchView.setOnQueryTextListener(onQueryInput);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // With no outer listener, the item is always allowed to expand and collapse.
                return onActionExpandListener != null ? onActionExpandListener.onMenuItemActionExpand(item) : true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Clearing the query on collapse means a reopened view starts empty.
                searchView.setQuery("", false);
                return onActionExpandListener != null ? onActionExpandListener.onMenuItemActionCollapse(item) : true;
            }
        });

        // Runs the listener once with the initial value, because setQuery above ran before the
        // listener was registered.
        if (!TextUtils.isEmpty(initialValue) && onQueryInput != null) {
            onQueryInput.onQueryTextChange(initialValue);
        }

        if (setFocusToInput) {
            searchView.requestFocus();
        }

        return searchView;
    }
}
