/*
 * Sets up a transparent, focusable popup that outside touches dismiss, then lets the subclass
 * build its content through initLayout; helpers measure views at their natural size.
 */
package com.velnorel.youbiquan.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import cc.fentefen.youbiquan.R;

import com.velnorel.common.utils.DensityUtils;

public abstract class BasePopupWindow extends PopupWindow {
    private Context context;
    private LayoutInflater inflater;
    protected int borderSize;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.transparent)));
        setFocusable(true);
        setOutsideTouchable(true);
        borderSize = DensityUtils.dpToPx(context, 1.0F);
        // Called last so the context and inflater are already set, but it runs before any subclass
        // constructor body, so subclass fields are still unset here.
        initLayout(context);
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    protected abstract void initLayout(Context context);

    public int measureHeight(View view) {
        // A spec of 0 means UNSPECIFIED, so the view reports its unconstrained size.
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

    public int measureWidth(View view) {
        view.measure(0, 0);
        return view.getMeasuredWidth();
    }
}
