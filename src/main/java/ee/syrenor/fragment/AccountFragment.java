/*
 * Shows the account screen: a greeting header above a ViewPager of tabs (loyalty, addresses and,
 * when EveryPayManager.isSupported() is true, cards), with the header sliding and fading as tab
 * content scrolls. registerTabFragment stores tab fragments by position, and public getters expose
 * the header's scroll extents. setHeaderTranslation then moves the header, fades the greeting and
 * tints the MainActivity toolbar through updateToolbarTransparency. Session events update the
 * greeting, and the drawer page becoming visible triggers a data load on the current tab.
 * onCreateView must run before the tab and header methods, since it binds the views and sets
 * headerHeight and the interpolator.
 */
package ee.syrenor.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import ee.syrenor.R;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.adapter.NamedFragmentPagerAdapter;
import ee.syrenor.logging.ScreenUtils;
import ee.syrenor.dto.DrawerPageVisibilitySubscriber;
import ee.syrenor.dto.NamedFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.SessionMagento;
import ee.syrenor.network.api.magento.dto.SessionResp;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.ColorEvaluator;
import ee.syrenor.util.EveryPayManager;
import ee.syrenor.util.ViewUtils;

import java.util.ArrayList;

public class AccountFragment extends EmptyStateFragment implements NamedFragment, DrawerPageVisibilitySubscriber
{
	/**
	 * Slots indexed by tab position, filled by registerTabFragment and cleared by
	 * unregisterTabFragment; three matches the most tabs displayTabs can add.
	 */
	private ScrollAwareFragment[] tabFragments = new ScrollAwareFragment[3];
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private NamedFragmentPagerAdapter pagerAdapter;

	private SessionMagento session;
	private TextView greetingText;

	protected AccelerateInterpolator interpolator;
	//SCROLL EXTENTS
	protected float headerHeight;
	/**
	 * Screen height less the status bar, set in onCreateView; getScrollOffset subtracts the
	 * header's height from it.
	 */
	private int contentHeight;
	protected View headerView, headerTextView;

	/**
	 * drawerVisible lets displayHeaderInfo retint the toolbar only while the page shows.
	 * initialLoad is true when the view was created without saved state and picks the longer tab
	 * delay in onResume.
	 */
	private boolean drawerVisible, initialLoad;
	private ViewGroup greetingLayout;
	/**
	 * The toolbar container and the colour evaluator are fetched or built on first use in
	 * updateToolbarTransparency and reused afterwards.
	 */
	private View toolbar;
	private ColorEvaluator colorEvaluator;

	/**
	 * Maps a header translation to a fade factor: with headerHeight at -300, a translation of 0
	 * gives 1, -150 gives 0.5, and -300 or beyond gives 0 because of the floor at zero.
	 */
	private float computeFadeFactor(float currentHeaderScroll)
	{
		float alpha = 1F - (currentHeaderScroll / headerHeight);
		return Math.max(alpha, 0F);
	}

	/**
	 * Calculate the alpha value and apply it to the toolbar background
	 * @param currentHeaderScroll is the current scroll value
	 */
	private void updateToolbarTransparency(float currentHeaderScroll)
	{
		float alpha = computeFadeFactor(currentHeaderScroll);

		if (toolbar == null) {
			// The cast requires the host activity to be MainActivity.
			toolbar = ((MainActivity) getActivity()).getToolbarContainer();
		}

		if (colorEvaluator == null)
		{
			colorEvaluator = new ColorEvaluator();
		}
		int colorTransparent = android.support.v4.content.ContextCompat.getColor(getActivity(), android.R.color.transparent);
		int colorOpaque = android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.colorPrimary);

		// The evaluator gets the inverted factor, so the fraction is 0 while the header is fully
		// shown and 1 once it has scrolled out, with transparent and the primary colour as its two
		// end values.
		Integer result = (Integer) colorEvaluator.evaluate(1f - alpha, colorTransparent, colorOpaque);

		ColorDrawable newBackground = new ColorDrawable(result);
		toolbar.setBackgroundDrawable(newBackground);

		logger.debug("updateToolbarTransparency - currentHeaderScroll: " + currentHeaderScroll + " alpha " + alpha);
	}

	public AccountFragment()
	{
	}

	@NonNull
	public static AccountFragment newInstance()
	{
		return new AccountFragment();
	}

	private void displayHeaderInfo()
	{
		logger.debug("displayHeaderInfo");
		// Needs the session from onSessionState and the view from onCreateView; if either is
		// missing, or the fragment is detached, the greeting keeps its current text.
		if (session == null || greetingText == null || getActivity() == null)
		{
			return;
		}

		// text_na is handed to buildCustomerName as its fallback text.
		StringBuilder name = ViewUtils.buildCustomerName(getActivity(), session, getString(R.string.text_na));
		greetingText.setText(getString(R.string.text_hello_x_1, name.toString()));

		if (drawerVisible) {
			refreshToolbar();
		}
	}

	/**
	 * Takes a zero or negative translation and applies it to the header. The greeting fade and the
	 * toolbar tint both derive from the same fade factor.
	 */
	protected void setHeaderTranslation(float currentHeaderScroll)
	{
		if (headerView == null || headerTextView == null || greetingLayout == null)
		{
			return;
		}

		headerView.setTranslationY(currentHeaderScroll);
		float alpha = computeFadeFactor(currentHeaderScroll);
		// AccelerateInterpolator(2.5f) raises the factor to the fifth power, so the greeting fades
		// faster than the toolbar tint: a factor of 0.5 gives an opacity of about 0.03.
		float opacity = interpolator.getInterpolation(alpha);
		greetingLayout.setAlpha(opacity);

		updateToolbarTransparency(currentHeaderScroll);
	}

	/**
	 * Compares by reference and clears only the first matching slot; an unknown fragment leaves
	 * the array unchanged.
	 */
	public void unregisterTabFragment(ScrollAwareFragment fragment)
	{
		if (tabFragments == null)
		{
			return;
		}
		for (int i = 0; i < tabFragments.length; i++)
		{
			if (tabFragments[i] == fragment)
			{
				logger.debug("unregisterTabFragment: " + fragment.getClass().getSimpleName() + " at " + i);
				tabFragments[i] = null;
				return;
			}
		}
	}

	/**
	 * index must be 0 to 2 to fit tabFragments. A later registration at the same index replaces
	 * the earlier fragment.
	 */
	public void registerTabFragment(ScrollAwareFragment fragment, int index)
	{
		if (tabFragments == null)
		{
			logger.debug("registerTabFragment: tabFragments == null");
			return;
		}
		tabFragments[index] = fragment;
		logger.debug("registerTabFragment: " + fragment.getClass().getSimpleName() + " at " + index);
	}

	/**
	 * Turns a positive scroll into a header translation clamped at headerHeight: with headerHeight
	 * -300, a scroll of 100 gives -100 and a scroll of 500 gives -300.
	 */
	protected float getTranslationForScroll(int targetHeaderScroll)
	{
		return Math.max(targetHeaderScroll * -1, headerHeight);
	}

	/**
	 * Returns null when the index is past the array or when no fragment has registered at that
	 * position.
	 */
	protected ScrollAwareFragment getSelectedTabFragment(int selectedTabIndex)
	{
		if (tabFragments == null)
		{
			logger.debug("getSelectedTabFragment: tabFragments == null, aborting!");
			return null;
		}
		if (selectedTabIndex >= tabFragments.length)
		{
			logger.debug("getSelectedTabFragment: invalid position - position: " + selectedTabIndex + ", tabFragments.length: " + tabFragments.length);
			return null;
		}
		return tabFragments[selectedTabIndex];
	}

	protected void handleHeaderForPageSelection(int newlySelectedTabIndex)
	{
		ScrollAwareFragment targetFrag = getSelectedTabFragment(newlySelectedTabIndex);
		if (targetFrag == null || headerView == null)
		{
			logger.warn("handleHeaderForPageSelection: Invalid values, aborting. handleHeaderForPageSelection: " + targetFrag + ", layoutHeader: " + headerView);
			return;
		}

		//we like absolute values for positioning
		int currentHeaderScroll = (int) (headerView.getTranslationY() * -1);
		// The first value decides whether the target tab can scroll the header at all. The second
		// decides whether its content must move to match the header.
		int targetFragHeaderScroll = targetFrag.getMaxScrollOffset();
		int targetFragHeaderHeight = targetFrag.getHeaderHeight();

		//we just scroll to top, since scrolling is not supported
		if (targetFragHeaderScroll < Math.abs(headerHeight))
		{
			logger.debug("handleHeaderForPageSelection: Fragment + " + targetFrag.getClass().getSimpleName() + " doesn't support the scroll");
			// A tab that cannot scroll the full header height gets the header fully shown again.
			// For example, a max offset of 200 against headerHeight -300 lands here.
			setHeaderTranslation(0);
			return;
		}

		//if page is scrolled down more than it's header
		if (currentHeaderScroll > targetFragHeaderHeight)
		{
			logger.debug("handleHeaderForPageSelection: Fragment " + targetFrag.getClass().getSimpleName() + " needs to be scrolled up");
			// The tab is passed the header's current scroll. A tab whose own header height covers
			// that scroll keeps its position instead.
			targetFrag.onTabSelected(currentHeaderScroll);
		}
		else
		{
			logger.debug("handleHeaderForPageSelection: Fragment " + targetFrag.getClass().getSimpleName() + " can retain its current scroll");
		}
	}

	@Override
	public String getName(Context ctx)
	{
		return ctx.getString(R.string.text_profile_general);
	}

	/**
	 * Positions at or past the tab count are ignored. tabLayout is bound in onCreateView, so this
	 * must run after the view exists.
	 */
	public void selectTab(int subviewPosition)
	{
		if (subviewPosition  < tabLayout.getTabCount())
		{
			TabLayout.Tab targetTab = tabLayout.getTabAt(subviewPosition);
			if (targetTab != null)
			{
				targetTab.select();
			}
		}
	}

	/**
	 * Builds the pager once per view. It needs a bound viewPager, and an existing adapter blocks a
	 * rebuild until onDestroyView clears it.
	 */
	public void displayTabs()
	{
		if (viewPager == null)
		{
			return;
		}
		if (pagerAdapter != null)
		{
			return;
		}
		logger.debug("displayTabs");
		ArrayList<Fragment> subviews = new ArrayList<>();
		subviews.add(LoyaltyFragment.newInstance());
		subviews.add(AccountAddressFragment.newInstance(0));
		// Two or three tabs result, so the card tab, when added, sits at index 2.
		if (EveryPayManager.isSupported()) {
			subviews.add(CardListFragment.newInstance());
		}

		pagerAdapter = new NamedFragmentPagerAdapter(getContext(), getChildFragmentManager(), subviews);

		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);

		// Selecting a tab lines the header up with the new tab and hides the keyboard; reselecting
		// and unselecting do nothing.
		tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener()
		{
			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{

			}

			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				handleHeaderForPageSelection(tab.getPosition());
				AppUtil.closeKeyboard(getContext(), getActivity().getWindow().getDecorView());
			}
		});
	}

	/**
	 * Positive distance the header has moved up, e.g. a translation of -120 gives 120; headerView
	 * must be bound.
	 */
	public int getHeaderScroll()
	{
		return (int) (headerView.getTranslationY() * -1);
	}

	public float getMaxHeaderScroll()
	{
		return headerHeight;
	}

	/**
	 * Up to this content scroll the header follows the content in both directions.
	 */
	public float getScrollThreshold()
	{
		return headerHeight * -1;
	}

	/**
	 * The tab lists start below the header, so their reported scroll is shifted by its (negative)
	 * height.
	 */
	public float getHeaderTranslation()
	{
		return headerHeight;
	}

	public int getScrollOffset()
	{
		return contentHeight - headerView.getHeight();
	}

	@Nullable
	protected ScrollAwareFragment getCurrentTabFragment()
	{
		if (viewPager == null)
		{
			return null;
		}
		// Uses the pager's current page as the tab index, so it is null until that page's fragment
		// has registered.
		return getSelectedTabFragment(viewPager.getCurrentItem());
	}

	@Override
	@NonNull
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		logger.debug("onCreateView");

		contentHeight = ScreenUtils.getScreenSize(getActivity())[1] - ScreenUtils.getStatusBarHeight(getActivity());
		View root = inflater.inflate(R.layout.account_fragment_layout, container, false);

		tabLayout = (TabLayout) root.findViewById(R.id.tab_account_browse);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		viewPager = (ViewPager) root.findViewById(R.id.viewpager_account_browse);
		// With at most three tabs, this limit keeps every tab page attached.
		viewPager.setOffscreenPageLimit(3);
		greetingText = (TextView) root.findViewById(R.id.text_account_greeting_1);
		greetingLayout = (ViewGroup) root.findViewById(R.id.layout_text_account_greeting);

		interpolator = new AccelerateInterpolator(2.5f);

		// Stored negative (a 300 px header gives -300), so it equals the header's fully scrolled
		// translation; computeFadeFactor and getTranslationForScroll rely on that sign.
		headerHeight = getResources().getDimensionPixelSize(R.dimen.account_header_height) * -1;
		headerView = root.findViewById(R.id.layout_account_header);
		headerTextView = root.findViewById(R.id.layout_account_text_header);

		// Paired with the unsubscribe in onDestroyView; onSessionState receives session events
		// while subscribed.
		SessionManager.subscribeActivity(this);

		initialLoad = savedInstanceState == null;

		return root;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		SessionManager.unsubscribeActivity(this);
		// Clearing the adapter lets displayTabs build a new one for the next view.
		pagerAdapter = null;
	}

	@Override
	public void onDrawerPageVisibilityChanged(boolean isPageVisible)
	{
		logger.debug("onDrawerPageVisibilityChanged: " + isPageVisible);
		// Recorded before the early return so displayHeaderInfo knows whether to touch the
		// toolbar.
		drawerVisible = isPageVisible;

		//we only care if it opens/closes at this time
		if (!isPageVisible)
		{
			return;
		}
		ScrollAwareFragment currentTab = getCurrentTabFragment();
		// Asks the visible tab to load its data, passing false to each loader; a tab that has not
		// registered gets nothing.
		if (currentTab instanceof AccountAddressFragment)
		{
			((AccountAddressFragment) currentTab).loadAddressData(false);
		}
		else if (currentTab instanceof LoyaltyFragment)
		{
			((LoyaltyFragment) currentTab).startLoadLoyaltyDataIfNeeded(false);
		}
		else if (currentTab instanceof CardListFragment)
		{
			((CardListFragment) currentTab).loadCardsIfNeeded(false);
		}

		// drawerVisible is now true, so this also retints the toolbar.
		displayHeaderInfo();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		//tabs are displayed with a delay on the first load
		getActivity().getWindow().getDecorView().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on the decor view's queue, 300 ms later when created without saved state
				// and otherwise on the next pass; displayTabs ignores repeat calls.
				displayTabs();
			}
		}, initialLoad ? 300 : 0);


		displayHeaderInfo();
	}

	@Subscribe
	public void onSessionState(SessionResp resp)
	{
		logger.debug("onSessionState: " + resp);
		// A response without a session clears the stored one; displayHeaderInfo then returns early
		// and the old greeting stays on screen.
		if (resp.hasSession())
		{
			session = resp.getSession();
		}
		else
		{
			session = null;
		}
		displayHeaderInfo();
	}

	public void refreshToolbar()
	{
		if (headerView == null)
		{
			return;
		}

		// getHeaderScroll is positive, so negating it restores the translation form that
		// updateToolbarTransparency takes.
		float currentHeaderScroll = getHeaderScroll() * -1;
		updateToolbarTransparency(currentHeaderScroll);
	}
}
