/*
 * Shows a tabbed pager of order lists whose tabs depend on an order type and status carried in the
 * fragment arguments. newInstance puts both values into a Bundle, and shouldLoadContent copies
 * them into fields. getTabTitles, getInitialIndex and createPage then read those fields to pick
 * the tab set, the tab opened first and the status each page loads. Type 1 gives five tabs, type 2
 * gives six, and any other type gives none.
 */
package com.velnorel.priradex.ui;

import android.os.Bundle;

import app.list.LazyLoadFragment;
import app.list.TabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 包托订单列表
 */
public class PriradexOrderListPagerFragment extends TabFragment {

	/**
	 * Stays 0 until shouldLoadContent reads extra_type, and 0 matches neither tab layout, so the
	 * title, index and page methods depend on that read having happened.
	 */
	private int orderType;
	private int orderStatusType;

	@Override
	protected LazyLoadFragment createPage(int position) {
		return createListFragment(position);
	}

	// maps the order status passed in the arguments to the tab shown first
	@Override
	protected int getInitialIndex() {
		// Any unlisted status falls back to tab 0 ("全部"). This must stay the inverse of
		// createListFragment. For example, type 2 with status 11 opens tab 3, and tab 3 loads
		// status 11.
		int initialIndex = 0;
		if (orderType == 1) {
			switch (orderStatusType) {
			case 1:
				initialIndex = 1;
				break;
			case 2:
				initialIndex = 2;
				break;
			case 3:
				initialIndex = 3;
				break;
			case 4:
				initialIndex = 4;
				break;
			}

		} else if (orderType == 2) {
			switch (orderStatusType) {
			case 1:
				initialIndex = 1;
				break;
			case 2:
				initialIndex = 2;
				break;
			case 11:
				initialIndex = 3;
				break;
			case 10:
				initialIndex = 4;
				break;
			case 4:
				initialIndex = 5;
				break;
			}

		}

		return initialIndex;
	}

	@Override
	protected List<String> getTabTitles() {
		ArrayList<String> titles = new ArrayList<String>();
		if (orderType == 1) {
			titles.add("全部");
			titles.add("待付款");
			titles.add("待托管");
			titles.add("待确认");
			titles.add("待评价");
		} else if (orderType == 2) {
			titles.add("全部");
			titles.add("待付款");
			titles.add("待发货");
			titles.add("待收货");
			titles.add("待确认");
			titles.add("待评价");
		}
		return titles;
	}

	// maps the tab position to the order status shown on that page
	protected PriradexOrderListFragment createListFragment(int position) {
		// Position 0 (the tab titled 全部) and any position the switch does not list keep status 0.
		int statusType = 0;
		if (orderType == 1) {
			switch (position) {
			case 1:
				statusType = 1;
				break;
			case 2:
				statusType = 2;
				break;
			case 3:
				statusType = 3;
				break;
			case 4:
				statusType = 4;
				break;
			}

		} else if (orderType == 2) {
			switch (position) {
			case 1:
				statusType = 1;
				break;
			case 2:
				statusType = 2;
				break;
			case 3:
				statusType = 11;
				break;
			case 4:
				statusType = 10;
				break;
			case 5:
				statusType = 4;
				break;
			}

		}

		return PriradexOrderListFragment
				.newInstance(orderType, position, statusType);
	}

	@Override
	protected boolean shouldLoadContent() {
		// The base result is discarded, and this override returns true whether or not arguments
		// exist.
		super.shouldLoadContent();

		if (getArguments() != null) {
			orderType = getArguments().getInt("extra_type");
			orderStatusType = getArguments().getInt(
					"extra_order_status_type");
		}
		return true;

	}

	public static PriradexOrderListPagerFragment newInstance(int type,
			int orderStatusType) {
		PriradexOrderListPagerFragment fragment = new PriradexOrderListPagerFragment();

		Bundle args = new Bundle();
		args.putInt("extra_type", type);
		args.putInt("extra_order_status_type", orderStatusType);
		fragment.setArguments(args);

		return fragment;
	}

}
