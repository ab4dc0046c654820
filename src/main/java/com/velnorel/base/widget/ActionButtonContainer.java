/*
 * Builds a horizontal bar of tappable items from a list of ActionButton descriptions, with thin
 * dividers between them, and lets callers later change one item's text, color or icon by its id.
 * setActions rebuilds every child and tags each item view with its action id. updateActionButton
 * and setActionText find that view again through the tag, so they only act after setActions has
 * added it. onMeasure sets the bar's height to the tabbar_height dimension, whatever the children
 * need.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;

import app.util.ResourceUtil;

import java.util.List;

/**
 * @Description: 按钮栏
 */

public class ActionButtonContainer extends LinearLayout {

    /**
     * Created once in initView and reused for every item that setActions inflates.
     */
    private LayoutInflater inflater;

    public ActionButtonContainer(Context context) {
        super(context);
        initView();
    }

    public ActionButtonContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ActionButtonContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * <p class="note">
     * 初始化方法
     * </p>
     */
    private void initView() {
        // These params hold only until a parent supplies its own through addView or inflation; the
        // measured height comes from onMeasure either way.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(ResourceUtil.getDrawableResource(getContext(), "app_selector_top_bottom_line_white_bg"));
        inflater = LayoutInflater.from(getContext());
    }

    public void setActions(List<ActionButton> actions) {
        // Clears old items and old dividers, so repeated calls never stack bars. When
        // CollectionUtils.isEmpty reports the list empty, the bar is left with no children.
        removeAllViews();
        if (!CollectionUtils.isEmpty(actions)) {
            for (int i = 0; i < actions.size(); i++) {
                // A divider goes before every item except the first. With three actions the
                // children are item, divider, item, divider, item.
                if (getChildCount() > 0) {
                    View view = new View(getContext());
                    // One pixel wide and full height, shortened by 12dp at the top and at the
                    // bottom.
                    LayoutParams layoutParams = new LayoutParams(1, LayoutParams.MATCH_PARENT);
                    layoutParams.topMargin = DensityUtils.dpToPx(getContext(), 12.0F);
                    layoutParams.bottomMargin = layoutParams.topMargin;
                    view.setLayoutParams(layoutParams);
                    view.setBackgroundColor(getContext().getResources().getColor(ResourceUtil.getColorResource(getContext(),"divider")));
                    addView(view);
                }
                // attachToRoot is false, so the item keeps the layout params from its layout and
                // is added only once, by addView at the end of the loop.
                View rootView = inflater.inflate(ResourceUtil.getLayoutResource(getContext(),"app_include_action_button_item"), this, false);
                TextView textView = (TextView) rootView.findViewById(ResourceUtil.getIdResource(getContext(),"action_tv"));
                final ActionButton action = actions.get(i);
                // updateActionButton looks items up by this tag. If two actions share an id, a
                // lookup reaches only the first match found.
                rootView.setTag(action.getId());
                textView.setText(action.getText());
                // Zero in background, text color or icon means unset, and the inflated layout's
                // own value stays.
                if (action.getBackground() > 0) {
                    rootView.setBackgroundResource(action.getBackground());
                }
                if (action.getTextColor() > 0) {
                    textView.setTextColor(getContext().getResources().getColor(action.getTextColor()));
                }

                if (action.getIcon() > 0) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), 0, 0, 0);
                }

                // The listener field is read at click time, so a listener set on the ActionButton
                // after setActions still applies.
                rootView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        action.listener.onClick(v);
                    }
                });

                addView(rootView);
            }
        }
    }

    /**
     * Passes zero for both color and drawable, so the text color is reset to c_666 and the icon is
     * left as it is.
     */
    public void setActionText(int actionId, String text) {
        updateActionButton(actionId, text, 0, 0);
    }

    /**
     * Does nothing when no child carries actionId as its tag. A colorId of zero does not keep the
     * current color, as it does in setActions; it applies c_666 instead. A drawable of zero keeps
     * the current icon.
     */
    public void updateActionButton(int actionId, String text, int colorId, int drawable) {
        View actionView = findViewWithTag(actionId);
        if (actionView != null) {
            TextView textView = (TextView) actionView.findViewById(ResourceUtil.getIdResource(getContext(),"action_tv"));
            textView.setText(text);
            if (colorId > 0) {
                textView.setTextColor(getContext().getResources().getColor(colorId));
            } else {
                textView.setTextColor(getContext().getResources().getColor(ResourceUtil.getColorResource(getContext(), "c_666")));
            }

            if (drawable > 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
            }
        }
    }

    /**
     * Plain holder read by setActions. The id doubles as the item view's tag, and zero in icon,
     * textColor or background means no override.
     */
    public static class ActionButton {

        private int id;
        private int icon;
        private int textColor;
        private int background;
        private String text;
        private OnClickListener listener;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public int getBackground() {
            return background;
        }

        public void setBackground(int background) {
            this.background = background;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public OnClickListener getListener() {
            return listener;
        }

        public void setListener(OnClickListener listener) {
            this.listener = listener;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec's size, so the bar takes all the width it is offered.
        // super still measures the children, and then the height is replaced by tabbar_height.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthSize, getResources().getDimensionPixelSize(ResourceUtil.getDimenResource(getContext(),"tabbar_height")));
    }
}
