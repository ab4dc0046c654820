/*
 * Shows a pageable list of topics of one content type, either for browsing or for picking one and
 * returning it to the caller. The launch helpers put the mode and topic type into the intent, and
 * shouldInit copies them into fields that the toolbar title, adapter choice, header and click
 * handling all branch on. In pick mode a header with a prompt and an "all" button sits above the
 * list: tapping a row returns the chosen Topic under "extra_topic", while the button returns
 * RESULT_OK with no data. loadTopics is the single fetch path, reused by the first load, loadMore
 * and resetPage.
 */
package com.velnorel.youbiquan.ui.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import topic.TopicAdapter;
import app.api2.ApiRequests;
import app.util.IntentThrottle;
import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.bean.entity.Topic;
import com.zx.datamodels.content.constants.ContentTypeDef;

import java.util.List;

/**
 * 话题选择列表
 */
public class TopicListActivity extends ListBaseActivity {

	/**
	 * List的显示模式
	 */
	public final static int MODE_BROWSE = 1;
	/**
	 * Only this value turns on picking; any other mode, including a missing extra, behaves as
	 * browse.
	 */
	public final static int MODE_PICK = 2;

	/**
	 * The mode travels under the literal key "extra_type", while the topic type uses this
	 * constant.
	 */
	public final static String EXTRA_TOPIC_TYPE = "topic_type";

	private int topicType;

	private TopicAdapter adapter;

	private View headerView;
	private ImageView topicImage;
	private View allTopicButton;
	private TextView promptText;

	private int extraType;

	public static void start(Context context, int mode, int topicType) {
		Intent intent = new Intent(context, TopicListActivity.class);
		intent.putExtra("extra_type", mode);
		intent.putExtra(EXTRA_TOPIC_TYPE, topicType);
		IntentThrottle.startActivity(context, intent);
	}

	/**
	 * The caller receives either a Topic under "extra_topic" from a row tap or RESULT_OK with no
	 * intent from the "all" button.
	 */
	public static void startForResult(Activity context, int mode, int topicType, int requestCode) {
		Intent intent = new Intent(context, TopicListActivity.class);
		intent.putExtra("extra_type", mode);
		intent.putExtra(EXTRA_TOPIC_TYPE, topicType);

		IntentThrottle.startActivityForResultThrottled(context, intent, requestCode);
	}

	@Override
	protected boolean shouldInit() {
		// A missing extra reads as 0, which matches neither mode, so the screen falls through to
		// browse.
		extraType = getIntent().getIntExtra("extra_type", 0);
		topicType = getIntent().getIntExtra(EXTRA_TOPIC_TYPE, 0);
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_topic_list;
	}

	@Override
	protected void initToolbar() {
		setupBackNavigation();
		if (extraType == MODE_PICK) {
			toolbar.setTitleText("切换版块");
		} else {
			toolbar.setTitleText("话题");
		}
	}

	@Override
	protected void initView() {
		super.initView();

		if (extraType == MODE_PICK) {
			// 选择模式
			adapter = new TopicAdapter(this, 8, topicType);
		} else {
			adapter = new TopicAdapter(this, 1, topicType);
		}

		// init头 选择部分
		headerView = LayoutInflater.from(this).inflate(R.layout.include_topic_list_head_view, null, false);
		topicImage = (ImageView) headerView.findViewById(R.id.topic_img_iv);
		allTopicButton = headerView.findViewById(R.id.all_topic_btn);
		promptText = (TextView) headerView.findViewById(R.id.topic_prompt_tv);

		// 模式判断
		if (extraType == MODE_PICK) {
			pullListView.addHeaderView(headerView);
		}

		pullListView.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		allTopicButton.setOnClickListener(this);

		pullListView.setCustomItemClickListener(new PullRefreshListView.OnCustomItemClickListener() {

			@Override
			public void onCustomItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In browse mode row taps do nothing here.
				if (extraType == MODE_PICK) {
					Topic topic = adapter.getItem(position);
					Intent intent = new Intent();
					intent.putExtra("extra_topic", topic);
					TopicListActivity.this.setResult(Activity.RESULT_OK, intent);
					TopicListActivity.this.finish();
				}
			}
		});
	}

	@Override
	protected void loadData() {
		// 初始化头部标示
		switch (topicType) {
		// No default branch, so any other topic type leaves the header image and prompt as the
		// layout defines them.
		case ContentTypeDef.PRIRADEX:
			topicImage.setImageResource(R.drawable.topic_img_default_icon);
			promptText.setText("请选择一个包托管文交所");
			break;
		case ContentTypeDef.SPOT_GOODS:
			topicImage.setImageResource(R.drawable.topic_img_default_icon);
			promptText.setText("请选择一个现货版块");
			break;
		case ContentTypeDef.QUESTION:
			topicImage.setImageResource(R.drawable.topic_question_img_default);
			promptText.setText("请选择一个问题版块");
			break;
		case ContentTypeDef.USER_TOPIC:
			topicImage.setImageResource(R.drawable.topic_img_default_icon);
			promptText.setText("请选择一个话题");
			break;
		}

		showLoading();
		loadTopics();
	}

	private void loadTopics() {
		// The list is filled by the callback through the adapter; the message and drawable are
		// handed over for the case of no topics, and paging uses the inherited pageIndex and
		// startPos.
		ApiRequests.fetchTopics(this, null, topicType, pageIndex, startPos, new ListDataCallback<DataResponse<List<Topic>>>(adapter, "没有可选择的版块", R.drawable.app_alert_common) {
		});
	}

	@Override
	protected void loadMore() {
		// super runs first so the fetch sees whatever paging values the base class sets for the
		// next page.
		super.loadMore();
		loadTopics();
	}

	@Override
	protected void resetPage() {
		super.resetPage();
		loadTopics();
	}

	@Override
	public void onClick(View v) {
		// Returning no intent lets the caller tell "all topics" apart from a single pick, since
		// only a row tap sets "extra_topic".
		if (v == allTopicButton) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
