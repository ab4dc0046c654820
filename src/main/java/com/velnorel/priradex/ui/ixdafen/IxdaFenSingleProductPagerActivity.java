/*
 * Shows the products of one meta in a pager fragment, titled with the meta name, with a filter
 * menu item that toggles the fragment's drawer. The meta arrives serialized in the intent.
 * shouldInit returns false without it, so the toolbar and fragment never receive a null meta. Back
 * closes an open filter drawer before leaving.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;
import com.zx.datamodels.store.entity.ProductMeta;

import app.util.IntentThrottle;

public class IxdaFenSingleProductPagerActivity extends BaseFragmentContainerActivity {

    private ProductMeta meta;

    public static void start(Context context, ProductMeta meta) {
        final Intent intent = new Intent(context, IxdaFenSingleProductPagerActivity.class);
        intent.putExtra("extra_meta", meta);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected boolean shouldInit() {
        meta = (ProductMeta) getIntent().getSerializableExtra("extra_meta");

        return meta != null;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back returns early only when the fragment reports that an open drawer was closed;
        // otherwise it leaves the screen.
        if ((fragment instanceof IxdaFenPagerFragment) &&
                ((IxdaFenPagerFragment) fragment).closeFilterDrawer()) {

            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();

        toolbar.setTitleText(meta.getName());

        final int filterItemId = 1;
        // The listener below matches this item by id 1; returning false leaves the click
        // unconsumed.
        toolbar.addMenuItem(0, filterItemId, 1, "筛选");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The cast relies on createFragment always returning a IxdaFenPagerFragment.
                if (item.getItemId() == filterItemId) {
                    ((IxdaFenPagerFragment) fragment).toggleFilterDrawer();
                }
                return false;
            }
        });
    }

    @Override
    public Fragment createFragment() {
        return IxdaFenPagerFragment.newInstanceWithMeta(IxdaFenPagerFragment.TYPE_SINGLE_PRODUCT, meta);
    }

}
