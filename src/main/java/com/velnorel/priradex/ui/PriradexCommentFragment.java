/*
 * Shows a rating summary header above a paged review list, using buyer-side requests when
 * pageIndex is 0 and seller-side requests for any other index, keyed by the type and uid
 * arguments. findViews inflates and injects the header, binds an empty summary and picks the list
 * adapter. loadFromSource then requests one page of reviews and the rating summary, and the
 * summary callback refills the header through bindSummary. resetPaging reloads both, nextPage
 * fetches only more reviews, and an "action_priradex_order_changed" broadcast triggers a full
 * reset.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.list.PageListFragment;
import app.photo.ui.BaseListAdapter;
import app.store.StoreApi2;
import app.util.FloatUtils;
import app.util.IntegerUtils;
import app.util.ResourceUtil;
import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ioc.anotation.ViewInject;
import priradex.adapter.BuyerReviewAdapter;
import priradex.adapter.CommentStarAdapter;
import priradex.adapter.SellerCommentAdapter;
import cc.fentefen.youbiquan.R;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.ProductReview;
import com.zx.datamodels.store.entity.RatingSummary;
import com.zx.datamodels.store.entity.UserReview;

import java.util.ArrayList;
import java.util.List;

public class PriradexCommentFragment extends PageListFragment {

	@ViewInject("review_grade_tv")
	private TextView reviewGradeTv;

	@ViewInject("review_num_tv")
	private TextView reviewNumTv;

	@ViewInject("buyer_review_ratingBar")
	private RatingBar buyerRatingBar;

	@ViewInject("seller_review_ratingBar")
	private RatingBar sellerRatingBar;

	@ViewInject("review_star_layout")
	private CustomContainerGridLayout starLayout;

	private CommentStarAdapter starAdapter;

	private BaseListAdapter listAdapter;

	/**
	 * Star counts ordered five stars first down to one star, always refilled to exactly five
	 * entries by bindSummary; calculateStarWidth reads it, so it must be filled before the width
	 * is measured.
	 */
	private List<Integer> starCounts = new ArrayList<Integer>();

	private int type;

	private long uid;

	/**
	 * Argument keys must match the reads in shouldLoadContent ("extra_type", "extra_uid");
	 * "cur_page" is not read in this class.
	 */
	public static PriradexCommentFragment newInstance(int type, int curPage, long uid) {
		PriradexCommentFragment fragment = new PriradexCommentFragment();
		Bundle args = new Bundle();
		args.putInt("extra_type", type);
		args.putInt("cur_page", curPage);
		args.putLong("extra_uid", uid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected boolean isToolbarHidden() {
		return true;
	}

	@Override
	protected boolean shouldLoadContent() {

		// type and uid are read only when the superclass allows loading, yet the method returns
		// true either way, so a false from super leaves both at 0 for every request.
		if (super.shouldLoadContent()) {
			type = getArguments().getInt("extra_type");
			uid = getArguments().getLong("extra_uid");
		}
		return true;
	}

	@Override
	protected void findViews() {
		super.findViews();

		// The header is inflated without a parent and injected before bindSummary runs, because
		// the @ViewInject fields live in this header and bindSummary writes to them.
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.priradex_comment_header, null);
		ViewInjector.injectViews(this, header);
		listView.addHeaderView(header);

		ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.divider));
		listView.setDivider(divider);
		// Divider height is set in pixels, so this is a 1-pixel line at any density.
		listView.setDividerHeight(1);

		starAdapter = new CommentStarAdapter(getActivity());
		starLayout.setAdapter(starAdapter);
		// Binding null shows zeros in every field until the network summary arrives.
		bindSummary(null);

		// The adapter choice must match the pageIndex branches in loadRatingSummary and
		// loadReviews, or buyer data would be shown in the seller adapter.
		if (pageIndex == 0) {
			listAdapter = new BuyerReviewAdapter(getActivity(), type);
		} else {
			listAdapter = new SellerCommentAdapter(getActivity(), type);
		}
		listView.setAdapter(listAdapter);
	}

	@Override
	protected void resetPaging() {
		super.resetPaging();
		// This class's loadFromSource ignores the strategy string, so a reset reloads both reviews
		// and summary the same way.
		loadFromSource("network_else_cache");
	}

	@Override
	protected void nextPage() {
		super.nextPage();
		// Paging fetches only further reviews; the header summary is not requested again.
		loadReviews();
	}

	@Override
	protected void onBroadcastReceived(Intent intent) {
		switch (intent.getAction()) {
			case "action_priradex_order_changed":
				resetPaging();
				break;
		}
	}

	@Override
	protected void registerActions(IntentFilter filter) {
		filter.addAction("action_priradex_order_changed");
	}

	@Override
	protected void loadFromSource(String loadStrategy) {
		loadReviews();
		loadRatingSummary();
	}

	private void loadRatingSummary() {
		if (pageIndex == 0) {
			// Both callbacks differ only in the API called; a response whose success() is false
			// leaves the header as it was.
			StoreApi2.pullBuyerRatingSummary(getActivity(), type, uid, new ResponseCallback() {
				@Override
				protected void onSuccess(Object response) {
					handleSummaryResponse((DataResponse<RatingSummary>) response);
				}

				protected void handleSummaryResponse(DataResponse<RatingSummary> response) {
					if (response.success()) {
						RatingSummary summary = response.getData();
						bindSummary(summary);
					}
				}
			});
		} else {
			StoreApi2.pullSellerRatingSummary(getActivity(), type, uid, new ResponseCallback() {
				@Override
				protected void onSuccess(Object response) {
					handleSummaryResponse((DataResponse<RatingSummary>) response);
				}

				protected void handleSummaryResponse(DataResponse<RatingSummary> response) {
					if (response.success()) {
						RatingSummary summary = response.getData();
						bindSummary(summary);
					}
				}
			});
		}

	}

	private void bindSummary(RatingSummary summary) {
		// A response can land after the fragment is detached; without an activity there is no
		// context for calculateStarWidth, so binding stops here.
		if (getActivity()==null)
			return;
		if (summary != null) {
			reviewGradeTv.setText(FloatUtils.formatFloatOrDash(summary.getReviewsRating()));
			reviewNumTv.setText(IntegerUtils.formatIntegerOrZero(summary.getReviewCount()) + "人评价");

			if (pageIndex == 0) {
				sellerRatingBar.setVisibility(View.GONE);
				buyerRatingBar.setVisibility(View.VISIBLE);
				buyerRatingBar.setMax(50);
				// The rating is scaled by 10 onto a max of 50 so tenths show, e.g. 4.36 becomes
				// 43.6 and truncates to progress 43.
				buyerRatingBar.setProgress((int) (FloatUtils.floatOrZero(summary.getReviewsRating()) * 10));
			} else {
				buyerRatingBar.setVisibility(View.GONE);
				sellerRatingBar.setVisibility(View.VISIBLE);
				sellerRatingBar.setMax(50);
				sellerRatingBar.setProgress((int) (FloatUtils.floatOrZero(summary.getReviewsRating()) * 10));
			}

			// Order must stay five-to-one star to match the star rows.
			starCounts.clear();
			starCounts.add(summary.getFiveStarCount());
			starCounts.add(summary.getFourStarCount());
			starCounts.add(summary.getThreeStarCount());
			starCounts.add(summary.getTwoStarCount());
			starCounts.add(summary.getOneStarCount());

			starAdapter.setItems(starCounts);
			starAdapter.setItemWidth(calculateStarWidth(getActivity()));
			// The total review count becomes the star bars' maximum, 0 when the count is missing.
			starAdapter.setMaxProgress(IntegerUtils.intOrZero(summary.getReviewCount()));
			starAdapter.notifyDataSetChanged();
		} else {
			reviewGradeTv.setText("0");
			reviewNumTv.setText("0人评价");

			// Both bars are zeroed because no side has been chosen yet; visibility is left
			// untouched in this branch.
			buyerRatingBar.setMax(50);
			buyerRatingBar.setProgress(0);
			sellerRatingBar.setMax(50);
			sellerRatingBar.setProgress(0);

			starCounts.clear();
			for (int i = 0; i < 5; i++)
				starCounts.add(0);
			starAdapter.setItems(starCounts);
			starAdapter.setItemWidth(calculateStarWidth(getActivity()));
			starAdapter.notifyDataSetChanged();
		}
	}

	/** 测量显示最大星级计数所需的宽度 */
	public int calculateStarWidth(Context context) {
		// Finds the largest count, null treated as 0, and measures its text in a detached copy of
		// the star row's count view with no size limits, so every row can get the widest width;
		// e.g. counts 120, 8, 3, 0, 1 measure "120".
		int maxCount = 0;
		for (int i = 0; i < starCounts.size(); i++) {
			int t = IntegerUtils.intOrZero(starCounts.get(i));
			if (maxCount < t)
				maxCount = t;
		}

		TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.priradex_comment_star_item, null).findViewById(R.id.num_tv);
		textView.setText(String.valueOf(maxCount));
		textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return textView.getMeasuredWidth();
	}

	private void loadReviews() {

		if (pageIndex == 0) {
			// Each request uses the current pageNumber and startPos; the listener gets the adapter
			// plus the empty-list text and alert drawable to show when no reviews come back.
			StoreApi2.pullBuyerReviews(getActivity(), type, uid, pageNumber, startPos, new PageResponseListener<DataResponse<List<UserReview>>>(listAdapter, "暂没有评价", ResourceUtil.getDrawableResource(getActivity(),"app_alert_common")) {
			});

		} else {
			StoreApi2.pullSellerReviews(getActivity(), type, uid, pageNumber, startPos, new PageResponseListener<DataResponse<List<ProductReview>>>(listAdapter, "暂没有评价", ResourceUtil.getDrawableResource(getActivity(),"app_alert_common")) {
			});
		}
	}
}
