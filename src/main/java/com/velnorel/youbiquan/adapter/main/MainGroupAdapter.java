/*
 * Shows home-page group categories in a RecyclerView whose cells are each one fifth of the display
 * width, with a name and an image. A tap logs a stat event and passes the item's object type and
 * id to DeepLinkRouter. The adapter owns its item list, which updateGroups replaces as a whole,
 * and both binding and getItemCount read that same list.
 */
package com.velnorel.youbiquan.adapter.main;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import app.util.DisplayOptionsFactory;
import app.util.IntegerUtils;
import app.util.ViewHelper;
import app.util.StatEvents;
import app.support.DeepLinkRouter;
import com.zx.datamodels.content.bean.entity.TermItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页圈子分类 Adapter
 */
public class MainGroupAdapter extends RecyclerView.Adapter<MainGroupAdapter.ViewHolder> {

    /**
     * The adapter's own list: updateGroups copies the caller's elements into it, so later changes
     * to the caller's list do not reach the adapter.
     */
    private List<TermItem> items = new ArrayList<>();
    private Context context;
    private final LayoutInflater layoutInflater;
    private int perWidth;
    public static final int GROUP_COLUMN = 5;

    public MainGroupAdapter(Activity activity) {
        this.context = activity;
        // Computed once, with integer division. For example, a 1082-pixel-wide display gives 216
        // pixels per cell, and the 2-pixel remainder is dropped.
        this.perWidth = activity.getWindowManager().getDefaultDisplay().getWidth() / GROUP_COLUMN;
        layoutInflater = LayoutInflater.from(activity);
    }

    /**
     * Clears first, then copies. A null argument would make addAll throw after the list has
     * already been emptied.
     */
    public void updateGroups(List<TermItem> termItems) {
        items.clear();
        items.addAll(termItems);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with a null parent, so the layout root's own params are not
        // applied. The LayoutParams set next fix the width at perWidth and let the height wrap its
        // content.
        View view = layoutInflater.inflate(R.layout.row_main_group_item, null);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(perWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TermItem usergroup = items.get(position);
        holder.groupNameTv.setText(usergroup.getItemName());
        ImageLoader.getInstance().displayImage(ViewHelper.toPhotoUrl(usergroup.getItemImage()), holder.groupImg,
                DisplayOptionsFactory.groupSquareOptions(context));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stat event is only logged when the name is non-empty. Routing below runs
                // either way.
                if (!TextUtils.isEmpty(usergroup.getItemName()))
                    StatEvents.logEventWithLabel(context, "click_main_group_210", usergroup.getItemName());
                // A null object type becomes 0 through intOrZero before it reaches the router.
                DeepLinkRouter.dispatchSimple(context, IntegerUtils.intOrZero(usergroup.getObjType()), usergroup.getObjId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView groupNameTv;
        private ImageView groupImg;

        public ViewHolder(View itemView) {
            super(itemView);
            groupNameTv = (TextView) itemView.findViewById(R.id.group_name);
            groupImg = (ImageView) itemView.findViewById(R.id.group_img);
        }
    }

}
