/*
 * Shows the products of one category in a pager fragment, under a custom layout with the category
 * name and an optional board-owner line. One launcher passes an id and name; the other also passes
 * parent and child ids. shouldInit reads all of them, with 0 standing for absent. A nonzero child
 * id shows the owner line and makes loadData fetch the owner plates of that child, whose merchant
 * names are joined into the line. The toolbar search box opens search limited to this category,
 * and back first tries to close the fragment's filter drawer.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.priradex.model.OwnerPlateInfo;
import com.zx.datamodels.common.response.DataResponse;

import app.callback.ResponseCallback;
import app.store.StoreApi;
import app.priradex.common.IxdaFenHelper;
import app.util.IntentThrottle;
import app.util.ResourceUtil;

import java.util.List;

public class IxdaFenProductPagerByCategoryActivity extends BaseFragmentContainerActivity {

    private TextView ownerView;

    private long categoryId;
    private long parentCategoryId;
    private long childCategoryId;
    private String categoryName;

    private String ownerNames;

    public static void start(Context context, long categoryId, String categoryName) {
        final Intent intent = new Intent(context,
                IxdaFenProductPagerByCategoryActivity.class);

        intent.putExtra("extra_id", categoryId);
        intent.putExtra("extra_goods_category", categoryName);

        IntentThrottle.startActivity(context, intent);
    }

    public static void startWithHierarchy(Context context, long id, long parentId, String name, long childCategoryId) {
        final Intent intent = new Intent(context,
                IxdaFenProductPagerByCategoryActivity.class);

        intent.putExtra("extra_id", id);
        intent.putExtra("extra_parent_id", parentId);
        intent.putExtra("extra_child_id", childCategoryId);
        intent.putExtra("extra_goods_category", name);

        IntentThrottle.startActivity(context, intent);
    }

    /**
     * 0 is what shouldInit stores when no child extra was given, as with the plain start launcher.
     */
    private boolean hasChildCategory() {
        return childCategoryId != 0;
    }

    @Override
    protected int getLayoutId() {
        // The layout and view ids are looked up by name at run time, so these resource names must
        // exist.
        return ResourceUtil.getLayoutResource(this, "goods_category_activity_container");
    }

    @Override
    protected boolean shouldInit() {
        categoryId = getIntent().getLongExtra("extra_id", 0);
        childCategoryId = getIntent().getLongExtra("extra_child_id", 0);
        parentCategoryId = getIntent().getLongExtra("extra_parent_id", 0);
        categoryName = getIntent().getStringExtra("extra_goods_category");

        return true;
    }

    @Override
    protected void initView() {
        super.initView();

        final TextView nameView = (TextView) findViewById(ResourceUtil.getIdResource(this, "tv_cate_name"));

        ownerView = (TextView) findViewById(ResourceUtil.getIdResource(this, "tv_plate_owner"));
        // Visibility is decided from the ids alone, before any data arrives; the text is set later
        // by loadOwnerNames.
        if (hasChildCategory()) {
            ownerView.setVisibility(View.VISIBLE);
        } else {
            ownerView.setVisibility(View.GONE);
        }

        nameView.setText(categoryName);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed only when the fragment reports that it closed an open drawer; otherwise
        // normal back handling runs.
        if ((fragment instanceof IxdaFenPagerFragment) &&
                ((IxdaFenPagerFragment) fragment).closeFilterDrawer()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();

        final View container = IxdaFenHelper.addSearchView(this, toolbar);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category id is narrowed to int because the search launcher takes an int.
                IxdaFenSearchActivity.startWithCategory(activity, (int) categoryId);
            }
        });
    }

    @Override
    public Fragment createFragment() {
        return IxdaFenPagerFragment.newInstanceWithCategoryPath(
                categoryId, parentCategoryId, childCategoryId);
    }

    @Override
    protected void loadData() {
        // super.loadData runs first; the extra owner request is made only when a child category is
        // set.
        super.loadData();

        if (hasChildCategory()) {
            loadOwnerNames();
        }
    }

    private void loadOwnerNames() {
        StoreApi.getOwnerPlateList(this, (int) childCategoryId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleOwnerPlates((DataResponse<List<OwnerPlateInfo>>) data);
            }

            protected void handleOwnerPlates(DataResponse<List<OwnerPlateInfo>> result) {
                super.onSuccess(result);
                // Only code 0 updates the text; other codes leave the owner line unchanged.
                if (result.getCode() == 0) {
                    ownerNames = "";

                    List<OwnerPlateInfo> ownerPlateInfos = result.getData();
                    if (!CollectionUtils.isEmpty(ownerPlateInfos)) {
                        // For names A and B the text becomes "版主: A，B", with the full-width comma
                        // after every name but the last; an empty or null list leaves ownerNames
                        // empty, which clears the line.
                        ownerNames = "版主: ";

                        for (int i = 0; i < ownerPlateInfos.size(); i++) {
                            String appendNames = i == ownerPlateInfos.size() - 1 ? "" : "，";
                            ownerNames += ownerPlateInfos.get(i).getMerchantName() + appendNames;
                        }
                    }

                    ownerView.setText(ownerNames);
                }
            }
        });
    }

}
