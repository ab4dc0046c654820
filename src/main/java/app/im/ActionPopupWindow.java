/*
 * Shows a list of menu items as a vertical popup with a one-pixel separator between entries. It
 * keeps at most one item selected, marking it on both the item model and its row view, which it
 * finds again by an index tag. A click on a row moves the selection, notifies the listener with
 * the index and dismisses the window. After the rows are built, the window is sized from the
 * content's unconstrained measure.
 */
package app.im;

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

import com.velnorel.common.utils.DensityUtils;

import com.velnorel.base.view.MenuPopupItem;

import java.util.List;

/**
 * 选项弹出窗口
 */

public class ActionPopupWindow<T extends MenuPopupItem> extends PopupWindow {
    private LayoutInflater inflater;
    private Context context;
    private LinearLayout container;
    private ImageView upArrow;
    private List<T> items;
    /**
     * Pixel size of 1 dp from DensityUtils; dp offsets multiply it, so with 3 px per dp a 20 dp
     * padding becomes 60 px.
     */
    private int density;
    private OnItemSelectListener itemSelectListener;
    /**
     * Holds the selected item's position, or -1 when no item is selected.
     */
    private int selectedIndex = -1;

    public ImageView getUpArrow() {
        return upArrow;
    }

    public ActionPopupWindow(Context context, List<T> items) {
        super(context);
        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(context);

        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));


        // Being focusable and outside-touchable lets a tap outside the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);

        density = DensityUtils.dpToPx(context, 1.0F);


        View view = inflater.inflate(R.layout.include_collections_pupwin, null);
        container = (LinearLayout) view.findViewById(io.rong.imkit.R.id.container);
        upArrow = (ImageView) view.findViewById(R.id.up_arrow);

        // Adds a separator before every item except the first, so three items give item, line,
        // item, line, item.
        for (int i = 0; i < this.items.size(); i++) {
            if (i != 0) {
                View line = new View(context);
                line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundColor(context.getResources().getColor(R.color.white));
                container.addView(line);
            }
            addItem(i);
        }

        setContentView(view);

        // Measured only after all rows are added, so the window fits the finished content.
        int measuredHeight = measureHeight(view);
        int measuredWidth = measureWidth(view);
        setHeight(measuredHeight);
        setWidth(measuredWidth);
    }

    public int getArrowWidth() {
        return upArrow == null ? 0 : measureWidth(upArrow);
    }

    public void clearSelection() {
        // Returns early when nothing is selected, or when the stored index is beyond the current
        // list, since items is the caller's list and may have shrunk.
        if (selectedIndex == -1 || selectedIndex >= items.size()) {
            return;
        }
        items.get(selectedIndex).setSelected(false);
        View view = getContentView().findViewWithTag(String.valueOf(selectedIndex));
        if (view != null) {
            view.setSelected(false);
        }
        selectedIndex = -1;
    }

    public void setOnItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * 添加item
     *
     * @param index item的index
     */
    private void addItem(final int index) {
        LinearLayout item = new LinearLayout(context);
        item.setPadding(20 * density, 8 * density, 20 * density, 8 * density);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundResource(R.drawable.selector_list_menu_item_bg);
        item.setSelected(items.get(index).isSelected());
        // The string index tag is how clearSelection and the click handler find this row again.
        item.setTag(String.valueOf(index));

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 5 * density, 0);
        textView.setLayoutParams(lp);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.g_text_size_14sp));
        MenuPopupItem menuItem = items.get(index);

        textView.setText(menuItem.getTitle());

        if (menuItem.getIcon() != null) {
            ImageView leftIcon = new ImageView(context);
            leftIcon.setScaleType(ImageView.ScaleType.CENTER);
            leftIcon.setImageBitmap(menuItem.getIcon());
            item.addView(leftIcon);
        }

        item.addView(textView);

        if (menuItem.getRightIcon() != null) {
            ImageView rightIcon = new ImageView(context);
            rightIcon.setScaleType(ImageView.ScaleType.CENTER);
            rightIcon.setImageBitmap(menuItem.getRightIcon());
            item.addView(rightIcon);
        }


        container.addView(item);


        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (items != null) {
                    // Clears the previous selection first, so the model and the views never show
                    // two selected rows.
                    clearSelection();
                    if (index < items.size()) {
                        items.get(index).setSelected(true);
                        View view = getContentView().findViewWithTag(String.valueOf(index));
                        if (view != null) {
                            view.setSelected(true);
                        }
                    }
                }
                selectedIndex = index;

                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(index);
                }
                // The listener runs before dismissal, and the window closes on every click.
                dismiss();
            }
        });
    }

    public interface OnItemSelectListener {
        void onItemSelected(int index);
    }

    public int measureHeight(View view) {
        // A spec of 0 is UNSPECIFIED with size 0, so the view reports its natural size.
        view.measure(0, 0);
        return view.getMeasuredHeight();

    }

    public int measureWidth(View view) {
        view.measure(0, 0);
        return view.getMeasuredWidth();
    }

}
