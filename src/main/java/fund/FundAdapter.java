/*
 * Binds Fund entities into rows that show the name, the net value date, the total net value, the
 * rise percent and the fundraising status. Rows for finished funds that have net value data show
 * the figures with colors that depend on the values. Every other row shows dashes in gray and an
 * in-progress label. isRecruitFinished decides which state a fund is in from its mjStatus field.
 */
package fund;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.zx.datamodels.market.bean.entity.Fund;

import app.util.NumberFormatter;

import widget.adapter.BaseListAdapter;

public class FundAdapter extends BaseListAdapter<Fund, FundAdapter.FundHolder> {

    public FundAdapter(Context context) {
        super(context, FundHolder.class);
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, Fund fund, FundHolder
            holder) {
        holder.nameText.setText(fund.getFundName());
        // Both branches set the text and color of every view, so a recycled row never keeps values
        // from a previous fund. A finished fund whose net value record is null also takes the else
        // branch and shows dashes with the in-progress label.
        if (isRecruitFinished(fund) && fund.getFundNetpr() != null) {
            holder.timeText.setText("净值更新于：" + fund.getFundNetpr().getFundNetprDateStr());
            double netValue = NumberFormatter.valueOrZero(fund.getFundNetpr().getFundTotalNetpr());
            // A total net value below 1 is shown in gray and 1 or more in orange. For example,
            // 0.98 shows gray and 1.05 shows orange, printed through String.valueOf as "1.05".
            if (netValue < 1) {
                holder.netValueText.setTextColor(getContext().getResources().getColor(R.color.c_666));
            } else {
                holder.netValueText.setTextColor(getContext().getResources().getColor(R.color.orange));
            }
            holder.netValueText.setText(String.valueOf(netValue));
            double income = NumberFormatter.valueOrZero(fund.getFundNetpr().getFundRisePercent());
            // A zero or negative rise is gray and a positive rise is orange. A percent sign is
            // appended, so 2.5 shows as "2.5%".
            if (income <= 0) {
                holder.incomeText.setTextColor(getContext().getResources().getColor(R.color.c_666));
            } else {
                holder.incomeText.setTextColor(getContext().getResources().getColor(R.color.orange));
            }
            holder.incomeText.setText(income + "%");
            holder.recruitText.setText("募集结束");
            holder.recruitText.setTextColor(getContext().getResources().getColor(R.color
                    .fund_status_finish_blue));
        } else {
            holder.timeText.setText("");
            holder.incomeText.setTextColor(getContext().getResources().getColor(R.color.c_666));
            holder.netValueText.setTextColor(getContext().getResources().getColor(R.color.c_666));
            holder.incomeText.setText("- -");
            holder.netValueText.setText("- -");
            holder.recruitText.setText("募集中");
            holder.recruitText.setTextColor(getContext().getResources().getColor(R.color.orange));
        }
    }

    /**
     * Only an mjStatus of exactly "1" counts as still raising. Any other value, including null,
     * counts as finished, because equals is called on the literal.
     */
    public boolean isRecruitFinished(Fund fund) {
        if ("1".equals(fund.getMjStatus())) {
            return false;
        } else {
            return true;
        }
    }

    @Layout(R.layout.row_fund_layout)
    public static class FundHolder {
        @ResourceId(R.id.fund_name_tv)
        TextView nameText;
        @ResourceId(R.id.fund_time_tv)
        TextView timeText;
        @ResourceId(R.id.income_tv)
        TextView incomeText;
        @ResourceId(R.id.netvalue_tv)
        TextView netValueText;
        @ResourceId(R.id.recruit_tv)
        TextView recruitText;
    }
}
