/*
 * Reads type, uid and the opening tab index from arguments in shouldLoadContent, and
 * getInitialIndex selects that tab. createPage builds each page from the stored type and uid, so
 * it relies on shouldLoadContent having run first; otherwise pages get 0 for both.
 */
package com.velnorel.priradex.ui;

import android.os.Bundle;

import app.list.LazyLoadFragment;
import app.list.TabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabs of PriradexCommentFragment that share type and uid. The tab index is passed as
 * cur_page.
 */
public class PriradexTabFragment extends TabFragment {

	private int type;

	private long uid;
	private int openTabIndex;

	@Override
	protected LazyLoadFragment createPage(int index) {
		return createCommentFragment(index);
	}

	public static PriradexTabFragment newInstance(int type,int openTabIndex,long uid){
		PriradexTabFragment tagFragment = new PriradexTabFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("extra_type",type);
		bundle.putInt("extra_open_tab_index",openTabIndex);
		bundle.putLong("extra_uid",uid);
		tagFragment.setArguments(bundle);
		return tagFragment;
	}

	protected PriradexCommentFragment createCommentFragment(int index) {
		return PriradexCommentFragment.newInstance(type,index,uid);
	}

	@Override
	protected boolean shouldLoadContent() {
		// Missing arguments leave type, uid and openTabIndex at 0, opening the first tab.
		super.shouldLoadContent();
		Bundle data = getArguments();
		if (data != null) {
			type = data.getInt("extra_type");
			uid = data.getLong("extra_uid");
			openTabIndex = data.getInt("extra_open_tab_index");
		}
		return true;
	}

	@Override
	protected int getInitialIndex() {
		return openTabIndex;
	}

	/**
	 * 指定Tab标题
	 */
	@Override
	protected List<String> getTabTitles() {
		ArrayList<String> titles = new ArrayList<>();
		// Title order must match PriradexCommentFragment, where index 0 uses buyer-side requests
		// and index 1 seller-side ones.
		titles.add("求购信誉");
		titles.add("出售信誉");
		return titles;
	}

	@Override
	protected void findViews() {
		super.findViews();
	}
}
