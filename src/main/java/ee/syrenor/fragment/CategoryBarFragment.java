package ee.syrenor.fragment;

/**
 * A page that belongs to a category (a store tab or a category's tab); the pager adapters find their
 * pages again by its category id.
 */
public abstract class CategoryBarFragment extends EmptyStateFragment {

    public String getCategoryId2() {
        return getArguments() != null ? getArguments().getString("ee.syrenor.ARG_CATEGORY_ID") : null;
    }

    /**
     * Whether this page is the one the user sees (a tab page may be hidden by its pager).
     */
    protected abstract boolean isCategoryVisible();
}
