/*
 * Shows a list of merchants as radio-button rows, each with a name and a note, and checks the
 * single row whose position matches selectedPosition. The check state lives in the adapter rather
 * than in the views, so it is applied again every time a row is bound.
 */
package ixdafen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.store.entity.Merchant;

import app.photo.ui.BaseListAdapter;
import app.util.ViewUtils;

/**
 * @des 单选代理列表适配器
 */
public class AgentAdapter extends BaseListAdapter<Merchant, AgentAdapter.AgentViewHolder> {
    /**
     * -1 matches no position, so no row is checked until a position is set.
     */
    private int selectedPosition = -1;

    public AgentAdapter(Context context) {
        super(context, AgentViewHolder.class);
    }

    /**
     * Only read in bindView, so the new choice shows once rows are bound again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, final Merchant entity, AgentViewHolder holder) {
        holder.agentName.setText(entity.getMerchantName());
        ViewUtils.setTextOrHide(holder.agentDesc, entity.getAgentNote());
        // Both branches set the check state, because a recycled row would otherwise keep the check
        // of the row it showed before.
        if (selectedPosition == position) {
            holder.agentName.setChecked(true);
        } else {
            holder.agentName.setChecked(false);
        }
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Layout("ixdafen_row_agent_item")
    public static class AgentViewHolder {
        @ResourceId("agent_name_tv")
        RadioButton agentName;
        @ResourceId("agent_desc_tv")
        TextView agentDesc;

        @ResourceId("divider")
        View divider;
    }
}
