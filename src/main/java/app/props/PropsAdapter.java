/*
 * Shows each Props as a category label. The label is disabled when the item is not available. When
 * the item is available, the label is selected only if its position equals selectedPosition, which
 * callers read and set.
 */
package app.props;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.store.entity.Props;

import app.photo.ui.BaseListAdapter;

import app.util.BooleanUtils;

public class PropsAdapter extends BaseListAdapter<Props, PropsAdapter.PropsHolder> {

	/**
	 * -1 matches no row, because list positions start at 0, so nothing is selected until a caller
	 * sets a position.
	 */
	private int selectedPosition = -1;

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public PropsAdapter(Context context) {
		super(context, PropsHolder.class);
	}

	@Override
	public void bindView(int position, View v, ViewGroup parent, Props item,
		      PropsHolder holder) {
		holder.categoryText.setText(item.getPropsName());
		if (BooleanUtils.unboxBoolean(item.getAvailable())) {
			holder.categoryText.setEnabled(true);
			// Selection follows the index, so after the list changes, the same index marks
			// whatever item now sits there.
			if (selectedPosition == position) {
				holder.categoryText.setSelected(true);
			} else {
				holder.categoryText.setSelected(false);
			}
		} else {
			holder.categoryText.setEnabled(false);
		}
	}

	@Layout("row_props_category_item")
	public static class PropsHolder {

		@ResourceId("category_tv")
		TextView categoryText;

	}

}
