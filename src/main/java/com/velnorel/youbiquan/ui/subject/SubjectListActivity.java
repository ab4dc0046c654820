/*
 * Shows a list of items for one subject type passed in the launch intent. loadData and resetPage
 * both go through loadTerms and differ only in the cache policy string. Each successful response
 * has its terms flattened into termItems. The first item is pulled out as headerItem and drawn in
 * a tappable header view by updateHeader, and the remaining items go to the adapter. The
 * headerAdded flag keeps the header view in the list at most once.
 */
package com.velnorel.youbiquan.ui.subject;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import api.ApiEndpoints;
import app.support.DeepLinkRouter;
import app.util.DisplayOptionsFactory;
import app.util.IntentThrottle;
import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.bean.entity.Term;
import com.zx.datamodels.content.bean.entity.TermItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import subject.SubjectItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题
 */
public class SubjectListActivity extends ListBaseActivity {

    /**
     * Read from the "extra_type" intent extra in shouldInit and sent with every terms request.
     */
    private String subjectType;

    private View headerView;

    private ImageView topicImage;

    private TextView topicTitle;

    private SubjectItemAdapter adapter;

    private List<TermItem> termItems = new ArrayList<>();

    private TermItem headerItem;

    /**
     * Tracks whether headerView is currently attached to pullListView, so updateHeader adds or
     * removes it only when that state actually changes.
     */
    private boolean headerAdded;

    public static void start(Context context, String subjectType) {
        start(context, subjectType, false);
    }

    /**
     * With newTask set, setFlags replaces any other flags on the intent with
     * FLAG_ACTIVITY_NEW_TASK, which a non-Activity context needs to start an activity.
     */
    public static void start(Context context, String subjectType, boolean newTask) {
        Intent intent = new Intent(context, SubjectListActivity.class);
        intent.putExtra("extra_type", subjectType);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected boolean shouldInit() {
        this.subjectType = getIntent().getStringExtra("extra_type");
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitleText("专题");
    }

    @Override
    protected void initView() {
        super.initView();
        // The adapter must exist before the list is given it; the header view is built here but is
        // only attached once a header item arrives.
        adapter = new SubjectItemAdapter(this);
        setupHeader();
        pullListView.setAdapter(adapter);
    }

    private void setupHeader() {
        headerView = LayoutInflater.from(this).inflate(R.layout.include_top_information, null);
        topicImage = (ImageView) headerView.findViewById(R.id.topic_img);
        topicTitle = (TextView) headerView.findViewById(R.id.topic_title_tv);
        // compute the header size
        int headerWidth = getWindowManager().getDefaultDisplay().getWidth();
        // The height follows the screen width by a fixed ratio and is truncated to int: a display
        // 1080 px wide gives a header 490 px tall.
        int headerHeight = (int) (headerWidth * 0.45454547F);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(headerWidth, headerHeight);
        headerView.setLayoutParams(layoutParams);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before any data has loaded, or after an empty result, do nothing.
                if (headerItem != null) {
                    DeepLinkRouter.dispatchWithExtra(activity, headerItem.getObjType(), headerItem.getObjId(), headerItem.getItemName());
                }
            }
        });
    }

    @Override
    protected boolean hasFooter() {
        return false;
    }

    @Override
    protected void loadData() {
        showLoading();
        // The first load shows the page spinner and uses the "cache_then_network_2" policy; a
        // refresh through resetPage uses "network_else_cache" instead.
        loadTerms("cache_then_network_2");
    }

    @Override
    protected void resetPage() {
        super.resetPage();
        loadTerms("network_else_cache");
    }

    private void loadTerms(String cachePolicy) {
        ApiEndpoints.pullTerms(this, subjectType, cachePolicy, new ResponseCallback() {
            @Override
            protected void onSuccess(Object responseObj) {
                DataResponse<List<Term>> resp = (DataResponse<List<Term>>) responseObj;
                if (resp.success()) {
                    List<Term> terms = resp.getData();
                    // State is rebuilt from scratch on each successful response, so items from an
                    // earlier response never linger.
                    headerItem = null;
                    termItems.clear();
                    if (!CollectionUtils.isEmpty(terms)) {
                        for (int i = 0; i < terms.size(); i++) {
                            List<TermItem> ts = terms.get(i).getTermItems();
                            if (!CollectionUtils.isEmpty(ts)) {
                                termItems.addAll(ts);
                            }
                        }
                    }
                    // Empty result: show the no-content alert, take the header out of the list and
                    // empty the adapter.
                    if (CollectionUtils.isEmpty(termItems) && headerItem == null) {
                        alertView.showAlert("没有内容", R.drawable.app_alert_common);
                        updateHeader();
                        adapter.clearItems();
                        adapter.notifyDataSetChanged();
                    } else {
                        alertView.hide();
                        // The first flattened item becomes the header and is removed from the row
                        // list. Example: terms A=[a1,a2] and B=[b1] give header a1 and rows a2,
                        // b1.
                        headerItem = termItems.get(0);
                        termItems.remove(0);

                        updateHeader();
                        adapter.clearItems();
                        adapter.addItems(termItems);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                // The server error alert is shown only when nothing is on screen; otherwise the
                // previous content stays visible.
                if (CollectionUtils.isEmpty(termItems) && headerItem == null) {
                    alertView.showServerError();
                } else {
                    alertView.hide();
                }
            }

            @Override
            protected void onFinish() {
                // Resets the spinner and the load-more state once the request has finished.
                hideLoading();
                pullListView.finishLoadMore();
            }
        });
    }

    /**
     * Keeps headerView in step with headerItem: it attaches the view and fills in the image and
     * title when an item exists, and detaches the view when there is none.
     */
    private void updateHeader() {
        if (headerItem != null) {
            if (!headerAdded) {
                pullListView.addHeaderView(headerView);
                headerAdded = true;
            }
            ImageLoader.getInstance().displayImage(headerItem.getItemImage(), topicImage, DisplayOptionsFactory.grayPlaceholderOptions());
            topicTitle.setText(headerItem.getItemName());
        } else {
            if (headerAdded) {
                pullListView.removeHeaderView(headerView);
                headerAdded = false;
            }
        }
    }
}
