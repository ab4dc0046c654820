/*
 * Shows offers for one product and lets a logged-in user publish an offer for it from the toolbar.
 * shouldInit reads the product from the intent before the fragment and toolbar use it, and closes
 * the screen if it is missing. The toolbar item first goes through a login check and then opens an
 * action sheet to pick an offer type. publishOffer then starts the publishing screen with that
 * type and the product.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.dialog.BottomButtonDialog;
import app.login.LoginManager;
import app.priradex.common.OnChartControlListener;
import app.priradex.common.PriradexHelper;
import app.util.IntentThrottle;
import app.util.ResourceUtil;
import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;
import com.zx.datamodels.store.entity.HostStockProductMeta;

import java.util.ArrayList;

public class PriradexOfferListByProductActivity extends BaseFragmentContainerActivity {

    public static void start(Context context, HostStockProductMeta product) {
        Intent intent = new Intent(context, PriradexOfferListByProductActivity.class);
        // The product must be Serializable; shouldInit reads it back with getSerializableExtra
        // under the same key.
        intent.putExtra("extra_product", product);
        IntentThrottle.startActivity(context, intent);
    }

    private HostStockProductMeta product;
    /**
     * Built on first use and kept, so later clicks show the same sheet instead of creating a new
     * one.
     */
    private BottomButtonDialog pickerDialog;

    @Override
    public Fragment createFragment() {
        return HostStockProductFragment.newInstance(1, product);
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitle(getString(ResourceUtil.getStringResource(activity, "priradex_offer")));
        setupBackNavigation();
        // Menu item id 1 is the id the click listener checks for.
        toolbar.addMenuItem(0, 1, 1, getString(ResourceUtil.getStringResource(activity, "priradex_i_want_offer")));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == 1) {
                    // When loginWithListener returns true, the sheet is shown at once. Otherwise
                    // the listener shows it later, when onLoginSuccess is called.
                    if (LoginManager.getInstance().loginWithListener(activity, new LoginManager.LoginListener() {
                        @Override
                        public void onLoginSuccess(boolean success) {
                            if (pickerDialog != null) {
                                pickerDialog.show();
                            } else {
                                pickerDialog = PriradexHelper.showActionSheet(activity, new OnChartControlListener() {
                                    @Override
                                    public void onTypeSelected(int type) {
                                        publishOffer(type);
                                    }
                                });
                            }
                        }
                    })) {
                        if (pickerDialog != null) {
                            pickerDialog.show();
                        } else {
                            pickerDialog = PriradexHelper.showActionSheet(activity, new OnChartControlListener() {
                                @Override
                                public void onTypeSelected(int type) {
                                    publishOffer(type);
                                }
                            });
                        }
                    }
                }
                // Returning false reports the item as not consumed by this listener.
                return false;
            }
        });
    }

    @Override
    protected boolean shouldInit() {
        product = (HostStockProductMeta) getIntent().getSerializableExtra("extra_product");
        // Without a product, neither the fragment nor publishOffer has anything to work with, so
        // the activity finishes and returns false.
        if (product == null) {
            finish();
            return false;
        }
        return true;
    }

    private void publishOffer(int type) {
        // The publishing screen takes a list, so the single product is wrapped in a one-element
        // ArrayList.
        ArrayList<HostStockProductMeta> productList = new ArrayList<>();
        productList.add(product);
        PriradexPublishOfferActivity.start(activity, type, productList);
    }
}
