/*
 * Shows a bottom-sheet-like menu of post categories over a background image scaled to the page
 * width, and hands off to the matching compose screen. After the page's first layout, the
 * background is scaled, and 200 ms later the grid slides in with an overshoot; the grid is set
 * visible only once that slide-in ends. Taps are detected by a custom touch listener that scales
 * cells up on press and down on release, and only a release on the same cell opens the category.
 * Leaving the page, whether by the close button or after choosing a category, runs through the
 * overridden finish so the grid slides out before the activity really closes.
 */
package com.velnorel.youbiquan.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.ui.SearchDialogActivity;
import com.velnorel.youbiquan.model.common.SendCategoryModel;
import com.zx.datamodels.content.constants.ContentTypeDef;

import java.util.ArrayList;
import java.util.List;

import app.login.LoginManager;

import app.search.TopicSearchFragment;

import sendmenu.SendCategoryAdapter;

import app.util.ImageCompressor;
import app.util.IntentThrottle;
import app.util.ViewHelper;

/**
 * 发布分类
 */

public class SendCategoryActivity extends BaseActivity {

    private GridView gridView;
    private ImageView closeBtn, pageBg;

    private SendCategoryAdapter adapter;

    private Handler handler = new Handler();

    /**
     * Opens this page and applies a fade-in transition; overridePendingTransition exists only on
     * Activity, so a non-Activity context gets the default transition.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SendCategoryActivity.class);
        IntentThrottle.startActivity(context, intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.app_anim_fade_in, R.anim.app_anim_remain);
        }

    }

    /**
     * Set on the first finish call so that later calls, such as a second tap during the 200 ms
     * slide-out, do not restart the animation or post another real finish.
     */
    private boolean closing;

    @Override
    public void finish() {
        if (!closing) {
            closing = true;
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.app_slide_out_bottom);
            animation.setInterpolator(new OvershootInterpolator());
            gridView.startAnimation(animation);
            // The real finish is delayed by 200 ms so the slide-out can play first; the fade-out
            // transition must be set after super.finish to apply to this close.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SendCategoryActivity.super.finish();
                    overridePendingTransition(R.anim.app_anim_remain, R.anim.app_anim_fade_out);
                }
            }, 200);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_send_category;
    }

    @Override
    protected void initView() {
        closeBtn = findViewById(R.id.close_btn);
        pageBg = findViewById(R.id.page_bg);
        gridView = findViewById(R.id.menu_gridView);
        adapter = new SendCategoryAdapter(this);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        closeBtn.setOnClickListener(this);

        // The background can only be scaled once the view has a measured width, so the work waits
        // for the first pre-draw pass.
        pageBg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the decode and the slide-in run only on the first draw, not
                // on every frame.
                pageBg.getViewTreeObserver().removeOnPreDrawListener(this);

                final int pageWidth = pageBg.getWidth();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.priradex_post_category_bg);

                Bitmap result = ImageCompressor.scaleToWidth(bitmap, pageWidth);

                // The full-size decoded bitmap is recycled once the scaled copy exists.
                bitmap.recycle();
                pageBg.setImageBitmap(result);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.app_slide_in_bottom);
                        animation.setInterpolator(new OvershootInterpolator());
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                gridView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        gridView.startAnimation(animation);
                    }
                }, 200);
                // Returning true lets the current draw pass go ahead.
                return true;
            }
        });

        gridView.setOnTouchListener(new View.OnTouchListener() {
            // Cell index under the finger at ACTION_DOWN, or INVALID_POSITION when no press is
            // tracked.
            int pressedPosition = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumeEvent = false;
                int position = gridView.pointToPosition((int) event.getX(), (int) event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (position == AdapterView.INVALID_POSITION) {
                            // A press on empty space between or outside cells is consumed; every
                            // other event returns false so the GridView still gets it.
                            consumeEvent = true;
                        } else {
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.app_scale_up);
                            animation.setInterpolator(new AccelerateInterpolator());
                            gridView.getChildAt(position).startAnimation(animation);
                            pressedPosition = position;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (pressedPosition != AdapterView.INVALID_POSITION) {
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.app_scale_down);
                            animation.setInterpolator(new AccelerateInterpolator());
                            gridView.getChildAt(pressedPosition).startAnimation(animation);
                            // Only a release on the pressed cell opens it: pressing cell 2 and
                            // releasing on cell 2 calls openCategory(2), while releasing on cell 3
                            // only plays the scale-down.
                            if (pressedPosition == position) {
                                openCategory(position);
                            }
                            pressedPosition = AdapterView.INVALID_POSITION;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sliding the finger off every cell cancels the press, so a later release
                        // there opens nothing.
                        if (pressedPosition != AdapterView.INVALID_POSITION && position == AdapterView.INVALID_POSITION) {
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.app_scale_down);
                            animation.setInterpolator(new AccelerateInterpolator());
                            gridView.getChildAt(pressedPosition).startAnimation(animation);
                            pressedPosition = AdapterView.INVALID_POSITION;
                        }
                        break;
                }
                return consumeEvent;
            }
        });
    }

    /**
     * Requires a logged-in user; if login returns false the page stays open. FEED opens the post
     * composer, the other three types open a topic search dialog with a hint for that type, and
     * any other type only closes the page.
     */
    private void openCategory(int position) {
        if (!LoginManager.getInstance().login(this)) {
            return;
        }

        SendCategoryModel model = adapter.getItem(position);
        switch (model.getObjType()) {
            case ContentTypeDef.FEED:
                SendActivity.start(this, model.getObjType());
                break;
            case ContentTypeDef.PRIRADEX:// 包托管
            case ContentTypeDef.SPOT_GOODS:// 现货
            case ContentTypeDef.QUESTION: // 问答
                SearchDialogActivity.start(activity, TopicSearchFragment.newInstance(2, model.getObjType()), ViewHelper.getInputHint(model.getObjType()));
                break;
        }

        finish();
    }

    @Override
    protected void loadData() {
        // Four fixed entries; the first argument is the objType that openCategory switches on, so
        // each value must match one of its ContentTypeDef cases to open anything.
        List<SendCategoryModel> list = new ArrayList<>();
        list.add(new SendCategoryModel(99, R.drawable.post_trends_icon, "动态"));
        list.add(new SendCategoryModel(100, R.drawable.post_spot_goods_icon, "现货"));
        list.add(new SendCategoryModel(70, R.drawable.post_priradex_icon, "包托管"));
        list.add(new SendCategoryModel(110, R.drawable.post_question_icon, "问答"));
        // Clearing first keeps a repeated loadData from doubling the entries.
        adapter.clearItems();
        adapter.addItems(list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
        }
    }

}
