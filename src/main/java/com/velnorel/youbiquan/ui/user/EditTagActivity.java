/*
 * Edits the user's personal tags: the chosen tags are drawn in addedTagLayout, suggestions from
 * the server in unAddedTagLayout, and tapping a tag in either list moves it to the other. A move
 * first redraws the destination list with the moving tag hidden. On the next pre-draw it places a
 * copy of the tag in a WindowManager overlay over the tapped view and animates it, through the
 * "windowLoc" property, to the hidden tag's slot. When the animation ends, both lists are redrawn
 * and the overlay is removed, and mMoving keeps moves from overlapping. Typed tags come from a
 * bottom panel opened by the trailing add button. The toolbar item "完成" joins addedTags with
 * commas, sends them through updateProfile, and on success stores the string and broadcasts a
 * change.
 */
package com.velnorel.youbiquan.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.ResponseCallback;
import app.prefs.UserPrefs;
import app.ui.tags.TagFlowBinder;
import app.util.ActivityUtils;
import app.util.IntentThrottle;
import app.util.InputValidator;
import app.util.ToastUtil;

import com.android.volley.VolleyError;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.common.objectanim.AnimatorPath;
import com.velnorel.base.common.objectanim.PathEvaluator;
import com.velnorel.base.common.objectanim.PathPoint;
import com.velnorel.base.model.BisTag;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.FlowLayout;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.user.request.UpdateUserInfoRequest;

import api.ApiEndpoints;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import app.inject.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑标签
 */
public class EditTagActivity extends SwipeBackActivity {

    /**
     * Extra holding the current tags as one comma-separated string; shouldInit splits it into
     * addedTags.
     */
    public static final String EXTRA_TAGS = "extra_tags";

    public static void start(Context context, String tag) {
        Intent intent = new Intent(context, EditTagActivity.class);
        intent.putExtra(EXTRA_TAGS, tag);
        IntentThrottle.startActivity(context, intent);
    }

    @ViewInject(R.id.addedTagLayout)
    private FlowLayout addedTagLayout;

    @ViewInject(R.id.unAddedTagLayout)
    private FlowLayout unAddedTagLayout;

    @ViewInject(R.id.add_tag_bottom_layout)
    private View addTagBottomLayout;

    @ViewInject(R.id.add_tag_et)
    private EditText addTagEditText;

    @ViewInject(R.id.add_tag_btn)
    private View addTagButton;

    @ViewInject(R.id.hold_place_view)
    private View holdPlaceView;

    /**
     * Suggested tags not yet chosen, drawn by TagFlowBinder.populateTags. The click listener reads
     * list indices from the view tags, so the child order must match the list order.
     */
    private List<BisTag> unAddedTags = new ArrayList<>();
    /**
     * Chosen tags, in the order saveTags joins them; renderTags draws them followed by an add
     * button.
     */
    private List<BisTag> addedTags = new ArrayList<>();

    /**
     * Set by expandInput; after that, taps on the add button only toggle the soft keyboard and do
     * not replay the slide-in.
     */
    private boolean inputExpanded;
    private View.OnClickListener addedClickListener;
    private View.OnClickListener unAddedClickListener;

    private String extraTags;

    /**
     * Overlay parts: initFloatWindow sets up mWm and mLp, ensureTagRowView inflates mTagRowView on
     * first use, and setWindowLoc moves it.
     */
    private WindowManager mWm;
    private WindowManager.LayoutParams mLp;
    private LayoutInflater mLayoutInflater;
    private View mTagRowView;
    private TextView mTagNameTv;
    /**
     * true from the start of a move until its animation ends, or until the no-animation branch
     * finishes. Taps in between are ignored, so list indices cannot shift under a running move.
     */
    private boolean mMoving;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_tag;
    }

    @Override
    protected boolean shouldInit() {

        mLayoutInflater = LayoutInflater.from(this);

        // A missing or empty extra leaves addedTags empty. Example: "a,,b" splits into
        // ["a","","b"]; the empty piece is skipped, so two selected tags, a and b, are added.
        extraTags = getIntent().getStringExtra(EXTRA_TAGS);

        if (!TextUtils.isEmpty(extraTags)) {
            String[] tags = extraTags.split(",");

            if (tags != null) {
                for (int i = 0; i < tags.length; i++) {

                    if (!TextUtils.isEmpty(tags[i])) {
                        BisTag tag = new BisTag();
                        tag.setIsHide(false);
                        tag.setIsSelected(true);
                        tag.setTag(tags[i]);
                        addedTags.add(tag);
                    }
                }
            }

        }

        unAddedClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects each suggested tag view to carry its index in unAddedTags as an Integer
                // tag.
                int position = (Integer) v.getTag();

                moveToAdded(position, v);

    }
        };

        addedClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index comes from renderTags, which tags each view with its position in
                // addedTags.
                int index = (Integer) v.getTag();
                moveToUnAdded(index, v);
            }
        };

        return true;
    }

    @Override
    protected void loadData() {

        // 加载推荐的标签
        loadSuggestedTags();

    }

    @Override
    protected void initListeners() {
        // The activity is the listener; onClick switches on the view id.
        addTagButton.setOnClickListener(this);
    }

    /**
     * 初始化float窗口
     */
    private void initFloatWindow() {
        mWm = getWindowManager();
        mLp = new WindowManager.LayoutParams();
        // Top-left gravity makes mLp.x and mLp.y absolute screen coordinates, the same frame that
        // getLocationOnScreen returns. The layout flags let the overlay be placed anywhere on the
        // screen.
        mLp.gravity = Gravity.TOP | Gravity.LEFT;
        mLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mLp.format = PixelFormat.TRANSLUCENT;
        // No window animation, so each updateViewLayout moves the overlay straight to its new
        // point.
        mLp.windowAnimations = 0;
    }

    private void moveToUnAdded(final int index, final View v) {

        if (mMoving) {
            return;
        }
        mMoving = true;
        // The tag stays in addedTags, hidden, until the animation ends, so the added list keeps
        // its layout while the copy moves.
        final BisTag tag = addedTags.get(index);
        tag.setIsHide(true);

        // 把已选择的标签加入到未加入部分

        unAddedTags.add(tag);
        // The destination list is redrawn first with the hidden tag appended; its slot is only
        // known after layout, hence the pre-draw listener.
        TagFlowBinder.populateTags(unAddedTagLayout, unAddedTags, false, unAddedClickListener);

        unAddedTagLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
        public boolean onPreDraw() {
                // Removed at once so the move runs only on the first draw after the redraw.
                unAddedTagLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                ensureTagRowView();

                // 绑定数据
                bindTagRowView(tag);

                // 获取快照
                int[] locs0 = new int[2];
                v.getLocationOnScreen(locs0);
                // The overlay starts exactly over the tapped view and at its size.
                mLp.x = locs0[0];
                mLp.y = locs0[1];
                mLp.width = v.getWidth();
                mLp.height = v.getHeight();
                mWm.addView(mTagRowView, mLp);
                // 使原控件不可见
                ObjectAnimator.ofFloat(v, "alpha", new float[]{1.0f, 0.0f}).setDuration(50).start();
                // 获取新位置
                int[] locs = new int[2];
                // The last child of unAddedTagLayout is the tag just appended, which is the
                // target.
                unAddedTagLayout.getChildAt(unAddedTagLayout.getChildCount() - 1)
                        .getLocationOnScreen(locs);
                // 执行动画
                animateFloatWindow(locs0[0], locs0[1], locs[0], locs[1], new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
            }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // On landing: clear the lock, unhide the tag, drop it from addedTags, flip
                        // its selected state, redraw both lists, and remove the overlay.
                        mMoving = false;
                        tag.setIsHide(false);
                        addedTags.remove(tag);

                        // 切换选中状态并刷新两部分标签
                        tag.setIsSelected(!tag.isSelected());
                        TagFlowBinder.populateTags(unAddedTagLayout, unAddedTags, false, unAddedClickListener);
                        renderTags(addedTagLayout, addedTags);

                        // Removes the overlay only while it is attached.
                        if (mTagRowView.getParent() != null) {
                            mWm.removeView(mTagRowView);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                return true;
            }
        });

    }

    public void moveToAdded(final int index, final View v) {

        if (mMoving) {
            return;
        }
        mMoving = true;
        // Unlike moveToUnAdded, the tag leaves unAddedTags at once. unAddedTagLayout is not
        // redrawn until the end, so the tapped view keeps its place while it fades.
        final BisTag tag = unAddedTags.get(index);
        tag.setIsHide(true);
        addedTags.add(tag);
        unAddedTags.remove(index);

        // renderTags appends the hidden tag just before the add button.
        renderTags(addedTagLayout, addedTags);

        addedTagLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                addedTagLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                ensureTagRowView();

                // 绑定数据
                bindTagRowView(tag);
                // 获取快照
                int[] locs0 = new int[2];
                v.getLocationOnScreen(locs0);
                mLp.x = locs0[0];
                mLp.y = locs0[1];
                mLp.width = v.getWidth();
                mLp.height = v.getHeight();
                mWm.addView(mTagRowView, mLp);
                // 使原控件不可见
                ObjectAnimator.ofFloat(v, "alpha", new float[]{1.0f, 0.0f}).setDuration(50).start();
                // renderTags skips tags with empty text, so only the add button may be present and
                // there is no target slot. In that case the move completes at once, without
                // animation.
                if (addedTagLayout.getChildCount() < 2) {
                    mMoving = false;
                    tag.setIsHide(false);
                    tag.setIsSelected(!tag.isSelected());
                    TagFlowBinder.populateTags(unAddedTagLayout, unAddedTags, false, unAddedClickListener);
                    renderTags(addedTagLayout, addedTags);
                    if (mTagRowView.getParent() != null) {
                        mWm.removeView(mTagRowView);
                    }
                } else {
                    // 获取动画移动目标地点
                    int[] locs = new int[2];
                    // The last child is the add button, so the tag just appended is second from
                    // the end. Example: with three chosen tags there are four children, and the
                    // target is child 2.
                    addedTagLayout.getChildAt(addedTagLayout.getChildCount() - 2)
                            .getLocationOnScreen(locs);
                    // 执行动画
                    animateFloatWindow(locs0[0], locs0[1], locs[0], locs[1], new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                            mMoving = false;
                            tag.setIsHide(false);
                            tag.setIsSelected(!tag.isSelected());
                            TagFlowBinder.populateTags(unAddedTagLayout, unAddedTags, false, unAddedClickListener);
                            renderTags(addedTagLayout, addedTags);

                            if (mTagRowView.getParent() != null) {
                                mWm.removeView(mTagRowView);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                }
                return true;
            }
        });
    }

    /**
     * 确保相关view初始化
     */
    private void ensureTagRowView() {
        // Inflated once and reused for every move.
        if (mTagRowView == null) {
            // 使用row_tag_item
            mTagRowView = mLayoutInflater.inflate(R.layout.row_tag_item, null);
            mTagNameTv = (TextView) mTagRowView.findViewById(R.id.tag_name_tv);
        }
    }

    /**
     * 绑定数据
     */
    private void bindTagRowView(BisTag tag) {
        mTagNameTv.setText(tag.getTag());
        // Shows the selected state from before this move flips it.
        mTagRowView.setSelected(tag.isSelected());
    }

    /**
     * 执行移动float窗口
     */
    private void animateFloatWindow(int x0, int y0, int x1, int y1, Animator.AnimatorListener listener) {

        // Straight line from the start point to the target.
        AnimatorPath path = new AnimatorPath();
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        // ObjectAnimator calls setWindowLoc on this activity with each value from PathEvaluator.
        // The method must stay public, with a name that matches "windowLoc".
        ObjectAnimator animator = ObjectAnimator.ofObject(this, "windowLoc", new PathEvaluator(),
                path.getPoints().toArray());
        animator.setDuration(200);
        // The 50 ms delay equals the length of the fade that hides the original view.
        animator.setStartDelay(50);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(listener);
        animator.start();
    }

    // 属性动画通过"windowLoc"调用，移动float窗口
    public void setWindowLoc(PathPoint point) {
        // Float path coordinates are cut to whole pixels.
        mLp.x = (int) point.mX;
        mLp.y = (int) point.mY;
        // Needs mTagRowView to be attached; the pre-draw step adds it before the animation starts.
        mWm.updateViewLayout(mTagRowView, mLp);
    }

    /**
     * 加载推荐的标签
     */
    private void loadSuggestedTags() {
        ApiEndpoints.getTags(this, new ResponseCallback() {

            @Override
            protected void onSuccess(Object data) {
                // The response object is cast to DataResponse of a string list.
                handleTags((DataResponse<List<String>>) data);
            }

            // 处理响应内容
            protected void handleTags(DataResponse<List<String>> response) {

                if (response.success()) {
                    List<String> tags = response.getData();

                    // 加入到unAddedTags中，已经存在的除外
                    if (tags != null) {
                        for (int i = 0; i < tags.size(); i++) {
                            // Counts chosen tags with the same text, and a suggestion is added
                            // only when the count is zero. Example: added [a] and server [a, b]
                            // give only b as a suggestion.
                            int exist = 0;
                            // 是否存在
                            for (int j = 0; j < addedTags.size(); j++) {
                                if (addedTags.get(j).getTag().equals(tags.get(i))) {
                                    exist++;
                                }
                            }

                            if (exist <= 0) {
                                BisTag t = new BisTag();
                                t.setIsHide(false);
                                t.setTag(tags.get(i));
                                unAddedTags.add(t);
                            }

                        }
                    }
                    // Redraws the suggestions whenever the response reports success, even when its
                    // data was null.
                    TagFlowBinder.populateTags(unAddedTagLayout, unAddedTags, false, unAddedClickListener);
                }

            }

            @Override
            protected void onError(VolleyError error) {
                ToastUtil.showNetworkErrorToast(activity);
            }
        });
    }
    

    /**
     * 保存标签
     */
    public void saveTags() {
        // tipDialog shows a loading state until the response replaces it with a success or error
        // state, or onError dismisses it.
        tipDialog.showLoading("保存中..");
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();

        final StringBuilder builder = new StringBuilder();

        for (int i = 0; i < addedTags.size(); i++) {

            // Puts a comma before every piece except when the builder is still empty. Example: [a,
            // b, c] becomes "a,b,c".
            if (!TextUtils.isEmpty(builder)) {
                builder.append(",");
            }

            builder.append(addedTags.get(i).getTag());
        }

        // An empty addedTags sends an empty string.
        request.setTags(builder.toString());
        ApiEndpoints.updateProfile(this, request, new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleSaveResult((Response) data);
            }

            protected void handleSaveResult(Response response) {
                if (response.success()) {
                    tipDialog.showSuccess("保存成功");
                    // The same joined string is stored under "pref_tags", which is why builder is
                    // final and captured by the callback.
                    UserPrefs.setString(activity, "pref_tags", builder.toString());
                    // Other screens listening for "action_user_tag_change" on the local broadcast
                    // manager learn that the tags changed.
                    localBroadcastManager.sendBroadcast(new Intent("action_user_tag_change"));
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showError(response.getMsg());
                }

            }

            @Override
            protected void onError(VolleyError error) {
                // On a network error the loading dialog is dismissed without a message.
                tipDialog.dismiss();
            }
        });
    }

    @Override
    protected void initView() {

        ViewInjector.inject(this);

        // Must run before any move, since moves use mWm and mLp.
        initFloatWindow();

        // 设置底部弹出输入布局展开偏移
        addTagBottomLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs once, after layout; holdPlaceView is given the bottom panel's measured
                // height.
                addTagBottomLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                ViewGroup.LayoutParams lp = holdPlaceView.getLayoutParams();
                lp.height = addTagBottomLayout.getHeight();
                holdPlaceView.setLayoutParams(lp);

                return true;
            }
        });

        // Shows the tags from the intent; suggestions arrive later through loadSuggestedTags.
        renderTags(addedTagLayout, addedTags);
    }


    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitleText("个人标签");
        // Item id 1 is the one the listener below checks.
        toolbar.addMenuItem(Menu.NONE, 1, 1, "完成");

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    saveTags();
                }
                return false;
            }
        });
    }

    /**
     * 显示标签
     */
    private void renderTags(FlowLayout flowLayout, List<BisTag> bisTags) {
        flowLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(flowLayout.getContext());

        // Runs one step past the last tag; that step adds the add button and breaks. Example: with
        // two tags, i = 0 and 1 draw the tags and i = 2 adds the button.
        for (int i = 0; i < bisTags.size() + 1; i++) {

            View tagView;
            BisTag tag;

            if (i == bisTags.size()) {
                // 添加按钮
                tagView = createTagView(inflater, null);
                if (tagView != null) {
                    flowLayout.addView(tagView);
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!inputExpanded) {
                                expandInput();
                            } else {
                                toggleSoftInput();
                            }

                        }
                    });
                }
                break;
            } else {
                tag = bisTags.get(i);
                // Tags with empty text are skipped, so the later child indices can differ from i;
                // the view tag still holds the list index i.
                if (!TextUtils.isEmpty(tag.getTag())) {
                    tagView = createTagView(inflater, tag.getTag());
                    if (tagView != null) {
                        tagView.setSelected(tag.isSelected());
                        // 隐藏
                        if (tag.isHide()) {
                            // INVISIBLE rather than GONE keeps the hidden tag's space, which gives
                            // the move animation a target slot.
                            tagView.setVisibility(View.INVISIBLE);
                        } else {
                            tagView.setVisibility(View.VISIBLE);
                        }
                        flowLayout.addView(tagView);

                        tagView.setTag(i);
                        // Only used with addedTagLayout here, so a tap moves the tag out of the
                        // chosen list.
                        tagView.setOnClickListener(addedClickListener);
                    }
                }
            }
        }
    }

    private static View createTagView(LayoutInflater inflater, String tag) {

        // Called with null for the add button: the image shows and the text is hidden.
        View tagView = inflater.inflate(R.layout.row_tag_item, null);

        TextView tv = (TextView) tagView.findViewById(R.id.tag_name_tv);
        ImageView iv = (ImageView) tagView.findViewById(R.id.add_tag_btn);

        if (!TextUtils.isEmpty(tag)) {
            tv.setText(tag);
            tv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
        } else {
            iv.setVisibility(View.VISIBLE);
            tv.setText("添加");
            // INVISIBLE keeps the "添加" text's space in the layout while only the image shows.
            tv.setVisibility(View.INVISIBLE);
        }

        return tagView;
    }

    /**
     * 展开添加标签
     */
    private void expandInput() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.app_slide_in_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel becomes visible only when the slide-in ends, and then the keyboard is
                // toggled.
                addTagBottomLayout.setVisibility(View.VISIBLE);
                toggleSoftInput();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        addTagBottomLayout.startAnimation(animation);
        // Set when the slide starts, not when it ends, so a tap during the slide goes straight to
        // toggleSoftInput.
        inputExpanded = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_tag_btn:


                // Trimmed, so surrounding spaces never become part of a tag.
                String tag = addTagEditText.getText().toString().trim();

                // 校验输入
                if (InputValidator.isValidTag(this, tag, addedTags)) {
                    addTagEditText.setText("");
                    // 已经存在于unAddedTags中时
                    for (int i = 0; i < unAddedTags.size(); i++) {
                        // When the text matches a suggestion, it is moved over with the normal
                        // animation. This uses the child at the same index, so it relies on the
                        // child order matching unAddedTags.
                        if (tag.equals(unAddedTags.get(i).getTag())) {
                            moveToAdded(i, unAddedTagLayout.getChildAt(i));

                            // 退出重新刷新
                            return;
                        }
                    }

                    // Otherwise a new selected tag is appended and the chosen list is redrawn
                    // without animation.
                    BisTag t = new BisTag();
                    t.setIsSelected(true);
                    t.setIsHide(false);
                    t.setTag(tag);
                    addedTags.add(t);

                    renderTags(addedTagLayout, addedTags);
                }

                break;
        }
    }

}
