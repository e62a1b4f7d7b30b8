/*
 * Hosts the store tabs. onCreateView puts a TabPagerAdapter over the child fragment manager into
 * the pager and links the pager to the host's tab layout, so the host must be a MainActivity. When
 * this page is hidden or shown, every child tab runs updateTicker again, and that method reads
 * this parent's hidden state.
 */
package ee.syrenor.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ee.syrenor.R;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.adapter.TabPagerAdapter;

/**
 * The store home (drawer page 0): one tab per main category, shown in MainActivity's tab bar.
 */
public class StorePagerFragment extends EmptyStateFragment {

    public static StorePagerFragment newInstance() {
        return new StorePagerFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.store_pager_fragment_layout, container, false);
        ViewPager viewPager = (ViewPager) root.findViewById(R.id.viewpager_store);
        viewPager.setAdapter(new TabPagerAdapter(getActivity(), getChildFragmentManager(), this));
        ((MainActivity) getActivity()).getTabLayout().setupWithViewPager(viewPager);
        return root;
    }

    /**
     * The shown tab's banners move only while the store page itself is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Every child fragment is cast to StoreCategoryFragment, so the child manager must hold
        // only store tabs.
        for (Fragment tab : getChildFragmentManager().getFragments()) {
            ((StoreCategoryFragment) tab).updateTicker();
        }
    }
}
