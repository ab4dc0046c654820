/*
 * Binds a list of Provinces into rows with a name and a check icon, and marks each row whose
 * province name equals the one given to setSelectedProvince. The setter only stores the value, so
 * rows change at their next bind.
 */
package app.address;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.store.entity.Provinces;

import app.photo.ui.BaseListAdapter;

public class ProvinceAdapter extends BaseListAdapter<Provinces, ProvinceAdapter.ProvinceHolder> {

	private Provinces selectedProvince;

	public void setSelectedProvince(Provinces selectedProvince) {
		this.selectedProvince = selectedProvince;
	}

	public ProvinceAdapter(Context context) {
		super(context, ProvinceHolder.class);
	}

	@Override
	public void bindView(int position, View v, ViewGroup parent, Provinces item,
			     ProvinceHolder holder) {
		holder.nameText.setText(item.getProvince());
		// Rows match by name text, not by object identity, so every row with an equal name is
		// marked. Both branches set the text and the icon state because a reused row view may
		// still carry the previous row's marking.
		if (selectedProvince != null && selectedProvince.getProvince().equals(item.getProvince())) {
			holder.nameText.setSelected(true);
			holder.checkedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.nameText.setSelected(false);
			holder.checkedIcon.setVisibility(View.GONE);
		}
	}

	@Layout("app_row_address_item")
	public static class ProvinceHolder {

		@ResourceId("name_tv")
		TextView nameText;
		@ResourceId("checked_iv")
		ImageView checkedIcon;

	}

}
