/*
 * Adds the vertical bounce effect from the overscroll library to ScrollListenerScrollView, with
 * separate switches for the top and bottom edges. The adapter given to the decorator answers
 * whether the view sits at its start or its end. When a switch is off the adapter answers false,
 * so the decorator never sees that edge reached and does not bounce there.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;

import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter;

/**
 *@Description: 过度滑动的scrollview
 */

public class OverScrollView extends ScrollListenerScrollView {
    // 是否需要上下滑动回弹
    private boolean overStart = true;
    private boolean overEnd = true;

    public OverScrollView(Context context) {
        super(context);
        initOverScroll();
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOverScroll();
    }

    public OverScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOverScroll();
    }

    /**
     * Both flags are read on each edge query, so a change takes effect on the next drag without
     * rebuilding the decorator.
     */
    public void setIsOverStart(boolean isOverStart) {
        this.overStart = isOverStart;
    }

    public void setIsOverEnd(boolean isOverEnd) {
        this.overEnd = isOverEnd;
    }

    private void initOverScroll() {
        new VerticalOverScrollBounceEffectDecorator(new ScrollViewOverScrollDecorAdapter(this) {
            @Override
            public boolean isInAbsoluteStart() {
                if(!overStart){
                   return overStart;
                }else{
                    return super.isInAbsoluteStart();
                }
            }

            @Override
            public boolean isInAbsoluteEnd() {
                if(!overEnd){
                    return overEnd;
                }else{
                    return super.isInAbsoluteEnd();
                }
            }
        }, 1.5f,1f,-2.0f);
    }
}
