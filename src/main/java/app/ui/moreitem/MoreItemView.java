/*
 * A list row with a title on the left, an optional "更多" label with an arrow on the right, and a
 * divider along the bottom. The constructor builds all child views in code. bind then sets the
 * title and decides whether the row shows the label and reacts to clicks.
 */
package app.ui.moreitem;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.common.utils.DensityUtils;

public class MoreItemView extends RelativeLayout {

	/**
	 * The field initializer runs after the RelativeLayout constructor, so getContext() already
	 * returns the passed context here.
	 */
	private TextView titleView = new TextView(getContext());

	private TextView moreView;

	public MoreItemView(Context context) {
		super(context);

		titleView.setTextColor(getResources().getColor(R.color.c_aaa));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.g_text_size_15sp));
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleView.setLayoutParams(titleParams);
		addView(titleView);
		// The same 12dp padding is applied on all sides of both labels, which enlarges their touch
		// area and the row height.
		int padding = DensityUtils.dpToPx(getContext(), 12);
		titleView.setPadding(padding, padding, padding, padding);

		moreView = new TextView(getContext());
		moreView.setTextColor(getResources().getColor(R.color.c_aaa));
		moreView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.main_group_more_arrow, 0);
		moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.g_text_size_15sp));
		RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		moreParams.addRule(RelativeLayout.CENTER_VERTICAL);
		moreView.setCompoundDrawablePadding(DensityUtils.dpToPx(getContext(), 3));
		moreView.setText("更多");
		moreView.setLayoutParams(moreParams);
		moreView.setPadding(padding, padding, padding, padding);
		addView(moreView);

		View divider = new View(getContext());
		divider.setBackgroundColor(getResources().getColor(R.color.divider));
		RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		dividerParams.addRule(ALIGN_PARENT_BOTTOM);
		divider.setLayoutParams(dividerParams);
		addView(divider);

		// The row background drawable gives the pressed look when the whole row is clickable.
		setBackgroundResource(R.drawable.app_selector_list_item_white_gray);
	}

	/**
	 * The listener is attached to the whole row, not only to the "更多" label.
	 */
	public void bind(String title, boolean hasMore,
			View.OnClickListener listener) {
		titleView.setText(title);

		if (hasMore) {
			moreView.setVisibility(VISIBLE);
			setOnClickListener(listener);
			setClickable(true);
		} else {
			moreView.setVisibility(GONE);
			setOnClickListener(null);
			// setClickable(false) must come after setOnClickListener, because Android's
			// setOnClickListener makes the view clickable again even when given null.
			setClickable(false);
		}
	}
}
