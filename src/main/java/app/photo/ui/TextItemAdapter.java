/*
 * Base adapter that creates a plain TextView in code for each new row, builds the subclass's
 * holder through its single-View constructor and keeps it in the view's tag; recycled rows reuse
 * that tag, and each call ends in bindView.
 */
package app.photo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Constructor;

import widget.adapter.BaseFeedAdapter;

/**
 * the base adapter creates a TextView for each item and creates the
 * view holder by reflection.
 *
 * @param <Item>
 * @param <ViewHolder>
 */
public abstract class TextItemAdapter<Item, ViewHolder> extends BaseFeedAdapter<Item> {

    private Class<ViewHolder> holderClass;

    protected TextItemAdapter(Context context, Class<ViewHolder> holderClass) {
        super(context);
        this.holderClass = holderClass;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Object holder = null;
        View view = convertView;
        if(view == null) {
            try {
                view = new TextView(getContext());

                // Holder classes need a constructor taking exactly one View, private ones included
                // since access checks are turned off; otherwise an IllegalStateException carrying
                // the cause is thrown.
                Constructor<ViewHolder> c = holderClass.getDeclaredConstructor(View.class);
                c.setAccessible(true);
                holder = c.newInstance(view);
            } catch (Exception ex) {
                throw new IllegalStateException("Cannot create view holder " + holderClass.getName(), ex);
            }
            view.setTag(holder);
        } else {
            holder = view.getTag();
        }
        bindView(position, view, parent, getItem(position), (ViewHolder) holder);
        return view;
    }

    /**
     * One must performs a view binding in this method.
     */
    public abstract void bindView(int position, View convertView, ViewGroup parent, Item item, ViewHolder holder);

}
