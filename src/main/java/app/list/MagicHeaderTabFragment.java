/*
 * Hosts tab pages in a pager under a shared collapsing header, wrapped in a pull-to-refresh
 * layout. findViews builds the refresh handler, tabs, adapter, header and action buttons, and
 * bindListeners then tracks page changes. selectedIndex is shared state: the page listener updates
 * it, the refresh handler refreshes only that page, and child pages can read it through
 * getCurrentIndex. Subclasses supply the titles, header view and pages, and may hook
 * onPullRefresh, pick the initial tab or add action buttons.
 */
package app.list;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cc.fentefen.youbiquan.R;
import app.util.ActionCallback;

import com.culiu.mhvp.core.MagicHeaderViewPager;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.base.widget.ActionButtonContainer;
import com.velnorel.base.widget.ultraPtr.CustomPtrFrameLayout;
import com.velnorel.common.utils.CollectionUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class MagicHeaderTabFragment extends BaseFragment implements CurrentIndexProvider {
	private CustomPtrFrameLayout ptrLayout;
	protected MagicHeaderViewPager magicHeaderViewPager;
	/**
	 * Page instances by position, filled by the adapter as pages are made or restored; a slot
	 * stays null until its page exists.
	 */
	private Fragment[] fragments;
	private MagicPagerAdapter pagerAdapter;
	private List<String> tabTitles = new ArrayList<String>();
	private int selectedIndex;
	/**
	 * Read on every pull gesture, so setIsPullToRefresh takes effect at once.
	 */
	private boolean pullToRefreshEnabled = true;
	private ActionButtonContainer actionButtons;
	
	@Override
	public int getCurrentIndex() {
		return selectedIndex;
	}

	public void setIsPullToRefresh(boolean b) {
		this.pullToRefreshEnabled = b;
	}
	
	public ActionButtonContainer getActionButtonContainer() {
	    return actionButtons;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.app_fragment_tab_container_with_header;
	}

	@Override
	protected void findViews() {
		ptrLayout = (CustomPtrFrameLayout) rootView.findViewById(R.id.ptrFrameLayout);
		ptrLayout.disableWhenHorizontalMove(true);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Only allow pull-to-refresh when the header and the inner list are both scrolled to the top
				return pullToRefreshEnabled && magicHeaderViewPager.getTempScrollY() == 0 && magicHeaderViewPager.getCurrentInnerScroller() != null && magicHeaderViewPager.getCurrentInnerScroller().getInnerScrollY() == 0;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The subclass hook runs first, then only the selected page refreshes. That page
				// must be a created Refreshable.
				onPullRefresh();
				if (fragments.length > 0) {
					for (int i = 0; i < fragments.length; i++) {
						if (selectedIndex == i) {
							((Refreshable) fragments[i]).refresh();
						}
					}
				}
			}
		});
		magicHeaderViewPager = (MagicHeaderViewPager) rootView.findViewById(R.id.magicHeaderViewPager);

		List<String> tabTitles = getTabTitles();
		// The array is sized from the first title list only and is kept across view rebuilds, so
		// restored pages keep their slots.
		if (fragments == null) {
			fragments = new Fragment[tabTitles.size()];
		}
		this.tabTitles.clear();
		this.tabTitles.addAll(tabTitles);

		// Set before the tabs and adapter are attached, so the pager opens on this index and the
		// page listener sees no change for it.
		selectedIndex = getInitialIndex();
		magicHeaderViewPager.setTabs(tabTitles, selectedIndex);
		pagerAdapter = new MagicPagerAdapter(getChildFragmentManager());
		magicHeaderViewPager.setPagerAdapter(pagerAdapter);

		ViewGroup headerViewGroup = createHeaderView();
		magicHeaderViewPager.addHeaderView(headerViewGroup);
		
		// The layout must contain a view named actionBtnContainer; it is shown only when
		// createActionButtons gives a non-empty list.
		actionButtons = (ActionButtonContainer) findViewByName("actionBtnContainer");
        List<ActionButtonContainer.ActionButton> btnList = createActionButtons();
        if (!CollectionUtils.isEmpty(btnList)) {
            actionButtons.setActions(btnList);
            actionButtons.setVisibility(View.VISIBLE);
        } else {
            actionButtons.setVisibility(View.GONE);
        }
	}

	@Override
	protected void bindListeners() {
		magicHeaderViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// An offset of 0 means the pager has settled on position. Example: moving from tab
				// 0 to tab 2 calls onSecondaryAction on page 0, then onPrimaryAction on page 2.
				// Any page not yet created is skipped.
				if (positionOffset == 0 && selectedIndex != position) {
					Fragment prev = fragments[selectedIndex];
					if (prev != null) {
						((ActionCallback) prev).onSecondaryAction();
					}
					selectedIndex = position;
					Fragment current = fragments[selectedIndex];
					if (current != null) {
						((ActionCallback) current).onPrimaryAction();
					}
				}
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void setupTabs(final List<String> tabs, final int selected) {
		// The adapter count and titles come from the stored list, so replace it before notifying.
		this.tabTitles = new ArrayList<String>(tabs);
		magicHeaderViewPager.setTabs(tabs, selected);
		pagerAdapter.notifyDataSetChanged();
	}

	/** Starts the pull-to-refresh indicator and its refresh, as a pull does. */
	public void startRefreshing() {
		// posted: the refresh also refreshes the shown page, which the pager makes at its first layout
		ptrLayout.post(new Runnable() {
			@Override
			public void run() {
				ptrLayout.autoRefresh();
			}
		});
	}

	public void refreshComplete() {
		ptrLayout.refreshComplete();
	}

	/**
	 * Hook that runs at the start of every pull refresh, before the selected page's refresh.
	 */
	protected void onPullRefresh() {
	}

	/**
	 * Must be a valid tab position, since it is passed to setTabs and used to index fragments.
	 */
	protected int getInitialIndex() {
		return 0;
	}
	
	protected List<ActionButtonContainer.ActionButton> createActionButtons() {
        return null;
    }

	/**
	 * Adapter that also receives the header pager's outer scroller and passes it, with the page
	 * position, to each page it instantiates after the scroller is set.
	 */
	public class MagicPagerAdapter extends FragmentPagerAdapter implements com.culiu.mhvp.core.OuterPagerAdapter {
	    private com.culiu.mhvp.core.OuterScroller pageCallback;
	    
	    @Override
	    public void setPageOuterScroller(com.culiu.mhvp.core.OuterScroller callback) {
	        this.pageCallback = callback;
	    }
	    
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        // Every page must be a com.culiu.mhvp.core.InnerScrollerContainer. Pages instantiated before the callback
	        // is set do not receive it.
	        com.culiu.mhvp.core.InnerScrollerContainer fragment = (com.culiu.mhvp.core.InnerScrollerContainer) super.instantiateItem(container, position);
	        if (pageCallback != null) {
	            fragment.setOuterScroller(pageCallback, position);
	        }
	        // FragmentPagerAdapter can return a fragment that the FragmentManager restored,
	        // without calling getItem. Recording it here keeps fragments in step with the pages
	        // shown, and an existing entry is not replaced.
	        if (fragments[position] == null) {
	            fragments[position] = (Fragment) fragment;
	        }
	        return fragment;
	    }
	    
		public MagicPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Position must be below the size of the stored title list.
			return tabTitles.get(position);
		}

		@Override
		public int getCount() {
			return tabTitles.size();
		}

		@Override
		public final Fragment getItem(int position) {
			// Final, so every page goes through createPage and is recorded in fragments before the
			// pager shows it.
			Fragment fragment = createPage(position);
			fragments[position] = fragment;
			return fragment;
		}
	}

	protected abstract Fragment createPage(int position);

	protected abstract ViewGroup createHeaderView();

	protected abstract List<String> getTabTitles();
}
