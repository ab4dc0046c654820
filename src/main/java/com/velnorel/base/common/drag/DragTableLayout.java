/*
 * Lays out adapter items as a fixed-column grid with absolute positions. refreshItems asks the
 * controller for each cell's view, wraps it in a ViewAttr with its grid left/top, and onLayout
 * places each child there, or at the ViewAttr's moved position once one is set. setSizes must run
 * before a refresh, because the cell size and margin it computes feed both the positions and the
 * measured height. setController must come before measuring, since onMeasure reads the
 * controller's items. The column count comes from the column attribute (default 1) or stays 2 when
 * built in code.
 */
package com.velnorel.base.common.drag;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velnorel.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import cc.fentefen.youbiquan.R;

public class DragTableLayout<T> extends FrameLayout {

    public static final int DEFAULT_ITEM_SPACING = 8;
    public static final int DEFAULT_ITEM_PADDING = 15;
    /**
     * Passing this as the height to setSizes makes cells square.
     */
    public static final int AUTO_SIZE = -1;
    private int totalWidth;
    public int itemHeight;
    private int itemWidth;
    /**
     * Spacing in pixels, used between cells and before the first row and column.
     */
    public int margin;
    public int bottomMargin;
    private int column = 2;

    private DragTableAdapter<T> controller;
    private List<ViewAttr<T>> viewItems = new ArrayList<ViewAttr<T>>();

    public DragTableLayout(Context context) {
        super(context);
    }

    public DragTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DragTableLayout);
        // 从属性中拿出当前列数
        column = a.getInteger(
                R.styleable.DragTableLayout_column, 1);
        a.recycle();
    }

    public int getColumn() {
        return column;
    }

    /**
     * width is in pixels and becomes the measured width; itemSpacing and bottomSpacing are in dp.
     * For example, width 1080, 2 columns and a margin of 24 px give itemWidth (1080 - 72) / 2 =
     * 504.
     */
    public void setSizes(int width, int height, int itemSpacing,
                         int bottomSpacing) {
        this.totalWidth = width;

        margin = DensityUtils.dpToPx(getContext(), itemSpacing);
        itemWidth = (totalWidth - margin * (column + 1)) / column;
        if (height == AUTO_SIZE) {
            this.itemHeight = itemWidth;
        } else {
            this.itemHeight = height;
        }
        bottomMargin = DensityUtils.dpToPx(getContext(), bottomSpacing);
    }

    public List<ViewAttr<T>> getViewItems() {
        return viewItems;
    }

    public int getCount() {
        return viewItems.size();
    }

    public ViewAttr<T> getViewItem(int pos) {
        return viewItems.get(pos);
    }

    public void setController(DragTableAdapter<T> controller) {
        this.controller = controller;
        // Each change the adapter reports through its observable rebuilds the whole grid.
        this.controller.registerObserver(new DataSetObserver() {
            public void onChanged() {
                refreshItems();
            }
        });
    }

    public DragTableAdapter<T> getController() {
        return controller;
    }

    private void refreshItems() {
        // Children and ViewAttrs are rebuilt from scratch, so any moved positions are discarded.
        removeAllViews();
        viewItems.clear();
        if (controller == null) {
            throw new IllegalArgumentException("必须设置Controller");
        }
        // Ceiling division: 5 items in 2 columns gives 3 rows.
        int rows = controller.getItems().size() / column;
        if (controller.getItems().size() % column != 0) {
            rows = controller.getItems().size() / column + 1;
        }
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < column; j++) {
                // Skips the empty slots of a partly filled last row.
                if (column * i + j < controller.getItems().size()) {
                    ViewAttr<T> va = new ViewAttr<T>();
                    View view = controller.createView(column * i + j, this,
                            controller.getItems().get(column * i + j), va);
                    view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth,
                            itemHeight));
                    va.setView(view);
                    va.setModel(controller.getItems().get(column * i + j));
                    // Only ItemOptions models carry the ignored and corner flags; other models
                    // leave both false.
                    if (controller.getItems().get(column * i + j) instanceof ItemOptions) {
                        va.setIgnored(((ItemOptions) controller.getItems()
                                .get(column * i + j)).isIgnored());
                        va.setHeadImgCorner((((ItemOptions) controller.getItems()
                                .get(column * i + j)).isBisNeed()));
                    }
                    // 结果集的坐标方位
                    va.setTop((i + 1) * margin + itemHeight * i);
                    va.setLeft((j + 1) * margin + itemWidth * j);
                    viewItems.add(va);
                    addView(view);
                }
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is rows*(itemHeight+margin) plus bottomMargin, which is the exact bottom of the
        // last row plus the extra space. An empty list measures bottomMargin alone.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int rows = controller.getItems().size() / column;
        if (controller.getItems().size() % column != 0) {
            rows = controller.getItems().size() / column + 1;
        }
        setMeasuredDimension(totalWidth, rows * (itemHeight + margin)
                + bottomMargin);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout runs first so each child already has the width and height reused below.
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < viewItems.size(); i++) {
            View v = viewItems.get(i).getView();
            if (viewItems.get(i).getMoveLeft() == -1
                    && viewItems.get(i).getMoveTop() == -1) {// no moved position: use the grid position
                v.layout(viewItems.get(i).getLeft(), viewItems.get(i).getTop(),
                        viewItems.get(i).getLeft() + v.getWidth(),
                        viewItems.get(i).getTop() + v.getHeight());
            } else {// use the moved position
                v.layout(viewItems.get(i).getMoveLeft(),
                        viewItems.get(i).getMoveTop(),
                        viewItems.get(i).getMoveLeft() + v.getWidth(),
                        viewItems.get(i).getMoveTop() + v.getHeight());
            }
        }

    }
}
