/*
 * Searches topics, or lists all of them, then opens, returns or creates the picked one according
 * to bit flags in typeFlags. shouldLoadContent reads the flags, objType and keyword from the
 * arguments and always adds 0x10. When bit 2 or 4 is set, initData and an empty keyword load every
 * topic instead of the base search behaviour. TopicSearchCallback fills the list, adding an
 * id-less keyword row when no topic matches exactly. A click on that row goes through createTopic,
 * and every click ends in deliverTopic.
 */
package app.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.android.volley.Request;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.SearchListFragment;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.youbiquan.ui.common.SendActivity;
import com.velnorel.youbiquan.ui.topic.TopicDetailActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.bean.entity.Topic;
import com.zx.datamodels.content.constants.ContentTypeDef;

import app.api2.ApiRequests;
import app.callback.ResponseCallback;
import app.util.ActivityUtils;
import app.util.IntegerUtils;
import app.util.LongUtils;
import topic.TopicAdapter;

public class TopicSearchFragment extends SearchListFragment {
    /**
     * Bit 1 turns off creating topics from the keyword row, bit 2 hands the topic to SendActivity,
     * bit 4 returns it as an activity result, and 0x10 is always added.
     */
    private int typeFlags;

    /**
     * Package-visible so TopicSearchCallback can read it; it is 0 when the fragment has no
     * arguments.
     */
    int objType;

    /**
     * The pending create-topic request, cancelled on the next click.
     */
    private Request controller;

    public static TopicSearchFragment newInstance(int type, int objType) {
        TopicSearchFragment fragment = new TopicSearchFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        args.putInt("extra_obj_type", objType);
        fragment.setArguments(args);
        return fragment;
    }

    public static TopicSearchFragment newInstanceWithKeyword(int type, int objType, String keyword, boolean isShowTitle) {
        TopicSearchFragment fragment = new TopicSearchFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        args.putInt("extra_obj_type", objType);
        args.putString("extra_keyword", keyword);
        args.putBoolean("extra_is_show_title", isShowTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean shouldLoadContent() {
        Bundle args = getArguments();
        if (args != null) {
            typeFlags = args.getInt("extra_type", 0);
            // A missing key falls back to USER_TOPIC, but without any arguments objType stays 0,
            // which createTopic also maps to USER_TOPIC.
            objType = args.getInt("extra_obj_type", ContentTypeDef.USER_TOPIC);
            keyword = args.getString("extra_keyword");
            showTitle = args.getBoolean("extra_is_show_title");
        }
        // For example, extra_type 4 becomes 4 | 0x10 = 20.
        typeFlags |= 0x10;
        return true;
    }

    @Override
    protected void findViews() {
        super.findViews();
        setAlert(R.drawable.search_topic_btn, getString(R.string.topic));
        listAdapter = new TopicAdapter(getActivity(), typeFlags, objType);
        listView.setAdapter(listAdapter);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.topic);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        listView.setCustomItemClickListener(new PullRefreshListView.OnCustomItemClickListener() {
            @Override
            public void onCustomItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicAdapter adapter = (TopicAdapter) listAdapter;
                final Topic topic = adapter.getItem(position);
                if (topic != null) {
                    // Cancelling an unfinished create keeps its reply from also delivering a topic
                    // after this click.
                    if (controller != null) {
                        controller.cancel();
                    }
                    // An item without an id stands for the typed keyword and has to be created first
                    if ((typeFlags & 1) == 0 && topic.getTopicId() == null) {
                        // createTopic sends the fragment's keyword field, not the clicked row's
                        // content, so both must still agree.
                        createTopic();
                    } else {
                        deliverTopic(topic);
                    }
                }
            }
        });
    }

    private void createTopic() {
        loadingDialog.showLoading("新建中..");
        int type = objType;
        // Covers the no-arguments case where objType was never read.
        if (objType == 0) {
            type = ContentTypeDef.USER_TOPIC;
        }
        controller = ApiRequests.createTopic(getActivity(), type, keyword, new ResponseCallback<DataResponse<Topic>>() {
            @Override
            protected void onSuccess(DataResponse<Topic> response) {
                if (response.success()) {
                    Topic topic = response.getData();
                    // Delivers before showing success, so a delivery that finishes the activity
                    // happens while the dialog still shows.
                    deliverTopic(topic);
                    loadingDialog.showSuccess("新建成功");
                } else {
                    loadingDialog.showError(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                loadingDialog.dismiss();
            }
        });
    }

    private void deliverTopic(Topic topic) {
        // Bit 2 is tested first, so flags 2 | 4 = 6 take the SendActivity path.
        if ((typeFlags & 2) != 0) {
            SendActivity.startWithTopic(getActivity(), objType, topic);
            ActivityUtils.finishDelayed(getActivity());
        } else if ((typeFlags & 4) != 0) {
            Intent data = new Intent();
            data.putExtra("extra_topic", topic);
            getActivity().setResult(Activity.RESULT_OK, data);
            ActivityUtils.finishDelayed(getActivity());
        } else {
            // Missing type or id values become 0.
            TopicDetailActivity.launch(getActivity(), IntegerUtils.intOrZero(topic.getTopicType()), LongUtils.longOrZero(topic.getTopicId()));
        }
    }

    @Override
    protected void initData() {
        // With typeFlags 20, the check 20 & 4 = 4 is non-zero, so the full list loads at once.
        boolean needShowAll = (typeFlags & 2) != 0 || (typeFlags & 4) != 0;
        if (!needShowAll) {
            super.initData();
        } else {
            listViewParent.setVisibility(View.VISIBLE);
            showLoadingView();
            // A null keyword asks for all topics of objType, and the callback then adds no keyword
            // row.
            listController = createSearchRequest(null);
        }
    }

    private Request createSearchRequest(String keyword) {
        // The keyword is given to both the request and the callback, so the keyword row matches
        // what was searched.
        return ApiRequests.fetchTopics(getActivity(), keyword, objType, pageIndex, startPos,
                new TopicSearchCallback(this, listAdapter, "没有相关话题", R.drawable.app_alert_common, keyword));
    }

    @Override
    public void onKeywordChanged(String keyword) {
        boolean needShowAll = (typeFlags & 2) != 0 || (typeFlags & 4) != 0;
        // An empty keyword in a picking mode reloads the full list instead of following the base
        // behaviour.
        if (!needShowAll || !TextUtils.isEmpty(keyword)) {
            super.onKeywordChanged(keyword);
        } else {
            this.keyword = keyword;
            listViewParent.setVisibility(View.VISIBLE);
            showLoadingView();
            if (listAdapter != null) {
                listAdapter.setKeyword(keyword);
            }
            if (listController != null) {
                // Cancels the previous list request so its late reply cannot mix into the reloaded
                // list.
                listController.cancel();
            }
            onRefresh();
        }
    }

    @Override
    public Request createController() {
        return createSearchRequest(keyword);
    }
}
