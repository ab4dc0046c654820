/*
 * Shows one feed post with its comment list below it. shouldInit reads the type and id from the
 * Intent built by start, and initView builds the header views and the action bar. loadData then
 * starts the post request and the first comment page together, using the cache-then-network
 * policy. A successful post response stores the feed field, rebuilds the action buttons, binds the
 * header and sets up sharing. Comment responses fill the adapter and update the comment count on
 * the action bar. Broadcasts about sent or deleted comments call resetPage, and the delete action
 * goes through an owner or admin endpoint, then broadcasts and finishes.
 */
package com.velnorel.youbiquan.ui.trends;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.feed.adapter.CommentAdapter;
import api.ApiEndpoints;
import app.api2.ApiRequests;
import app.callback.ResponseCallback;
import app.support.CopyReportDialog;
import app.feed.FeedActions;
import com.android.volley.VolleyError;
import app.login.LoginManager;
import app.prefs.UserPrefs;
import app.share.ShareContentType;
import app.share.ShareDialog;
import share.builder.TextShareBuilder;
import app.util.ActivityUtils;
import app.util.DialogFactory;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.StatEvents;
import app.util.ToastUtil;
import app.util.ViewHelper;
import app.util.ViewUtils;

import cc.fentefen.youbiquan.R;

import com.umeng.socialize.UMShareAPI;
import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.base.widget.ActionButtonContainer;
import com.velnorel.base.widget.PageAlertView;
import com.velnorel.base.widget.PersonHeadImageView;
import com.velnorel.base.widget.text.ForumTextView;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.youbiquan.ui.common.SendActivity;
import com.velnorel.youbiquan.ui.user.UserProfilesActivity;
import com.velnorel.youbiquan.ui.user.widget.RowUserInfoView;
import com.velnorel.youbiquan.widget.ShowGridImgView;
import com.velnorel.youbiquan.widget.text.HashTagForumTextView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.content.bean.BizComment;
import com.zx.datamodels.content.bean.BizFeed;
import com.zx.datamodels.content.constants.ContentTypeDef;
import com.zx.datamodels.user.bean.entity.User;
import com.zx.datamodels.utils.UserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 动态详情页面
 */
public class TrendsDetailActivity extends ListBaseActivity {

    /**
     * Intent key for the post id; the type extra uses the literal key "extra_type", which
     * shouldInit reads back with the same string.
     */
    private static final String EXTRA_TRENDS_ID = "extra_trends_id";

    /**
     * Starts the screen without FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context, int type, long trendsId) {
        start(context, type, trendsId, false);
    }

    /**
     * The intent goes through IntentThrottle instead of a direct startActivity call. newTask adds
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an Activity.
     */
    public static void start(Context context, int type, long trendsId, boolean newTask) {
        final Intent intent = new Intent(context, TrendsDetailActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra(EXTRA_TRENDS_ID, trendsId);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(context, intent);
    }

    /**
     * Ids handed to ActionButtonContainer so a button can be addressed later; loadComments uses
     * ACTION_COMMENT with setActionText to change the count label.
     */
    private static final int ACTION_COMMENT = 1;
    private static final int ACTION_SHARE = 2;
    private static final int ACTION_PRAISE = 3;
    private static final int ACTION_DELETE = 4;

    /**
     * Stays null until the detail request succeeds; the buttons exist before that, so each click
     * handler checks it first.
     */
    private BizFeed feed;
    private long trendsId;
    private PersonHeadImageView avatarView;
    private RowUserInfoView userInfoView;
    private TextView timeView;
    private HashTagForumTextView contentView;
    private ForumTextView quoteView;
    private ShowGridImgView imgGridView;
    private View headView;
    ActionButtonContainer actionButtonContainer;
    CommentAdapter commentAdapter;
    private ShareDialog shareHelper;
    private int screenWidth;
    /**
     * First URL of the comma-separated images field. bindFeed sets it and loadFeed reads it
     * afterwards for the share image, so bindFeed has to run before the share setup.
     */
    private String firstImage;
    /**
     * Entry type taken from the intent. TYPE_NOTICE makes the first comment load scroll to the
     * comment list title and selects the notice share event.
     */
    int type;
    /**
     * Records whether alertView is attached as a list footer, so it is added or removed only when
     * its visibility changes and never attached twice.
     */
    boolean footerAdded;
    /**
     * Limits the scroll-to-comments step to the finish of the first comment load.
     */
    boolean firstLoad = true;

    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_NOTICE = 2;

    @Override
    protected boolean shouldInit() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        type = getIntent().getIntExtra("extra_type", TYPE_DEFAULT);
        // Defaults to 0 when the extra is missing; the detail, comment and report requests all use
        // this id.
        trendsId = getIntent().getLongExtra(EXTRA_TRENDS_ID, 0);
        shareHelper = new ShareDialog(this, ShareContentType.SHARE_TYPE_FEED);
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        // The header views are added before the adapter is set, because ListView on older platform
        // versions rejects headers added after setAdapter.
        initHeaderViews();
        actionButtonContainer = (ActionButtonContainer) findViewById(R.id.actionBtnContainer);
        // This first call runs with feed null, so the buttons show default labels and only admins
        // get a delete button. loadFeed calls it again once the post arrives.
        setupActionButtons();
        alertView = new PageAlertView(this);
        alertView.setPadding(0, DensityUtils.dpToPx(this, 30.0F), 0, 0);
        commentAdapter = new CommentAdapter(this, tipDialog);
        // The callback opens the send screen for this post, addressed to the comment's author. It
        // starts right away when loginWithListener returns true; otherwise the listener starts it
        // after a successful login.
        commentAdapter.setListener(new CommentAdapter.CommentDeleteListener() {
            @Override
            public void onDelete(BizComment comment) {
                if (LoginManager.getInstance().loginWithListener(activity, new LoginManager.LoginListener() {
                    @Override
                    public void onLoginSuccess(boolean result) {
                        SendActivity.startWithUser(activity, ContentTypeDef.FEED, 2, String.valueOf(trendsId),
                                comment.getComment().getUser());
                    }
                })) {
                    SendActivity.startWithUser(activity, ContentTypeDef.FEED, 2, String.valueOf(trendsId),
                            comment.getComment().getUser());
                }
            }
        });
        pullListView.setAdapter(commentAdapter);
        pullListView.setClipToPadding(false);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Height is 0 before layout, so this waits for the first pre-draw, pads the list bottom by
        // the action bar's height so the last rows can scroll above the bar, then removes itself
        // to run once.
        actionButtonContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                actionButtonContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                pullListView.setClipToPadding(false);
                pullListView.setPadding(0, 0, 0, actionButtonContainer.getHeight());
                return true;
            }
        });
    }

    @Override
    protected void loadData() {
        // The list stays hidden until the onFinish of either request makes it visible again.
        pullListView.setVisibility(View.GONE);
        showLoading();
        loadFeed("cache_then_network_2");
        loadComments("cache_then_network_2");
    }

    private void setupActionButtons() {
        List<ActionButtonContainer.ActionButton> buttons = new ArrayList<>();
        ActionButtonContainer.ActionButton commentBtn = new ActionButtonContainer.ActionButton();
        // Example: a commentNum of 12 gives " (12)" through formatBadgeCount; a null or zero count
        // gives the plain label.
        if (feed == null || IntegerUtils.intOrZero(feed.getFeed().getCommentNum()) == 0) {
            commentBtn.setText("评论");
        } else {
            commentBtn.setText(" (" + ViewHelper.formatBadgeCount(feed.getFeed().getCommentNum()) + ")");
        }
        commentBtn.setId(ACTION_COMMENT);
        commentBtn.setIcon(R.drawable.post_comment_icon);
        commentBtn.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.getInstance().loginWithListener(activity, new LoginManager.LoginListener() {
                    @Override
                    public void onLoginSuccess(boolean result) {
                        SendActivity.startWithUser(activity, ContentTypeDef.FEED, 2, String.valueOf(trendsId), null);
                    }
                })) {
                    SendActivity.startWithUser(activity, ContentTypeDef.FEED, 2, String.valueOf(trendsId), null);
                }
            }
        });
        buttons.add(commentBtn);
        ActionButtonContainer.ActionButton shareBtn = new ActionButtonContainer.ActionButton();
        shareBtn.setText("分享");
        shareBtn.setId(ACTION_SHARE);
        shareBtn.setIcon(R.drawable.post_share_icon);
        shareBtn.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing does nothing until the share menu exists.
                if (shareHelper.getShareMenu() == null) {
                    return;
                }
                // Type 4 logs the topic event and TYPE_NOTICE logs the notice event; TYPE_DEFAULT
                // logs nothing.
                if (type == TYPE_NOTICE) {
                    StatEvents.logEvent(activity, "share_notice_210");
                } else if (type == 4) {
                    StatEvents.logEvent(activity, "share_topic_210");
                }
                shareHelper.show();
            }
        });
        buttons.add(shareBtn);
        ActionButtonContainer.ActionButton praiseBtn = new ActionButtonContainer.ActionButton();
        // With no data the button shows the neutral label and icon. Once loaded, a liked post
        // turns orange with the selected icon, and a non-zero count replaces the label; for
        // example, a praiseNum of 5 shows "5".
        if (feed == null) {
            praiseBtn.setText("赞");
            praiseBtn.setTextColor(R.color.c_888);
            praiseBtn.setIcon(R.drawable.post_praise_icon_normal);
        } else {
            praiseBtn.setText(IntegerUtils.isNullOrZero(feed.getFeed().getPraiseNum()) ? "赞" : String.valueOf(feed.getFeed().getPraiseNum()));
            if (feed.isLiked()) {
                praiseBtn.setTextColor(R.color.orange);
                praiseBtn.setIcon(R.drawable.post_praise_icon_selected);
            } else {
                praiseBtn.setTextColor(R.color.c_888);
                praiseBtn.setIcon(R.drawable.post_praise_icon_normal);
            }
        }
        praiseBtn.setId(ACTION_PRAISE);
        praiseBtn.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feed == null) {
                    return;
                }
                // Returns without praising when login returns false.
                if (!LoginManager.getInstance().login(activity)) {
                    return;
                }
                // animatePraise gets this button's own text view, so the count and icon change in
                // place.
                TextView tv = (TextView) v.findViewById(R.id.action_tv);
                FeedActions.animatePraise(tv, feed, false);
            }
        });
        buttons.add(praiseBtn);
        User user = UserPrefs.loadUser(activity);
        // Admins get the delete button even before the post loads. The author gets it only after
        // loading, because the author check needs feed.
        if (user != null && (UserUtils.isAdmin(user) || (feed != null && feed.getFeed().getUser() != null && user.getUserId().equals(feed.getFeed().getUser().getUserId())))) {
            ActionButtonContainer.ActionButton deleteBtn = new ActionButtonContainer.ActionButton();
            deleteBtn.setText("删除");
            deleteBtn.setId(ACTION_DELETE);
            deleteBtn.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feed == null) {
                        return;
                    }
                    DialogFactory.newAlertDialogBuilder(activity)
                            .setMessage("确定删除吗？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The user is loaded again when the dialog is confirmed.
                                    // Ownership is checked first, so an admin who wrote the post
                                    // goes through the owner endpoint.
                                    User user = UserPrefs.loadUser(activity);
                                    if (user != null && feed.getFeed().getUser() != null && user.getUserId().equals(feed.getFeed().getUser().getUserId())) {
                                        TrendsDetailActivity.this.deleteFeedAsOwner(feed.getFeed().getFeedId());
                                    } else if (user != null && UserUtils.isAdmin(user)) {
                                        TrendsDetailActivity.this.deleteFeedAsAdmin(feed.getFeed().getFeedId());
                                    }
                                }
                            }).show();
                }
            });
            deleteBtn.setIcon(R.drawable.post_delete_icon);
            buttons.add(deleteBtn);
        }
        actionButtonContainer.setActions(buttons);
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitleForListView("动态", pullListView);
        setupBackNavigation();
    }

    private void initHeaderViews() {
        headView = LayoutInflater.from(this).inflate(R.layout.trends_detail_head_layout, null);
        imgGridView = (ShowGridImgView) headView.findViewById(R.id.img_gridView);
        avatarView = (PersonHeadImageView) headView.findViewById(R.id.avatar_iv);
        userInfoView = (RowUserInfoView) headView.findViewById(R.id.mRowUserInfoView);
        timeView = (TextView) headView.findViewById(R.id.ctime_tv);
        contentView = (HashTagForumTextView) headView.findViewById(R.id.content_tv);
        quoteView = (ForumTextView) headView.findViewById(R.id.quote_content_tv);
        // Both headers are not selectable. The second one is the comment list title, which is why
        // the notice scroll targets getHeaderViewsCount() - 1.
        pullListView.addHeaderView(headView, null, false);
        pullListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.app_include_list_title_view, null, false), null, false);
    }

    private void loadComments(String cachePolicy) {
        // Paging uses the base class's pageIndex and startPos; loadMore passes a null cachePolicy.
        ApiRequests.fetchComments(this, 99, String.valueOf(trendsId), pageIndex, startPos, cachePolicy,
                new ListDataCallback(commentAdapter, "还没有评论", R.drawable.app_alert_common) {

                    @Override
                    public void onSuccess(Object data) {
                        DataResponse<List> response = (DataResponse<List>) data;
                        handleData(response);
                    }

                    @Override
                    public void handleData(DataResponse response) {
                        // The base handleData fills the adapter first. The count label is updated
                        // only for page 0; for example, a totalCount of 3 gives " (3)".
                        super.handleData(response);
                        int count = IntegerUtils.intOrZero(response.getTotalCount());
                        if (pageIndex == 0) {
                            if (count == 0) {
                                actionButtonContainer.setActionText(ACTION_COMMENT, "评论");
                            } else {
                                actionButtonContainer.setActionText(ACTION_COMMENT, " (" + String.valueOf(count) + ")");
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // alertView is placed as a footer under the post header instead of
                        // replacing the list, and it is toggled only when its state differs from
                        // footerAdded.
                        if (alertView.isAlertVisible() && !footerAdded) {
                            pullListView.addFooterView(alertView, null, false);
                            footerAdded = true;
                        } else if (!alertView.isAlertVisible() && footerAdded) {
                            pullListView.removeFooterView(alertView);
                            footerAdded = false;
                        }
                        // This runs only for notice entries that have comments, and only on the
                        // first load, so later pages and refreshes keep the scroll position.
                        if (commentAdapter.getCount() > 0 && type == TYPE_NOTICE && firstLoad) {
                            // 定位到评论列表标题
                            pullListView.setSelection(pullListView.getHeaderViewsCount() - 1);
                        }
                        firstLoad = false;
                        pullListView.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void loadFeed(String cachePolicy) {
        ApiRequests.fetchFeedDetail(this, trendsId, cachePolicy, new ResponseCallback() {

            @Override
            protected void onSuccess(Object data) {
                DataResponse<BizFeed> response = (DataResponse<BizFeed>) data;
                handleResponse(response);
            }

            protected void handleResponse(DataResponse<BizFeed> response) {
                // On success the buttons are rebuilt before bindFeed, and the share setup after it
                // reads the firstImage that bindFeed set. Code 20 shows the "deleted" toast and
                // finishes after a delay; any other failure code does nothing.
                if (response.success()) {
                    feed = response.getData();
                    setupActionButtons();
                    bindFeed();
                    if (feed != null) {
                        if (feed.getFeed() != null) {
                            if (feed.getFeed().getUser() != null) {
                                // The share text is the author name with a colon, the post
                                // content, and a web link built from trendsId. When the author is
                                // missing, no share listener is set.
                                TextShareBuilder textShareBuilder = new TextShareBuilder(activity, ContentTypeDef.FEED, feed.getFeed().getUser().getUserName() + ":",
                                        feed.getFeed().getFeedcontent(), String.format("https://www.share-site.example/web/index.html#/feeds/%d?share=true", trendsId));
                                if (!TextUtils.isEmpty(firstImage)) {
                                    textShareBuilder.setImageUrl(firstImage);
                                }
                                shareHelper.setListener(textShareBuilder);
                            }
                        }
                    }
                } else if (response.getCode() == 20) {
                    ToastUtil.showShortToast(activity, "该动态已删除");
                    ActivityUtils.finishDelayed(activity);
                }
            }

            @Override
            protected void onError(VolleyError error) {
                // Errors only show a toast; onFinish still makes the list visible.
                ToastUtil.showShortToast(activity, "加载失败，请检查网络");
            }

            @Override
            protected void onFinish() {
                pullListView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindFeed() {
        // Each header view gets its visibility set both ways, so binding again leaves no stale
        // content.
        if (feed == null) {
            return;
        }
        if (feed.getFeed() != null) {
            if (feed.getFeed().getUser() != null) {
                avatarView.loadImage(ViewHelper.toAvatarUrl(feed.getFeed().getUser().getAvatar()), ViewHelper.isSpecialUser(feed.getFeed().getUser()));
                userInfoView.setUser(feed.getFeed().getUser());
            }
            String images = feed.getFeed().getImages();
            if (!TextUtils.isEmpty(images)) {
                // Example: "a.jpg,b.jpg" sets firstImage to "a.jpg" and gives a two-image grid as
                // wide as the screen minus the grid's left and right margins. Empty strings are
                // filtered out above.
                String[] imgArray = images.split(",");
                if (imgArray != null && imgArray.length > 0) {
                    firstImage = imgArray[0];
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgGridView.getLayoutParams();
                imgGridView.setImages(Arrays.asList(imgArray), screenWidth - layoutParams.leftMargin - layoutParams.rightMargin, false);
                imgGridView.setVisibility(View.VISIBLE);
            } else {
                imgGridView.setVisibility(View.GONE);
            }
            // Object type 99 hides the quote view. Any other value, with null counted as 0, shows
            // the title (hidden when empty) and lets FeedActions bind the type.
            if (IntegerUtils.intOrZero(feed.getFeed().getObjType()) != 99) {
                ViewUtils.setTextOrHide(quoteView, feed.getFeed().getFeedTitle());
                FeedActions.bindFeedType(this, quoteView, feed.getFeed());
            } else {
                quoteView.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(feed.getFeed().getFeedcontent())) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setHashTagText(feed.getFeed().getFeedcontent(), feed.getFeed().getResourceList());
            }
            // A long press offers copy or report; the report uses object type 99 and trendsId, the
            // same values as the comment request.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (feed == null) {
                        return false;
                    }
                    CopyReportDialog.showCopyReportMenu(activity, feed.getFeed()
                            .getFeedcontent(), new CopyReportDialog.ReasonSelectedListener() {
                        @Override
                        public void onReasonSelected(int reason) {
                            ViewHelper.reportContent(activity, 99, String.valueOf(trendsId), reason, tipDialog);
                        }
                    });
                    return true;
                }
            });
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at click time because the author can be missing while the view
                    // is still clickable.
                    if (feed == null || feed.getFeed() == null || feed.getFeed().getUser() == null) {
                        return;
                    }
                    UserProfilesActivity.startWithFlags(activity, feed.getFeed().getUser().getUserId(), false);
                }
            });
            timeView.setText(feed.getFeed().getDatelineStr());
        }
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        String action = intent.getAction();
        // Deleting any comment reloads the list, but a sent comment reloads it only when the
        // object type is FEED and the id equals this post.
        switch (action) {
            case "action_delete_comment_success":
                resetPage();
                break;
            case "action_send_comments_success":
                int objType = intent.getIntExtra("extra_obj_type", 0);
                String objId = intent.getStringExtra("extra_obj_id");
                if (objType == ContentTypeDef.FEED &&
                        String.valueOf(trendsId).equals(objId)) {
                    resetPage();
                }
                break;
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        // These are the two actions handled in onBroadcastReceived.
        filter.addAction("action_delete_comment_success");
        filter.addAction("action_send_comments_success");
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trends_detail;
    }

    @Override
    protected void loadMore() {
        super.loadMore();
        // Fetches the next page with a null policy after the base loadMore has run.
        loadComments(null);
    }

    @Override
    protected void resetPage() {
        super.resetPage();
        // After the base reset, page 0 is reloaded with the network-first policy, which also
        // refreshes the comment count label.
        loadComments("network_else_cache");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The Umeng share SDK needs activity results forwarded to finish third-party share flows.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        // shareHelper is created in shouldInit, so it can be null if the activity ends before that
        // ran.
        if (shareHelper != null) {
            shareHelper.release();
        }
        super.onDestroy();
    }

    /**
     * 以管理员的身份删除动态
     */
    private void deleteFeedAsAdmin(long feedId) {
        // Uses the generic removeContent endpoint with object type 99. Success broadcasts
        // action_delete_trends_success, which makes TrendsListFragment refresh, and then finishes
        // after a delay. A failure shows the server message; a network error only closes the
        // dialog.
        tipDialog.showLoading("删除中..");
        ApiEndpoints.removeContent(this, 99, feedId, new ResponseCallback() {

            @Override
            protected void onSuccess(Object data) {
                Response response = (Response) data;
                handleResponse(response);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    tipDialog.showSuccess("删除成功");
                    localBroadcastManager.sendBroadcast(new Intent("action_delete_trends_success"));
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showError(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }

        });
    }

    /**
     * 以自己的身份删除动态
     */
    private void deleteFeedAsOwner(long feedId) {
        // Same flow as deleteFeedAsAdmin, but through the author's delete endpoint.
        tipDialog.showLoading("删除中..");
        ApiRequests.deleteFeed(this, feedId, new ResponseCallback() {

            @Override
            protected void onSuccess(Object data) {
                Response response = (Response) data;
                handleResponse(response);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    tipDialog.showSuccess("删除成功");
                    localBroadcastManager.sendBroadcast(new Intent("action_delete_trends_success"));
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showError(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }

        });
    }

}
