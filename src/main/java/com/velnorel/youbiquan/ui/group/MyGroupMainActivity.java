/*
 * Shows the user's groups as two sticky-header sections, created and joined. Both lists are
 * requested in parallel. Created groups arrive in one request, while joined groups are paged
 * through pageIndex and startPosition, with the footer fetching further pages. Each request raises
 * its own loaded flag when it finishes, and tryRender rebuilds the sections only once both flags
 * are up; it then picks the empty alert, the network error or the footer state. Create and dismiss
 * broadcasts reset paging and reload both lists, and an enter-chat broadcast closes the screen.
 */
package com.velnorel.youbiquan.ui.group;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.MenuItem;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.FootView;
import com.velnorel.base.widget.PageAlertView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.NetworkUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.user.bean.entity.Usergroup;

import app.api2.GroupApi;

import app.group.GroupSectionAdapter;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import app.util.IntentThrottle;

public class MyGroupMainActivity extends SwipeBackActivity {
    /**
     * Passed through the intent extra and to the adapter; only TYPE_DEFAULT gets the create-group
     * menu.
     */
    public static final int TYPE_DEFAULT = 1;

    public static final int TYPE_OTHER = 2;

    private StickyListHeadersListView groupListView;

    private GroupSectionAdapter groupAdapter;

    private List<Usergroup> createdGroups = new ArrayList<Usergroup>();

    private List<Usergroup> joinedGroups = new ArrayList<Usergroup>();

    /**
     * Cursor from the last successful joined-groups response, sent with the next page; null for
     * the first page.
     */
    private String startPosition;

    /**
     * Page of the joined list: 0 makes the next response replace the list, and higher values
     * append to it.
     */
    private int pageIndex;

    private PageAlertView alertView;

    private FootView footView;

    private boolean createdLoaded;

    private boolean joinedLoaded;

    /**
     * Updated by each successful joined response; when true, renderGroups removes the footer
     * instead of offering more.
     */
    private boolean isEnded;

    private int groupType;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, MyGroupMainActivity.class);
        intent.putExtra("extra_type", type);
        IntentThrottle.startActivity(context, intent);
    }

    public static void start(Context context) {
        start(context, TYPE_DEFAULT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_main;
    }

    @Override
    protected boolean shouldInit() {
        // A missing extra falls back to TYPE_DEFAULT.
        groupType = getIntent().getIntExtra("extra_type", TYPE_DEFAULT);
        return true;
    }

    @Override
    protected void initView() {
        alertView = (PageAlertView) findViewById(R.id.alert);

        groupListView = (StickyListHeadersListView) findViewById(R.id.groups_listView);
        groupAdapter = new GroupSectionAdapter(this, groupType);

        footView = new FootView(this, groupListView.getWrappedList());
        footView.setOnMoreListener(new FootView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request, so the handler appends instead of
                // clearing. joinedLoaded is still true from the earlier load, so tryRender redraws
                // as soon as this page finishes.
                pageIndex++;
                loadJoinedGroups(null);
            }
        });
        groupListView.addFooterView(footView);
        groupListView.setAdapter(groupAdapter);
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitleForListView("圈子", groupListView.getWrappedList());
        // Other types get only the title and back navigation.
        if (groupType == TYPE_DEFAULT) {
            toolbar.inflateMenu(R.menu.menu_group_main);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.menu_create_group) {
                        CreateGroupActivity.start(activity);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void loadData() {
        // The loading view stays up until renderGroups calls hideLoading, which happens only after
        // both requests have finished.
        showLoading();
        loadCreatedGroups("network_else_cache");
        loadJoinedGroups("network_else_cache");
    }

    /**
     * Resets the cursor, the page and both flags before requesting. That way tryRender waits for
     * both new responses, and pageIndex 0 makes the joined handler drop the old rows. Unlike
     * loadData, it does not call showLoading.
     */
    private void reloadAll() {
        pageIndex = 0;
        startPosition = null;
        createdLoaded = false;
        joinedLoaded = false;
        loadCreatedGroups("network_else_cache");
        loadJoinedGroups("network_else_cache");
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_create_group":
            case "action_dismiss_group":
                reloadAll();
                break;
            case "action_enter_chat":
                finish();
                break;
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        intentFilter.addAction("action_create_group");
        intentFilter.addAction("action_dismiss_group");
        intentFilter.addAction("action_enter_chat");
        return true;
    }

    private void loadJoinedGroups(String strategy) {
        // List type 1 is the request whose results fill joinedGroups; loadCreatedGroups uses 0.
        int listType = 1;
        GroupApi.pullMyGroups(this, listType, pageIndex, startPosition, strategy, new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((DataResponse) data);
            }

            protected void handleResponse(DataResponse<List<Usergroup>> response) {
                if (response.success()) {
                    List<Usergroup> joinedData = response.getData();
                    // On the first page both the backing list and the adapter are cleared, so a
                    // reload keeps no stale rows. For example, page 0 with 20 groups followed by
                    // page 1 with 5 leaves 25 in joinedGroups.
                    if (pageIndex == 0) {
                        joinedGroups.clear();
                        groupAdapter.clear();
                    }

                    // A null or empty page adds nothing but still updates isEnded and
                    // startPosition.
                    if (!CollectionUtils.isEmpty(joinedData)) {
                        joinedGroups.addAll(joinedData);
                    }

                    isEnded = response.isEnded();
                    startPosition = response.getStartPos();
                }
            }

            @Override
            protected void onFinish() {
                // The flag is raised here and not in handleResponse. An unsuccessful response
                // therefore still counts as finished, and rendering uses whatever lists are held.
                joinedLoaded = true;
                tryRender();
            }
        });
    }

    private void loadCreatedGroups(String cacheStrategy) {
        int listType = 0;
        // Created groups are requested as page 0 with no cursor every time, so they are never
        // paged.
        GroupApi.pullMyGroups(this, listType, 0, null, cacheStrategy, new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((DataResponse) data);
            }

            protected void handleResponse(DataResponse<List<Usergroup>> response) {
                if (response.success()) {
                    List<Usergroup> createdData = response.getData();
                    // The list is cleared only inside the success branch, so a failed response
                    // keeps the previously loaded created groups.
                    createdGroups.clear();
                    if (!CollectionUtils.isEmpty(createdData)) {
                        createdGroups.addAll(createdData);
                    }
                }
            }

            @Override
            protected void onFinish() {
                createdLoaded = true;
                tryRender();
            }
        });
    }

    // Renders only once both the created and the joined lists have finished loading
    private void tryRender() {
        if (createdLoaded && joinedLoaded) {
            renderGroups();
        }
    }

    private void renderGroups() {
        // The empty alert appears only on the first page when both lists are empty. A later page
        // that adds nothing leaves the alert hidden.
        if (pageIndex == 0 && CollectionUtils.isEmpty(createdGroups) && CollectionUtils.isEmpty(joinedGroups)) {
            alertView.showAlert("没有圈子", R.drawable.app_alert_common);
        } else {
            alertView.hide();
        }

        // Sections are rebuilt on every render, created first and then joined. A list with no
        // items gets no section, so a user who only joined groups sees a single section.
        groupAdapter.sections.clear();
        if (!CollectionUtils.isEmpty(createdGroups)) {
            Pair<String, List<Usergroup>> pair = new Pair<String, List<Usergroup>>("我创建的圈子", createdGroups);
            groupAdapter.sections.add(pair);
        }
        if (!CollectionUtils.isEmpty(joinedGroups)) {
            Pair<String, List<Usergroup>> pair = new Pair<String, List<Usergroup>>("我加入的圈子", joinedGroups);
            groupAdapter.sections.add(pair);
        }
        groupAdapter.notifyDataSetChanged();

        // With no network and nothing to show, the network error replaces the footer; with rows
        // already shown, the footer offers a tap to reload. With network, an ended list drops the
        // footer and anything else shows the view-more footer.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            if (groupAdapter.getCount() == 0) {
                alertView.showNetworkError();
                footView.removeFooter();
            } else {
                footView.showMessage("点击重新加载", true);
            }
        } else if (isEnded) {
            footView.removeFooter();
        } else {
            footView.showViewMore(false);
        }
        hideLoading();
    }
}
