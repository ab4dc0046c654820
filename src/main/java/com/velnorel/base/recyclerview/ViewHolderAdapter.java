/*
 * Adapter that builds item view holders by reflection. registerViewHolder reads a holder class's
 * Layout annotation and its ResourceId fields into maps keyed by view type, and onCreateViewHolder
 * inflates that layout, calls the holder's View constructor and assigns each field with
 * findViewById. Header and footer types skip this and wrap the stored views. onBindViewHolder
 * passes each item and its header-adjusted index to the subclass's bindItem.
 */
package com.velnorel.base.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class ViewHolderAdapter<Item> extends HeaderFooterAdapter<Item> {

    // ================================================================================
    // 视图绑定相关
    // ================================================================================

    private final Map<Integer, Integer> layoutIdMap = new HashMap<>();
    /**
     * Filled together with layoutIdMap in registerViewHolder; a view type missing from them makes
     * onCreateViewHolder fail with NullPointerException.
     */
    private final Map<Integer, Class<? extends RecyclerView.ViewHolder>> holderClassMap = new HashMap<>();
    /**
     * Per view type, each holder field to assign and the view id to look up for it.
     */
    private final Map<Integer, Map<Field, Integer>> fieldResIdMap = new HashMap<>();

    private final LayoutInflater inflater;

    /**
     * The given class is registered as TYPE_NORMAL, the type getItemViewType returns for every
     * item row.
     */
    public ViewHolderAdapter(Context context, Class<? extends RecyclerView.ViewHolder> viewHolder) {
        super(context);
        inflater = LayoutInflater.from(context);
        registerViewHolder(TYPE_NORMAL, viewHolder);
    }

    /**
     * Throws IllegalStateException without a Layout annotation. Only fields declared on the class
     * itself are scanned, not inherited ones, and registering a type again replaces its entries.
     */
    protected void registerViewHolder(int viewType, Class viewHolderClass) {
        if (!viewHolderClass.isAnnotationPresent(Layout.class)) {
            throw new IllegalStateException("viewHolder class must have a " + Layout.class + " annotation");
        }

        Layout layout = (Layout) viewHolderClass.getAnnotation(Layout.class);
        Map<Field, Integer> fieldResIdMap = new HashMap<>();

        Field[] fields = viewHolderClass.getDeclaredFields();
        for (Field field : fields) {
            // Opened for every declared field, so private fields can be assigned later in
            // onCreateViewHolder.
            field.setAccessible(true);
            if (field.isAnnotationPresent(ResourceId.class)) {
                ResourceId resourceId = field.getAnnotation(ResourceId.class);
                // A field marked ignore is skipped and left unassigned.
                if (!resourceId.ignore()) {
                    int viewId = resourceId.value();
                    try {
                        fieldResIdMap.put(field, viewId);
                    } catch (Exception e) {
                        throw new RuntimeException("Could not set view (" + viewId + ") to " + field, e);
                    }
                }
            }
        }

        holderClassMap.put(viewType, viewHolderClass);
        layoutIdMap.put(viewType, layout.value());
        this.fieldResIdMap.put(viewType, fieldResIdMap);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;
        // Header types map back to indices by -1 - type, e.g. -2 gives headerViews.get(1); footer
        // types give type - 100.
        if (viewType <= TYPE_HEADER) {// header
            holder = new HeaderViewHolder(headerViews.get(-1 - viewType));
        } else if (viewType >= TYPE_FOOTER) {// footer
            holder = new FooterViewHolder(footerViews.get(viewType - TYPE_FOOTER));
        } else {
            // attachToRoot is false because RecyclerView adds the view itself; parent only
            // supplies layout params.
            View view = inflater.inflate(layoutIdMap.get(viewType), parent, false);

            try {
                // the constructor may not be accessible, so open it before reflecting
                Constructor<? extends RecyclerView.ViewHolder> constructor = holderClassMap.get(viewType).getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                holder = constructor.newInstance(view);
            } catch (Exception e) {
                throw new IllegalStateException("Could not instantiate view holder: " + holderClassMap.get(viewType), e);
            }

            for (Field field : fieldResIdMap.get(viewType).keySet()) {
                int viewId = fieldResIdMap.get(viewType).get(field);
                // A missing id yields null, which is assigned to the field as is.
                View targetView = view.findViewById(viewId);
                try {
                    field.set(holder, targetView);
                } catch (Exception e) {
                    throw new RuntimeException("Could not set view (" + viewId + ") to " + "field " + field + ". " + "Holder: " + holder + ", found view: " + targetView, e);
                }
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position minus header count gives the item index; e.g. with 2 headers, position 3 binds
        // item 1.
        if (!(holder instanceof HeaderViewHolder) && !(holder instanceof FooterViewHolder)) {
            bindItem(position - getHeaderCount(), getItem(position - getHeaderCount()), holder);
        }
    }

    // ================================================================================
    // 数据绑定相关
    // ================================================================================

    public abstract void bindItem(int index, Item item, RecyclerView.ViewHolder holder);

}
