/*
 * Shows bank transfer records in a list. Each row has the trade date, an optional time, the
 * business name, the amount to two decimals, the bank and an optional alert line. The alert shows
 * the cleaned msg in orange if there is one, otherwise errorInfo in red, otherwise nothing.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.trade.common.vo.BankTransferWaterVo;

import app.photo.ui.BaseListAdapter;
import app.util.DateUtil;
import app.util.NumberFormatter;

import cc.fentefen.youbiquan.R;

public class BankTransferWaterAdapter extends
		BaseListAdapter<BankTransferWaterVo, BankTransferWaterAdapter.BankTransferHolder> {
	public BankTransferWaterAdapter(Context context) {
		super(context, BankTransferHolder.class);
	}

	@Override
	public void bindView(int position, View view, ViewGroup parent,
			BankTransferWaterVo item, BankTransferHolder holder) {
		holder.dateText.setText(DateUtil.formatFullDate(item.getTradeDate()));
		// A time of zero or less is treated as absent. Setting empty text rather than skipping the
		// call keeps the cell blank whatever it held before.
		if (item.getEntrustTime() > 0) {
			holder.timeText.setText(DateUtil.formatHourMinuteSecond(item
					.getEntrustTime()));
		} else {
			holder.timeText.setText("");
		}
		holder.statusText.setText(item.getBusinessName());
		holder.moneyText.setText(NumberFormatter.formatTwoDecimals(item
				.getOccurBalance()));
		holder.bankText.setText(item.getBankName());
		if (!TextUtils.isEmpty(item.getMsg())) {
			// drop the channel markers and everything up to the first ']'
			String message = item.getMsg();
			// These patterns have no regex metacharacters, so replaceAll acts as a plain removal.
			// For example, "[x]market_in done" becomes "[x] done", and after the ']' cut only "
			// done" is left.
			message = message.replaceAll("market_out", "");
			message = message.replaceAll("market_in", "");
			message = message.replaceAll("Bank_in", "");
			if (message.indexOf(']') >= 0) {
				message = message.substring(message.indexOf(']') + 1);
			}
			holder.alertText.setText(message);
			holder.alertText.setTextColor(getContext().getResources()
					.getColor(R.color.orange));
			holder.alertText.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(item.getErrorInfo())) {
			holder.alertText.setText(item.getErrorInfo());
			holder.alertText.setTextColor(getContext().getResources()
					.getColor(R.color.red));
			holder.alertText.setVisibility(View.VISIBLE);
		} else {
			// With neither message present the line is removed from the layout, not just left
			// blank.
			holder.alertText.setVisibility(View.GONE);
		}
	}

	/**
	 * Field names map to the view ids in trade_row_balance_history_item.
	 */
	@Layout("trade_row_balance_history_item")
	public static class BankTransferHolder {
		@ResourceId("date_tv")
		TextView dateText;
		@ResourceId("time_tv")
		TextView timeText;
		@ResourceId("status_tv")
		TextView statusText;
		@ResourceId("money_tv")
		TextView moneyText;
		@ResourceId("bank_tv")
		TextView bankText;
		@ResourceId("alert_tv")
		TextView alertText;
	}
}
