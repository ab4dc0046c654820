/*
 * Runs a horizontal strip of text tabs over a ViewPager of LazyLoadFragment pages, with a sliding
 * indicator under the selected tab. shouldLoadContent caches the inflater, screen width and tab
 * padding that setupTabs needs. findViews then sets the adapter and builds the tabs, and
 * bindListeners ties page changes to the indicator and to page actions. selectedIndex is shared:
 * the page listener updates it, and child pages read it through getCurrentIndex to decide whether
 * to load. fragments maps each position to its page once that page is created or restored.
 */
package app.list;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ActionCallback;
import app.util.ResourceUtil;

import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.base.widget.ActionButtonContainer;
import com.velnorel.base.widget.CustomViewPager;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class TabFragment extends BaseFragment implements CurrentIndexProvider {
	/**
	 * Slots fill as the adapter creates or restores pages; a null slot means that page does not
	 * exist yet.
	 */
	protected LazyLoadFragment[] fragments;
	protected int selectedIndex;
	/**
	 * Tab views in position order, without the dividers; its size is the adapter's page count.
	 */
	private List<View> tabViews = new ArrayList<View>();
	private String[] tabTitles;
	private View indicatorView;
	private HorizontalScrollView tabScrollView;
	private LinearLayout tabContainer;
	private TabPagerAdapter pagerAdapter;
	private CustomViewPager viewPager;
	private int pendingIndex;
	private int screenWidth;
	private int tabPadding;
	private LayoutInflater layoutInflater;
	private ActionButtonContainer actionButtons;
	private boolean initialized;

	@Override
	public int getCurrentIndex() {
		return selectedIndex;
	}
	
	/**
	 * Sets the page now, and if the pager still shows another page at the next pre-draw, sets it
	 * again there. An equal index, or a call before findViews, does nothing.
	 */
	public void setCurrentIndex(final int index) {
		if (index != selectedIndex && viewPager != null) {
			indicatorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
					if (viewPager.getCurrentItem() != index) {
						viewPager.setCurrentItem(index);
					}
					// Returning true lets that frame draw.
					return true;
				}
			});
			viewPager.setCurrentItem(index);
		}
	}
	
	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutResource(getActivity(), "app_fragment_list_by_tab");
	}
	
	public ActionButtonContainer getActionButtonContainer() {
	    return actionButtons;
	}

	@Override
	protected boolean shouldLoadContent() {
		layoutInflater = LayoutInflater.from(getActivity());
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// 10dp in pixels, used as the indicator's inset on each side of a tab.
		tabPadding = DensityUtils.dpToPx(getActivity(), 10.0f);
		return true;
	}

	@Override
	protected void findViews() {
		tabScrollView = (HorizontalScrollView) findViewByName("tab_scrollview");
		tabContainer = (LinearLayout) findViewByName("tab_container");
		viewPager = (CustomViewPager) findViewByName("viewPager");
		indicatorView = findViewByName("tab_indicator");
		pagerAdapter  = new TabPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		List<String> tabTitles = getTabTitles();
		// Set before setupTabs moves the pager, so the page listener sees no change and sends no
		// page actions for the initial tab.
		selectedIndex = getInitialIndex();
		setupTabs(tabTitles, selectedIndex);
		
		actionButtons = (ActionButtonContainer) findViewByName("actionBtnContainer");
        List<ActionButtonContainer.ActionButton> btnList = createActionButtons();
        if (!CollectionUtils.isEmpty(btnList)) {
            actionButtons.setActions(btnList);
            actionButtons.setVisibility(View.VISIBLE);
        } else {
            actionButtons.setVisibility(View.GONE);
        }
	}

	public void setupTabs(final List<String> tabs, final int selected) {
		// When the list counts as empty, the old tabs and pages stay as they are.
		if (!CollectionUtils.isEmpty(tabs)) {
			// A limit of count minus one keeps every page attached, so a page keeps its data after
			// its first load.
			viewPager.setOffscreenPageLimit(tabs.size() - 1);
			// Both arrays are sized by the first tab list and reused on later calls.
			if (fragments == null) {
				fragments = new LazyLoadFragment[tabs.size()];
			}
			if (tabTitles == null) {
				tabTitles = new String[tabs.size()];
			}
			tabViews.clear();
			tabContainer.removeAllViews();
			// Up to five tabs share the screen width; more tabs show four and a half at a time
			int width;
			if (tabs.size() <= 5) {
				// Subtracting count minus one leaves room for the one-pixel dividers. Example:
				// 1080 px and 4 tabs give (1080 - 4 + 1) / 4 = 269 px per tab.
				width = (screenWidth - tabs.size() + 1) / tabs.size();
			} else {
				// Example: 1080 px with 7 tabs gives (1080 - 3) / 4.5 = 239 px per tab.
				width = (int) ((screenWidth - 4 + 1) / 4.5f);
			}
			for (int i = 0; i < tabs.size(); i++) {
				String tabText = tabs.get(i);
				tabTitles[i] = tabText;
				View view = layoutInflater.inflate(ResourceUtil.getLayoutResource(getActivity(), "app_include_tab_item"), null);
				view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
				((TextView) view.findViewById(ResourceUtil.getIdResource(getActivity(), "tab_tv"))).setText(tabText);
				tabContainer.addView(view);
				// A one-pixel divider goes between tabs, not after the last one.
				if (i != tabs.size() - 1) {
					View divider = new View(getActivity());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
					params.topMargin = tabPadding;
					params.bottomMargin = tabPadding;
					divider.setLayoutParams(params);
					params.gravity = Gravity.CENTER_VERTICAL;

					int m = DensityUtils.dpToPx(getActivity(), 8.0f);
					params.setMargins(0, m, 0, m);
					divider.setLayoutParams(params);
					divider.setBackgroundColor(getResources().getColor(ResourceUtil.getColorResource(getActivity(), "divider")));
					tabContainer.addView(divider);
				}
				final int index = i;
				// A tap only moves the pager; the page listener then moves the indicator and
				// notifies the pages.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPager.setCurrentItem(index);
					}
				});
				tabViews.add(view);
			}
			// Called after tabViews is rebuilt, because getCount reads its size.
			pagerAdapter.notifyDataSetChanged();
			final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorView.getLayoutParams();
			// The indicator is inset by tabPadding on each side, so indicatorWidth plus two
			// paddings equals one tab width. Example: a width of 269 and a padding of 30 give 209
			// px, and tab 2 places it at 2 * 269 + 30 = 568.
			final int indicatorWidth = width - tabPadding * 2;
			lp.width = indicatorWidth;
			lp.leftMargin = 0;
			lp.rightMargin = 0;
			indicatorView.setLayoutParams(lp);
			ViewCompat.setTranslationX(indicatorView, selected * (tabPadding * 2 + indicatorWidth) + tabPadding);
			// If the selected tab's right edge, at (selected + 1) tab widths, lies past the
			// screen, the strip is scrolled after layout so that half of the next tab shows.
			// Example: a width of 239 and tab 5 give 6 * 239 = 1434 > 1080, so it scrolls to 1553
			// - 1080 = 473.
			if (screenWidth < (selected + 1) * (tabPadding * 2 + indicatorWidth)) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						tabScrollView.smoothScrollTo((int) ((selected + 1.5f) * (indicatorWidth + tabPadding * 2)) - screenWidth, 0);
					}
				});
			}
			viewPager.setCurrentItem(selected);
			// Marks the selected tab now; after later page changes, the mark follows when the
			// indicator animation ends.
			updateSelectedTab(selected);
		}
	}

	private void scrollIndicatorTo(final int position) {
		// x is the tab's left edge, with the tab width rebuilt from the indicator width plus two
		// paddings. The strip scrolls only when the tab lies outside the visible range, bringing
		// its left or right edge just into view.
		final int x = position * (indicatorView.getWidth() + tabPadding * 2);
		if (x < tabScrollView.getScrollX()) {
			tabScrollView.smoothScrollTo(x, 0);
		} else if (x + tabPadding * 2 + indicatorView.getWidth() > screenWidth + tabScrollView.getScrollX()) {
			tabScrollView.smoothScrollTo(x + tabPadding * 2 + indicatorView.getWidth() - screenWidth, 0);
		}
		// Slides the indicator to the tab's inset over 300 ms; the selected state is updated in
		// onAnimationEnd.
		ViewCompat.animate(indicatorView).setDuration(300L).translationX(x + tabPadding).setListener(new ViewPropertyAnimatorListener() {
			@Override
			public void onAnimationStart(View view) {
			}

			@Override
			public void onAnimationEnd(View view) {
				updateSelectedTab(position);
			}

			@Override
			public void onAnimationCancel(View view) {
			}
		}).start();
	}

	private void updateSelectedTab(int position) {
		// position must be below tabViews.size(); every tab is cleared before one is selected.
		for (int i = 0; i < tabViews.size(); i++) {
			tabViews.get(i).setSelected(false);
		}
		View v = tabViews.get(position);
		v.setSelected(true);
	}
	
	@Override
	protected void bindListeners() {
		viewPager.addPageChangeListener(new CustomViewPager.PageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Switch pages only once scrolling has fully settled on a new page
				if (positionOffset == 0.0f && selectedIndex != position) {
					// The page being left gets onSecondaryAction, which LazyLoadFragment ignores,
					// and the new page gets onPrimaryAction, which loads it on its first
					// selection. A page not yet created is skipped and loads itself in initData if
					// it is current then.
					LazyLoadFragment prev = fragments[selectedIndex];
					if (prev != null) {
						((ActionCallback) prev).onSecondaryAction();
					}
					selectedIndex = position;
					LazyLoadFragment current = fragments[selectedIndex];
					if (current != null) {
						((ActionCallback) current).onPrimaryAction();
					}
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Fires on a tap or a swipe before the pager settles, while onPageScrolled waits
				// for it to settle.
				scrollIndicatorTo(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	protected int getInitialIndex() {
		return 0;
	}
	
	protected List<ActionButtonContainer.ActionButton> createActionButtons() {
		return null;
	}
	
	class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Restored pages come back through instantiateItem without getItem. Recording them
			// keeps fragments complete, and the cast requires every page to be a LazyLoadFragment.
			if (fragments[position] == null) {
				fragments[position] = (LazyLoadFragment) fragment;
			}
			return fragment;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			LazyLoadFragment fragment = createPage(position);
			fragments[position] = fragment;
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Reads the array filled by setupTabs; getCount uses tabViews, which setupTabs fills
			// to the same length.
			return tabTitles[position];
		}

		@Override
		public int getCount() {
			return tabViews.size();
		}
	}
	
	protected abstract List<String> getTabTitles();
	protected abstract LazyLoadFragment createPage(int position);
	protected void onTabsReady() {
	}
}
