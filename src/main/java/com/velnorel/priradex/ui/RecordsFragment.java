/*
 * Hosts three record tabs, each a ProductListFragment built from its tab index. The titles follow
 * the same index order that ProductListFragment maps to its request type, so reordering them would
 * mislabel the lists.
 */
package com.velnorel.priradex.ui;

import app.list.LazyLoadFragment;
import app.list.TabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:业务记录的主页面
 */

public class RecordsFragment extends TabFragment {

    @Override
    protected LazyLoadFragment createPage(int pageIndex) {
        return createProductList(pageIndex);
    }

    public static RecordsFragment newInstance() {
        return new RecordsFragment();
    }

    // 产品列表视图的创建
    protected ProductListFragment createProductList(int pageIndex) {
        return ProductListFragment.newInstance(pageIndex);
    }

    // 包托记录界面的标题
    @Override
    protected List<String> getTabTitles() {
        List<String> tabList = new ArrayList<String>();
        tabList.add("未上市");
        tabList.add("已上市未开板");
        tabList.add("已上市已开板");
        return tabList;
    }
}
