/*
 * Shows a swipeable term banner whose height is always 5/16 of its width. It inflates the banner
 * layout and fixes the pager and indicator timing once at construction. setTermItems must be
 * called before the banner shows anything, because it is the only place an adapter is attached and
 * auto-scroll is started.
 */
package com.velnorel.youbiquan.ui.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cc.fentefen.youbiquan.R;

import app.termview.TermBannerAdapter;

import com.viewpagerindicator.InfiniteIconPageIndicator;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.youbiquan.widget.AutoScrollViewPager;
import com.zx.datamodels.content.bean.entity.TermItem;

import java.util.List;

public class MainTermBannerView extends FrameLayout {

	private LayoutInflater inflater;
	private View rootView;
	private AutoScrollViewPager viewPager;
	private InfiniteIconPageIndicator indicator;

	public AutoScrollViewPager getViewPager() {
		return viewPager;
	}

	public MainTermBannerView(Context context) {
		super(context);
		initViews();
	}

	public MainTermBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MainTermBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Runs from every constructor, so all three ways of creating the view end up with the same
	 * children and settings.
	 */
	private void initViews() {
		this.inflater = LayoutInflater.from(getContext());
		this.rootView = inflater.inflate(R.layout.main_banner, this, true);
		viewPager = (AutoScrollViewPager) rootView
				.findViewById(R.id.main_ad_viewPager);
		indicator = (InfiniteIconPageIndicator) rootView
				.findViewById(R.id.main_ad_indicator);
		// The indicator value is given in dp and converted to pixels, so it scales with screen
		// density.
		indicator.setInterval(DensityUtils.dpToPx(getContext(),6f));
		viewPager.setInterval(5000);
		viewPager.setAutoScrollDurationFactor(3.0);
		viewPager.setSwipeScrollDurationFactor(3.0);
	}

	/**
	 * Items must be non-empty, because an empty list makes the modulo below divide by zero and
	 * throw ArithmeticException.
	 */
	public void setTermItems(List<TermItem> items) {
		viewPager.setAdapter(new TermBannerAdapter(getContext(), items)
				.setInfiniteLoop(true));
		indicator.setViewPager(viewPager);
		viewPager.startAutoScroll();
		// Starts on a position divisible by the item count, far from both ends of the range; with
		// 3 items, 1073741823 % 3 is 0, so the pager opens at 1073741823.
		viewPager
				.setCurrentItem(1073741823 - 1073741823 % items.size());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		float ratio = 0.3125f;
		// The height is fixed at 0.3125 of the width, whatever height the parent offered; a width
		// of 1080 px gives 337 px.
		setMeasuredDimension(width, (int) (width * ratio));
		// The pager is measured again with the same 5/16 ratio as an upper bound, so it cannot be
		// taller than the banner; 1080 * 5 / 16 is 337.
		viewPager.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(width * 5 / 16, MeasureSpec.AT_MOST));
	}

}
