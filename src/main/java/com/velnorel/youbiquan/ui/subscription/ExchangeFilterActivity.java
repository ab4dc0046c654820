/*
 * Lets the user choose which exchanges to include, starting from a list passed in by the caller,
 * and returns the whole list with its selection flags. loadData copies the extra into exchanges
 * and draws it into the grid. The two buttons rewrite the flags and redraw the grid. The toolbar's
 * done item sends exchanges back as "result_exchanges" with RESULT_OK.
 */
package com.velnorel.youbiquan.ui.subscription;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.model.BisExchangeModel;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.common.utils.CollectionUtils;

import app.inject.ViewInjector;

import app.util.IntentThrottle;

import java.util.ArrayList;

import app.ui.exchange.ExchangeFilterBinder;

/**
 * 文交所筛选
 */
public class ExchangeFilterActivity extends SwipeBackActivity {

    @ViewInject(R.id.exchange_gridLayout)
    private GridLayout gridLayout;

    @ViewInject(R.id.select_all_btn)
    private View selectAllBtn;

    @ViewInject(R.id.clear_selected_btn)
    private View clearSelectedBtn;

    private int screenWidth;

    /**
     * Holds the same model objects the grid displays; their isSelected flags are the state that
     * gets returned.
     */
    private ArrayList<BisExchangeModel> exchanges = new ArrayList<>();

    /**
     * The caller reads the result in its onActivityResult under requestCode.
     */
    public static void start(Activity activity, ArrayList<BisExchangeModel> selectedExchanges, int requestCode) {
        Intent intent = new Intent(activity, ExchangeFilterActivity.class);
        intent.putExtra("extra_exchanges", selectedExchanges);
        IntentThrottle.startActivityForResultThrottled(activity, intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange_filter;
    }

    @Override
    protected boolean shouldInit() {
        // Captured once, so every grid redraw uses the same width.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitleText("文交所筛选");
        toolbar.addMenuItem(0, 1, 1, "完成");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item id 1 is the done entry added just above; the result carries every exchange,
                // whether selected or not.
                if (item.getItemId() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("result_exchanges", exchanges);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                return true;
            }
        });
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
    }

    @Override
    protected void initListeners() {
        selectAllBtn.setOnClickListener(this);
        clearSelectedBtn.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        ArrayList<BisExchangeModel> ets = (ArrayList<BisExchangeModel>) getIntent().getSerializableExtra("extra_exchanges");
        // A null or empty extra leaves exchanges empty and the grid unpopulated.
        if (!CollectionUtils.isEmpty(ets)) {
            exchanges.clear();
            exchanges.addAll(ets);
            ExchangeFilterBinder.populateExchanges(gridLayout, exchanges, screenWidth, 4);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each button redraws the full grid after changing the flags, because the grid only
            // reflects the flags when populateExchanges runs.
            case R.id.select_all_btn:
                for (int i = 0; i < exchanges.size(); i++) {
                    exchanges.get(i).setIsSelected(true);
                }
                ExchangeFilterBinder.populateExchanges(gridLayout, exchanges, screenWidth, 4);
                break;
            case R.id.clear_selected_btn:
                for (int i = 0; i < exchanges.size(); i++) {
                    // Clearing keeps the first exchange selected and deselects all the others, so
                    // after a clear exactly the first entry is selected.
                    if (i == 0) {
                        exchanges.get(i).setIsSelected(true);
                    } else {
                        exchanges.get(i).setIsSelected(false);
                    }
                }
                ExchangeFilterBinder.populateExchanges(gridLayout, exchanges, screenWidth, 4);
                break;
        }
    }
}
