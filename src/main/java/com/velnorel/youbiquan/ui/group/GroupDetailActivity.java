/*
 * Shows the detail screen for one group. It reads the group id and entry type from the launch
 * intent, then fetches the group details and the first page of members. The results fill the
 * header, member count, invite button and the bottom join/quit/dismiss button. groupInfo is set
 * only by a successful detail response, and every click handler that needs group data does nothing
 * while it is null. Join, quit and dismiss each call GroupApi behind a loading dialog: join and
 * quit reload the page, while quit and dismiss also remove the group's chat conversation and send
 * a local broadcast. Local broadcasts for login, member kick-out and group update trigger fresh
 * loads.
 */
package com.velnorel.youbiquan.ui.group;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api2.GroupApi;
import app.callback.ResponseCallback;
import app.group.view.GroupMemberViews;
import app.login.LoginManager;
import app.prefs.UserPrefs;
import app.util.ActivityUtils;
import app.util.DisplayOptionsFactory;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.ToastUtil;
import app.util.ViewHelper;

import com.android.volley.VolleyError;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.model.ImageModel;
import com.velnorel.base.ui.ShowPicsActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.OverScrollView;
import com.velnorel.base.widget.PersonHeadImageView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.youbiquan.ui.user.UserProfilesActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.user.bean.BizUserGroup;
import com.zx.datamodels.user.bean.entity.Groupuser;
import com.zx.datamodels.user.bean.entity.Usergroup;

import app.inject.ViewInjector;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 圈子详情
 */
public class GroupDetailActivity extends SwipeBackActivity {

	/**
	 * Default entry type; with it the chat button opens a group chat instead of finishing.
	 */
	public static final int TYPE_DEFAULT = 0;
	
	/**
	 * 从融云聊天进入
	 */
	public static final int TYPE_FROM_CHAT = 1;
	
	/**
	 * Used only by joinGroup, to post the chat start 300 ms after a successful join.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Either TYPE_DEFAULT or TYPE_FROM_CHAT, read from the intent; only the chat button branches
	 * on it.
	 */
	private int type;
	
	@ViewInject(R.id.mScrollView)
	private OverScrollView scrollView;
	
	@ViewInject(R.id.group_top_layout)
	private RelativeLayout topLayout;
	
	@ViewInject(R.id.group_bg_iv)
	private ImageView groupBgImage;
	
	@ViewInject(R.id.group_img_iv)
	private ImageView groupImage;
	
	@ViewInject(R.id.group_name_tv)
	private TextView groupNameText;
	
	@ViewInject(R.id.group_holder_btn)
	private View holderBtn;
	
	@ViewInject(R.id.group_holder_tv)
	private TextView holderNameText;
	
	@ViewInject(R.id.group_holder_avatar_iv)
	private PersonHeadImageView holderAvatarView;
	
	@ViewInject(R.id.group_members_btn)
	private View membersBtn;
	
	@ViewInject(R.id.group_member_num_tv)
	private TextView memberNumText;
	
	@ViewInject(R.id.group_intr_tv)
	private TextView introText;
	
	@ViewInject(R.id.group_members_container)
	private LinearLayout membersContainer;
	
	@ViewInject(R.id.join_group_btn_parent)
	private LinearLayout joinBtnParent;
	
	@ViewInject(R.id.group_chat_btn)
	private View chatBtn;
	
	@ViewInject(R.id.join_group_btn)
	private View joinBtn;
	
	@ViewInject(R.id.join_group_tv)
	private TextView joinText;
	
	@ViewInject(R.id.hold_place_view)
	private View holdPlaceView;
	
	@ViewInject(R.id.invite_fans_btn)
	private View inviteBtn;

	/**
	 * Taken from "extra_group_id", 0 when the extra is absent; all GroupApi calls, the invite
	 * screen and the outgoing broadcasts use this value.
	 */
	private long groupId;
	
	/**
	 * Null until the first successful detail response and replaced by each later one; the click
	 * handlers and the toolbar edit item read it.
	 */
	private BizUserGroup groupInfo;
	
	private DisplayImageOptions imageOptions;
	
	/**
	 * Display width in pixels; it sizes the header and is passed to the member row layout.
	 */
	private int screenWidth;
	
	/**
	 * 进入群详情页面
	 * @param context
	 * @param groupId
	 */
	public static void launch(Context context, long groupId) {
		launch(context, TYPE_DEFAULT, groupId, false);
	}
	
	public static void launch(Context context, int type, long groupId) {
		launch(context, type, groupId, false);
	}
	
	public static void launch(Context context, long groupId, boolean newTask) {
		launch(context, TYPE_DEFAULT, groupId, newTask);
	}
	
	/**
	 * The other overloads end here, with type defaulting to TYPE_DEFAULT and newTask to false.
	 * FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, such as an application
	 * context.
	 */
	public static void launch(Context context, int type, long groupId, boolean newTask) {
		Intent intent = new Intent(context, GroupDetailActivity.class);
		intent.putExtra("extra_group_id", groupId);
		intent.putExtra("extra_type", type);
		if (newTask) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		IntentThrottle.startActivity(context, intent);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_group_detail;
	}

	@Override
	protected boolean shouldInit() {
		// These keys must match the ones written in launch; a missing type falls back to
		// TYPE_DEFAULT.
		type = getIntent().getIntExtra("extra_type", TYPE_DEFAULT);
		groupId = getIntent().getLongExtra("extra_group_id", 0L);
		// These options are used only for the background image: loading, an empty uri and a failed
		// load all show the default wallpaper drawable, with memory and disk caching on.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.app_profiles_wallpaper_default)
				.showImageForEmptyUri(R.drawable.app_profiles_wallpaper_default)
				.showImageOnFail(R.drawable.app_profiles_wallpaper_default)
				.build();
		return true;
	}

	@Override
	protected void initView() {
		// Must run before any view access; every @ViewInject field is null until then.
		ViewInjector.inject(this);
		scrollView.setIsOverStart(false);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
		// The header height is a fixed fraction of the screen width, about 0.74, so a 1080 px wide
		// screen gets roughly 800 px; the int cast truncates the result.
		layoutParams.height = (int) (screenWidth * 0.7407407f);
		topLayout.setLayoutParams(layoutParams);
		// joinBtnParent has no measured height until layout has run, so its height is read in a
		// pre-draw callback instead of here.
		joinBtnParent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				// The listener removes itself first, so the resize runs once; left in place, it
				// would reset the placeholder on every frame.
				joinBtnParent.getViewTreeObserver().removeOnPreDrawListener(this);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holdPlaceView.getLayoutParams();
				// The placeholder takes the bottom button bar's height, so a 150 px bar gives a
				// 150 px placeholder.
				layoutParams.height = joinBtnParent.getHeight();
				holdPlaceView.setLayoutParams(layoutParams);
				// Returning true lets the current frame draw.
				return true;
			}
		});
	}
	
	@Override
	protected void initToolbar() {
		// DO NOT setupBackNavigation
		toolbar.setNavigationIcon(R.drawable.app_titlebar_back_with_bg);
		// The back icon simply finishes the activity.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 编辑群聊
		toolbar.inflateMenu(R.menu.menu_group_detail);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_edit_group:
					// 编辑圈子
					if (groupInfo != null && groupInfo.getUserGroup() != null) {
						// Opens CreateGroupActivity in TYPE_EDIT with the loaded group; the item
						// is made visible only in bindGroupInfo, when the current user is the
						// creator and in the group.
						CreateGroupActivity.startWithGroup(activity, groupInfo.getUserGroup(), CreateGroupActivity.TYPE_EDIT);
					}
					break;
				default:
					break;
				}
				// Returning false reports the click as not consumed.
				return false;
			}
		});
		// 默认隐藏编辑菜单
		toolbar.getMenu().findItem(R.id.menu_edit_group).setVisible(false);
	}

	@Override
	protected void initListeners() {
		groupImage.setOnClickListener(this);
		chatBtn.setOnClickListener(this);
		joinBtn.setOnClickListener(this);
		holderBtn.setOnClickListener(this);
		membersBtn.setOnClickListener(this);
		inviteBtn.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		// Details and members load in parallel with the same source mode. Loads triggered by
		// broadcasts use "network_else_cache", and reloadGroup passes null.
		loadGroupInfo("cache_then_network_2");
		loadMembers("cache_then_network_2");
	}

	private void loadMembers(String from) {
		// Page index 0 with a null start position requests only the first page; the full paged
		// list is in GroupMemberActivity.
		GroupApi.pullMembers(this, groupId, 0, null, from, new ResponseCallback() {
			
			@Override
			protected void onSuccess(Object data) {
				// The callback hands over Object, which is cast to the member response type.
				handleMembers((DataResponse<List<Groupuser>>) data);
			}
			
			protected void handleMembers(DataResponse<List<Groupuser>> response) {
				if (response.success()) {
					List<Groupuser> members = response.getData();
					// A null or empty list leaves the container as it was, so an earlier render
					// stays on screen.
					if (!CollectionUtils.isEmpty(members)) {
						// Lays out the members in the container using the screen width; the 5 is
						// passed through unchanged.
						GroupMemberViews.showMembers(membersContainer, members, screenWidth, 5);
					}
				}
			};
		});
	}

	private void loadGroupInfo(String from) {
		GroupApi.getGroupDetail(this, groupId, from, new ResponseCallback() {
			
			@Override
			protected void onSuccess(Object data) {
				handleGroupInfo((DataResponse<BizUserGroup>) data);
			}
			
			protected void handleGroupInfo(DataResponse<BizUserGroup> response) {
				if (response.success()) {
					// The data is stored before binding so that the click handlers and the edit
					// menu see the same object.
					groupInfo = response.getData();
					bindGroupInfo();
				} else if (response.getCode() == 20) {
					// 圈子相关错误，圈子已解散
					ToastUtil.showShortToast(activity, "群组已解散");
					// Code 20 is handled as a dissolved group: a toast, then a delayed finish.
					ActivityUtils.finishDelayed(activity);
				} else {
					// Any other failure shows the server message and keeps the screen open with
					// whatever was bound before.
					ToastUtil.showShortToast(activity, response.getMsg());
				}
			};
		});
	}

	private void bindGroupInfo() {
		// A null group or a null user group leaves every view untouched.
		if (groupInfo != null && groupInfo.getUserGroup() != null) {
			Usergroup usergroup = groupInfo.getUserGroup();
			
			if (groupInfo.isInGroup()) {
				// 已加入群聊
				chatBtn.setVisibility(View.VISIBLE);
			} else {
				// The chat entry is shown only to members.
				chatBtn.setVisibility(View.GONE);
			}
			
			// 背景头像
			ImageLoader.getInstance().displayImage(ViewHelper.toVideoUrl(usergroup.getPortraituri()), groupBgImage, imageOptions);
			// One portrait uri feeds both images: toVideoUrl converts it for the background and
			// toPhotoUrl for the round icon.
			ImageLoader.getInstance().displayImage(ViewHelper.toPhotoUrl(usergroup.getPortraituri()), groupImage, DisplayOptionsFactory.groupRoundOptions(this));
			// 名称
			groupNameText.setText(usergroup.getGroupname());
			// 简介
			introText.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;" + usergroup.getIntroduce()));
			// 群成员 当前数量/最大数量
			memberNumText.setText(IntegerUtils.formatIntegerOrZero(usergroup.getNumber()) + "/" + IntegerUtils.formatIntegerOrZero(usergroup.getMaxnumber()));
			
			// 邀请按钮
			if (IntegerUtils.intOrZero(usergroup.getMaxnumber()) > IntegerUtils.intOrZero(usergroup.getNumber()) 
					&& UserPrefs.isCurrentUser(this, LongUtils.longOrZero(groupInfo.getUserGroup().getCreatorid()))) {
				// 当前用户数量小于最大数量
				inviteBtn.setVisibility(View.VISIBLE);
			} else {
				// Invite shows only when the current user is the creator and the group has room:
				// 8/10 shows it, while 10/10 or a missing maximum hides it.
				inviteBtn.setVisibility(View.GONE);
			}
			
			// 底部按钮
			if (groupInfo.isInGroup()) {
				// The creator id falls back to 0 when it is missing.
				if (UserPrefs.isCurrentUser(this, LongUtils.longOrZero(groupInfo.getUserGroup().getCreatorid()))) {
					// The creator's button dismisses the group, matching the creator branch in
					// onClick.
					joinText.setText("删除并解散");
					// 已加入，并且是群主
					// 显示编辑菜单
					toolbar.getMenu().findItem(R.id.menu_edit_group).setVisible(true);
				} else {
					joinText.setText("删除并退出");
				}
				// Clears the follow icon that the not-joined state sets.
				joinText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				joinText.setText("加入圈子");
				joinText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_follow_icon, 0, 0, 0);
			}
			
			// 群主
			if (usergroup.getCreator() != null) {
				// Name and avatar are set only when a creator object exists; otherwise the
				// previous values stay.
				holderNameText.setText(usergroup.getCreator().getUserName());
				holderAvatarView.loadImage(ViewHelper.toAvatarUrl(usergroup.getCreator().getAvatar()), ViewHelper.isSpecialUser(usergroup.getCreator()));
			}
		}
	}

	@Override
	protected void onBroadcastReceived(Intent intent) {
		// Each action handled here is registered in shouldRegisterReceiver; any other action is
		// ignored.
		switch (intent.getAction()) {
		case "action_login_success":
			// 登录成功，拉取群组信息
			loadGroupInfo("network_else_cache");
			break;
		case "action_kick_out_member":
			// 踢除人员
			loadMembers("network_else_cache");
			// A kick-out changes both the member rows and the count in the header, so both are
			// reloaded.
			loadGroupInfo("network_else_cache");
			break;
		case "action_update_group":
			// 群组信息更新
			loadGroupInfo("network_else_cache");
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean shouldRegisterReceiver(IntentFilter filter) {
		filter.addAction("action_kick_out_member");
		filter.addAction("action_login_success");
		filter.addAction("action_update_group");
		// Returning true registers the three actions added above.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_img_iv:
			// 头像
			if (groupInfo != null && groupInfo.getUserGroup() != null && !TextUtils.isEmpty(groupInfo.getUserGroup().getPortraituri())) {
				// The icon's on-screen position and size become the Rect handed to
				// ShowPicsActivity; an icon at (40, 300) that is 200 by 200 gives Rect(40, 300,
				// 240, 500).
				int[] location = new int[2];
				groupImage.getLocationOnScreen(location);
				ImageModel imageModel = new ImageModel();
				// The thumbnail uses the photo-sized url and the full view uses the raw portrait
				// uri.
				imageModel.setThumbnaiUrl(ViewHelper.toPhotoUrl(groupInfo.getUserGroup().getPortraituri()));
				imageModel.setUrl(groupInfo.getUserGroup().getPortraituri());
				ShowPicsActivity.startWithModel(this, imageModel, new Rect(location[0], location[1], location[0] + groupImage.getWidth(), location[1] + groupImage.getHeight()));
			}
			break;
		case R.id.group_chat_btn:
			// 进入聊天
			if (groupInfo != null && groupInfo.isInGroup()) {
				// 已加入圈子
				if (type == TYPE_FROM_CHAT) {
					// 从融云聊天进入
					finish();
				} else {
					// If RongIM has no instance, the tap does nothing.
					if (RongIM.getInstance() != null) {
						// The chat target is the group id as a string, "0" when the id is absent.
						RongIM.getInstance().startGroupChat(activity, LongUtils.formatLongOrZero(groupInfo.getUserGroup().getUsergroupid()), groupInfo.getUserGroup().getGroupname());
					}
				}
			}
			break;
		case R.id.join_group_btn:
			// 加入或者退出圈子
			if (groupInfo != null && LoginManager.getInstance().login(this)) {
				// Reached only with a loaded group and when LoginManager.login returns true;
				// otherwise the tap has no effect.
				if (groupInfo.isInGroup()) {
					// The user counts as creator when the creator id equals the stored user id,
					// and then dismisses; everyone else quits. A null user group counts as
					// non-creator.
					if (!(groupInfo.getUserGroup() != null && LongUtils.longOrZero(groupInfo.getUserGroup().getCreatorid()) == UserPrefs.getUserId(this))) {
						// 非群主 身份可退出
						quitGroup();
					} else {
						// 群主 圈子解散
						dismissGroup();
					}
				} else {
					// 加入圈子
					joinGroup();
				}
			}
			break;
		case R.id.group_holder_btn:
			// 群主信息
			if (groupInfo != null && groupInfo.getUserGroup() != null) {
				UserProfilesActivity.start(this, groupInfo.getUserGroup().getCreatorid().longValue());
			}
			break;
		case R.id.group_members_btn:
			// 群成员
			if (groupInfo != null && groupInfo.getUserGroup() != null) {
				// Passes the creator id along so the member screen knows who the holder is.
				GroupMemberActivity.launch(this, groupInfo.getUserGroup().getUsergroupid().longValue(), LongUtils.longOrZero(groupInfo.getUserGroup().getCreatorid()));
			}
			break;
		case R.id.invite_fans_btn:
			// 邀请好友
			InviteMemberActivity.start(this, groupId);
			break;
		default:
			break;
		}
	}

	/**
	 * On success the screen finishes after a delay, the group conversation keyed by the id string
	 * is removed, and action_dismiss_group is broadcast with tag_group_id. GroupListActivity
	 * resets on it. An VolleyError only closes the dialog, without a message.
	 */
	private void dismissGroup() {
		tipDialog.showLoading("解散中..");
		GroupApi.dismissGroup(this, groupId, new ResponseCallback() {
			
			@Override
			protected void onSuccess(Object data) {
				handleResponse((Response) data);
			}
			
			protected void handleResponse(Response response) {
				if (response.success()) {
					tipDialog.showSuccess("解散成功");
					ActivityUtils.finishDelayed(activity);
					// 移除融云
					if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
						// The conversation is removed by the group id string, the same form used
						// to start the chat.
						RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.GROUP, String.valueOf(groupId));
					}
					// 发本地广播
					Intent intent = new Intent("action_dismiss_group");
					intent.putExtra("tag_group_id", groupId);
					localBroadcastManager.sendBroadcast(intent);
				} else {
					// On failure the screen stays and the dialog shows the server message.
					tipDialog.showFail(response.getMsg());
				}
			};
			@Override
			protected void onError(VolleyError error) {
				tipDialog.dismiss();
			}
		});
	}

	private void quitGroup() {
		tipDialog.showLoading("退出中..");
		GroupApi.quitGroup(this, groupId, new ResponseCallback() {
			
			@Override
			protected void onSuccess(Object data) {
				handleResponse((Response) data);
			}
			
			protected void handleResponse(Response response) {
				if (response.success()) {
					tipDialog.showSuccess("退出成功");
					// The flag is cleared locally so groupInfo already reads not-in-group before
					// the reload replaces it.
					groupInfo.setInGroup(false);
					// 重新拉取群组信息
					reloadGroup();
					// 移除融云
					if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
						// The same conversation removal as in dismissGroup, because the user no
						// longer belongs to the group.
						RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.GROUP, String.valueOf(groupId));
					}
					// 发本地广播
					Intent intent = new Intent("action_quit_group");
					// The broadcast carries the group id under tag_group_id, like the dismiss
					// broadcast.
					intent.putExtra("tag_group_id", groupId);
					localBroadcastManager.sendBroadcast(intent);
				} else {
					tipDialog.showFail(response.getMsg());
				}
			};
			@Override
			protected void onError(VolleyError error) {
				// A network error only closes the loading dialog; no message is shown.
				tipDialog.dismiss();
			}
		});
	}
	
	/**
	 * Join and quit change both membership and count, so details and members reload together with
	 * a null source mode.
	 */
	private void reloadGroup() {
		loadGroupInfo(null);
		loadMembers(null);
	}

	private void joinGroup() {
		tipDialog.showLoading("加入中..");
		GroupApi.joinGroup(this, groupId, new ResponseCallback() {
			
			@Override
			protected void onSuccess(Object data) {
				handleResponse((Response) data);
			}
			
			protected void handleResponse(Response response) {
				if (response.success()) {
					tipDialog.showSuccess("加入成功");
					// The reload and the delayed chat start run independently; when the 300 ms
					// runnable fires, it reads whichever groupInfo is current, old or reloaded.
					reloadGroup();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// 去聊天
							if (RongIM.getInstance() != null) {
								// Same target as the chat button: the group id string, or "0" if
								// absent.
								RongIM.getInstance().startGroupChat(activity, LongUtils.formatLongOrZero(groupInfo.getUserGroup().getUsergroupid()), groupInfo.getUserGroup().getGroupname());
							}
						}
					}, 300L);
				} else {
					tipDialog.showFail(response.getMsg());
				}
			};
			@Override
			protected void onError(VolleyError error) {
				// A network error only closes the loading dialog, the same as for quit.
				tipDialog.dismiss();
			}
		});
	}
}
