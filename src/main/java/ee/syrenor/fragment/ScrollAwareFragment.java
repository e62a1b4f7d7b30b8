/*
 * Moves a shared account header in step with a nested scroll view, but only while this fragment is
 * the selected one. On attach, each known subclass registers with the header controller under a
 * fixed tab id, and unregisters on detach. Selection follows setMenuVisibility. On each scroll
 * change the fragment checks that its content can scroll at least as far as the header can
 * collapse, then maps scrollY to a header translation.
 */
package ee.syrenor.fragment;

import app.logging.Logger;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;

import ee.syrenor.activity.MainActivity;

import java.security.InvalidParameterException;

public abstract class ScrollAwareFragment extends EveryPayFragment implements NestedScrollView.OnScrollChangeListener {

    /**
     * Holds the last value given to setMenuVisibility; scroll events are ignored while it is
     * false.
     */
    protected boolean selected;

    public abstract int getHeaderHeight();

    public abstract int getMaxScrollOffset();

    public abstract void onTabSelected(int tabPosition);

    protected abstract void registerScrollListener(NestedScrollView.OnScrollChangeListener scrollListener);

    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (!isSelected()) {
            Logger.debug("onScrollChanged: ignoring, not selected ..");
            return;
        }
        // Translation is skipped when the content's maximum scroll is smaller than the header's
        // absolute maximum scroll.
        final float maxScroll = getMaxScrollOffset();
        final float maxAppBarScroll = Math.abs(getHeaderController().getMaxHeaderScroll());
        if (maxScroll < maxAppBarScroll) {
            Logger.debug("onScrollChange - max scroll " + maxScroll + " is smaller than header max scroll " + maxAppBarScroll);
            return;
        }
        // The flag is true when scrollY grows.
        boolean scrollUpwards = scrollY > oldScrollY;

        // With a threshold of 100: scrollY 120 from 80 translates; 50 from 80 translates because
        // 50 <= 100; 150 from 200 is ignored.
        if (scrollUpwards || scrollY <= getHeaderController().getScrollThreshold()) {
            float translationX = getHeaderController().getTranslationForScroll((int) scrollY);
            Logger.debug("onScrollChanged: scrolling " + scrollY + "(" + oldScrollY + "), translating to " + translationX);
            getHeaderController().setHeaderTranslation(translationX);
        } else {
            Logger.debug("onScrollChanged: ignoring ..");
        }
    }

    protected void onSelectedFragmentChanged(boolean selected) {
        Logger.debug("onSelectedFragmentChanged - isSelected: " + selected);
    }

    protected boolean isSelected() {
        return selected;
    }

    /**
     * Returns null when the hosting activity is not a MainActivity; getScrollOffset then reports
     * 0.
     */
    protected AccountFragment getHeaderController() {
        if (!(getActivity() instanceof MainActivity)) {
            return null;
        }
        AccountFragment controller = ((MainActivity) getActivity()).getProfileFragment();
        return controller;
    }

    public int getScrollOffset() {
        return getHeaderController() != null ? getHeaderController().getScrollOffset() : 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclasses attach this fragment to their own scroll view through this hook.
        registerScrollListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getHeaderController() != null) {
            int tabId = -1;
            // Loyalty, address and card-list fragments map to tabs 0, 1 and 2; any other subclass
            // throws InvalidParameterException, but only when a header controller exists.
            if (this instanceof LoyaltyFragment) {
                tabId = 0;
            } else if (this instanceof AccountAddressFragment) {
                tabId = 1;
            } else if (this instanceof CardListFragment) {
                tabId = 2;
            } else {
                throw new InvalidParameterException("You need to update the code at the onAttach method in the " + ScrollAwareFragment.class.getSimpleName() + "class");
            }
            getHeaderController().registerTabFragment(this, tabId);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getHeaderController() != null) {
            getHeaderController().unregisterTabFragment(this);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Selection is stored before the hook runs, so onSelectedFragmentChanged sees the new
        // value through isSelected.
        selected = menuVisible;
        onSelectedFragmentChanged(menuVisible);
    }
}
