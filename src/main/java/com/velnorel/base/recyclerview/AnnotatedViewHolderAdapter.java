/*
 * Builds RecyclerView view holders by reflection: each registered view type maps to a holder class
 * whose Layout annotation gives the layout, and whose ResourceId-annotated fields are filled with
 * views from the inflated layout. registerViewHolder resolves this once per type into three maps
 * keyed by view type. onCreateViewHolder reads those maps to inflate, construct and populate a
 * holder. onBindViewHolder hands every holder except header and footer holders to the subclass's
 * bindItem, with the header count taken off the position. The constructor registers its class as
 * type 0, and any other type must be registered before a holder of that type is created.
 */
package com.velnorel.base.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;

import app.util.ResourceUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class AnnotatedViewHolderAdapter<Item> extends HeaderFooterAdapter<Item> {
    private final LayoutInflater inflater;
    /**
     * Three maps keyed by view type hold the layout id, the holder class and the field-to-view-id
     * map; registerViewHolder writes all three together, so a registered type can be looked up in
     * each.
     */
    private final Map<Integer, Integer> layoutIds = new HashMap<>();
    private final Map<Integer, Class<? extends RecyclerView.ViewHolder>> holderClasses = new HashMap<>();
    private final Map<Integer, Map<Field, Integer>> viewIdFields = new HashMap<>();

    public AnnotatedViewHolderAdapter(Context context, Class<? extends RecyclerView.ViewHolder> viewHolderClass) {
        super(context);
        inflater = LayoutInflater.from(context);
        // Type 0 is the default content type; header types are negative and footer types start at
        // 100, so they stay clear of it.
        registerViewHolder(context, 0, viewHolderClass);
    }

    /**
     * Takes a raw Class so any class can be passed, and throws IllegalStateException if it has no
     * Layout annotation. Registering the same viewType again replaces all three entries.
     */
    protected void registerViewHolder(Context context, int viewType, Class viewHolderClass) {
        if (!viewHolderClass.isAnnotationPresent(Layout.class)) {
            throw new IllegalStateException("viewHolder class must have a " + Layout.class + " annotation");
        }
        Layout layout = (Layout) viewHolderClass.getAnnotation(Layout.class);
        Map<Field, Integer> fields = new HashMap<>();
        for (Field field : viewHolderClass.getDeclaredFields()) {
            // Access is granted here, once per field, so the later field.set in onCreateViewHolder
            // can write private fields.
            field.setAccessible(true);
            if (field.isAnnotationPresent(ResourceId.class)) {
                ResourceId myViewField = field.getAnnotation(ResourceId.class);
                // Fields marked ignore() are left out and stay null on created holders.
                if (!myViewField.ignore()) {
                    // The annotation's value is turned into a view id through ResourceUtil once,
                    // at registration, not each time a holder is built.
                    int id = ResourceUtil.getIdResource(context, myViewField.value());
                    try {
                        fields.put(field, id);
                    } catch (Exception e) {
                        throw new RuntimeException("Could not set view (" + id + ") to " + field, e);
                    }
                }
            }
        }

        holderClasses.put(viewType, viewHolderClass);
        layoutIds.put(viewType, ResourceUtil.getLayoutResource(context, layout.value()));
        viewIdFields.put(viewType, fields);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Negative view types are headers, 100 and above are footers
        if (viewType <= -1) {
            // Header type -1 maps to headerViews index 0 and -2 to index 1; footer type 100 maps
            // to footerViews index 0 and 101 to index 1.
            holder = new HeaderViewHolder(headerViews.get(-1 - viewType));
        } else if (viewType >= 100) {
            holder = new FooterViewHolder(footerViews.get(viewType - 100));
        } else {
            // attachToRoot is false because RecyclerView attaches the view itself; parent only
            // supplies layout params. An unregistered type gives null here and fails on unboxing.
            View v = inflater.inflate(layoutIds.get(viewType), parent, false);

            try {
                // Each holder class needs a constructor taking exactly one View; any reflection
                // failure is rethrown as IllegalStateException naming the class.
                Constructor<? extends RecyclerView.ViewHolder> constructor = holderClasses.get(viewType).getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                holder = constructor.newInstance(v);
            } catch (Exception e) {
                throw new IllegalStateException("Could not instantiate view holder: " + holderClasses.get(viewType), e);
            }
            for (Field field : viewIdFields.get(viewType).keySet()) {
                int id = viewIdFields.get(viewType).get(field);
                // If the id is not in this layout, findViewById returns null and that null is
                // stored in the field without error.
                View view = v.findViewById(id);
                try {
                    field.set(holder, view);
                } catch (Exception e) {
                    throw new RuntimeException("Could not set view (" + id + ") to field " + field + ". Holder: " + holder + ", found view: " + view, e);
                }
            }
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders wrap views that are already built, so they get no binding.
        if (!(holder instanceof HeaderViewHolder) && !(holder instanceof FooterViewHolder)) {
            // Positions count headers first: with 2 headers, adapter position 5 binds item index
            // 3, while bindItem still gets the raw position 5.
            bindItem(position, getItem(position - getHeaderCount()), holder);
        }
    }

    public abstract void bindItem(int position, Item item, RecyclerView.ViewHolder holder);
}
