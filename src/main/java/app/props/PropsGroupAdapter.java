/*
 * Renders each PropsGroupBo in one of two ways. An owned item shows its icon, holding tips and
 * valid time, and its row is disabled. A purchasable item shows a width-scaled icon, its name,
 * price and stock. With setOnlyBuyable(true), an item that is not buyable shows when it becomes
 * buyable instead of its stock, and its row is disabled. Every even position shows the horizontal
 * divider.
 */
package app.props;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.common.utils.DensityUtils;
import com.zx.datamodels.store.entity.PropsGroupBo;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.photo.ui.BaseListAdapter;

import app.util.DisplayOptionsFactory;
import app.util.IntegerUtils;

public class PropsGroupAdapter extends BaseListAdapter<PropsGroupBo, PropsGroupAdapter.PropsGroupHolder> {

	private int screenWidth;
	private boolean onlyBuyable;

	public void setOnlyBuyable(boolean onlyBuyable) {
		this.onlyBuyable = onlyBuyable;
	}

	public PropsGroupAdapter(Context context) {
		super(context, PropsGroupHolder.class);
		// The context must be an Activity, or this cast throws ClassCastException. The width is
		// read once here and reused for every row.
		screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	public void bindView(int position, View v, ViewGroup parent, PropsGroupBo item,
		      PropsGroupHolder holder) {
		if (item.isHoldingThis()) {
			holder.contentLayout.setVisibility(View.GONE);
			holder.boughtContentLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.getPropsGroup().getPropsIcon(), holder.boughtImage, DisplayOptionsFactory.grayRoundOptions());
			holder.boughtNameText.setText(item.getPropsGroup().getHoldingTips());
			// Appending "" passes the value to the text overload of setText whatever its type.
			holder.validTimeText.setText(item.getValidTimeRange() + "");
			// Owned rows are set disabled. The other branch sets enabled either way, so a reused
			// view does not keep this state.
			v.setEnabled(false);
		} else {
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.boughtContentLayout.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.propsImage.getLayoutParams();
			// The icon takes a seventh of the screen width left after 25dp. For example, a 1080 px
			// screen at density 3 gives (1080 - 75) / 7 = 143 px, since integer division drops the
			// remainder.
			lp.width = (screenWidth - DensityUtils.dpToPx(getContext(), 25.0F)) / 7;
			holder.propsImage.setLayoutParams(lp);
			ImageLoader.getInstance().displayImage(item.getPropsGroup().getPropsIcon(), holder.propsImage, DisplayOptionsFactory.grayRoundOptions());
			holder.propsNameText.setText(item.getPropsGroup().getPropsGroupName());
			holder.priceText.setText(item.getPriceTag());
			// Only when onlyBuyable is on does an unbuyable item lose its stock figure and become
			// disabled. Otherwise the row stays enabled and shows its quantity.
			if (onlyBuyable && !item.isBuyable()) {
				holder.stockLabel.setVisibility(View.GONE);
				holder.stockText.setText(item.getBuyableAfterStr());
				v.setEnabled(false);
			} else {
				holder.stockLabel.setVisibility(View.VISIBLE);
				holder.stockText.setText(IntegerUtils.formatIntegerOrZero(item.getTotalQuantity()));
				v.setEnabled(true);
			}
			// The button state mirrors isBuyable whether or not onlyBuyable is set.
			holder.buyButton.setSelected(item.isBuyable());
		}
		if (position % 2 == 0) {
			holder.horizontalDivider.setVisibility(View.VISIBLE);
		} else {
			holder.horizontalDivider.setVisibility(View.GONE);
		}
	}

	@Layout("row_props_grid_item")
	public static class PropsGroupHolder {

		@ResourceId("content_layout")
		View contentLayout;
		@ResourceId("bought_content_layout")
		View boughtContentLayout;

		@ResourceId("props_img_bought")
		ImageView boughtImage;
		@ResourceId("props_name_tv_bought")
		TextView boughtNameText;
		@ResourceId("props_valid_time_range")
		TextView validTimeText;

		@ResourceId("props_img")
		ImageView propsImage;
		@ResourceId("props_name_tv")
		TextView propsNameText;
		@ResourceId("price_tv")
		TextView priceText;
		@ResourceId("stock_label_tv")
		TextView stockLabel;
		@ResourceId("stock_tv")
		TextView stockText;
		@ResourceId("buy_btn")
		View buyButton;

		@ResourceId("horizontal_divider")
		View horizontalDivider;
		@ResourceId("vertical_divider")
		View verticalDivider;

	}

}
