/*
 * Hosts the publish fragment in one of three modes chosen from intent extras, and relays touch
 * events and activity results to it. shouldInit reads all the extras up front. createFragment then
 * picks a factory: product id first, then a serialized ProductMeta, else type and category alone.
 * The created fragment is kept in publishFragment, so onTouchEvent can hand it drag events and
 * onActivityResult can forward results after the base class has handled them.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;
import com.zx.datamodels.store.entity.ProductMeta;

import app.util.IntentThrottle;

public class IxdaFenPublishActivity extends BaseFragmentContainerActivity {

    private static final String PRODUCT_META_KEY = "extra_product_meta";
    private IxdaFenPublishFragment publishFragment;

    private ProductMeta meta;
    private int categoryId;
    private int type;
    private long productId;

    public static void startWithMeta(Context context, int type, ProductMeta meta) {
        final Intent intent = new Intent(context,
                IxdaFenPublishActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra(PRODUCT_META_KEY, meta);
        IntentThrottle.startActivity(context, intent);
    }

    public static void startForCategory(Context context, int type, int categoryId) {
        final Intent intent = new Intent(context, IxdaFenPublishActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_category_id", categoryId);
        IntentThrottle.startActivity(context, intent);
    }

    public static void startForProduct(Context context, long productId) {
        final Intent intent = new Intent(context, IxdaFenPublishActivity.class);
        intent.putExtra("extra_product_id", productId);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    public Fragment createFragment() {
        // A nonzero productId wins and ignores type and meta; with productId 0 a meta selects
        // newInstanceWithMeta, and with neither present moveItem gets type and categoryId.
        if (productId == 0) {
            if (meta == null) {
                publishFragment = IxdaFenPublishFragment.moveItem(type, categoryId);
            } else {
                publishFragment = IxdaFenPublishFragment.newInstanceWithMeta(type, meta);
            }
        } else {
            publishFragment = IxdaFenPublishFragment.newInstanceByProductId(productId);
        }
        return publishFragment;
    }

    @Override
    protected boolean shouldInit() {
        productId = getIntent().getLongExtra("extra_product_id", 0);
        // Absent type falls back to 10, as with startForProduct, which sets no type.
        type = getIntent().getIntExtra("extra_type", 10);
        categoryId = getIntent().getIntExtra("extra_category_id", 0);
        // Null when launched without a meta, which sends createFragment to the product-id or
        // moveItem path.
        meta = (ProductMeta) getIntent().getSerializableExtra(PRODUCT_META_KEY);
        return super.shouldInit();
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

    // Swallow secondary pointer-down events to ignore multi-touch
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking drops the pointer index from the action, so the down event of any extra finger
        // matches; returning true consumes it before any view sees it.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // publishFragment stays null until createFragment has run, so early touches skip the drag
        // handling.
        if (publishFragment != null) {
            publishFragment.handleDragTouch(event);
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (publishFragment != null) {
            publishFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
