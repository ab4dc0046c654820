/*
 * Shows one user's profile page: a header with wallpaper, avatar, counts, signature, merchant rows
 * and the groups the user created, above a paged list of that user's feed posts. loadData starts
 * three independent requests (user info, created groups, feeds), and each callback fills only its
 * own part of the header or the list adapter; resetPage later reloads feeds and user but not
 * groups. Scrolling drives the toolbar's opacity and, when viewing someone else, slides the
 * follow/chat bar in and out. The toolbar action depends on the viewer (group holder kicks out,
 * admin bans or unbans, anyone else reports), and follow, chat and join go through a login check
 * first.
 */
package com.velnorel.youbiquan.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import api.ApiEndpoints;

import app.api2.ApiRequests;
import app.api2.GroupApi;

import app.cache2.UserCacheManager;

import app.dialog.BottomButtonDialog;

import app.feed.DisplayFlags;

import app.feed.adapter.TrendsAdapter;

import app.login.LoginManager;

import app.prefs.UserPrefs;

import app.support.CopyReportDialog;
import app.support.ViolationReasons;

import app.util.ActivityUtils;
import app.util.BooleanUtils;
import app.util.DialogFactory;
import app.util.DisplayOptionsFactory;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.ToastUtil;
import util.ViewAnimHelper;
import app.util.ViewHelper;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.model.eventBus.BuyPropsSuccessEvent;
import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.base.widget.PageAlertView;
import com.velnorel.base.widget.PersonHeadImageView;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.priradex.ui.PriradexMerchantDetailActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenMerchantDetailActivity;
import com.velnorel.youbiquan.ui.group.GroupDetailActivity;
import com.velnorel.youbiquan.ui.market.ElectiveCollectionsActivity;
import com.velnorel.youbiquan.ui.user.widget.RowUserInfoView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.content.bean.BizFeed;
import com.zx.datamodels.user.bean.BizUser;
import com.zx.datamodels.user.bean.BizUserGroup;
import com.zx.datamodels.user.bean.entity.User;
import com.zx.datamodels.user.bean.entity.Usergroup;
import com.zx.datamodels.utils.UserUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on fields it does not declare (pullListView, toolbar, tipDialog, alertView, pageIndex,
 * startPos, activity, localBroadcastManager), which come from ListBaseActivity, and routes all
 * header and bar taps to onClick.
 */
public class UserProfilesActivity extends ListBaseActivity {
	/**
	 * Plain profile view, used when the intent carries no type.
	 */
	public static final int TYPE_DEFAULT = 0;
	/**
	 * Combined with isGroupHolder, this type adds the kick-out menu item instead of ban or report.
	 */
	public static final int TYPE_GROUP_MEMBER = 1;
	/**
	 * With this type the chat button closes the page instead of opening a new private chat.
	 */
	public static final int TYPE_FINISH_ON_CHAT = 2;
	/**
	 * Id of the profile owner; 0 means the extra was missing, and shouldInit then ends the page.
	 */
	private long uid;
	/**
	 * True when uid is the logged-in user; it decides EventBus and broadcast registration, hides
	 * the follow/chat bar and skips the toolbar menu.
	 */
	private boolean isSelf;

	/**
	 * Null until the first successful loadUser; several onClick cases ignore taps while it is
	 * null.
	 */
	private BizUser bizUser;
	private TrendsAdapter adapter;
	private View headerView;
	private LayoutInflater inflater;
	private int screenWidth;
	/**
	 * Tracks whether alertView is currently attached as a list footer, so loadTrends never adds it
	 * twice or removes it when absent.
	 */
	boolean hasFooter;
	/**
	 * Three states: null means not yet worked out for the current bizUser, so updateToolbarMenu
	 * derives it; ban and unban set it directly afterwards.
	 */
	private Boolean isBanned;
	/**
	 * Last alpha (0 to 243) applied to the toolbar; renderUser reuses it so a reloaded title keeps
	 * the current fade.
	 */
	private int lastHeaderAlpha;
	/**
	 * Pixels the header must scroll before the toolbar starts to become opaque.
	 */
	private static final int HEADER_OFFSET_PX = 50;
	private ImageView wallpaperIv;
	private PersonHeadImageView avatarIv;
	private TextView chooseCollectionsCountTv, followingCountTv, fansCountTv;
	private View chooseCollectionsCountBtn, followingCountBtn, fansCountBtn;
	private RowUserInfoView userInfoRow;
	private TextView signTv, introTv;
	private View signLayout, introLayout;
	private View userFunctionLayout;
	private View newAccountLayout;
	private View priradexDivider;
	private TextView priradexTv, priradexLabelTv;
	private View priradexLayout;
	private View ixdafenDivider;
	private TextView ixdafenTv, ixdafenLabelTv;
	private View ixdafenLayout;
	private View groupLayout;
	private LinearLayout groupContainer;
	private TextView groupLabelTv;
	private TextView newAccountLabelTv, newAccountTv;
	/**
	 * Backing list for the rows in groupContainer; loadGroups clears and refills it, and
	 * refreshGroups rebuilds all rows from it.
	 */
	private List<BizUserGroup> groups = new ArrayList<>();
	private View userBisBtnLayout;
	private View followingBtn, chatBtn;
	private TextView followingTv;
	/**
	 * Set while a show or hide animation of the bar runs, and cleared in its end callback, so
	 * scroll events cannot start overlapping animations.
	 */
	private boolean isBisAnimating;
	private int type;
	private long groupId;
	private static final String EXTRA_IS_GROUP_HOLDER = "extra_is_group_holder";
	private boolean isGroupHolder;

	/**
	 * Opens the default profile in the caller's task.
	 */
	public static void start(Context ctx, long uid) {
		startWithFlags(ctx, uid, false);
	}

	/**
	 * isNewtask adds FLAG_ACTIVITY_NEW_TASK, which Android requires when ctx is not an Activity.
	 */
	public static void startWithType(Context ctx, int type, long uid,
			boolean isNewtask) {
		Intent intent = new Intent(ctx, UserProfilesActivity.class);
		intent.putExtra("extra_uid", uid);
		intent.putExtra("extra_type", type);
		if (isNewtask) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		IntentThrottle.startActivity(ctx, intent);
	}

	public static void startWithFlags(Context ctx, long uid, boolean isNewtask) {
		startWithType(ctx, TYPE_DEFAULT, uid, isNewtask);
	}

	/**
	 * Also carries the group id used by kickOutMember and whether the viewer holds that group;
	 * this path never adds the new-task flag.
	 */
	public static void startInGroup(Context ctx, int type, long uid,
			long groupId, boolean isGroupHolder) {
		Intent intent = new Intent(ctx, UserProfilesActivity.class);
		intent.putExtra("extra_uid", uid);
		intent.putExtra("extra_type", type);
		intent.putExtra("extra_group_id", groupId);
		intent.putExtra(EXTRA_IS_GROUP_HOLDER, isGroupHolder);
		IntentThrottle.startActivity(ctx, intent);
	}

	/**
	 * Receives events only while registered, which shouldInit does just for one's own profile;
	 * only events with props group id 2 reload the page.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void buyPropsSuccess(final BuyPropsSuccessEvent event) {
		if (event.getPropsGroupId() == 2L) {
			resetPage();
		}
	}

	@Override
	protected boolean shouldInit() {
		// Missing extras fall back to 0, TYPE_DEFAULT and false.
		uid = getIntent().getLongExtra("extra_uid", 0l);
		type = getIntent().getIntExtra("extra_type", TYPE_DEFAULT);
		groupId = getIntent().getLongExtra("extra_group_id", 0l);
		isGroupHolder = getIntent().getBooleanExtra(EXTRA_IS_GROUP_HOLDER,
				false);
		// Without a uid nothing can be loaded, so the page shows a "user does not exist" toast,
		// finishes after a delay and returns false instead of true.
		if (uid == 0) {
			ToastUtil.showShortToast(this, "此用户不存在");
			ActivityUtils.finishDelayed(this);
			return false;
		}
		inflater = LayoutInflater.from(this);
		isSelf = UserPrefs.isCurrentUser(this, uid);
		// Registration is tied to isSelf, so buyPropsSuccess fires only on one's own profile.
		if (isSelf) {
			EventBus.getDefault().register(this);
		}
		// The screen width is stored for bindHeaderViews, which sizes the wallpaper from it.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRegistered check makes this work both for the self case that registered and for
		// other users' pages that never did.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		// The follow/chat bar belongs to the activity layout, not the list header, and is hidden
		// here when isSelf is true.
		initFollowViews();
		// Empty-state view with 30dp of top padding; loadTrends attaches it as a footer only while
		// its alert shows.
		alertView = new PageAlertView(this);
		alertView.setPadding(
				0,
				DensityUtils.dpToPx(this,
						30.0F), 0, 0);
		adapter = new TrendsAdapter(this, DisplayFlags.FLAG_USER_PROFILE, tipDialog);
		// Inflated without a parent because the list gives header views their own layout params.
		headerView = inflater.inflate(R.layout.profile_head_view, null);
		bindHeaderViews();
		// Pull-down refresh is off; the header is added as not selectable and before setAdapter,
		// which older Android versions require for header views.
		pullListView.setHeadPullEnabled(false);
		pullListView.addHeaderView(headerView, null, false);
		pullListView.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// The anonymous callback keeps the previous first visible position and top offset between
		// calls to tell the scroll direction.
		pullListView.addScrollCallback(new PullRefreshListView.OnScrollCallback() {
			int lastFirstVisibleItem;
			float lastTop;

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int arg2, int arg3) {
				// An empty list has no child 0, and getChildAt(0) below would return null.
				if (pullListView.getChildCount() == 0) {
					return;
				}
				// Toolbar fading applies to every profile, but the bar logic below only to other
				// users, because the bar is hidden on one's own.
				updateHeaderAlpha();

				if (isSelf) {
					return;
				}
				LogUtils.log(lastFirstVisibleItem + "--" + firstVisibleItem
						+ "--" + pullListView.getChildAt(0).getTop());
				// A smaller first visible position means the user scrolled back toward the top, so
				// the bar shows; a larger one hides it.
				if (lastFirstVisibleItem > firstVisibleItem) {
					showBisButtons();
				} else if (lastFirstVisibleItem < firstVisibleItem) {
					hideBisButtons();
				} else {
					// Within the same item the top offset decides, e.g. lastTop -40 and top -20
					// means content moved down, which shows the bar.
					int top = pullListView.getChildAt(0).getTop();

					if (top > lastTop) {
						showBisButtons();
					} else if (top < lastTop) {
						hideBisButtons();
					}
				}
				// Both values are saved after the decision so the next call compares against this
				// frame.
				lastFirstVisibleItem = firstVisibleItem;
				lastTop = pullListView.getChildAt(0).getTop();
			}
		});
	}

	@Override
	protected void initToolbar() {
		toolbar.setNavigationIcon(R.drawable.app_titlebar_back_with_bg);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Called from every renderUser, so menu item id 1 is removed first to avoid duplicates; the
	 * branches rank kick-out above admin ban above report, and none apply without bizUser or on
	 * one's own page.
	 */
	private void updateToolbarMenu() {
		toolbar.removeMenuItem(1);
		if (bizUser == null || isSelf) {
			return;
		}
		// The viewer's own user from prefs, used only for the admin check.
		final User user = UserPrefs.loadUser(this);
		if (type == TYPE_GROUP_MEMBER && isGroupHolder) {
			toolbar.addMenuItemWithBackground(0, 1, 1, "踢出圈子", true);
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					int id = item.getItemId();
					switch (id) {
					case 1:
						kickOutMember();
						break;
					default:
						break;
					}
					return false;
				}
			});
		} else if (user != null && UserUtils.isAdmin(user)) {
			// Worked out lazily from the loaded user, since loadUser resets isBanned to null on
			// every load.
			if (isBanned == null) {
				isBanned = ViewHelper.lacksFunction1000(bizUser.getUser());
			}
			if (isBanned) {
				toolbar.addMenuItemWithBackground(0, 1, 1, "解除禁言", true);
			} else {
				toolbar.addMenuItemWithBackground(0, 1, 1, "禁言", true);
			}
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					int id = item.getItemId();
					switch (id) {
					case 1:
						// isBanned is read at tap time, so after banUser or unbanUser the same
						// item performs the opposite action.
						if (isBanned) {
							unbanUser();
						} else {
							final BottomButtonDialog sheet = DialogFactory
									.createBanSheet(activity);
							sheet.setClickListener(new BottomButtonDialog.ButtonClickListener() {

								@Override
								public void onClickPb(int iPosition) {
									// Maps the tapped sheet row to a reason by walking banReasons
									// in its iteration order, so this relies on the sheet listing
									// reasons in that same order; a position past the end bans
									// nothing.
									Iterator<Map.Entry<Integer, String>> it = ViolationReasons.banReasons
											.entrySet().iterator();
									int j = 0;
									while (it.hasNext()) {
										Map.Entry<Integer, String> entry = it
												.next();
										if (j == iPosition) {
											banUser(entry.getKey());
											break;
										}
										j++;
									}
									// The sheet closes whether or not a reason matched.
									sheet.dismiss();
								}
							});
							sheet.show();
						}
						break;
					default:
						break;
					}
					return false;
				}
			});
		} else {
			toolbar.addMenuItemWithBackground(0, 1, 1, "举报", true);
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					int id = item.getItemId();
					switch (id) {
					case 1:
						CopyReportDialog
								.showReportReasons(
										activity,
										new CopyReportDialog.ReasonSelectedListener() {
											@Override
											public void onReasonSelected(
													int reasonId) {
												// A report is sent only for a positive uid, with the
												// uid as a string and content type 40.
												if (uid > 0) {
													ViewHelper
															.reportContent(
																	activity,
																	40,
																	String.valueOf(uid),
																	reasonId,
																	tipDialog);
												}
											}
										});
						break;
					default:
						break;
					}
					return false;
				}
			});
		}
	}

	/**
	 * On success the menu title and isBanned flip back; on a network error the loading dialog is
	 * just closed and state is unchanged.
	 */
	private void unbanUser() {
		tipDialog.showLoading("解除禁言中..");
		ApiEndpoints.unsilenceUser(UserProfilesActivity.this, uid,
				new ResponseCallback() {
					@Override
					protected void onSuccess(Object o) {
						handleResponse((Response) o);
					}

					protected void handleResponse(Response response) {
						if (response.success()) {
							tipDialog.showSuccess("解除禁言成功");
							toolbar.setMenuItemTitle(1, "禁言");
							isBanned = false;
						} else {
							tipDialog.showFail(response.getMsg());
						}
					}

					@Override
					protected void onError(VolleyError error) {
						tipDialog.dismiss();
					}
				});
	}

	/**
	 * After a ban the page also reloads; loadUser then clears isBanned and updateToolbarMenu
	 * recomputes it from the fresh user.
	 */
	private void banUser(int reason) {
		tipDialog.showLoading("禁言中..");
		ApiEndpoints.silenceUser(UserProfilesActivity.this, uid, reason,
				new ResponseCallback() {
					@Override
					protected void onSuccess(Object o) {
						handleResponse((Response) o);
					}

					protected void handleResponse(Response response) {
						if (response.success()) {
							tipDialog.showSuccess("禁言成功");
							toolbar.setMenuItemTitle(1, "解除禁言");
							isBanned = true;
							resetPage();
						} else {
							tipDialog.showFail(response.getMsg());
						}
					}

					@Override
					protected void onError(VolleyError error) {
						tipDialog.dismiss();
					}
				});
	}

	@Override
	protected void loadData() {
		// The three requests are independent and may finish in any order, since each callback
		// touches only its own views.
		showLoading();
		loadTrends("cache_then_network_2");
		loadUser("cache_then_network_2");
		loadGroups("cache_then_network_2");
	}

	/**
	 * Lists the groups whose creator is uid; a failed response leaves the previous groups and rows
	 * in place.
	 */
	private void loadGroups(String cacheMode) {
		GroupApi.pullGroupsByCreator(this, uid, cacheMode,
				new ResponseCallback() {

					@SuppressWarnings("unchecked")
					@Override
					protected void onSuccess(Object o) {
						handleGroups((DataResponse<List<BizUserGroup>>) o);
					}

					protected void handleGroups(
							DataResponse<List<BizUserGroup>> response) {
						if (response.success()) {
							List<BizUserGroup> data = response.getData();
							// Clear first so an empty or missing list hides the whole group
							// section in refreshGroups.
							groups.clear();
							if (!CollectionUtils.isEmpty(data)) {
								groups.addAll(data);
							}
							refreshGroups();
						}
					}
				});
	}

	/**
	 * Rebuilds every row from groups, called after each load and after a successful join.
	 */
	private void refreshGroups() {
		groupContainer.removeAllViews();
		if (CollectionUtils.isEmpty(groups)) {
			groupLayout.setVisibility(View.GONE);
		} else {
			groupLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < groups.size(); i++) {
				addGroupRow(groups.get(i), i);
			}
		}
	}

	/**
	 * Each row shows image, name and a chat or join button; the intro text is always hidden.
	 */
	private void addGroupRow(final BizUserGroup group, int position) {
		View row = inflater.inflate(R.layout.row_group_small_item, null);
		ImageView groupImgIv = (ImageView) row
				.findViewById(R.id.group_img_iv);
		TextView groupNameTv = (TextView) row
				.findViewById(R.id.group_name_tv);
		TextView groupIntroTv = (TextView) row
				.findViewById(R.id.group_intr_tv);
		TextView chatBtn = (TextView) row.findViewById(R.id.chat_btn);
		View divider = row.findViewById(R.id.divider);
		// Only the last row hides its divider, e.g. with 3 groups the row at position 2; INVISIBLE
		// keeps its space.
		if (position == groups.size() - 1) {
			divider.setVisibility(View.INVISIBLE);
		} else {
			divider.setVisibility(View.VISIBLE);
		}
		groupIntroTv.setVisibility(View.GONE);
		Usergroup userGroup = group.getUserGroup();
		ImageLoader.getInstance().displayImage(ViewHelper.toPhotoUrl(userGroup.getPortraituri()),
				groupImgIv, DisplayOptionsFactory.groupRoundOptions(this));
		groupNameTv.setText(userGroup.getGroupname());
		chatBtn.setVisibility(View.VISIBLE);
		// For members the button is not clickable and has no listener, so a tap on it falls
		// through to the row click, which opens the group chat.
		if (group.isInGroup()) {
			chatBtn.setText("聊天");
			chatBtn.setBackgroundResource(R.drawable.app_selector_orange_small_round_bg);
			chatBtn.setClickable(false);
			chatBtn.setFocusable(false);
		} else {
			chatBtn.setText("加入");
			chatBtn.setBackgroundResource(R.drawable.selector_green_small_round_bg);
			chatBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// joinGroup runs only when login(activity) returns true.
					if (LoginManager.getInstance().login(activity)) {
						joinGroup(group);
					}
				}
			});
			chatBtn.setClickable(true);
			chatBtn.setFocusable(true);
		}
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Members open the group chat when the RongIM instance exists; everyone else, or a
				// member without it, goes to the group detail page.
				if (group.isInGroup() && RongIM.getInstance() != null) {
					RongIM.getInstance().startGroupChat(
							activity,
							LongUtils.formatLongOrZero((group.getUserGroup()
									.getUsergroupid())), group.getUserGroup()
									.getGroupname());
				} else {
					GroupDetailActivity.launch(
							activity,
							LongUtils.longOrZero((group.getUserGroup()
									.getUsergroupid())), false);
				}
			}
		});
		groupContainer.addView(row);
	}

	/**
	 * On success the group is marked joined locally and the rows are rebuilt, so its button turns
	 * into chat without reloading groups.
	 */
	private void joinGroup(final BizUserGroup group) {
		tipDialog.showLoading("加入中..");
		GroupApi.joinGroup(UserProfilesActivity.this, group.getUserGroup()
				.getUsergroupid().longValue(), new ResponseCallback() {

			@Override
			protected void onSuccess(Object o) {
				handleResponse((Response) o);
			}

			protected void handleResponse(Response response) {
				if (response.success()) {
					tipDialog.showSuccess("加入成功");
					group.setInGroup(true);
					refreshGroups();
				} else {
					tipDialog.showFail(response.getMsg());
				}
			}

			@Override
			protected void onError(VolleyError error) {
				tipDialog.dismiss();
			}
		});
	}

	/**
	 * Fades the toolbar in as the header scrolls away, working only while a header is still the
	 * first visible item.
	 */
	private void updateHeaderAlpha() {
		LogUtils.log("firstVisiblePosition: "
				+ pullListView.getFirstVisiblePosition());
		if (pullListView.getFirstVisiblePosition() <= pullListView
				.getHeaderViewsCount() - 1) {
			int top = pullListView.getChildAt(0).getTop();
			LogUtils.log("top: " + top);
			// alpha = (|top| - 50) / navbar height * 256; e.g. with a 168px navbar and top -134,
			// (134 - 50) / 168 * 256 = 128, while top -20 gives a negative value clamped to 0.
			int alpha = (int) (((float) (Math.abs(top) - HEADER_OFFSET_PX)) / getResources()
					.getDimensionPixelSize(R.dimen.navigationbar_height) * 256);
			if (alpha > 243) {
				alpha = 243;
			}
			if (alpha < 0) {
				alpha = 0;
			}
			// Once both the last and the new alpha are at the cap of 243, further scrolling stops
			// reapplying the same colours.
			if (lastHeaderAlpha < 243 || alpha < 243) {
				// The divider gets alpha * 3 / 16 (243 gives 45, 128 gives 24) and the title alpha
				// / 256 (128 gives 0.5).
				toolbar.setDividerLineColor(ColorUtils.setAlphaComponent(
						Color.WHITE, alpha * 3 / 16));
				if (toolbar.getTitleLayout() != null) {
					ViewCompat.setAlpha(toolbar.getTitleLayout(), alpha / 256f);
				}
				toolbar.setBackgroundColor(ColorUtils.setAlphaComponent(
						getResources().getColor(R.color.orange), alpha));
				lastHeaderAlpha = alpha;
			}
		}
	}

	/**
	 * Click handling for both buttons goes to onClick; visibility follows isSelf.
	 */
	private void initFollowViews() {
		userBisBtnLayout = findViewById(R.id.user_bis_btn_layout);
		followingBtn = findViewById(R.id.following_btn);
		followingTv = (TextView) findViewById(R.id.following_tv);
		chatBtn = findViewById(R.id.chat_btn);
		followingBtn.setOnClickListener(this);
		chatBtn.setOnClickListener(this);
		if (isSelf) {
			userBisBtnLayout.setVisibility(View.GONE);
		} else {
			userBisBtnLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the show animation only when the bar is not already visible and no animation is
	 * running.
	 */
	private void showBisButtons() {
		if (isBisAnimating) {
			return;
		}
		if (userBisBtnLayout.getVisibility() != View.VISIBLE) {
			isBisAnimating = true;
			ViewAnimHelper
					.show(userBisBtnLayout, new ViewAnimHelper.AnimationCallback() {
						@Override
						public void onAnimationEnd() {
							isBisAnimating = false;
						}
					});
		}
	}

	/**
	 * Mirror of showBisButtons: hides only a visible bar, under the same animation guard.
	 */
	private void hideBisButtons() {
		if (isBisAnimating) {
			return;
		}
		if (userBisBtnLayout.getVisibility() == View.VISIBLE) {
			isBisAnimating = true;
			ViewAnimHelper.hide(userBisBtnLayout,
					new ViewAnimHelper.AnimationCallback() {
						@Override
						public void onAnimationEnd() {
							isBisAnimating = false;
						}
					});
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_profiles;
	}

	/**
	 * The follow count is read back from prefs rather than reloading the user; a user-info change
	 * reloads from network, and a deleted post reloads the page.
	 */
	@Override
	protected void onBroadcastReceived(Intent intent) {
		String action = intent.getAction();
		switch (action) {
		case "action_follow_count_changed":
			int followNum = UserPrefs.getInt(this,
					"pref_user_follow_num");
			if (followingCountTv != null) {
				followingCountTv.setText(String.valueOf(followNum));
			}
			break;
		case "action_userinfo_changed":
			loadUser("network_else_cache");
			break;
		case "action_delete_trends_success":
			resetPage();
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
		// Follow-count and profile changes matter only on one's own page; deleted posts reload
		// every profile page.
		if (isSelf) {
			intentFilter.addAction("action_follow_count_changed");
			intentFilter.addAction("action_userinfo_changed");
		}
		intentFilter.addAction("action_delete_trends_success");
		return true;
	}

	@Override
	protected void loadMore() {
		super.loadMore();
		// Later pages pass a null cache mode, unlike the first load and resetPage.
		loadTrends(null);
	}

	@Override
	protected void resetPage() {
		// Reloads feeds and user from network; the group list is not reloaded here.
		super.resetPage();
		loadTrends("network_else_cache");
		loadUser("network_else_cache");
	}

	private void kickOutMember() {
		tipDialog.showLoading("踢出中..");
		// Uses the group id from startInGroup; on success the menu item is removed and
		// action_kick_out_member is sent through the local broadcast manager, while this page
		// stays open.
		GroupApi.removeMember(activity, groupId, uid, new ResponseCallback() {
			@Override
			protected void onSuccess(Object o) {
				handleResponse((Response) o);
			}

			protected void handleResponse(Response response) {
				if (response.success()) {
					tipDialog.showSuccess("踢出成功");
					toolbar.removeMenuItem(1);
					localBroadcastManager.sendBroadcast(new Intent(
							"action_kick_out_member"));
				} else {
					tipDialog.showFail(response.getMsg());
				}
			}

			@Override
			protected void onError(VolleyError error) {
				tipDialog.dismiss();
			}
		});
	}

	private void bindHeaderViews() {
		avatarIv = (PersonHeadImageView) headerView.findViewById(R.id.avatar_iv);
		wallpaperIv = (ImageView) headerView.findViewById(R.id.wallpaper_iv);
		ViewGroup.LayoutParams layoutParams = wallpaperIv.getLayoutParams();
		// Wallpaper height is width * 0.7407407, e.g. 1080px wide gives 800px tall.
		layoutParams.height = (int) (screenWidth * 0.7407407f);
		wallpaperIv.setLayoutParams(layoutParams);
		chooseCollectionsCountTv = (TextView) headerView
				.findViewById(R.id.choose_collections_count_tv);
		followingCountTv = (TextView) headerView
				.findViewById(R.id.following_count_tv);
		fansCountTv = (TextView) headerView.findViewById(R.id.fans_count_tv);
		chooseCollectionsCountBtn = headerView
				.findViewById(R.id.choose_collections_count_btn);
		followingCountBtn = headerView.findViewById(R.id.following_count_btn);
		fansCountBtn = headerView.findViewById(R.id.fans_count_btn);
		userInfoRow = (RowUserInfoView) headerView
				.findViewById(R.id.rowUserInfoView);
		signTv = (TextView) headerView.findViewById(R.id.sign_tv);
		introTv = (TextView) headerView.findViewById(R.id.intr_tv);
		signLayout = headerView.findViewById(R.id.sign_layout);
		introLayout = headerView.findViewById(R.id.intr_layout);
		groupLabelTv = (TextView) headerView.findViewById(R.id.group_label_tv);
		userFunctionLayout = headerView.findViewById(R.id.user_function_layout);
		newAccountLabelTv = (TextView) headerView
				.findViewById(R.id.new_account_label_tv);
		newAccountTv = (TextView) headerView.findViewById(R.id.new_account_tv);
		newAccountLayout = headerView.findViewById(R.id.new_account_layout);
		priradexDivider = headerView
				.findViewById(R.id.priradex_divider);
		priradexLayout = headerView.findViewById(R.id.priradex_layout);
		priradexLabelTv = (TextView) headerView
				.findViewById(R.id.priradex_label_tv);
		priradexTv = (TextView) headerView.findViewById(R.id.priradex_tv);
		ixdafenDivider = headerView.findViewById(R.id.ixdafen_divider);
		ixdafenLayout = headerView.findViewById(R.id.ixdafen_layout);
		ixdafenLabelTv = (TextView) headerView
				.findViewById(R.id.ixdafen_label_tv);
		ixdafenTv = (TextView) headerView.findViewById(R.id.ixdafen_tv);
		groupLayout = headerView.findViewById(R.id.group_layout);
		groupContainer = (LinearLayout) headerView
				.findViewById(R.id.group_container);
		// All these header views share onClick, which tells them apart by view id.
		avatarIv.setOnClickListener(this);
		fansCountBtn.setOnClickListener(this);
		followingCountBtn.setOnClickListener(this);
		chooseCollectionsCountBtn.setOnClickListener(this);
		newAccountLayout.setOnClickListener(this);
		priradexLayout.setOnClickListener(this);
		introLayout.setOnClickListener(this);
		ixdafenLayout.setOnClickListener(this);
	}

	/**
	 * Returns without touching any view when either the wrapper or its user is null.
	 */
	private void renderUser(BizUser bu) {
		if (bu == null) {
			return;
		}
		final User user = bu.getUser();
		if (user == null) {
			return;
		}
		// The shown user is also written to UserCacheManager on every render.
		UserCacheManager.getInstance().saveUser(user);
		avatarIv.loadImage(ViewHelper.toAvatarUrl(user.getAvatar()),
				ViewHelper.isSpecialUser(user));
		ImageLoader.getInstance().displayImage(ViewHelper.toVideoUrl(user.getHomePic()),
				wallpaperIv, DisplayOptionsFactory.profilesWallpaperOptions(this));
		toolbar.setTitleForListView(user.getUserName(), pullListView);
		// The title keeps the opacity of the last scroll; the divider restarts transparent.
		ViewCompat.setAlpha(toolbar.getTitleLayout(), lastHeaderAlpha / 256f);
		toolbar.setDividerLineColor(getResources().getColor(R.color.transparent));
		userInfoRow.setUser(user);
		chooseCollectionsCountTv.setText(String.valueOf(user.getStockfollownum()));
		followingCountTv.setText(String.valueOf(user.getUserfollownum()));
		fansCountTv.setText(String.valueOf(user.getFansnum()));
		if (TextUtils.isEmpty(user.getSigniture())) {
			signLayout.setVisibility(View.GONE);
		} else {
			signLayout.setVisibility(View.VISIBLE);
			signTv.setText(user.getSigniture());
		}
		if (TextUtils.isEmpty(user.getUserRemark())) {
			introLayout.setVisibility(View.GONE);
		} else {
			introLayout.setVisibility(View.VISIBLE);
			introTv.setText(user.getUserRemark());
		}
		// The divider between the account and priradex rows is needed only when both are
		// visible. The function block is hidden when none of the four merchant flags is set.
		if (BooleanUtils.unboxBoolean(user.getOaMert())
				&& BooleanUtils.unboxBoolean(user.getHsMct())) {
			priradexDivider.setVisibility(View.VISIBLE);
		} else {
			priradexDivider.setVisibility(View.GONE);
		}
		if (!BooleanUtils.unboxBoolean(user.getOaMert())
				&& !BooleanUtils.unboxBoolean(user.getHsMct())
				&& !BooleanUtils.unboxBoolean(user.getGoodsBuyerMct())
				&& !BooleanUtils.unboxBoolean(user.getGoodsMct())) {
			userFunctionLayout.setVisibility(View.GONE);
		} else {
			userFunctionLayout.setVisibility(View.VISIBLE);
		}
		// Row rules: the OaMert flag shows the account row, HsMct the priradex row, and either
		// GoodsMct or GoodsBuyerMct the ixdafen row.
		if (BooleanUtils.unboxBoolean(user.getOaMert())) {
			newAccountLayout.setVisibility(View.VISIBLE);
		} else {
			newAccountLayout.setVisibility(View.GONE);
		}
		if (BooleanUtils.unboxBoolean(user.getHsMct())) {
			priradexLayout.setVisibility(View.VISIBLE);
		} else {
			priradexLayout.setVisibility(View.GONE);
		}
		if (BooleanUtils.unboxBoolean(user.getGoodsMct())
				|| BooleanUtils.unboxBoolean(user.getGoodsBuyerMct())) {
			ixdafenLayout.setVisibility(View.VISIBLE);
		} else {
			ixdafenLayout.setVisibility(View.GONE);
		}
		// Only the label and button texts depend on isSelf; which rows show depends on the flags
		// above.
		if (isSelf) {
			groupLabelTv.setText("我创建的圈子");
			newAccountLabelTv.setText("我代理的文交所");
			newAccountTv.setText("我要开户");
			priradexLabelTv.setText("我的包托店铺");
			priradexTv.setText("管理店铺");
			ixdafenLabelTv.setText("我的现货店铺");
			ixdafenTv.setText("管理店铺");
		} else {
			groupLabelTv.setText("TA创建的圈子");
			newAccountLabelTv.setText("TA代理的文交所");
			newAccountTv.setText("找TA开户");
			priradexLabelTv.setText("TA的包托店铺");
			priradexTv.setText("找TA包托");
			ixdafenLabelTv.setText("TA的现货店铺");
			ixdafenTv.setText("进去逛逛");
		}
		// The follow button state comes from bizUser and is set only when viewing someone else.
		if (!isSelf) {
			if (bu.isIfollowed()) {
				followingTv.setText("已关注");
				followingTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.user_followed_icon, 0, 0, 0);
			} else {
				followingTv.setText("关 注");
				followingTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.user_follow_icon, 0, 0, 0);
			}
		}
		// Runs last so the menu sees the bizUser and cleared isBanned set by loadUser.
		updateToolbarMenu();
	}

	private void loadUser(String cacheMode) {
		ApiEndpoints.getUserInfo(this, uid, cacheMode, new ResponseCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resp) {
				handleUser((DataResponse<BizUser>) resp);
			}

			public void handleUser(DataResponse<BizUser> userResp) {
				if (userResp.success()) {
					// A failed response keeps the previous bizUser and views; a successful one
					// replaces bizUser and clears isBanned before rendering.
					bizUser = userResp.getData();
					isBanned = null;
					renderUser(bizUser);
				}
			}
		});
	}

	private void loadTrends(String cacheMode) {
		// Paging comes from the base class's pageIndex and startPos; the callback fills the
		// adapter and shows the "no posts yet" alert when there is nothing.
		ApiRequests.fetchFeeds(this, pageIndex, startPos, uid, 0, 1, cacheMode,
				new ListDataCallback<DataResponse<List<BizFeed>>>(adapter, "还没发表过动态",
						R.drawable.app_alert_common) {
					@Override
					public void onFinish() {
						super.onFinish();
						// show the empty alert as a footer only while it is visible
						if (alertView.isAlertVisible() && !hasFooter) {
							pullListView.addFooterView(alertView, null, false);
							hasFooter = true;
						} else if (!alertView.isAlertVisible() && hasFooter) {
							pullListView.removeFooterView(alertView);
							hasFooter = false;
						}
					}
				});
	}

	/**
	 * The avatar, follow, chat and count buttons wait for bizUser, while intro, account, priradex
	 * and ixdafen open their pages from uid alone.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.avatar_iv:
			if (bizUser != null) {
				ProfilesDetailActivity.start(this, uid);
			}
			break;
		case R.id.intr_layout:
			ProfilesDetailActivity.start(this, uid);
			break;
		case R.id.following_btn:
			// If loginWithListener returns true the follow toggles right away; otherwise its
			// listener reloads the page after login so the follow state is fresh.
			if (bizUser != null
					&& LoginManager.getInstance().loginWithListener(activity, new LoginManager.LoginListener() {
						@Override
						public void onLoginSuccess(boolean isSuccess) {
							resetPage();
						}
					})) {
				if (bizUser.isIfollowed()) {
					unfollow();
				} else {
					follow();
				}
			}
			break;
		case R.id.chat_btn:
			if (bizUser != null) {
				// With TYPE_FINISH_ON_CHAT the page only finishes, returning to the screen it was
				// opened from.
				if (type == TYPE_FINISH_ON_CHAT) {
					finish();
				} else {
					// The chat title falls back to an empty string when the user object is
					// missing; chatName is a final copy for the login listener.
					String userName = "";
					if (bizUser.getUser() != null) {
						userName = bizUser.getUser().getUserName();
					}
					final String chatName = userName;
					if (LoginManager.getInstance().loginWithListener(
							UserProfilesActivity.this, new LoginManager.LoginListener() {
								@Override
								public void onLoginSuccess(boolean isSuccess) {
									RongIM.getInstance().startPrivateChat(
											activity, String.valueOf(uid),
											chatName);
								}
							})) {
						RongIM.getInstance().startPrivateChat(activity,
								String.valueOf(uid), userName);
					}
				}
			}
			break;
		case R.id.new_account_layout:
			// The account page address is built with uid and opened in the in-app browser.
			String url = String.format(
					"https://www.coinapp.example/frontend/open/account/%d/list.html", uid);
			CommonBrowserActivity.start(activity,
					CommonBrowserActivity.TYPE_NORMAL, "开户", url);
			break;
		case R.id.choose_collections_count_btn:
			if (bizUser != null) {
				ElectiveCollectionsActivity.start(this, uid);
			}
			break;
		case R.id.following_count_btn:
			if (bizUser != null) {
				FollowingListActivity.start(this, uid);
			}
			break;
		case R.id.fans_count_btn:
			if (bizUser != null) {
				FansListActivity.start(this, uid);
			}
			break;
		case R.id.priradex_layout:
			PriradexMerchantDetailActivity.start(this, uid);
			break;
		case R.id.ixdafen_layout:
			IxdaFenMerchantDetailActivity.startByUid(this, uid);
			break;
		default:
			break;
		}
	}

	/**
	 * On success the local follow flag, button text and icon flip, and the stored follow count
	 * goes up by one; a network error only closes the loading dialog.
	 */
	private void follow() {
		tipDialog.showLoading("关注中..");
		ApiEndpoints.follow(UserProfilesActivity.this, uid,
				new ResponseCallback() {

					@Override
					protected void onSuccess(Object o) {
						handleResponse((Response) o);
					}

					protected void handleResponse(Response response) {
						if (response.success()) {
							tipDialog.showSuccess("关注成功");
							bizUser.setIfollowed(true);
							followingTv.setText("已关注");
							followingTv
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.user_followed_icon, 0, 0,
											0);
							UserPrefs.incrementUserFollowNum(activity);
						} else {
							tipDialog.showFail(response.getMsg());
						}
					}

					@Override
					protected void onError(VolleyError error) {
						tipDialog.dismiss();
					}
				});
	}

	/**
	 * Mirror of follow: on success everything flips back and the stored follow count goes down by
	 * one.
	 */
	private void unfollow() {
		tipDialog.showLoading("取消关注中..");
		ApiEndpoints.unfollow(UserProfilesActivity.this, uid,
				new ResponseCallback() {

					@Override
					protected void onSuccess(Object o) {
						handleResponse((Response) o);
					}

					protected void handleResponse(Response response) {
						if (response.success()) {
							tipDialog.showSuccess("取消关注成功");
							bizUser.setIfollowed(false);
							followingTv.setText("关 注");
							followingTv
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.user_follow_icon, 0, 0,
											0);
							UserPrefs.decrementUserFollowNum(activity);
						} else {
							tipDialog.showFail(response.getMsg());
						}
					}

					@Override
					protected void onError(VolleyError error) {
						tipDialog.dismiss();
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When the following-total flag is set, one follow-count broadcast is sent and the flag is
		// cleared, so each change is announced once.
		if (UserPrefs.getBoolean(this,
				"prefs_following_total_changed")) {
			localBroadcastManager.sendBroadcast(new Intent(
					"action_follow_count_changed"));
			UserPrefs.setBoolean(this,
					"prefs_following_total_changed", false);
		}
	}
}
