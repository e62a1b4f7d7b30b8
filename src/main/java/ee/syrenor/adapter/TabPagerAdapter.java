/*
 * Builds one store category page per entry of ValueUtil.categoryIds, creating a new
 * StoreCategoryFragment for the id at each position and titling tabs through
 * ValueUtil.getCategoryTitle. Page positions follow the array order, so reordering or removing ids
 * moves or drops pages when the pager re-queries getItemPosition.
 */
package ee.syrenor.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ee.syrenor.fragment.CategoryBarFragment;
import ee.syrenor.fragment.StoreCategoryFragment;
import ee.syrenor.fragment.StorePagerFragment;
import ee.syrenor.util.ValueUtil;

import java.util.Arrays;
import java.util.List;

/**
 * The adapter for the store category tabbed view
 */

public class TabPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	private final Context context;

	public TabPagerAdapter(Context context, FragmentManager fm,
			StorePagerFragment storeFragment) {
		super(fm);

		this.context = context;
	}

	@Override
	public int getCount() {
		return ValueUtil.categoryIds.length;
	}


	@Override
	public int getItemPosition(Object object) {
		// Every page object must be a CategoryBarFragment or the cast throws; e.g. with ids {a, b,
		// c} a page holding b maps to 1, while a page whose id is no longer in the array gets
		// POSITION_NONE and is removed.
		CategoryBarFragment fragment = (CategoryBarFragment) object;
		List<String> indices = Arrays.asList(ValueUtil.categoryIds);
		int position = indices.indexOf(fragment.getCategoryId2());

		if (position >= 0) return position;

		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String categoryId = ValueUtil.categoryIds[position];

		return ValueUtil.getCategoryTitle(context, categoryId);
	}

	@Override
	public Fragment getItem(int position) {
		return StoreCategoryFragment.newInstance(ValueUtil.categoryIds[position]);
	}
}
