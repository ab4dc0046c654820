/*
 * Fills a grid with one toggleable cell per exchange, splitting the given width evenly across the
 * columns. Each cell's click reads and writes the isSelected flag on its own model. Before
 * deselecting, it counts the selected models across the whole list, so at least one exchange stays
 * selected.
 */
package app.ui.exchange;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.model.BisExchangeModel;
import com.velnorel.common.utils.CollectionUtils;

import app.util.ToastUtil;

import java.util.List;

public class ExchangeFilterBinder {

	/**
	 * Old cells are removed first, so repeated calls rebuild the grid instead of appending; an
	 * empty or missing list leaves it empty. group_col must be positive when the list has entries.
	 */
	public static void populateExchanges(GridLayout gridLayout,
			final List<BisExchangeModel> exchanges, int group_w, int group_col) {
		gridLayout.removeAllViews();

		if (!CollectionUtils.isEmpty(exchanges)) {
			gridLayout.setColumnCount(group_col);

			LayoutInflater mInflater = LayoutInflater.from(gridLayout
					.getContext());

			for (int i = 0; i < exchanges.size(); ++i) {
				View entryView = createExchangeView(mInflater, exchanges, i);

				GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				// Integer division sets each cell's width. For example, group_w 720, padding 20 on
				// each side and 4 columns give (720-40)/4 = 170.
				int width = (group_w - gridLayout.getPaddingLeft() - gridLayout
						.getPaddingRight()) / group_col;
				params.width = width;

				entryView.setLayoutParams(params);

				gridLayout.addView(entryView);
			}
		}
	}

	private static View createExchangeView(final LayoutInflater inflater,
			final List<BisExchangeModel> exchanges, final int index) {
		final BisExchangeModel model = exchanges.get(index);
		final View view = inflater
				.inflate(R.layout.row_filter_exchange_item, null);
		final TextView nameView = (TextView) view.findViewById(R.id.exchange_name);
		final View selectedIcon = view.findViewById(R.id.selected_icon);

		nameView.setText(model.getExchange().getShortName());
		selectedIcon.setVisibility(model.isSelected() ? View.VISIBLE
				: View.GONE);
		nameView.setSelected(model.isSelected());
		nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The selected count is taken on each click from the shared list, so it reflects
                // toggles made in other cells.
                int selectedNum = 0;
                for (int i = 0; i < exchanges.size(); i++) {
                    if (exchanges.get(i).isSelected()) {
                        selectedNum++;
                    }
                }
                // Deselecting the only selected exchange is refused with a toast, and nothing
                // changes.
                if (selectedNum == 1 && model.isSelected()) {
                    ToastUtil.showShortToast(inflater.getContext(), "至少选择一个文交所");
                    return;
                }
                // Both view updates use the model state from before the toggle, which is why they
                // negate it; the model is flipped last.
                nameView.setSelected(!model.isSelected());
                selectedIcon.setVisibility(model.isSelected() ? View.GONE: View.VISIBLE);

                model.setIsSelected(model.isSelected() ? false : true);
            }
		});
		return view;
	}

}
