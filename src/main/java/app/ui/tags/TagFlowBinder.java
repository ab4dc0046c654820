/*
 * Rebuilds a flow layout either as tag chips or as market name chips. populateTags inflates one
 * view per non-empty tag and stores the tag's list index on the view, so a single shared listener
 * can tell which tag was clicked. populateMarkets first narrows the markets through
 * MarketFilter.selectMarkets, then adds one marked view per market that has price data.
 */
package app.ui.tags;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.model.BisMarketModel;
import com.velnorel.base.model.BisTag;
import com.velnorel.base.widget.FlowLayout;
import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.market.bean.entity.Market;

import app.market.filter.MarketFilter;

import java.util.List;

public class TagFlowBinder {

	public static void populateTags(FlowLayout tagsContainer,
			List<BisTag> results, boolean selectable, View.OnClickListener listener) {
		// Existing children are cleared first, so each call replaces the chips rather than adding
		// to them.
		tagsContainer.removeAllViews();

		if (!CollectionUtils.isEmpty(results)) {
			LayoutInflater mInflater = LayoutInflater.from(tagsContainer
					.getContext());

			for (int i = 0; i < results.size(); ++i) {
				BisTag tag = results.get(i);

				// Tags with empty text get no view but still use up their index; for results "a",
				// "", "b" the two views carry tags 0 and 2.
				if (!TextUtils.isEmpty(tag.getTag())) {
					View cateView = createTagView(mInflater, tag.getTag(),
							selectable);
					if (cateView != null) {

						// The root view's selected state follows the model, separate from the
						// selectable value passed to createTagView.
						cateView.setSelected(tag.isSelected());
						tagsContainer.addView(cateView);
						// The stored value is the index in results, not the child's position in
						// the container, so the listener must look it up in the same list.
						cateView.setTag(Integer.valueOf(i));

						// Hidden tags are made INVISIBLE, not GONE, so they still take up space in
						// the flow.
						if (tag.isHide()) {
							cateView.setVisibility(View.INVISIBLE);
						} else {
							cateView.setVisibility(View.VISIBLE);
						}

						if (listener != null) {
							cateView.setOnClickListener(listener);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null for empty text; its third argument only sets the selected state of the inner
	 * name TextView.
	 */
	private static View createTagView(LayoutInflater inflater, String label,
			boolean selected) {
		View view = null;
		if (!TextUtils.isEmpty(label)) {
			view = inflater.inflate(R.layout.row_tag_item, null);
			TextView nameView = (TextView) view.findViewById(R.id.tag_name_tv);
			nameView.setSelected(selected);
			nameView.setText(label);
		}
		return view;
	}

	public static void populateMarkets(FlowLayout tagsContainer,
			List<Market> markets, String productId) {
		tagsContainer.removeAllViews();

		if (!CollectionUtils.isEmpty(markets)) {
			LayoutInflater mInflater = LayoutInflater.from(tagsContainer
					.getContext());

			// Only markets returned by the filter are shown; the productId and the false flag are
			// passed straight through to it.
			List<BisMarketModel> marketList = MarketFilter.selectMarkets(
					tagsContainer.getContext(), markets, productId, false);

			for (int i = 0; i < marketList.size(); ++i) {
				BisMarketModel item = marketList.get(i);
				View cateView = createMarketView(mInflater, item);
				if (cateView != null) {
					tagsContainer.addView(cateView);
				}
			}
		}
	}

	private static View createMarketView(LayoutInflater inflater,
			BisMarketModel marketModel) {
		View view = null;
		// Markets without price data, or a null model, produce no view and are skipped by the
		// caller.
		if (marketModel != null && marketModel.getMarketPriceHD() != null) {
			view = inflater.inflate(R.layout.app_row_market_simple_item, null);
			TextView nameView = (TextView) view.findViewById(R.id.market_name);
			nameView.setText(marketModel.getMarketPriceHD().getMarketInfo()
					.getShortName());
			// Each market view that is built is marked selected, so it always uses the selected
			// style.
			view.setSelected(true);
		}
		return view;
	}

}
