/*
 * Adapter base that places header views, then data items, then footer views in one position range,
 * encoding each header's or footer's index in its view type so a subclass can map the type back to
 * the stored view. Headers get types -1, -2 and so on, items 0, footers 100, 101 and so on. Header
 * and footer changes send their own notifications, while the item mutators only change the list
 * and leave notifying to the caller.
 */
package com.velnorel.base.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class HeaderFooterAdapter<Item> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_HEADER = -1;// 让所有header排在normal的前面
    protected static final int TYPE_NORMAL = 0;
    protected static final int TYPE_FOOTER = 100;// 让所有footer排在normal的后面

    private final List<Item> items = new ArrayList<>();
    protected Set<String> selectedKeys = new HashSet<>();
    protected List<View> headerViews = new ArrayList<>();
    protected List<View> footerViews = new ArrayList<>();
    protected Context context;

    public HeaderFooterAdapter(Context c) {
        context = c;
    }

    /**
     * Each setter clears the set first, so it holds only the keys from the latest call.
     */
    public void setSelectedKeys(List<String> ids) {
        selectedKeys.clear();
        if (ids != null) {
            selectedKeys.addAll(ids);
        }
    }

    /**
     * A null or empty id leaves nothing selected.
     */
    public void setSelectedKey(String id) {
        selectedKeys.clear();
        if (!TextUtils.isEmpty(id)) {
            selectedKeys.add(id);
        }
    }

    public Context getContext() {
        return context;
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    @Override
    public int getItemCount() {
        return items.size() + headerViews.size() + footerViews.size();
    }

    /**
     * Example with 2 headers, 3 items and 1 footer: positions 0 and 1 give -1 and -2, positions 2
     * to 4 give 0, and position 5 gives 100 + 5 - 2 - 3 = 100.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {// header
            return -1 -position;
        }
        if (position < getItemCount() - getFooterCount()) { // normal
            return 0;
        }
        return 100 + position - getHeaderCount() - items.size();// footer
    }

    /**
     * Ids equal positions, so they shift whenever rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Null and duplicates are ignored; later entries are marked changed because their positions,
     * and so header view types, have shifted.
     */
    public void addHeader(View view) {
        if (view != null && !headerViews.contains(view)) {
            headerViews.add(view);
            notifyItemInserted(getHeaderCount() - 1);
            notifyItemRangeChanged(getHeaderCount() - 1, getItemCount());
        }
    }

    /**
     * Null and duplicates are ignored; the new footer takes the last position.
     */
    public void addFooter(View view) {
        if (view != null && !footerViews.contains(view)) {
            footerViews.add(view);
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /**
     * Removal is announced at the header's index before the list changes, then later entries are
     * marked changed since their encoded indices move down.
     */
    public void removeHeader(View view) {
        if (view != null && headerViews.contains(view)) {
            int index = headerViews.indexOf(view);
            notifyItemRemoved(index);
            headerViews.remove(view);
            notifyItemRangeChanged(index, getItemCount());
        }
    }

    public void removeFooter(View view) {
        if (view != null && footerViews.contains(view)) {
            // Adapter position of the footer; e.g. 1 header, 3 items and footer index 0 give 4.
            int index = getHeaderCount() + items.size() + footerViews.indexOf(view);
            notifyItemRemoved(index);
            footerViews.remove(view);

            // With only footers A, B and C, removing A (index 0, new count 2) refreshes the range,
            // while removing B (index 1) does not.
            if (index < getItemCount() - 1) {
                notifyItemRangeChanged(index, getItemCount());
            }
        }
    }

    /**
     * Returns the live list, so changes made through it skip the adapter's methods and
     * notifications.
     */
    public List<Item> getItems() {
        return items;
    }

    /**
     * pos is an item index, not an adapter position; subtract getHeaderCount() from a position
     * first.
     */
    public Item getItem(int pos) {
        return items.get(pos);
    }

    /**
     * None of the item mutators notify, so call a notify method afterwards; a null list makes
     * addAll throw NullPointerException.
     */
    public void setItems(List<Item> data) {
        items.clear();
        items.addAll(data);
    }

    public void clearItems() {
        items.clear();
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public void addItem(int index, Item item) {
        items.add(index, item);
    }

    public void addItems(List<Item> data) {
        items.addAll(data);
    }

    public void addItems(int index, List<Item> data) {
        items.addAll(index, data);
    }


    protected static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
