/*
 * Binds a list of Areas into rows with a name and a check icon, and marks each row whose area name
 * equals the one given to setSelectedArea. setSelectedArea only stores the value, so rows change
 * at their next bind.
 */
package app.address;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.store.entity.Areas;

import app.photo.ui.BaseListAdapter;

public class AreaAdapter extends BaseListAdapter<Areas, AreaAdapter.AreaHolder> {

	private Areas selectedArea;

	public void setSelectedArea(Areas selectedArea) {
		this.selectedArea = selectedArea;
	}

	public AreaAdapter(Context context) {
		super(context, AreaHolder.class);
	}

	@Override
	public void bindView(int position, View v, ViewGroup parent, Areas item,
			     AreaHolder holder) {
		holder.nameText.setText(item.getArea());
		// Rows match by name text, not by object, so every row with the same name is marked. Both
		// branches set the state because a reused row view may still carry the previous row's
		// marking.
		if (selectedArea != null && selectedArea.getArea().equals(item.getArea())) {
			holder.nameText.setSelected(true);
			holder.checkedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.nameText.setSelected(false);
			holder.checkedIcon.setVisibility(View.GONE);
		}
	}

	@Layout("app_row_address_item")
	public static class AreaHolder {

		@ResourceId("name_tv")
		TextView nameText;
		@ResourceId("checked_iv")
		ImageView checkedIcon;

	}

}
