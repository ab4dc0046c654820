/*
 * Shows one discussion topic, or all discussions of a content type when no topic id is given, as a
 * list under a large image header. The toolbar fades in as that header scrolls away. Launch extras
 * give the topic id, the object type and whether the board can be switched; shouldInit checks them
 * and prepares the default image and display options. loadData and resetPage each send two
 * requests: one for the feed page and one for the topic detail, which fills the header and the
 * title. The send button and the broadcast receiver lead either to resetPage or to the posting
 * flow, and the switch-board result resets the ids and then calls resetPage.
 */
package com.velnorel.youbiquan.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.base.ui.SearchDialogActivity;
import com.velnorel.base.widget.ActionButtonContainer;
import com.velnorel.base.widget.PageAlertView;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.base.widget.ultraPtr.CustomPtrFrameLayout;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.youbiquan.ui.common.SendActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.bean.BizFeed;
import com.zx.datamodels.content.bean.BizTopic;
import com.zx.datamodels.content.bean.entity.Topic;
import com.zx.datamodels.content.constants.ContentTypeDef;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import blur.BlurUtils;

import app.util.ActivityUtils;
import app.util.DisplayOptionsFactory;
import app.util.IntentThrottle;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.StatEvents;
import app.util.ToastUtil;
import app.util.ViewHelper;

import app.api2.ApiRequests;
import app.feed.DisplayFlags;
import app.feed.adapter.TrendsAdapter;
import app.search.TopicSearchFragment;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailActivity extends ListBaseActivity {

    /**
     * Extra key for whether the switch-board menu item is shown; it defaults to true when absent.
     */
    private static final String EXTRA_IS_SWITCH_TOPIC = "extra_is_switch_topic";
    /**
     * Pixels the header must scroll up before the toolbar starts to become opaque.
     */
    private static final int TITLE_FADE_OFFSET = 50;
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    private static final int MODE_THREE = 3;
    private static final int MENU_ITEM_SWITCH = 1;
    private ImageView topicBgImage;
    private ImageView topicImage;
    private TextView topicNameTv, authorNameTv;
    private TextView topicIntroTv;
    private int screenWidth;
    private BizTopic bizTopic;
    private DisplayImageOptions imageOptions;
    CustomPtrFrameLayout refreshLayout;
    /**
     * Tracks whether alertView is currently attached as the list footer, so it is added or removed
     * only when its visibility changes.
     */
    boolean footerAdded;
    /**
     * 当前title 透明度值
     */
    private int lastTitleAlpha;
    private int defaultImageRes;
    private boolean switchable;
    /**
     * objType and topicId decide what is loaded: a non-zero topicId selects one topic's feeds,
     * otherwise feeds are fetched for the whole objType.
     */
    private int objType;
    private long topicId;
    private TrendsAdapter feedAdapter;
    private View sendButton;
    private View headView;
    private TextView discussCountTv;
    private View topTopLayout;


    /**
     * 启动TopicDetailActivity
     */
    public static final void launch(Context context, int type, long id) {
        launch(context, type, id, true);
    }


    /**
     * Same as the five-argument form, without the new-task flag.
     */
    public static final void launch(Context context, int type, long id, boolean updateTopic) {
        launch(context, type, id, updateTopic, false);
    }

    /**
     * newTask adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an
     * Activity; the extra keys written here must match those read in shouldInit.
     */
    public static final void launch(Context context, int type, long id, boolean updateTopic, boolean newTask) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("extra_obj_type", type);
        intent.putExtra("extra_topic_id", id);
        intent.putExtra(EXTRA_IS_SWITCH_TOPIC, updateTopic);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_detail;
    }

    @Override
    protected boolean shouldInit() {
        topicId = getIntent().getLongExtra("extra_topic_id", 0);
        objType = getIntent().getIntExtra("extra_obj_type", 0);
        switchable = getIntent().getBooleanExtra(EXTRA_IS_SWITCH_TOPIC, true);
        // The launch is rejected only when both values are non-positive, since a type alone is
        // enough to list that type's feeds; on rejection a toast is shown, the screen finishes
        // after a delay and false is returned.
        if (topicId <= 0&&objType<=0 ) {
            ToastUtil.showShortToast(this, "话题不存在或者已被删除");
            ActivityUtils.finishDelayed(this);
            return false;
        } else {
            // 问答类话题使用单独的默认图
            if (objType == ContentTypeDef.QUESTION) {
                defaultImageRes = R.drawable.topic_question_img_default;
            } else {
                defaultImageRes = R.drawable.topic_img_default_icon;
            }
            // Screen width is kept for sizing the header in initHeadViews.
            Display display = this.getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
            // The same default drawable covers loading, an empty URL and failure, and images are
            // cached in memory and on disk.
            imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).
                    cacheOnDisk(true).
                    showImageOnLoading(defaultImageRes).
                    showImageForEmptyUri(defaultImageRes).
                    showImageOnFail(defaultImageRes).
                    build();
            return true;
        }
    }


    @Override
    protected void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.app_titlebar_back_with_bg);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The switch item and its click handler exist only when the launch allowed switching; a
        // click logs a stat event and then opens the topic list for a result.
        if (switchable) {
            toolbar.addMenuItemWithBackground(0, MENU_ITEM_SWITCH, 1, "切换版块", true);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    if (id == MENU_ITEM_SWITCH) {
                        StatEvents.logEventWithLabel(activity, "click_topic_switch_220", ViewHelper.getProductTypeName(objType));
                        TopicListActivity.startForResult(activity, 2, objType, 1);
                    }
                    return false;
                }
            });
        }
    }

    protected void initView() {
        super.initView();
        refreshLayout = (CustomPtrFrameLayout) findViewById(R.id.ptrFrameLayout);


        sendButton = findViewById(R.id.send_btn);
        // alertView gets a 30 dp top padding here; it is not placed in the layout but hung as a
        // list footer by the feed callbacks.
        alertView = new PageAlertView(this);
        alertView.setPadding(0, DensityUtils.dpToPx(this, 30), 0, 0);
        feedAdapter = new TrendsAdapter(this, 0, tipDialog);
        headView = LayoutInflater.from(this).inflate(R.layout.include_topic_detail_head_view, null, false);
        discussCountTv = (TextView) headView.findViewById(R.id.discuss_count_tv);

        // The list's own pull header is turned off because pulling is handled by refreshLayout;
        // headView is added as a non-selectable header before the adapter is set.
        pullListView.setHeadPullEnabled(false);
        pullListView.addHeaderView(headView, null, false);

        initHeadViews();
        pullListView.setAdapter(feedAdapter);

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        sendButton.setOnClickListener(this);
        // A pull-down is allowed only when the list is scrolled to its top, and a pull reloads the
        // first page through resetPage.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pullListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                resetPage();
            }

        });
        // Runs on the first pre-draw pass, once sendButton has a measured height, and then removes
        // itself; the list gets that much bottom padding with clipToPadding off, so the last rows
        // can scroll clear of the button while rows still draw beneath it.
        sendButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                sendButton.getViewTreeObserver().removeOnPreDrawListener(this);
                pullListView.setPadding(0, 0, 0, sendButton.getHeight());
                pullListView.setClipToPadding(false);
                return true;
            }
        });
        pullListView.addScrollCallback(new PullRefreshListView.OnScrollCallback() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every scroll event recomputes the toolbar alpha.
                updateTitleAlpha();
            }
        });

    }

    private void initHeadViews() {
        topTopLayout = headView.findViewById(R.id.topic_top_layout);
        topicBgImage = (ImageView) headView.findViewById(R.id.topic_bg_iv);
        topicImage = (ImageView) headView.findViewById(R.id.topic_img_iv);
        topicNameTv = (TextView) headView.findViewById(R.id.topic_name_tv);
        topicIntroTv = (TextView) headView.findViewById(R.id.topic_intr_tv);
        authorNameTv = (TextView) headView.findViewById(R.id.uname_tv);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topTopLayout.getLayoutParams();
        // The header block height is a fixed fraction of the screen width, truncated to int, so it
        // keeps the same proportions on every screen width.
        layoutParams.height = (int) (screenWidth * 0.7407407f);
        topTopLayout.setLayoutParams(layoutParams);
    }

    private void buildActionButtons() {
        List<ActionButtonContainer.ActionButton> actionButtons = new ArrayList<ActionButtonContainer.ActionButton>();
        ActionButtonContainer.ActionButton commentButton = new ActionButtonContainer.ActionButton();
        if (bizTopic == null || IntegerUtils.intOrZero(bizTopic.getFeedsNum()) == 0) {
            commentButton.setText("讨论");
        } else {
            commentButton.setText(" (" + ViewHelper.formatBadgeCount(bizTopic.getFeedsNum()) + ")");
        }
        commentButton.setId(1);
        commentButton.setIcon(R.drawable.post_comment_icon);
        commentButton.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (objType == 0) {
                    return;
                }
                if (topicId == 0 || bizTopic == null ||
                        bizTopic.getTopic() == null) {
                    SearchDialogActivity.start(activity, TopicSearchFragment.newInstance(2, objType),
                            ViewHelper.getInputHint(objType));

                } else {
                    SendActivity.startWithTopic(activity, objType, bizTopic.getTopic());
                }
            }
        });
        actionButtons.add(commentButton);
    }

    /**
     * 更新Title的透明度
     */
    private void updateTitleAlpha() {
        LogUtils.log("firstVisiblePosition: " + pullListView.getFirstVisiblePosition());
        // Only acts while the first visible row is still a header view; once the list has scrolled
        // past the headers, the last alpha stays in place.
        if (pullListView.getFirstVisiblePosition() <= pullListView.getHeaderViewsCount() - 1) {
            int top = pullListView.getChildAt(0).getTop();
            LogUtils.log("top: " + top);
            // Maps scroll distance to alpha: the header's top offset minus TITLE_FADE_OFFSET,
            // divided by the navigation bar height, times 256, then clamped to 0..243. With a 100
            // px bar and a top of -100, (100 - 50) / 100 * 256 = 128; at a top of -20 the result
            // is negative and becomes 0.
            int alpha = (int) (((float) (Math.abs(top) - TITLE_FADE_OFFSET)) / getResources().
                    getDimensionPixelSize(R.dimen.navigationbar_height) * 256);
            alpha = alpha > 243 ? 243 : alpha;
            alpha = alpha < 0 ? 0 : alpha;

            // Once the toolbar has reached the cap, further scrolling within the header skips
            // repeating the same toolbar updates.
            if (lastTitleAlpha >= 243 && alpha >= 243) {
                return;
            }
            //更新标题栏
            toolbar.setDividerLineColor(ColorUtils.setAlphaComponent(Color.WHITE, 3 * alpha / 16));
            if (toolbar.getTitleLayout() != null) {
                ViewCompat.setAlpha(toolbar.getTitleLayout(), alpha / 256f);
            }
            //更新标题背景色透明度
            int alphaColor = ColorUtils.setAlphaComponent(getResources().getColor(R.color.orange), alpha);
            toolbar.setBackgroundColor(alphaColor);
            lastTitleAlpha = alpha;
        }
    }

    @Override
    protected void loadData() {
        showLoading();
        // The first load uses the cache_then_network_2 policy for both requests, while resetPage
        // uses network_else_cache and loadMore passes null.
        loadFeeds("cache_then_network_2");
        loadTopic("cache_then_network_2");
    }


    @Override
    protected void onBroadcastReceived(Intent intent) {
        // Any successful post or delete of trends reloads the first page, but only once
        // feedAdapter exists.
        switch (intent.getAction()) {
            case "action_send_trends_success":
            case "action_delete_trends_success":
                if (feedAdapter != null) {
                    resetPage();
                }
                break;
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        // Subscribes to exactly the two actions handled in onBroadcastReceived.
        intentFilter.addAction("action_send_trends_success");
        intentFilter.addAction("action_delete_trends_success");
        return true;
    }


    private void loadTopic(String loadPolicy) {

        ApiRequests.fetchTopicDetail(this, objType, topicId, loadPolicy, new ResponseCallback() {
            @Override
            protected void onSuccess(Object obj) {
                handleData((DataResponse) obj);
            }

            @SuppressWarnings("unchecked")
            protected void handleData(DataResponse<BizTopic> data) {
                // On success the header is redrawn; on failure the server message is shown as a
                // toast and the screen finishes after a delay, so a failed refresh from resetPage
                // also closes it.
                if (data.success()) {
                    bizTopic = data.getData();
                    showTopic();
                } else {
                    ToastUtil.showShortToast(activity, data.getMsg());
                    ActivityUtils.finishDelayed(activity);
                }
            }
        });

    }


    private void showTopic() {
        // Nothing is drawn until both the BizTopic and its inner Topic are present.
        if (bizTopic == null || bizTopic.getTopic() == null) {
            return;
        }
        // A zero or missing feed count shows the plain label; otherwise the formatted count is
        // appended in parentheses.
        if (IntegerUtils.intOrZero(bizTopic.getFeedsNum()) == 0) {
            discussCountTv.setText("全部讨论");

        } else {
            discussCountTv.setText("全部讨论 (" + ViewHelper.formatBadgeCount(bizTopic.getFeedsNum()) + ")");

        }
        // After the new title is set, its layout is given the current lastTitleAlpha so it matches
        // the toolbar's fade state, and the divider is cleared until the next scroll update.
        final Topic topic = bizTopic.getTopic();
        //更新标题
        toolbar.setTitleForListView(com.velnorel.youbiquan.widget.text.HashTagType.TOPIC.getPrefix() + bizTopic.getTopic().getTopicContent() + com.velnorel.youbiquan.widget.text.HashTagType.TOPIC.getSuffix(), pullListView);
        //更新标题的透明度
        ViewCompat.setAlpha(toolbar.getTitleLayout(), lastTitleAlpha / 256f);
        //更新标题栏
        toolbar.setDividerLineColor(getResources().getColor(R.color.transparent));
        // With an avatar, the background loads it through the video URL form; without one, the
        // default drawable is decoded and blurred through BlurUtils instead.
        if (!TextUtils.isEmpty(topic.getTopicAvatar())) {
            ImageLoader.getInstance().displayImage(ViewHelper.toVideoUrl(topic.getTopicAvatar()), topicBgImage, imageOptions);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), defaultImageRes);
            bitmap = BlurUtils.blur(bitmap, 12, false);
            topicBgImage.setImageBitmap(bitmap);
        }

        // The small image always goes through the cover URL form, using resource options built on
        // the default drawable.
        ImageLoader.getInstance().displayImage(ViewHelper.toCoverUrl(topic.getTopicAvatar()), topicImage, DisplayOptionsFactory.resourceOptions(defaultImageRes));
        topicNameTv.setText(com.velnorel.youbiquan.widget.text.HashTagType.TOPIC.getPrefix() + topic.getTopicContent() + com.velnorel.youbiquan.widget.text.HashTagType.TOPIC.getSuffix());

        if (!TextUtils.isEmpty(topic.getTopicDesc())) {
            topicIntroTv.setVisibility(View.VISIBLE);
            // Four non-breaking spaces indent the start of the description, which is parsed as
            // HTML.
            topicIntroTv.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;" + topic.getTopicDesc()));
        } else {
            topicIntroTv.setVisibility(View.GONE);
        }
        authorNameTv.setText(topic.getAuthorName());
    }

    private void loadFeeds(String loadPolicy) {
        // A zero topicId, as after choosing no topic in the switch flow, loads the feeds for the
        // whole objType.
        if (topicId != 0) {
            loadFeedsForTopic(loadPolicy);
        } else {
            loadFeedsForObject(loadPolicy);
        }
    }

    private void loadFeedsForObject(String loadPolicy) {
        // After the base handling, the alert view is hung as a footer while it is visible and
        // detached once it is not, with footerAdded recording which state is current; the
        // pull-to-refresh indicator is then completed.
        ApiRequests.fetchTopicTypeFeeds(this, objType, pageIndex, startPos, loadPolicy, new ListDataCallback<DataResponse<List<BizFeed>>>(feedAdapter, "还没有相关讨论", R.drawable.app_alert_common) {
            @Override
            public void onFinish() {
                super.onFinish();
                if (alertView.isAlertVisible() && !footerAdded) {
                    pullListView.addFooterView(alertView, null, false);
                    footerAdded = true;
                } else if (!alertView.isAlertVisible() && footerAdded) {
                    pullListView.removeFooterView(alertView);
                    footerAdded = false;
                }
                refreshLayout.refreshComplete();
            }
        });
    }

    private void loadFeedsForTopic(String loadPolicy) {
        // Same footer and refresh handling as loadFeedsForObject, but the feeds are keyed by
        // topicId instead of objType.
        ApiRequests.fetchTopicFeeds(this, topicId, pageIndex, startPos, loadPolicy, new ListDataCallback<DataResponse<List<BizFeed>>>(feedAdapter, "还没有相关讨论", R.drawable.app_alert_common) {
            @Override
            public void onFinish() {
                super.onFinish();
                if (alertView.isAlertVisible() && !footerAdded) {
                    pullListView.addFooterView(alertView, null, false);
                    footerAdded = true;
                } else if (!alertView.isAlertVisible() && footerAdded) {
                    pullListView.removeFooterView(alertView);
                    footerAdded = false;
                }
                refreshLayout.refreshComplete();
            }
        });
    }


    @Override
    protected void loadMore() {
        super.loadMore();
        // Called after super.loadMore(), so the request uses whatever paging state the base class
        // leaves.
        loadFeeds(null);
    }

    @Override
    protected void resetPage() {
        // super.resetPage() runs before both requests so they read the paging state it leaves; the
        // topic is fetched again so the count and header match the reloaded feeds.
        super.resetPage();
        loadFeeds("network_else_cache");
        loadTopic("network_else_cache");
    }

    @Override
    public void onClick(View v) {
        // Without a content type nothing happens; without a loaded topic the user first picks one
        // in a search dialog, otherwise the post screen opens already bound to this topic.
        if (v == sendButton) {
            if (objType == 0) {
                return;
            }
            //search topic when no topic
            if (topicId == 0 || bizTopic == null ||
                    bizTopic.getTopic() == null) {
                SearchDialogActivity.start(activity, TopicSearchFragment.newInstance(2, objType),
                        ViewHelper.getInputHint(objType));
            } else {
                SendActivity.startWithTopic(activity, objType, bizTopic.getTopic());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request 1 carries the chosen topic. When there is no data or no topic, topicId is
            // cleared so the whole objType is shown. Otherwise both id and type come from the
            // topic, with null values read as 0. Either way the page is then reloaded.
            case 1:
                if (data == null) {
                    topicId = 0;
                    resetPage();
                } else {
                    Topic topic = (Topic) data.getSerializableExtra("extra_topic");
                    if (topic != null) {
                        topicId = LongUtils.longOrZero(topic.getTopicId());
                        objType = IntegerUtils.intOrZero(topic.getTopicType());
                        resetPage();
                    } else {
                        topicId = 0;
                        resetPage();
                    }

                }
                break;
        }

    }

}
