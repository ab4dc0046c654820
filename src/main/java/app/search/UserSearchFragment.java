/*
 * Searches users by keyword, or lists recommended accounts when the keyword is empty. The bit
 * flags in type choose the list adapter in findViews and are passed to it. createController picks
 * the endpoint, callback and heading from the keyword on every page. Broadcasts reload the list or
 * close the host activity, and onPause sends a pending follow-count change as a broadcast.
 */
package app.search;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.SearchListFragment;
import com.zx.datamodels.content.constants.ContentTypeDef;

import api.ApiEndpoints;
import app.api2.ApiRequests;
import app.prefs.UserPrefs;
import app.user.list.FollowUserAdapter;
import app.user.list.PlainUserAdapter;

public class UserSearchFragment extends SearchListFragment {
	/**
	 * Only used without arguments; with arguments, a missing extra_type reads as 0.
	 */
	private int type = 1;

    public static UserSearchFragment newInstance(int type) {
		UserSearchFragment fragment = new UserSearchFragment();
		Bundle args = new Bundle();
		args.putInt("extra_type", type);
		fragment.setArguments(args);
		return fragment;
	}

	public static UserSearchFragment newInstanceWithKeyword(int type,String keyword, boolean isShowTitle) {
		UserSearchFragment fragment = new UserSearchFragment();
		Bundle args = new Bundle();
		args.putInt("extra_type", type);
		args.putString("extra_keyword", keyword);
		args.putBoolean("extra_is_show_title", isShowTitle);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public boolean shouldLoadContent() {
		Bundle args = getArguments();
		if (args != null) {
			type = args.getInt("extra_type");
			keyword = args.getString("extra_keyword");
			showTitle = args.getBoolean("extra_is_show_title");
		}
		// Bit 2 is always set, so extra_type 1 becomes 3.
		type |= 2;
		return true;
	}

	@Override
	protected void findViews() {
		super.findViews();
		setAlert(R.drawable.search_user_btn, getString(R.string.user));
		if (!TextUtils.isEmpty(keyword)) {
			// Marks keyword mode for the adapter: 3 | 0x20 = 35.
			type |= 0x20;
		}
		// Bit 8 or keyword mode gives the plain list; otherwise FollowUserAdapter is used.
		if ((type & 8) != 0 || (type & 0x20) != 0) {
			listAdapter = new PlainUserAdapter(getActivity(), type);
		} else {
			listAdapter = new FollowUserAdapter(getActivity(), type);
		}
		listView.setAdapter(listAdapter);
	}

	@Override
	protected String getTitle() {
		return getString(R.string.user);
	}

	@Override
	protected void onBroadcastReceived(Intent intent) {
		switch (intent.getAction()) {
			case "action_login_success":
			case "action_follow_count_changed": {
				onRefresh();
				break;
			}
			case "action_enter_chat":
			case "action_at_user": {
				// Entering a chat or mentioning a user closes the whole host activity, not just
				// this fragment.
				getActivity().finish();
				break;
			}
		}
	}

	@Override
	protected void registerActions(IntentFilter filter) {
		filter.addAction("action_login_success");
        filter.addAction("action_follow_count_changed");
        filter.addAction("action_enter_chat");
        filter.addAction("action_at_user");
	}

	@Override
	public boolean shouldReloadOnEmpty() {
		// Always true for this fragment, unlike the base default.
		return true;
	}

	@Override
	public Request createController() {
		Request controller;
		// The keyword is checked on every page, so clearing it switches the next request to
		// recommended accounts.
		if (!TextUtils.isEmpty(keyword)) {
			setSearchTitle("圈友");
			controller = ApiRequests.specificSearch(getActivity(), ContentTypeDef.USER, keyword, pageIndex, startPos,
					new UserSearchCallback(this, listAdapter, "getUsers", "没有找到相关用户", R.drawable.app_alert_user));
		} else {
			setSearchTitle("推荐圈友");
			controller = ApiEndpoints.pullRecommendedAccounts(getActivity(), pageIndex, startPos,
					new RecommendUserCallback(this, listAdapter, "没有找到相关用户", R.drawable.app_alert_user));
		}
		return controller;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The flag is cleared right after the broadcast, so one pending change is announced only
		// once.
		if (UserPrefs.getBoolean(getActivity(), "prefs_following_total_changed")) {
			localBroadcastManager.sendBroadcast(new Intent("action_follow_count_changed"));
			UserPrefs.setBoolean(getActivity(), "prefs_following_total_changed", false);
		}
	}
}
