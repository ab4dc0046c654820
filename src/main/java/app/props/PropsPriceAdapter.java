/*
 * Binds each PropsPrice as a row with a duration name, a credit price and a money price. When a
 * price differs from its original, the original is shown beside it and the current price turns
 * orange. The row whose position equals selectedPosition is marked selected.
 */
package app.props;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.store.entity.PropsPrice;

import app.photo.ui.BaseListAdapter;

import cc.fentefen.youbiquan.R;

import app.util.IntegerUtils;
import app.util.NumberFormatter;

public class PropsPriceAdapter extends BaseListAdapter<PropsPrice, PropsPriceAdapter.PropsPriceHolder> {

	/**
	 * Starts at 0 as the int field default, so the first row is selected before any caller sets a
	 * position.
	 */
	private int selectedPosition;

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public PropsPriceAdapter(Context context) {
		super(context, PropsPriceHolder.class);
	}

	@Override
	public void bindView(int position, View v, ViewGroup parent, PropsPrice item,
		      PropsPriceHolder holder) {
		holder.durationText.setText(item.getPriceName());
		holder.goldText.setText(IntegerUtils.formatIntegerOrZero(item.getPropPriceCredit()));
		holder.moneyText.setText(NumberFormatter.formatNullable(item.getPropPriceMoney(), false, false, "- -"));
		// Values are compared through intOrZero. For example, a credit of 80 against an original
		// of 100 shows "100" in the original layout and turns the price orange with the orange
		// icon. Equal values hide the original and use gray.
		if (IntegerUtils.intOrZero(item.getPropPriceCredit()) != IntegerUtils.intOrZero(item.getOriginalPriceCredit())) {
			holder.originalGoldText.setText(IntegerUtils.formatIntegerOrZero(item.getOriginalPriceCredit()));
			holder.originalGoldLayout.setVisibility(View.VISIBLE);
			holder.goldText.setTextColor(getContext().getResources().getColor(R.color.orange));
			holder.goldText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_gold_icon_orange, 0, 0, 0);
		} else {
			holder.originalGoldLayout.setVisibility(View.GONE);
			holder.goldText.setTextColor(getContext().getResources().getColor(R.color.c_333));
			holder.goldText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_gold_icon_gray, 0, 0, 0);
		}
		// The same rule applies to money, compared as the values from valueOrZero with !=, so any
		// difference shows the original. formatNullable gets "- -" as its last argument for both
		// money fields.
		if (NumberFormatter.valueOrZero(item.getPropPriceMoney()) != NumberFormatter.valueOrZero(item.getOriginalPriceMoney())) {
			holder.originalMoneyText.setText(NumberFormatter.formatNullable(item.getOriginalPriceMoney(), false, false, "- -"));
			holder.originalMoneyLayout.setVisibility(View.VISIBLE);
			holder.moneyText.setTextColor(getContext().getResources().getColor(R.color.orange));
		} else {
			holder.originalMoneyLayout.setVisibility(View.GONE);
			holder.moneyText.setTextColor(getContext().getResources().getColor(R.color.c_333));
		}
		// Both branches set the state so that a reused row view drops a previous selection.
		if (position == selectedPosition) {
			holder.rowLayout.setSelected(true);
		} else {
			holder.rowLayout.setSelected(false);
		}
	}

	@Layout("row_props_price_item")
	public static class PropsPriceHolder {

		@ResourceId("row_content_layout")
		View rowLayout;

		@ResourceId("duration_tv")
		TextView durationText;
		@ResourceId("gold_tv")
		TextView goldText;
		@ResourceId("money_tv")
		TextView moneyText;
		@ResourceId("original_gold_layout")
		View originalGoldLayout;
		@ResourceId("original_gold_tv")
		TextView originalGoldText;
		@ResourceId("original_money_layout")
		View originalMoneyLayout;
		@ResourceId("original_money_tv")
		TextView originalMoneyText;

	}

}
