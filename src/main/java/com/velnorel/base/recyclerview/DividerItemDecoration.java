/*
 * Draws a line after each visible RecyclerView child and reserves the same space for it.
 * getItemOffsets adds dividerHeight below each item in vertical mode, or dividerWidth to its right
 * in horizontal mode, and onDraw paints the divider drawable into that gap. Both read the same
 * orientation and size fields, so a change to them alters spacing and drawing together. The
 * default divider is a ColorDrawable of the divider color resource, 1 pixel thick.
 */
package com.velnorel.base.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.fentefen.youbiquan.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 0;
    private Drawable divider;

    private int dividerHeight;
    private int orientation;
    private int dividerWidth;

    public DividerItemDecoration(Context context, int orientation) {
        divider = new ColorDrawable(context.getResources().getColor(R.color.divider));
        // A ColorDrawable reports no intrinsic size, so an explicit 1 is needed or the divider
        // would take no space.
        dividerHeight = dividerWidth = 1;
        setOrientation(orientation);
    }

    /**
     * Current sizes are kept when the drawable reports no positive intrinsic size; a
     * ColorDrawable, for example, reports -1.
     */
    public void setDivider(Drawable divider) {
        this.divider = divider;
        if (divider.getIntrinsicHeight() > 0) {
            dividerHeight = divider.getIntrinsicHeight();
        }
        if (divider.getIntrinsicWidth() > 0) {
            dividerWidth = divider.getIntrinsicWidth();
        }
    }

    /**
     * Sets only the dimension used by the current orientation, so call it after setOrientation. If
     * the orientation changes later, the new axis keeps its old size.
     */
    public void setSize(int dividerSize) {
        if (orientation == HORIZONTAL) {
            dividerWidth = dividerSize;
        } else if (orientation == VERTICAL) {
            dividerHeight = dividerSize;
        }
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }

        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Lines span the parent's width minus its padding and start below each child's bottom margin:
     * a child with bottom 200 and margin 8 gets a line from y 208 to 208 + dividerHeight.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Mirrors drawVertical: a strip right of each child's right margin, spanning the parent's
     * height minus its padding.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerWidth;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerWidth, 0);
        }
    }
}
