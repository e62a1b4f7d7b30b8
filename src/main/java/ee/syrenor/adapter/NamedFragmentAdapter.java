/*
 * Shows a caller-owned list of fragments as pager pages, using that list both to supply pages and
 * to tell the pager where an existing page now sits. Page titles come from fragments that
 * implement NamedFragment and are empty for others.
 */
package ee.syrenor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ee.syrenor.dto.NamedFragment;
import ee.syrenor.fragment.CategoryBarFragment;

import java.util.ArrayList;

/**
 * Адаптер с привязкой названий к фрагментам
 */
public class NamedFragmentAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    /**
     * Stored as passed, not copied, so any edit the caller makes changes getCount and must be
     * followed by notifyDataSetChanged.
     */
    private final ArrayList<Fragment> fragments;

    public NamedFragmentAdapter(final Context context,
                                final FragmentManager fragmentManager,
                                final ArrayList<Fragment> fragments) {
        super(fragmentManager);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(@NonNull final Object object) {
        final CategoryBarFragment fragment = (CategoryBarFragment) object;
        // A fragment still in the list keeps its current index; one removed yields POSITION_NONE,
        // so the pager destroys its page.
        final int index = fragments.indexOf(fragment);
        if (index >= 0) {
            return index;
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (getItem(position) instanceof NamedFragment) {
            return ((NamedFragment) getItem(position)).getName(context);
        } else {
            return "";
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

}
