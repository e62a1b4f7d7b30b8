/*
 * Supplies a view pager with a caller-supplied list of fragments, one page per entry, and titles
 * each page by asking the fragment for its name when it is a NamedFragment.
 */
package ee.syrenor.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ee.syrenor.dto.NamedFragment;

import java.util.ArrayList;

/**
 * The adapter for a tabbed view of fragments
 */
public class NamedFragmentPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	private final Context context;
	/**
	 * Held by reference, so changes the caller makes to this list show up in getCount and getItem.
	 */
	private final ArrayList<Fragment> fragments;

	public NamedFragmentPagerAdapter(Context context, FragmentManager fm,
			ArrayList<Fragment> fragments) {
		super(fm);

		this.context = context;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}


	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as unchanged keeps existing pages in place on notifyDataSetChanged.
		return POSITION_UNCHANGED;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (getItem(position) instanceof NamedFragment) {
			return ((NamedFragment) getItem(position)).getName(context);
		}

		return "";
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
}
