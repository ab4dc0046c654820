/*
 * Shows market groups as equal-width cells in a RecyclerView, five per screen width, each with a
 * name and a remote image. The adapter keeps its own copy of the item list. It gives each cell an
 * explicit width derived from the display width at construction. On tap it records an analytics
 * event and hands the item's object type and id to a deep-link dispatcher.
 */
package app.market;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.zx.datamodels.content.bean.entity.TermItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.support.DeepLinkRouter;
import app.util.DisplayOptionsFactory;
import app.util.ViewHelper;
import app.util.IntegerUtils;
import app.util.StatEvents;

import java.util.ArrayList;
import java.util.List;

public class MarketGroupAdapter extends RecyclerView.Adapter {
    /**
     * Owned copy: replaceItems copies entries in, so later changes to the caller's list do not
     * reach the adapter.
     */
    private List<TermItem> items = new ArrayList<>();
    private int itemWidth;
    private final LayoutInflater inflater;
    private Context context;
    public static final int SPAN_COUNT = 5;

    public MarketGroupAdapter(Activity context) {
        this.context = context;
        // Measured once from the activity's display; a 1080px-wide display gives 1080/5 = 216px
        // per cell. Later display changes do not update it.
        itemWidth = context.getWindowManager().getDefaultDisplay().getWidth()/ SPAN_COUNT;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Clears and refills without notifying observers. The RecyclerView shows the new entries only
     * after a notify call or a rebind.
     */
    public void replaceItems(List<TermItem> items){
        this.items.clear();
        this.items.addAll(items);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    public MarketGroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout root's own layout parameters, which is why
        // fixed-width params are set right after.
        View view = inflater.inflate(R.layout.row_main_group_item, null);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return new MarketGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroupItem((MarketGroupViewHolder) holder, position);
    }

    public void bindGroupItem(final MarketGroupViewHolder holder, int position) {
        final TermItem item = items.get(position);
        holder.groupName.setText(item.getItemName());
        ImageLoader.getInstance().displayImage(ViewHelper.toPhotoUrl(item.getItemImage()), holder.groupImage,DisplayOptionsFactory.groupSquareOptions(context));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged only for items with a name, but navigation runs either way.
                // A missing object type is passed as 0.
                if(!TextUtils.isEmpty(item.getItemName())){
                    StatEvents.logEventWithLabel(MarketGroupAdapter.this.context, "click_main_group_210", item.getItemName());
                }
                DeepLinkRouter.dispatchSimple(MarketGroupAdapter.this.context, IntegerUtils.intOrZero(item.getObjType()),item.getObjId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class MarketGroupViewHolder extends RecyclerView.ViewHolder{
        private TextView groupName;
        private ImageView groupImage;

        public MarketGroupViewHolder(View itemView) {
            super(itemView);
            this.groupName = (TextView) itemView.findViewById(R.id.group_name);
            this.groupImage = (ImageView) itemView.findViewById(R.id.group_img);
        }
    }
}
