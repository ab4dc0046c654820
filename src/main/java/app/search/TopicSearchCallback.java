/*
 * Fills TopicSearchFragment's list from a topic search reply, reaching straight into the
 * fragment's adapter, alert, footer and paging fields. On the first page it clears the old items.
 * When the server reports no exact match, it puts the typed keyword first as an id-less Topic,
 * which the fragment's click handler turns into a create request.
 */
package app.search;

import android.text.TextUtils;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.fragment.BaseListFragment;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.bean.entity.Topic;

import app.util.ViewHelper;
import widget.adapter.BaseFeedAdapter;

import java.util.List;

class TopicSearchCallback extends BaseListFragment.ListDataCallback {
	final TopicSearchFragment fragment;
	/**
	 * The keyword this request was made with, which may be null when the fragment lists all
	 * topics.
	 */
	final String keyword;

	TopicSearchCallback(TopicSearchFragment fragment, BaseFeedAdapter adapter, String alertText, int alertImageId, String keyword)
	{
		fragment.super(adapter, alertText, alertImageId);
		this.fragment = fragment;
		this.keyword = keyword;
	}

	@Override
	public void handleResponse(DataResponse response) {
		// A failed response changes nothing, not even startPos.
		if(response.success()) {
			List data = (List)response.getData();
			// Page 0 is a new search, so earlier results are dropped; later pages append.
			if(this.fragment.pageIndex == 0) {
				this.fragment.listAdapter.clearItems();
			}

			// Without an exact match the keyword itself is offered as a new topic
			if(this.fragment.pageIndex == 0 && !response.isMatchSearching() && !TextUtils.isEmpty(this.keyword) && ViewHelper.isQuestionOrTopic(this.fragment.objType) && !this.fragment.showTitle) {
				Topic topic = new Topic();
				topic.setTopicContent(this.keyword);
				topic.setTopicType(this.fragment.objType);
				this.fragment.listAdapter.addItem(topic);
			}

			if(data != null) {
				this.fragment.listAdapter.addItems(data);
			}

			this.fragment.listAdapter.notifyDataSetChanged();
			if(this.fragment.alertView != null) {
				// The alert appears only for an empty first page; an empty later page keeps the
				// rows already shown.
				if(this.fragment.pageIndex == 0 && this.fragment.listAdapter.getCount() == 0) {
					this.fragment.alertView.showAlert("没有相关话题", R.drawable.app_alert_common);
				} else {
					this.fragment.alertView.hide();
				}
			}

			if(this.fragment.hasFooter() && this.fragment.footView != null) {
				if(response.isEnded()) {
					this.fragment.footView.removeFooter();
				} else {
					this.fragment.footView.showViewMore(false);
				}
			}

			// Saves the server's cursor so the next createController continues from here.
			this.fragment.startPos = response.getStartPos();
		}

	}
}
