/*
 * Holds the ordered item list for a drag grid and reports changes to two parties: DataSetObservers
 * registered here and the DragSortFragment given at construction. The fragment's refreshItems runs
 * after each mutation. Subclasses build each cell's view in createView.
 */
package com.velnorel.base.common.drag;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class DragTableAdapter<T> {
    private final DataSetObservable observable = new DataSetObservable();
    private List<T> items = new ArrayList<T>();
    private DragSortFragment listener;

    public DragTableAdapter(DragSortFragment listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list; edits made through it notify no one.
     */
    public List<T> getItems() {
        return items;
    }

    public T getItem(int i) {
        return items.get(i);
    }

    public void setItems(List<T> items) {
        // The copy comes first so that passing getItems() itself is not emptied by clear() before
        // addAll.
        List<T> copy = new ArrayList<T>(items);
        this.items.clear();
        this.items.addAll(copy);
        observable.notifyChanged();
        listener.refreshItems();
    }

    public void notifyChanged() {
        observable.notifyChanged();
        listener.refreshItems();
    }

    /**
     * toIndex counts in the list after removal: [A,B,C] moving 0 to 2 gives [B,C,A]. Only the
     * fragment is told, not the observers.
     */
    public void moveItem(int fromIndex, int toIndex) {
        T x = items.get(fromIndex);
        items.remove(fromIndex);
        items.add(toIndex, x);
        listener.refreshItems();
    }

    public void removeItem(T model) {
        items.remove(model);
        observable.notifyChanged();
        listener.refreshItems();
    }

    public int getCount() {
        return items.size();
    }

    public void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public abstract View createView(int i, ViewGroup parent, T model,
                                    ViewAttr<T> va);
}
