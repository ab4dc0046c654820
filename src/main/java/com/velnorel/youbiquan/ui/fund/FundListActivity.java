/*
 * Lists the funds under a full-width header that shows one featured fund. Two requests fill the
 * screen: loadFeaturedFund() feeds bindHeader(), which adds or removes the header as needed, and
 * loadPostalFundList() pages the funds into FundAdapter through the base class's ListDataCallback.
 * The first load uses "network_only". A refresh through resetPage() reloads both with
 * "network_else_cache", and loadMore() fetches only the list, with a null policy. Tapping a list
 * row or the header opens FundDetailActivity with the recruit-finished flag taken from the
 * adapter.
 */
package com.velnorel.youbiquan.ui.fund;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api2.ApiRequests;
import app.callback.ResponseCallback;
import app.util.DisplayOptionsFactory;
import app.util.IntentThrottle;

import com.android.volley.VolleyError;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.common.utils.DensityUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.Fund;

import com.nostra13.universalimageloader.core.ImageLoader;

import fund.FundAdapter;

import java.util.List;

/**
 * 邮币基金列表
 */
public class FundListActivity extends ListBaseActivity {

    private FundAdapter adapter;
    private RelativeLayout headerLayout;
    private ImageView headerImage;
    private TextView headerTitle;
    /**
     * Measured in shouldInit, before initView uses it to size the header.
     */
    private int screenWidth;
    /**
     * Records whether headerLayout is currently attached to the list, so bindHeader neither adds
     * it twice nor removes it when it is absent.
     */
    private boolean headerAdded;

    public static void start(Context context) {
        startNewTask(context, false);
    }

    public static void startNewTask(Context context, boolean newTask) {
        Intent intent = new Intent(context, FundListActivity.class);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(context, intent);
    }

    @Override protected boolean shouldInit() {
        Point point = new Point();
        // getSize gives the display size in pixels, so the header height below is in pixels too.
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x;

        return true;
    }

    @Override protected void initView() {
        super.initView();
        // The header is added before the adapter is set, as ListView required before API 19.
        initHeaderView();
        adapter = new FundAdapter(this);
        pullListView.setAdapter(adapter);
    }

    @Override protected void initListeners() {
        super.initListeners();
        pullListView.setCustomItemClickListener(new PullRefreshListView.OnCustomItemClickListener() {
            @Override
            public void onCustomItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fund fund = adapter.getItem(position);
                FundDetailActivity.startWithOptions(activity, fund.getFundId(), fund.getFundName(),
                        adapter.isRecruitFinished(fund), false);
            }
        });
    }

    @Override protected void loadData() {
        showLoading();
        // Both requests skip the cache on the first load.
        loadFeaturedFund("network_only");
        loadPostalFundList("network_only");
    }

    private void initHeaderView() {
        headerLayout = new RelativeLayout(this);
        // The header is three fifths as tall as the screen is wide; integer math turns a 1080 px
        // width into a 648 px height.
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, screenWidth*3 /5));

        headerImage = new ImageView(this);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        headerImage.setLayoutParams(imgLp);
        headerLayout.addView(headerImage);

        headerTitle = new TextView(this);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        headerTitle.setLayoutParams(titleLp);
        headerTitle.setTextColor(getResources().getColor(R.color.white));
        // The text size is set in pixels because getDimensionPixelSize has already converted the
        // sp value.
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.g_text_size_16sp));
        int padding = DensityUtils.dpToPx(this, 8.0F);
        headerTitle.setPadding(padding, padding, padding, padding);
        headerTitle.setGravity(Gravity.CENTER);
        // A translucent black band behind the title keeps the white text readable over the image.
        headerTitle.setBackgroundColor(0x55000000);
        // The title stays hidden until bindHeader receives a featured fund.
        headerTitle.setVisibility(View.GONE);
        headerLayout.addView(headerTitle);

        // isSelectable is false, so the header does not act as a list row; clicks on it go to the
        // listener set in bindHeader.
        pullListView.addHeaderView(headerLayout, null, false);
        headerAdded = true;
    }

    private void bindHeader(final Fund fund) {
        // With no featured fund the header is removed. A later refresh that returns one adds it
        // back. The headerAdded flag keeps it from being added twice or removed when absent.
        if (fund == null) {
            if (headerAdded) {
                pullListView.removeHeaderView(headerLayout);
                headerAdded = false;
            }
            return;
        }

        if (!headerAdded) {
            pullListView.addHeaderView(headerLayout, null, false);
            headerAdded = true;
        }
        headerTitle.setText(fund.getFundName());
        headerTitle.setVisibility(View.VISIBLE);
        // Each bind loads the new fund's image with a gray placeholder shown until it arrives.
        ImageLoader.getInstance().displayImage(fund.getFundImage(), headerImage, DisplayOptionsFactory.grayPlaceholderOptions());
        // The listener is replaced on every bind, so a tap opens the fund from the latest
        // response.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fund != null) {
                    FundDetailActivity.startWithOptions(activity, fund.getFundId(), fund.getFundName(),
                            adapter.isRecruitFinished(fund), false);
                }
            }
        });
    }

    @Override protected void initToolbar() {
        // The toolbar title is tied to pullListView.
        toolbar.setTitleForListView("邮币基金", pullListView);
        setupBackNavigation();
    }

    /** 拉取基金列表 ，可接受缓存*/
    private void loadPostalFundList(String cachePolicy) {
        // pageIndex and startPos come from ListBaseActivity; the callback gets the adapter plus
        // the text and drawable for an empty list.
        ApiRequests.fetchFunds(this, pageIndex, startPos, cachePolicy,
                new ListDataCallback<DataResponse<List<Fund>>>(adapter,
                        "还没有邮币基金",
                        R.drawable.app_alert_common){});
    }

    /** 拉取头部展示的基金 */
    private void loadFeaturedFund(String cachePolicy) {
        // onError and onFinish do nothing, so a failed or unsuccessful featured request leaves the
        // header as it was.
        ApiRequests.fetchTopFund(this, cachePolicy, new ResponseCallback() {
            @Override protected void onSuccess(Object o) {
                onResponse((DataResponse) o);
            }
            protected void onResponse(DataResponse<Fund> response) {
                if (response.success()) {
                    bindHeader(response.getData());
                }
            }
            @Override protected void onError(VolleyError error) {}
            @Override protected void onFinish() {}
        });
    }

    @Override protected void loadMore() {
        super.loadMore();
        // Only the fund list is paged; the featured fund is not fetched again.
        loadPostalFundList(null);
    }

    @Override protected void resetPage() {
        super.resetPage();
        // A refresh reloads both the header and the list.
        loadFeaturedFund("network_else_cache");
        loadPostalFundList("network_else_cache");
    }

}
