/*
 * Builds a popup menu from a list of items. The constructor inflates a layout holding an arrow
 * image and a vertical container, adds one clickable row per item with a thin separator between
 * rows, then sizes the window to the content's unconstrained measured size. Each row is tagged
 * with its index as a string, and click handling and clearSelection use that tag to find the row
 * again. A click clears the old selection in both the item and its row, marks the new one, reports
 * the index to the listener and dismisses the popup.
 */
package app.popup;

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

import cc.fentefen.youbiquan.R;

import com.velnorel.base.view.MenuPopupItem;
import com.velnorel.common.utils.DensityUtils;

import java.util.List;

public class ListPopupMenu<T extends MenuPopupItem> extends PopupWindow {
    private Context context;
    private View contentView;
    private List<T> items;
    private ImageView upArrow;

    private LayoutInflater inflater;
    private int itemPadding ;

    /**
     * Index of the currently selected item, or -1 when there is none; during construction the last
     * item whose isSelected is true wins.
     */
    private int selectedIndex = -1;
    /**
     * When false, item selection flags and selectedIndex are still updated, but row views are
     * never put in the selected drawable state.
     */
    private boolean showSelectedState;
    private LinearLayout itemContainer;
    /**
     * Pixel gap placed between the title and a left or right icon.
     */
    private int iconMargin;

    private OnItemClickListener itemClickListener;

    /**
     * The zero resource ids fail the > 0 checks in the main constructor, so the layout's own arrow
     * image and container background are kept, and the selected state is shown.
     */
    public ListPopupMenu( Context context,List<T> items, int iconMargin) {
        this(context, items, 0, 0, true, iconMargin);
    }

    public ListPopupMenu(Context context, List<T> items, int arrowResId, int containerBgResId, boolean showSelectedState, int iconMargin) {
        super(context);
        this.context = context;
        this.items = items;
        this.showSelectedState = showSelectedState;
        this.iconMargin = iconMargin;

        inflater = LayoutInflater.from(context);
        // A non-null background together with focusable and outside-touchable lets a touch outside
        // the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        setFocusable(true);
        setOutsideTouchable(true);

        // One dp in pixels; each row's padding is a multiple of it, giving 20dp on the sides and
        // 10dp on top and bottom.
        itemPadding = DensityUtils.dpToPx(context, 1);

        contentView = inflater.inflate(R.layout.include_collections_pupwin, null);
        itemContainer = (LinearLayout) contentView.findViewById(io.rong.imkit.R.id.container);
        upArrow = (ImageView) contentView.findViewById(R.id.up_arrow);

        if(arrowResId > 0) {
            upArrow.setImageResource(arrowResId);
        }

        if(containerBgResId > 0) {
            itemContainer.setBackgroundResource(containerBgResId);
        }

        // 添加选项
        for (int i = 0; i < this.items.size(); i++) {
            // Separators go before every row except the first, so the container holds row, line,
            // row, line and so on. Row i therefore sits at child index 2*i, which updateItem
            // relies on.
            if(i != 0) {
                // 分割线
                View line = new View(context);
                // Separator is 1px tall, inset 10dp on each side, coloured white with alpha 0x55.
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1);
                lineParams.leftMargin = DensityUtils.dpToPx(context, 10);
                lineParams.rightMargin = DensityUtils.dpToPx(context, 10);
                line.setLayoutParams(lineParams);
                line.setBackgroundColor(0x55ffffff);
                itemContainer.addView(line);
            }
            addItem(i);
        }

        setContentView(contentView);
        // Sizing must come after setContentView and after all rows are added, because the measured
        // size has to include every row.
        setHeight(measureHeight(contentView));
        setWidth(measureWidth(contentView));
    }

    /**
     * 测量View的高度
     */
    public int measureHeight(View view) {
        // A spec of 0 equals MeasureSpec.UNSPECIFIED with size 0, so the view reports the size its
        // content wants with no parent limit. measureWidth and measureContent measure the same
        // way.
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

    /**
     * 测量View的宽度
     */
    public int measureWidth(View view) {
        view.measure(0, 0);
        return view.getMeasuredWidth();
    }

    public void updateItem(int position, int iconResId, String text) {
        // Row p is child 2p because separators sit between rows; for example, position 1 maps to
        // child 2. Child 0 of the row is treated as the icon and child 1 as the title.
        if(itemContainer != null && itemContainer.getChildCount() > position) {
            ViewGroup itemView = (ViewGroup) itemContainer.getChildAt(position * 2);
            if(itemView != null) {
                int childCount = itemView.getChildCount();
                if(childCount > 0) {
                    ImageView icon = (ImageView) itemView.getChildAt(0);
                    icon.setImageResource(iconResId);
                }
                if(childCount > 1) {
                    TextView tvText = (TextView) itemView.getChildAt(1);
                    tvText.setText(text);
                }
            }
        }
    }

    public int getArrowWidth() {
       // Measures the arrow with no limit and returns its natural width, or 0 when there is no
       // arrow view.
       return upArrow == null ? 0 : measureWidth(upArrow);
    }

    public ImageView getUpArrow() {
        return upArrow;
    }

    public int getContentWidth() {
        // Returns the width from the most recent measure pass, so measureContent or another
        // measure call must come first for the value to be current.
        return  (contentView == null ? 0 : contentView.getMeasuredWidth());
    }

    public void measureContent() {
        if (contentView != null) {
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            contentView.measure(w, h);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void addItem(final int index) {

        LinearLayout item = new LinearLayout(context);
        item.setPadding( 20*itemPadding, 10*itemPadding, 20*itemPadding, 10*itemPadding);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundResource(R.drawable.selector_list_menu_item_bg);
        // The row's view state follows the item only when showSelectedState is on; selectedIndex
        // is tracked either way.
        if(showSelectedState) {
            item.setSelected(items.get(index).isSelected());
        }
        // onClick and clearSelection find this row by this string tag through findViewWithTag;
        // separators carry no tag.
        item.setTag( String.valueOf(index));
        if(items.get(index).isSelected()) {
            selectedIndex = index;
        }

        TextView tvTitle = new TextView(context);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        tvTitle.setTextColor(context.getResources().getColor(R.color.white));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.g_text_size_14sp));

        MenuPopupItem menuItem = items.get(index);
        String title = menuItem.getTitle();
        tvTitle.setText(title);

        // With a left icon the title gets iconMargin on its left. A right icon then adds
        // iconMargin on its right and keeps that left margin, so a row with both icons has both
        // gaps.
        if(menuItem.getIcon() != null) {
            ImageView itemIcon = new ImageView(context);
            itemIcon.setScaleType(ImageView.ScaleType.CENTER);
            itemIcon.setImageBitmap(menuItem.getIcon());
            item.addView(itemIcon);

            tvParams.setMargins(iconMargin, 0, 0, 0);
        }

        item.addView(tvTitle);

        if(menuItem.getRightIcon() != null) {
            ImageView itemIcon = new ImageView(context);
            itemIcon.setScaleType(ImageView.ScaleType.CENTER);
            itemIcon.setImageBitmap(menuItem.getRightIcon());
            item.addView(itemIcon);

            tvParams.setMargins(tvParams.leftMargin, 0, iconMargin, 0);
        }

        // The params are applied only after both icon checks, so margins set by either branch take
        // effect.
        tvTitle.setLayoutParams(tvParams);

        itemContainer.addView(item);

                item.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if(items != null) {
                                    // The previously selected item and row are reset before the
                                    // tapped one is marked.
                                    clearSelection();
                                    if (index < items.size()) {
                                        items.get(index).setSelected(true);

                                        View selTagView = getContentView().findViewWithTag(String.valueOf(index));
                                        if (showSelectedState) {
                                            if (selTagView != null) {
                                                selTagView.setSelected(true);
                                            }
                                        }
                                    }
                                }

                                // Recorded so the next clearSelection knows which item and row to
                                // reset.
                                selectedIndex = index;

                                if(itemClickListener != null) {
                                    itemClickListener.onItemClick( index);
                                }

                                // The popup closes after the listener has run, on every click.
                                dismiss();
                            }
                        }

                );
    }

    public void clearSelection() {
        // Does nothing when no item is selected or the stored index is past the end of the current
        // list.
        if(selectedIndex != -1 && selectedIndex < items.size()) {
            items.get(selectedIndex).setSelected(false);
            View lastSelView = getContentView().findViewWithTag(String.valueOf(selectedIndex));
            if(showSelectedState && lastSelView != null) {
                lastSelView.setSelected(false);
            }
            selectedIndex = -1;
        }
    }
}
