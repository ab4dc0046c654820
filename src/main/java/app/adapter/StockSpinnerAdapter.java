/*
 * Feeds a trade spinner's dropdown with snapshot rows showing name and code, and builds a header
 * that switches between the selected instrument's details and a search box. Each change to the
 * search text is forwarded to a SearchListener. buildHeaderView must run before reset or
 * collapseSearch, because it is the only place the header views are looked up and stored in
 * fields. The header's touch and click handlers post a keyboard event on the default EventBus. The
 * click handler also opens the spinner's list when a spinner has been set.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.trade.model.eventBus.KeyboardListenerEvent;
import com.velnorel.trade.widget.TradeSpinner;
import com.zx.datamodels.trade.common.vo.TradeSnapVo;

import org.greenrobot.eventbus.EventBus;

import app.photo.ui.BaseListAdapter;
import cc.fentefen.youbiquan.R;

public class StockSpinnerAdapter extends
		BaseListAdapter<TradeSnapVo, StockSpinnerAdapter.StockSpinnerHolder> {

	public static interface SearchListener {
		public void onSearchChanged(String condition);
	}

	private SearchListener listener;
	private View stockInfoLayout;
	private TextView stockNameView;
	private TextView stockCodeView;
	private EditText searchEdit;
	private LayoutInflater inflater;
	/**
	 * Right padding added on top of each row's own right padding in getView.
	 */
	private int extraPadding = 0;
	private int basePadding = 0;
	private TradeSpinner spinner;
	/**
	 * Read only by collapseSearch, where -1 means no instrument is selected. buildHeaderView takes
	 * its own selection argument and does not change this field.
	 */
	private int selectedPosition = -1;

	public StockSpinnerAdapter(Context context) {
		super(context, StockSpinnerHolder.class);
		inflater = LayoutInflater.from(context);
	}

	public void setExtraPadding(int extraPadding) {
		this.extraPadding = extraPadding;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void setSpinner(TradeSpinner spinner) {
		this.spinner = spinner;
	}

	public void setListener(SearchListener listener) {
		this.listener = listener;
	}

	/**
	 * One shared instance, so it can be removed and re-added without stacking duplicate watchers
	 * on the search box.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Sends the whole current text on each change, not just the changed span.
			String searchCondition = s.toString().toString();
			if (listener != null) {
				listener.onSearchChanged(searchCondition);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		rowView = super.getView(position, rowView, parent);
		// Remember the row's own right padding once and add the extra padding to it
		if (basePadding == 0)
			basePadding = rowView.getPaddingRight();
		// The sum is built from the stored base rather than the current padding. A recycled row
		// with base 8 and extra 12 therefore gets 20 again instead of growing to 32.
		rowView.setPadding(rowView.getPaddingLeft(), rowView.getPaddingTop(),
				basePadding + extraPadding, rowView.getPaddingBottom());

		return rowView;
	}

	@Override
	public void bindView(int position, View rowView, ViewGroup parent,
			final TradeSnapVo item, StockSpinnerHolder holder) {
		holder.nameView.setText(item.getName());
		holder.codeView.setText(item.getCode());
	}

	public View buildHeaderView(View headerView, int selectedPosition) {
		// A passed-in header is reused, but its child views are looked up again either way, so the
		// fields always point into the header being returned.
		if (headerView == null) {
			headerView = inflater
					.inflate(R.layout.trade_stock_spinner_header,
							null);
		}
		stockInfoLayout = headerView
				.findViewById(R.id.stock_info_layout);
		stockCodeView = (TextView) headerView
				.findViewById(R.id.stock_code_tv);
		stockNameView = (TextView) headerView
				.findViewById(R.id.stock_name_tv);
		searchEdit = (EditText) headerView
				.findViewById(R.id.search_et);
		// -1 shows the empty search box. Any other value must be a valid index, because the
		// selected item's name and code are read from the list.
		if (selectedPosition == -1) {
			stockInfoLayout.setVisibility(View.GONE);
			stockNameView.setText("");
			stockCodeView.setText("");
			searchEdit.setVisibility(View.VISIBLE);
		} else {
			stockInfoLayout.setVisibility(View.VISIBLE);
			searchEdit.setVisibility(View.GONE);
			TradeSnapVo snapVo = getItem(selectedPosition);
			stockNameView.setText(snapVo.getName());
			stockCodeView.setText(snapVo.getCode());
		}

		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Posts once per tap, on release. Returning false lets the edit text still handle
				// the touch itself.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					EventBus.getDefault().post(new KeyboardListenerEvent(true));
				}
				return false;
			}
		});
		stockInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stockInfoLayout.setVisibility(View.GONE);
				searchEdit.setVisibility(View.VISIBLE);
				searchEdit.requestFocus();
				((BaseActivity) getContext()).showKeyBoard(searchEdit);
				EventBus.getDefault().post(new KeyboardListenerEvent(true));
				if (spinner != null) {
					spinner.showList();
				}
			}
		});
		// Removing the watcher first keeps it registered once when the same header is built more
		// than once.
		searchEdit.removeTextChangedListener(textWatcher);
		searchEdit.addTextChangedListener(textWatcher);
		return headerView;
	}

	@Layout("trade_row_stock_spinner_item")
	public static final class StockSpinnerHolder {

		@ResourceId("stock_name_tv")
		public TextView nameView;
		@ResourceId("stock_code_tv")
		public TextView codeView;
	}

	public void reset() {
		// The watcher is detached while the text is cleared, so reset does not send an empty
		// search to the listener. It is reattached at the end.
		searchEdit.removeTextChangedListener(textWatcher);
		searchEdit.setText("");
		stockInfoLayout.setVisibility(View.GONE);
		searchEdit.setVisibility(View.VISIBLE);
		stockCodeView.setText("");
		stockNameView.setText("");
		clearItems();
		notifyDataSetChanged();
		searchEdit.addTextChangedListener(textWatcher);
		selectedPosition = -1;
	}

	/**
	 * Does nothing unless setSelectedPosition stored a value other than -1.
	 */
	public void collapseSearch(boolean partial) {
		if (selectedPosition != -1) {
			searchEdit.setVisibility(View.GONE);
			stockInfoLayout.setVisibility(View.VISIBLE);
			String searchCondition = searchEdit.getText().toString();
			// The watcher stays attached here, so clearing a non-empty search reports an empty
			// condition to the listener. An already empty box is left alone and sends nothing.
			if (!TextUtils.isEmpty(searchCondition)) {
				searchEdit.setText("");
			}
		}
	}
}
