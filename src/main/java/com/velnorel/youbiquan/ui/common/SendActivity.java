/*
 * Hosts a SendFragment for writing a post, a comment or a reply. Every static start method goes
 * through launch, which packs object type, send type, object id, reply user, topic and discussion
 * type into the intent and starts it through IntentThrottle. shouldInit reads these back, and
 * initView passes them to SendFragment.newInstance. The activity drops the down events of extra
 * fingers and forwards unhandled touches and activity results to the fragment.
 */
package com.velnorel.youbiquan.ui.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.BaseActivity;
import com.zx.datamodels.content.bean.entity.Topic;
import com.zx.datamodels.user.bean.entity.User;

import app.util.IntentThrottle;

/**
 *@desc 用户 发帖/评论/回复 activity
 *
 */
public class SendActivity extends BaseActivity {

	public static final String EXTRA_USER = "extra_user";                //回复用户
	public static final String EXTRA_TOPIC = "extra_topic";              //话题
	public static final String EXTRA_OBJ_TYPE = "extra_obj_type";        // 对象 类型
	public static final String DISCUSSION_TYPE = "discussionType";       //观点圈子类型，有时有，有时没
	public static final String EXTRA_OBJ_ID = "extra_obj_id";            // 对象 ID
	public static final String EXTRA_SEND_TYPE = "extra_send_type";      // 发送  类型

	/**
	 * Created in initView; touch and result forwarding go to it.
	 */
	private SendFragment fragment;
	/**评论的类型*/
	private int objType;
	/**评论的对象*/
	private String objId;
	// 回复用户
	private User user;
	// 主题
	private Topic topic;
    /**观点类型*/
    private int discussionType;
	/**发送类型*/
	private int sendType;

	/**
	 * 发帖子
	 *
	 * @param objType 评论类型
	 */
	public static void start(Context c, int objType) {
		// New posts use send type 1 and carry no object id, user or topic.
		launch(c, objType, 1, null, null, null, 0);
	}

	/**
	 * 发帖子(带话题)
	 *
	 * @param objType 评论类型
	 */
	public static void startWithTopic(Context c, int objType, Topic topic) {
		launch(c, objType, 1, null, null, topic, 0);
	}
	/**
	 * 发帖子(带观点类型)
	 */
	public static void startWithDiscussionType(Context c, int objType, int discussionType) {
		launch(c, objType, 1, null, null, null, discussionType);
	}

	/**
	 * @param objType 评论类型
	 * @param sendType 发送类型
	 * @param objId 评论的对象
	 */
	public static void startWithObjId(Context c, int objType, int sendType, String objId) {
		// Unlike the post starters, the caller chooses the send type here.
		launch(c, objType, sendType, objId, null, null, 0);
	}

	/**
	 * 某条评论后的评论 or 回复
	 * @param objType 评论类型
	 * @param sendType 发送类型
	 * @param objId 评论的对象
	 * @param user 回复的人
	 */
	public static void startWithUser(Context c, int objType, int sendType, String objId, User user) {
		launch(c, objType, sendType, objId, user, null, 0);
	}


	/**
	 * Null values for objId, user and topic are put in as they are and come back as null in
	 * shouldInit.
	 */
	public static void launch(Context c, int objtype, int sendType, String objId, User user, Topic topic, int discussionType) {
		Intent intent = new Intent(c, SendActivity.class);
		intent.putExtra(EXTRA_OBJ_TYPE, objtype);
		intent.putExtra(EXTRA_OBJ_ID, objId);
		intent.putExtra(EXTRA_SEND_TYPE, sendType);
		intent.putExtra(EXTRA_USER, user);
		intent.putExtra(EXTRA_TOPIC, topic);
        intent.putExtra(DISCUSSION_TYPE, discussionType);
		IntentThrottle.startActivity(c, intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.app_layout_activity_container;
	}

	@Override
	protected boolean shouldInit() {
		Intent i = getIntent();
        //帖子类型
		objType = i.getIntExtra(EXTRA_OBJ_TYPE, 0);
        //观点圈子类型
        discussionType = i.getIntExtra(DISCUSSION_TYPE, 0);
        //帖子/评论Id(发帖时,没有id)
		objId = i.getStringExtra(EXTRA_OBJ_ID);
		// Each missing number extra reads back as 0, which is what launch writes for the
		// discussion type when none is given.
		sendType = i.getIntExtra(EXTRA_SEND_TYPE, 0);
		user = (User) i.getSerializableExtra(EXTRA_USER);
		topic = (Topic) i.getSerializableExtra(EXTRA_TOPIC);
		return true;
	}

	@Override
	protected void initView() {
		FragmentManager m = getSupportFragmentManager();
		FragmentTransaction t = m.beginTransaction();
		fragment = SendFragment.newInstance(objType, sendType, objId, user, topic, discussionType);
		// The target id comes from the io.rong.imkit resources, so the container layout must
		// contain a view with that id.
		t.replace(io.rong.imkit.R.id.container, fragment);
		t.commit();
	}



	@Override
	protected boolean isToolbarHidden() {
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 忽略多点触控的按下事件
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (fragment != null) {
			// The activity gets only the touches no view handled; they go to the fragment's drag
			// handling before the default handling.
			fragment.handleDragTouch(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Assumes initView already ran, since fragment is not null-checked here as it is in
		// onTouchEvent.
		fragment.handleActivityResult(requestCode, resultCode, data);
	}
}
