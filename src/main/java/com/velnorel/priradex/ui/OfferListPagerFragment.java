/*
 * Two-tab pager of a user's offer lists. Each page is a PriradexOfferListFragment given its tab
 * position as page index, offer type 1, the uid from the arguments and any click listener set
 * earlier.
 */
package com.velnorel.priradex.ui;

import android.os.Bundle;

import app.list.LazyLoadFragment;
import app.list.TabFragment;
import app.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * tab布局
 */
public class OfferListPagerFragment extends TabFragment {

    private long uid;

    /**
     * Points only at the most recently created page.
     */
    private PriradexOfferListFragment offerListFragment;

    private PriradexOfferListFragment.OnProductItemClickListener itemClickListener;

    public static OfferListPagerFragment newInstance(long uid) {
        Bundle bundle = new Bundle();
        bundle.putLong("extra_uid", uid);
        OfferListPagerFragment fragment = new OfferListPagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected LazyLoadFragment createPage(int position) {
        return createListFragment(position);
    }

    protected PriradexOfferListFragment createListFragment(int position) {
        // The position becomes the page's cur_page argument, which picks its data filter.
        offerListFragment = PriradexOfferListFragment.newInstance(position, 1, uid);
        if (itemClickListener != null) {
            offerListFragment.setOnCustomItemClickListener(itemClickListener);
        }
        return offerListFragment;
    }

    /**
     * Only pages created after this call receive the listener.
     */
    public void setOnCustomItemClickListener(PriradexOfferListFragment.OnProductItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    protected boolean shouldLoadContent() {
        super.shouldLoadContent();
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getLong("extra_uid");
        }
        return true;
    }

    @Override
    protected List<String> getTabTitles() {
        List<String> titles = new ArrayList<>();
        // Titles differ by whether uid is the current user, with two tabs either way.
        if (UserPrefs.isCurrentUser(getActivity(), uid)) {
            titles.add("");
            titles.add("");
        } else {
            titles.add("");
            titles.add("");
        }
        return titles;
    }


}
