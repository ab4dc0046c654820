/*
 * Base list adapter that inflates a fixed layout for each new row, builds a holder of the
 * subclass-given type through its constructor taking a View, and stores that holder as the row's
 * tag. Recycled rows reuse the tagged holder, and every call ends in the subclass's bindView with
 * the item at that position.
 */
package app.photo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

import widget.adapter.BaseFeedAdapter;

/**
 * the base adapter performs an inflating and creates the view holder
 * by reflection.
 *
 * @param <Item>
 * @param <ViewHolder>
 */
public abstract class InflatingAdapter<Item, ViewHolder> extends BaseFeedAdapter<Item> {

    protected LayoutInflater inflater;

    private int layoutId;

    private Class<ViewHolder> holderClass;

    protected InflatingAdapter(Context context, final int layoutId, Class<ViewHolder> holderClass) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.holderClass = holderClass;
        this.layoutId = layoutId;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Object holder = null;
        View view = convertView;
        if(view == null) {
            try {
                // Inflated with a null parent, so the row is not attached here; the list attaches
                // the returned view itself.
                view = inflater.inflate(this.layoutId, null);

                // The holder class must declare a constructor taking exactly one View; any failure
                // here is rethrown as a RuntimeException.
                Constructor<ViewHolder> c = holderClass.getDeclaredConstructor(View.class);
                c.setAccessible(true);
                holder = c.newInstance(view);
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new RuntimeException("Cannot create row view holder for " + holderClass, ex);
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
