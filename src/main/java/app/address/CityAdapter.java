/*
 * Binds a list of Cities into rows with a name and a check icon, and marks each row whose city
 * name equals the one given to setSelectedCity. setSelectedCity only stores the value, so rows
 * change at their next bind.
 */
package app.address;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.store.entity.Cities;

import app.photo.ui.BaseListAdapter;

public class CityAdapter extends BaseListAdapter<Cities, CityAdapter.CityHolder> {

	private Cities selectedCity;

	public void setSelectedCity(Cities selectedCity) {
		this.selectedCity = selectedCity;
	}

	public CityAdapter(Context context) {
		super(context, CityHolder.class);
	}

	@Override
	public void bindView(int position, View v, ViewGroup parent, Cities item,
			     CityHolder holder) {
		holder.nameText.setText(item.getCity());
		// Rows match by name text, not by object, so every row with the same name is marked. Both
		// branches set the state because a reused row view may still carry the previous row's
		// marking.
		if (selectedCity != null && selectedCity.getCity().equals(item.getCity())) {
			holder.nameText.setSelected(true);
			holder.checkedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.nameText.setSelected(false);
			holder.checkedIcon.setVisibility(View.GONE);
		}
	}

	@Layout("app_row_address_item")
	public static class CityHolder {

		@ResourceId("name_tv")
		TextView nameText;
		@ResourceId("checked_iv")
		ImageView checkedIcon;

	}

}
