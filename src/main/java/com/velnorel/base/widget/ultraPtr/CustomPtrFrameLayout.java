/*
 * Pull-to-refresh container that builds its own header in code and registers it both as the header
 * view and as a UI handler. Every constructor calls initHeader. While pulling, the header shows a
 * pull prompt, and it switches to a release prompt once the pull crosses the refresh offset.
 * During a refresh it shows a spinner with a refreshing text, and at the end it shows a done text.
 */
package com.velnorel.base.widget.ultraPtr;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新容器：PtrFrameLayout 加上一个自带的头部（进度圈和提示文字）。
 * The single child declared in the layout is the content.
 */
public class CustomPtrFrameLayout extends PtrFrameLayout {

    public CustomPtrFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public CustomPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public CustomPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    private void initHeader() {
        RefreshHeader header = new RefreshHeader(getContext());
        // setHeaderView only places the header. The addPtrUIHandler call is what delivers the
        // reset, prepare, begin, complete and position callbacks below.
        setHeaderView(header);
        addPtrUIHandler(header);
    }

    /**
     * 头部：下拉时提示“下拉刷新”/“释放立即刷新”，刷新中显示进度圈
     */
    private static class RefreshHeader extends LinearLayout implements PtrUIHandler {

        private ProgressBar progressBar;
        private TextView titleText;

        RefreshHeader(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                    context.getResources().getDisplayMetrics());
            setPadding(0, padding, 0, padding);

            // The spinner stays hidden until a refresh begins.
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setVisibility(GONE);
            addView(progressBar);

            titleText = new TextView(context);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            titleText.setTextColor(0xff999999);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Half of the 15dp padding separates the spinner from the text.
            lp.leftMargin = padding / 2;
            addView(titleText, lp);
            titleText.setText("下拉刷新");
        }

        @Override
        public void onUIReset(PtrFrameLayout frame) {
            progressBar.setVisibility(GONE);
            titleText.setText("下拉刷新");
        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {
            // A new pull restores the pull prompt, replacing the done text left over from the
            // previous refresh.
            progressBar.setVisibility(GONE);
            titleText.setText("下拉刷新");
        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            progressBar.setVisibility(VISIBLE);
            titleText.setText("正在刷新...");
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame) {
            progressBar.setVisibility(GONE);
            titleText.setText("刷新完成");
        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
            // Only a pull in progress under the finger changes the text; other states and
            // finger-free movement are ignored.
            if (status != PtrFrameLayout.PTR_STATUS_PREPARE || !isUnderTouch) {
                return;
            }
            int offsetToRefresh = frame.getOffsetToRefresh();
            int currentPos = indicator.getCurrentPosY();
            int lastPos = indicator.getLastPosY();
            // The text changes only when the position crosses the offset between two updates. For
            // example, with offset 100, moving from 95 to 105 shows the release prompt. Landing
            // exactly on the offset changes nothing until the next move leaves it.
            if (currentPos < offsetToRefresh && lastPos >= offsetToRefresh) {
                titleText.setText("下拉刷新");
            } else if (currentPos > offsetToRefresh && lastPos <= offsetToRefresh) {
                titleText.setText("释放立即刷新");
            }
        }
    }
}
