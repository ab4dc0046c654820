/*
 * Fills a CategoryGridAdapter with seven tiles and binds position 6 with no recycled view. The tag
 * on the tile must be a CategoryViewHolder whose title and icon are the very views with ids
 * menu_title and menu_icon. Its title must show that item's text, and the two divider views must
 * show the visibilities expected for that position.
 */
package app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cc.fentefen.youbiquan.R;

/**
 * A holder with id annotations (widget.adapter.BaseListAdapter).
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryGridAdapterTest {

    @Test
    public void bindsTheLastTileOfASevenItemGrid() {
        CategoryGridAdapter adapter = new CategoryGridAdapter(RuntimeEnvironment.getApplication());
        List<CategoryGridAdapter.CategoryItem> items = new ArrayList<CategoryGridAdapter.CategoryItem>();
        for (int i = 0; i < 7; i++) {
            items.add(new CategoryGridAdapter.CategoryItem(R.drawable.app_alert_common, "栏目" + i, null));
        }
        adapter.setItems(items);

        // A null convertView makes the adapter build a new tile and holder; the FrameLayout only
        // serves as parent.
        View tile = adapter.getView(6, null, new FrameLayout(RuntimeEnvironment.getApplication()));

        CategoryGridAdapter.CategoryViewHolder holder = (CategoryGridAdapter.CategoryViewHolder) tile.getTag();
        // assertSame checks identity, so the holder must keep the tile's own views, not copies.
        assertSame(tile.findViewById(R.id.menu_title), holder.title);
        assertSame(tile.findViewById(R.id.menu_icon), holder.icon);
        assertEquals("栏目6", holder.title.getText().toString());
        // Position 6 starts the third and last row: its vertical divider shows, its horizontal
        // one does not.
        assertEquals(View.VISIBLE, holder.verticalDivider.getVisibility());
        assertEquals(View.GONE, holder.horizontalDivider.getVisibility());
    }
}
