/*
 * Shows one merchant's third-party platform account as label/value rows. start puts the user id in
 * the intent, and shouldInit reads it back, with 0 when missing. loadData fetches the merchant
 * and, on a successful response, hands its data to showUserInfo. showUserInfo fills the grid
 * adapter.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.store.StoreApi;
import app.util.DateUtil;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.NumberFormatter;

import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.thirdparty.account.entity.ThirdPartyUserInfo;

import ixdafen.adapter.UserInfoAdapter;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方平台账户信息界面
 */
public class IxdaFenThirdPartyUserDetailActivity extends SwipeBackActivity {

	public static void start(Context context, long uid) {

		Intent intent = new Intent(context,IxdaFenThirdPartyUserDetailActivity.class);
		intent.putExtra("extra_uid", uid);
		IntentThrottle.startActivity(context, intent);
	}

	@ViewInject("account_info_container")
	private CustomContainerGridLayout accountInfoContainer;

	private UserInfoAdapter infoAdapter;

	private long uid;

	@Override
	protected int getLayoutId() {

		return R.layout.ixdafen_activity_thirdparty_user_detail;
	}

	@Override
	protected boolean shouldInit() {

		uid = getIntent().getLongExtra("extra_uid", 0);

		return true;
	}

	@Override
	protected void initView() {

		ViewInjector.inject(this);
		infoAdapter = new UserInfoAdapter(this);

		accountInfoContainer.setAdapter(infoAdapter);
	}

	@Override
	protected void loadData() {

		StoreApi.getMerchantById(this, uid, new ResponseCallback() {
			@Override
			protected void onSuccess(Object response) {

				handleUserInfo((DataResponse<ThirdPartyUserInfo>) response);
			}

			protected void handleUserInfo(
					DataResponse<ThirdPartyUserInfo> response) {

				// An unsuccessful response or null data leaves the grid unchanged.
				if (response.success()) {
					ThirdPartyUserInfo data = response.getData();

					showUserInfo(data);
				}
			};

		});
	}

	private void showUserInfo(ThirdPartyUserInfo info) {
		if (info == null) {
			return;
		}
		List<Pair<String,String>> items = new ArrayList<Pair<String,String>>();

		// The platform string picks the title and the row set; for any other platform the title
		// stays as it was, and the adapter is given an empty list.
		if ("一尘".equals(info.getPlatform())) {

			toolbar.setTitle("TA的一尘账号");

			items.add(new Pair<String,String>("一尘用户名", info.getUserName()));
			items.add(new Pair<String,String>("交易等级", info.getTradeGrade()));
			items.add(new Pair<String,String>("信用积分", IntegerUtils.formatIntegerOrZero(info.getCreditScore())));

			items.add(new Pair<String,String>("评分次数", IntegerUtils.formatIntegerOrZero(info.getScoreTimes())));
			items.add(new Pair<String,String>("发帖次数", IntegerUtils.formatIntegerOrZero(info.getPostTimes())));
			items.add(new Pair<String,String>("发帖积分", IntegerUtils.formatIntegerOrZero(info.getPostScore())));

			// Registration time is formatted as year-month-day.
			items.add(new Pair<String,String>("注册日期", DateUtil.formatDate(info.getRegisterTime(), "yyyy-MM-dd")));
			items.add(new Pair<String,String>("邮币圈认证时间", info.getYbqPassedDateStr()));

		} else if ("互动".equals(info.getPlatform())) {

			toolbar.setTitle("TA的互动账号");

			items.add(new Pair<String,String>("互动用户名", info.getUserName()));
			items.add(new Pair<String,String>("会员等级", info.getTradeGrade()));
			items.add(new Pair<String,String>("交易次数", IntegerUtils.formatIntegerOrZero(info.getTradeTimes())));
			// The formatted deal value gets the ten-thousand unit character appended.
			items.add(new Pair<String,String>("交易金额", NumberFormatter.formatValueOrDash(info.getDealValue()) + "万"));
			items.add(new Pair<String,String>("好评率", info.getPraiseRate()));
			items.add(new Pair<String,String>("评价", info.getEvaluateGrand()));

			items.add(new Pair<String,String>("注册时间", DateUtil.formatDate(info.getRegisterTime(), "yyyy-MM-dd")));
			items.add(new Pair<String,String>("邮币圈认证时间", info.getYbqPassedDateStr()));

		}

		// Replaces all rows at once, then redraws the grid.
		infoAdapter.setItems(items);
		infoAdapter.notifyDataSetChanged();

	}

}
