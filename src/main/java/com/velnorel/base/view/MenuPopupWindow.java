/*
 * A popup listing items as clickable rows in a vertical container, with a thin divider between
 * rows and an up arrow image above. The constructor inflates the layout and builds every row once
 * from the item list. It then sizes the window to the content's unconstrained measured size, so
 * later changes to the list only show through updateItem. Each row is tagged with its index as a
 * string, which lets selection code find it. A click clears the old selection, marks the new item,
 * records selectedIndex, notifies the listener and dismisses the popup.
 */
package com.velnorel.base.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnorel.common.utils.DensityUtils;

import java.util.List;

import cc.fentefen.youbiquan.R;

public class MenuPopupWindow<T extends MenuPopupItem> extends PopupWindow {

    private List<T> items;
    private boolean showSelection;
    private ImageView upArrow;
    private LinearLayout itemContainer;
    /**
     * padding is 1dp in pixels, used as a unit for row padding; gravity aligns each row's
     * children.
     */
    private int padding, gravity;
    private Context context;

    private LayoutInflater inflater;
    private View contentView;
    private OnItemSelectedListener listener;
    /**
     * -1 means nothing is selected.
     */
    private int selectedIndex = -1;
    private int iconMargin;

    /**
     * This only records the index; item flags and row state change later, when clearSelection acts
     * on this index.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * The container alternates row, divider, row, so item i is child i*2. With 3 items there are 5
     * children. Index 3 passes the guard, but getChildAt(6) is null and is skipped. Child 0 gets
     * the icon only if it is an ImageView, and the text goes to the TextView at child 0 or 1.
     */
    public void updateItem(int index, int iconRes, String text) {
        if (itemContainer != null && itemContainer.getChildCount() > index) {
            ViewGroup container = (ViewGroup) (itemContainer.getChildAt(index * 2));
            if (container != null) {
                if (container.getChildAt(0) instanceof ImageView) {
                    ImageView icon = (ImageView) container.getChildAt(0);
                    icon.setImageResource(iconRes);
                }

                View textChild = container.getChildAt(container.getChildAt(0) instanceof TextView ? 0 : 1);
                if (textChild instanceof TextView) {
                    TextView textView = (TextView) textChild;
                    textView.setText(text);
                }
            }
        }
    }

    public int getArrowWidth() {
        // The arrow is null only if the inflated layout has no up_arrow view.
        if (upArrow == null) {
            return 0;
        }

        return measureWidth(upArrow);
    }

    public ImageView getUpArrow() {
        return upArrow;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    public void clearSelection() {
        // The bounds check covers an index set through setSelectedIndex that lies beyond the list.
        if (selectedIndex != -1 && selectedIndex < items.size()) {
            items.get(selectedIndex).setSelected(false);
            // Rows are tagged with String.valueOf(index) in addItem, so index 2 is found under the
            // tag "2".
            View itemView = getContentView().findViewWithTag(
                    String.valueOf(selectedIndex));
            if (showSelection && itemView != null) {
                itemView.setSelected(false);
            }
            selectedIndex = -1;
        }
    }

    public MenuPopupWindow(Context context, List<T> items, int iconMargin) {
        // Passing 0 for the arrow and background resources keeps the layout's own images, because
        // the checks below only apply positive ids.
        this(context, items, 0, 0, true, iconMargin);
    }

    public MenuPopupWindow(Context context, List<T> items, int upArrowRes, int backgroundRes, boolean showSelection, int iconMargin) {
        this(context, items, upArrowRes, backgroundRes, showSelection, iconMargin, Gravity.CENTER);
    }

    public MenuPopupWindow(Context context, List<T> items, int upArrowRes, int backgroundRes, boolean showSelection, int iconMargin, int gravity) {
        super(context);
        this.context = context;
        this.items = items;
        this.showSelection = showSelection;
        this.iconMargin = iconMargin;
        this.gravity = gravity;

        inflater = LayoutInflater.from(context);

        // A non-null background lets the popup close on outside touches together with the two
        // settings below.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));

        setFocusable(true);
        setOutsideTouchable(true);
        padding = DensityUtils.dpToPx(context, 1);

        contentView = inflater.inflate(R.layout.app_include_collections_pupwin, null);
        itemContainer = (LinearLayout) contentView.findViewById(R.id.container);
        upArrow = (ImageView) contentView.findViewById(R.id.up_arrow);
        if (upArrowRes > 0) {
            upArrow.setImageResource(upArrowRes);
        }

        if (backgroundRes > 0) {
            itemContainer.setBackgroundResource(backgroundRes);
        }

        // A divider precedes every row except the first, which keeps the row-at-even-child layout
        // that updateItem relies on.
        for (int i = 0; i < this.items.size(); i++) {
            if (i != 0) {
                View divider = new View(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = DensityUtils.dpToPx(context, 10);
                params.rightMargin = DensityUtils.dpToPx(context, 10);
                divider.setLayoutParams(params);
                divider.setBackgroundColor(0x88FFFFFF);
                itemContainer.addView(divider);
            }

            addItem(i);
        }

        setContentView(contentView);
        // Both sizes come from measure(0, 0), which is unconstrained in both directions, so the
        // window takes the content's natural size.
        setHeight(measureHeight(contentView));
        setWidth(measureWidth(contentView));
    }

    public int getContentWidth() {
        // The value reflects the last measure pass, done by the constructor or by measureContent.
        return contentView == null ? 0 : contentView.getMeasuredWidth();
    }

    public void measureContent() {
        if (contentView != null) {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED));
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void addItem(final int index) {
        LinearLayout itemLayout = new LinearLayout(context);
        // With padding at 1dp, each row gets 20dp of horizontal padding and 10dp of vertical
        // padding.
        itemLayout.setPadding(padding * 20, padding * 10, padding * 20, padding * 10);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemLayout.setGravity(gravity);

        itemLayout.setBackgroundResource(R.drawable.app_selector_list_menu_item_bg);
        // The row only shows a selected background when showSelection is true, but the item flag
        // changes either way.
        if (showSelection) {
            itemLayout.setSelected(items.get(index).isSelected());
        }

        itemLayout.setTag(String.valueOf(index));

        TextView item = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        item.setTextColor(context.getResources().getColor(R.color.white));
        // getDimensionPixelSize already returns pixels, so the size is applied in PX units to
        // avoid scaling it twice.
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.g_text_size_14sp));
        MenuPopupItem menuItem = items.get(index);
        item.setText(menuItem.getTitle());

        // rightIcon is added before the title, and its gap is the title's left margin.
        if (menuItem.getRightIcon() != null) {
            ImageView rightIcon = new ImageView(context);
            rightIcon.setScaleType(ImageView.ScaleType.CENTER);
            rightIcon.setImageBitmap(menuItem.getRightIcon());
            itemLayout.addView(rightIcon);
            params.setMargins(iconMargin, 0, 0, 0);
        }

        itemLayout.addView(item);

        if (menuItem.getIcon() != null) {
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setImageBitmap(menuItem.getIcon());
            itemLayout.addView(icon);
            // Keeping leftMargin means that with both icons the title gets margins (iconMargin, 0,
            // iconMargin, 0).
            params.setMargins(params.leftMargin, 0, iconMargin, 0);
        }
        // The params are applied after both icon checks, so both margins take effect.
        item.setLayoutParams(params);
        itemContainer.addView(itemLayout);

        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 更新UI
                if (items != null) {
                    // Clearing first keeps at most one item flagged and one row selected.
                    clearSelection();
                    if (index < items.size()) {
                        items.get(index).setSelected(true);
                        View itemView = getContentView()
                                .findViewWithTag(String.valueOf(index));
                        if (showSelection && itemView != null) {
                            itemView.setSelected(true);
                        }
                    }
                }

                // selectedIndex is recorded even when items is null, so a later clearSelection
                // uses it.
                selectedIndex = index;
                if (listener != null) {
                    listener.onItemSelected(index);
                }

                // The popup closes only after the listener has run.
                dismiss();
            }
        });
    }

    public int measureHeight(View view) {
        // A measure spec of 0 encodes UNSPECIFIED with size 0, so the view reports its
        // unconstrained size.
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

    public int measureWidth(View view) {
        view.measure(0, 0);
        return view.getMeasuredWidth();
    }
}
