package app.photo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import app.util.ResourceUtil;
import widget.adapter.BaseFeedAdapter;

/**
 * Rows come from the holder class: its @Layout names the row layout, and each @ResourceId field
 * is filled with the view whose id has that name when a row is inflated; names are looked up
 * once, in the constructor. The holder needs a constructor
 * without arguments; it is kept in the row's tag, so recycled rows reuse it.
 *
 * @param <Item>   the row's data
 * @param <Holder> the annotated view holder
 */
public abstract class BaseListAdapter<Item, Holder> extends BaseFeedAdapter<Item> {

    protected LayoutInflater inflater;
    protected Class<Holder> viewHolderClass;
    protected int layoutId;
    protected Map<Field, Integer> fieldIdMap = new HashMap<Field, Integer>();

    public BaseListAdapter(Context context, Class<Holder> viewHolderClass) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.viewHolderClass = viewHolderClass;
        Layout layout = viewHolderClass.getAnnotation(Layout.class);
        if (layout == null) {
            throw new IllegalStateException("viewHolder class must have a " + Layout.class + " annotation");
        }
        layoutId = ResourceUtil.getLayoutResource(context, layout.value());
        for (Class<?> cls = viewHolderClass; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ResourceId resourceId = field.getAnnotation(ResourceId.class);
                if (resourceId != null && !resourceId.ignore()) {
                    field.setAccessible(true);
                    fieldIdMap.put(field, ResourceUtil.getIdResource(context, resourceId.value()));
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Holder holder;
        if (view == null) {
            view = inflater.inflate(layoutId, parent, false);
            holder = createHolder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        bindView(position, view, parent, getItem(position), holder);
        return view;
    }

    private Holder createHolder(View view) {
        Holder holder;
        try {
            Constructor<Holder> constructor = viewHolderClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            holder = constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Could not instantiate view holder: " + viewHolderClass, e);
        }
        for (Map.Entry<Field, Integer> entry : fieldIdMap.entrySet()) {
            View target = view.findViewById(entry.getValue());
            try {
                entry.getKey().set(holder, target);
            } catch (Exception e) {
                throw new RuntimeException("Could not set view (" + entry.getValue() + ") to field "
                        + entry.getKey() + ". Found view: " + target, e);
            }
        }
        return holder;
    }

    public abstract void bindView(int position, View view, ViewGroup parent, Item item, Holder holder);
}
