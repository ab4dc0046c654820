/*
 * Checks a ProvinceAdapter row end to end under Robolectric. Inflating a fresh row fills the
 * holder's fields with that row's views and binds the name and the selected state. Passing the row
 * back as the recycled view reuses the same view and holder and binds the other item.
 */
package app.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.zx.datamodels.store.entity.Provinces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cc.fentefen.youbiquan.R;

/**
 * A holder with id-name annotations (app.photo.ui.BaseListAdapter).
 */
@RunWith(RobolectricTestRunner.class)
public class ProvinceAdapterTest {

    private static Provinces province(String name) {
        Provinces p = new Provinces();
        p.setProvince(name);
        return p;
    }

    @Test
    public void inflatesTheHolderLayoutAndBindsTheSelectedRow() {
        ProvinceAdapter adapter = new ProvinceAdapter(RuntimeEnvironment.getApplication());
        // Kept in a variable because this same object is passed to setSelectedProvince, which
        // makes row 1 the selected one.
        Provinces zhejiang = province("浙江");
        adapter.setItems(Arrays.asList(province("北京"), zhejiang));
        adapter.setSelectedProvince(zhejiang);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View row = adapter.getView(1, null, parent);

        ProvinceAdapter.ProvinceHolder holder = (ProvinceAdapter.ProvinceHolder) row.getTag();
        assertSame(row.findViewById(R.id.name_tv), holder.nameText);
        assertSame(row.findViewById(R.id.checked_iv), holder.checkedIcon);
        assertEquals("浙江", holder.nameText.getText().toString());
        assertTrue(holder.nameText.isSelected());
        assertEquals(View.VISIBLE, holder.checkedIcon.getVisibility());

        // A recycled row keeps its holder and is bound to the new item.
        View recycled = adapter.getView(0, row, parent);
        assertSame(row, recycled);
        assertSame(holder, recycled.getTag());
        // Position 0 is not the selected province, so the reused row must drop the selected row's
        // visible check icon.
        assertEquals("北京", holder.nameText.getText().toString());
        assertEquals(View.GONE, holder.checkedIcon.getVisibility());
    }
}
