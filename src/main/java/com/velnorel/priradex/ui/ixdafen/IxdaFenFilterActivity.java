/*
 * Hosts PriradexHomeFragment under a toolbar that carries a search button. initToolbar inflates
 * the search layout and sets its hint. The button opens IxdaFenSearchActivity on click, is added
 * to the toolbar and is given a right margin.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.priradex.ui.PriradexHomeFragment;

import app.util.IntentThrottle;
import app.util.ResourceUtil;
import cc.fentefen.youbiquan.R;

public class IxdaFenFilterActivity extends BaseFragmentContainerActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, IxdaFenFilterActivity.class);
        IntentThrottle.startActivity(context, intent);
    }

    public static void startWithFlags(Context context, boolean forwardNoHistory) {
        Intent intent = new Intent(context, IxdaFenFilterActivity.class);
        // When true, the intent gets FLAG_ACTIVITY_NEW_TASK, which Android requires when starting
        // an activity from a context that is not an Activity. setFlags replaces any flags already
        // set on the intent.
        if (forwardNoHistory) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    public Fragment createFragment() {
        return PriradexHomeFragment.newInstance();
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        // 搜索按钮
        View searchView = LayoutInflater.from(this).inflate(R.layout.priradex_include_search_btn, toolbar, false);
        // The input's id is looked up by name at runtime through ResourceUtil.
        TextView searchInput = (TextView) searchView.findViewById(ResourceUtil.getIdResource(activity, "dialog_search_input"));
        searchInput.setHint("搜索现货信息");
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IxdaFenSearchActivity.start(activity);
            }
        });
        toolbar.addCustomView(searchView);
        // The margin is applied after addCustomView. The cast expects Toolbar.LayoutParams, and
        // the 10 dp value is converted to pixels for the screen's density.
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) searchView.getLayoutParams();
        params.rightMargin = DensityUtils.dpToPx(this, 10.0F);
        searchView.setLayoutParams(params);
    }

}
