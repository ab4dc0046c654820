/*
 * Single-category information list screen. launch packs a category id and a title into the intent,
 * and shouldInit reads them back into fields. initToolbar and createFragment then use those fields
 * for the title and for an InformationListFragment of that category.
 */
package com.velnorel.youbiquan.ui.information;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import app.util.IntentThrottle;

import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;

public class InformationListActivity extends BaseFragmentContainerActivity {
    private String categoryId;
    private String title;

    public static void launch(Context context, String categoryId, String title) {
        launch(context, categoryId, title, false);
    }

    /**
     * newTask adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an
     * activity.
     */
    public static void launch(Context context, String categoryId, String title, boolean newTask) {
        Intent intent = new Intent(context, InformationListActivity.class);
        intent.putExtra("extra_category_id", categoryId);
        intent.putExtra("extra_title", title);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected boolean shouldInit() {
        // Extras may be absent, which leaves the title and category id null; the method always
        // returns true.
        title = getIntent().getStringExtra("extra_title");
        categoryId = getIntent().getStringExtra("extra_category_id");
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitleText(title);
    }

    @Override
    public Fragment createFragment() {
        // Position 0 fills the same argument slot that the tabbed pager fills with a tab's
        // position.
        return InformationListFragment.newInstance(0, categoryId);
    }
}
