package ee.syrenor.dto;

/**
 * Implemented by pages that need to react when the drawer shows or hides them.
 */
public interface DrawerPageVisibilitySubscriber
{
    /**
     * Called when the page's visibility in the navigation drawer changes
     * @param visible whether the page is now visible
     */
    void onDrawerPageVisibilityChanged(boolean visible);
}
