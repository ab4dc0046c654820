/*
 * Shows one notice, blog post or baike item, chosen by the type extra, as a WebView header above a
 * paged comment list. loadData picks the page and share URLs by type, loads the page, and requests
 * the notice or blog record and the comments. refresh and loadMore repeat only the data requests.
 * When the page finishes loading, injected scripts call back into ContentBridge and ImageBridge,
 * which fill in the share text and open image viewers or profiles. A fetched notice rebuilds the
 * bottom action buttons, and the comment total relabels the comment button.
 */
package com.velnorel.youbiquan.ui.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.umeng.socialize.UMShareAPI;
import com.velnorel.base.model.ImageModel;
import com.velnorel.base.recyclerview.BaseRecycleViewActivity;
import com.velnorel.base.recyclerview.HeaderFooterAdapter;
import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.base.ui.ShowPicsActivity;
import com.velnorel.base.widget.ActionButtonContainer;
import com.velnorel.base.widget.PageAlertView;
import com.velnorel.common.utils.AppInfo;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.priradex.ui.PriradexListByNoticeActivity;
import com.velnorel.youbiquan.ui.common.SendActivity;
import com.velnorel.youbiquan.ui.subscription.SubscriptionCalculateActivity;
import com.velnorel.youbiquan.ui.user.UserProfilesActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.content.bean.BizComment;
import com.zx.datamodels.content.bean.entity.Blog;
import com.zx.datamodels.content.bean.entity.Notice;
import com.zx.datamodels.content.constants.ContentTypeDef;
import com.zx.datamodels.user.bean.entity.User;
import com.zx.datamodels.utils.UserUtils;

import api.ApiEndpoints;

import app.api2.ApiRequests;
import app.login.LoginManager;
import app.notices.CommentAdapter;
import app.prefs.UserPrefs;
import app.share.ShareContentType;
import app.share.ShareDialog;

import share.builder.TextShareBuilder;

import app.util.ActivityUtils;
import app.util.DialogFactory;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.StatEvents;
import app.util.ToastUtil;
import app.util.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Web信息 - 资讯、公告、百科
 */
public class WebInfoDetailActivity extends BaseRecycleViewActivity {
	/**
	 * Ids for the bottom action buttons. BUTTON_COMMENT is also the key used to relabel that
	 * button with the comment count.
	 */
	private static final int BUTTON_COMMENT = 1;
	private static final int BUTTON_SHARE = 2;
	private static final int BUTTON_CALCULATOR = 3;
	private static final int BUTTON_PRIRADEX = 4;
	private static final int BUTTON_DELETE = 5;

	/**
	 * Optional extra. When it is absent, shouldInit falls back to the current time.
	 */
	private static final String EXTRA_UPDATE_TIME = "extra_update_time";

	private long objectId;
	private int objectType;
	/**
	 * Appended as the updateTime query parameter of the page URL. A fresh value gives a URL not
	 * seen before, so the LOAD_CACHE_ELSE_NETWORK cache cannot serve an older copy.
	 */
	private long updateTime;
	/**
	 * Created in loadData for the current type. It gets its share content only after the page's
	 * description meta has been read.
	 */
	private ShareDialog shareHelper;
	/**
	 * Built in loadData, with the user id appended when logged in. It is read later by
	 * ContentBridge.
	 */
	private String shareUrl;
	private String pageTitle;
	/**
	 * Up to 40 characters of the page's description meta, or the page title when the meta is
	 * empty.
	 */
	private String pageDescription;
	/**
	 * Null until loadNotice succeeds. getActionButtons checks it before adding the calculator and
	 * priradex buttons.
	 */
	private Notice notice;
	private Blog blog;

	private WebView webView;
	private View accountLayout;

	/**
	 * Assigned in getAdapter, so it must exist before initView adds headers to it and before
	 * loadComments fills it.
	 */
	CommentAdapter commentAdapter;
	/**
	 * True while alertView is attached as the adapter's footer. It keeps the footer from being
	 * added twice or removed when absent.
	 */
	boolean adapterObserved;

	public static void start(Context context, int type, long objectId, long updateTime) {
		start(context, type, objectId, updateTime, null, false);
	}

	public static void start(Context context, int type, long objectId) {
		start(context, type, objectId, -1, null, false);
	}

	public static void start(Context context, int type, long objectId, boolean startInNewTask) {
		start(context, type, objectId, -1, null, startInNewTask);
	}

	/**
	 * An updateTime of -1 acts as "not given": no extra is written, and the activity then uses the
	 * current time. startInNewTask adds FLAG_ACTIVITY_NEW_TASK for callers that launch from a
	 * context outside any task.
	 */
	public static void start(Context context, int type, long objectId, long updateTime, String defaultRedirectUrl, boolean startInNewTask) {
		Intent intent = new Intent(context, WebInfoDetailActivity.class);
		intent.putExtra("extra_type", type);
		intent.putExtra("extra_id", objectId);
		intent.putExtra("extra_url", defaultRedirectUrl);
		if (updateTime != -1) {
			intent.putExtra(EXTRA_UPDATE_TIME, updateTime);
		}
		if (startInNewTask) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	protected HeaderFooterAdapter getAdapter() {
		commentAdapter = new CommentAdapter(this, tipDialog);
		return commentAdapter;
	}

	@Override
	protected boolean shouldInit() {
		Intent intent = getIntent();
		// A missing id reads as 0. A missing type defaults to a notice.
		objectId = intent.getLongExtra("extra_id", 0);
		objectType = intent.getIntExtra("extra_type", ContentTypeDef.NOTICE);
		updateTime = intent.getLongExtra(EXTRA_UPDATE_TIME, System.currentTimeMillis());
		return true;
	}

	@Override
	protected void initToolbar() {
		setupBackNavigation();
		// Types other than these three keep the toolbar's default title.
		if (objectType == ContentTypeDef.NOTICE) {
			toolbar.setTitle("通知公告");
		} else if (objectType == ContentTypeDef.BLOG) {
			toolbar.setTitle("资讯");
		} else if (objectType == ContentTypeDef.BAIKE) {
			toolbar.setTitle("百科");
		}
	}

	@Override
	protected void initView() {
		super.initView();
		alertView = new PageAlertView(this);
		alertView.setPadding(0, DensityUtils.dpToPx(this, 30.0F), 0, 0);
		// Tapping the empty-comment alert opens the send screen. It opens straight away when
		// loginWithListener returns true, or from the listener once login succeeds.
		alertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginManager.getInstance().loginWithListener(activity, new LoginManager.LoginListener() {
					@Override
					public void onLoginSuccess(boolean success) {
						SendActivity.startWithObjId(activity, objectType, 2, objectId + "");
					}
				})) {
					SendActivity.startWithObjId(activity, objectType, 2, objectId + "");
				}
			}
		});

		// The WebView fills the width and wraps its height, so it scrolls with the comment rows as
		// the first header row.
		webView = new WebView(this);
		webView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
		View headerView = LayoutInflater.from(this).inflate(R.layout.include_web_info_comment_head, null);
		accountLayout = headerView.findViewById(R.id.new_account_layout);
		accountLayout.setOnClickListener(this);
		configureWebView(webView);
		// Header order matters: the article comes first, then the header with the account-opening
		// entry, then the comments.
		commentAdapter.addHeader(webView);
		commentAdapter.addHeader(headerView);

		commentAdapter.setListener(new CommentAdapter.CommentListener() {
			@Override
			public void onReply(final BizComment comment) {
				if (LoginManager.getInstance().loginWithListener(activity, new LoginManager.LoginListener() {
					@Override
					public void onLoginSuccess(boolean success) {
						SendActivity.startWithUser(activity, objectType, 2, objectId + "", comment.getComment().getUser());
					}
				})) {
					SendActivity.startWithUser(activity, objectType, 2, objectId + "", comment.getComment().getUser());
				}
			}
		});
		// Hidden until onPageFinished, so comments are not shown above an empty page.
		recyclerView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void loadData() {
		showLoading();
		String url = null;
		// Each branch loads the page, creates the type's share dialog and builds the share URL.
		// For example, with objectId 123 and logged-in user 45, the notice share URL ends with
		// "/notices/123?share=true&userId=45".
		if (objectType == ContentTypeDef.NOTICE) {
			StatEvents.logEvent(this, "detail_notice_210");
			url = String.format("https://www.youbiquan.com/frontend/notice/pages/%d", objectId);
			webView.loadUrl(url + "?updateTime=" + updateTime);
			shareHelper = new ShareDialog(this, ShareContentType.SHARE_TYPE_NOTICE);
			shareUrl = String.format("https://www.youbiquan.com/ybq-web/index.html#/notices/%d?share=true", objectId);
			if (UserPrefs.isLoggedIn(this)) {
				shareUrl += "&userId=" + UserPrefs.getUserId(this);
			}
			loadNotice("cache_then_network_2");
		} else if (objectType == ContentTypeDef.BLOG) {
			StatEvents.logEvent(this, "detail_topic_210");
			url = String.format("https://www.youbiquan.com/frontend/blog/pages/%d", objectId);
			webView.loadUrl(url + "?updateTime=" + updateTime);
			shareHelper = new ShareDialog(this, ShareContentType.SHARE_TYPE_BLOG);
			shareUrl = String.format("https://www.youbiquan.com/ybq-web/index.html#/blogs/%d?share=true", objectId);
			if (UserPrefs.isLoggedIn(this)) {
				shareUrl += "&userId=" + UserPrefs.getUserId(this);
			}
			loadBlog("cache_then_network_2");
		} else if (objectType == ContentTypeDef.BAIKE) {
			StatEvents.logEvent(this, "detail_baike_240");
			url = String.format("https://www.youbiquan.com/web-frontend/bk/items/%d.html", objectId);
			webView.loadUrl(url + "?updateTime=" + updateTime);
			shareHelper = new ShareDialog(this, ShareContentType.SHARE_TYPE_BAIKE_GOODS);
			// Baike shares the page URL itself with "?share=true" added. Unlike the other types,
			// it fetches no detail record.
			shareUrl = url + "?share=true";
			if (UserPrefs.isLoggedIn(this)) {
				shareUrl += "&userId=" + UserPrefs.getUserId(this);
			}
		}

		// Comments load for every type, independently of the page load.
		loadComments("cache_then_network_2");
	}

	@Override
	protected List<ActionButtonContainer.ActionButton> getActionButtons() {
		// Comment and share are always present. Calculator and priradex depend on the fetched
		// notice. Delete is offered only to admins, and never for baike.
		List<ActionButtonContainer.ActionButton> actionButtons = new ArrayList<>();

		ActionButtonContainer.ActionButton button = new ActionButtonContainer.ActionButton();
		button.setText("评论");
		button.setId(BUTTON_COMMENT);
		button.setIcon(R.drawable.post_comment_icon);
		button.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendActivity.startWithObjId(activity, objectType, 2, objectId + "");
			}
		});
		actionButtons.add(button);

		button = new ActionButtonContainer.ActionButton();
		button.setText("分享");
		button.setId(BUTTON_SHARE);
		button.setIcon(R.drawable.post_share_icon);
		button.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share dialog opens only when getShareMenu returns non-null. The event logged
				// depends on the content type.
				if (shareHelper.getShareMenu() != null) {
					if (objectType == ContentTypeDef.NOTICE) {
						StatEvents.logEvent(activity, "share_notice_210");
					} else if (objectType == ContentTypeDef.BLOG) {
						StatEvents.logEvent(activity, "share_topic_210");
					} else if (objectType == ContentTypeDef.BAIKE) {
						StatEvents.logEvent(activity, "share_baike_240");
					}
					shareHelper.show();
				}
			}
		});
		actionButtons.add(button);

		// notice stays null until loadNotice succeeds and calls refreshActionButtons, so the first
		// build leaves out the calculator and priradex buttons.
		if (notice != null && notice.isCalculatable()) {
			button = new ActionButtonContainer.ActionButton();
			button.setText("申购计算器");
			button.setId(BUTTON_CALCULATOR);
			button.setIcon(R.drawable.post_notice_calculator_icon);
			button.setListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the notice's creation time in milliseconds along with the id.
					SubscriptionCalculateActivity.launch(activity, objectId, notice.getCreateDate().getTime());
				}
			});
			actionButtons.add(button);
		}

		if (notice != null && notice.isHasBaotuo()) {
			button = new ActionButtonContainer.ActionButton();
			button.setText("包托管");
			button.setId(BUTTON_PRIRADEX);
			button.setIcon(R.drawable.post_notice_priradex_icon);
			button.setListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null notice id is passed as 0.
					PriradexListByNoticeActivity.start(activity, LongUtils.longOrZero(notice.getNoticeId()));
				}
			});
			actionButtons.add(button);
		}

		User user = UserPrefs.loadUser(activity);
		if (user != null && UserUtils.isAdmin(user) && objectType != ContentTypeDef.BAIKE) {
			button = new ActionButtonContainer.ActionButton();
			// Baike is excluded above, so one of these two texts always applies.
			if (objectType == ContentTypeDef.BLOG) {
				button.setText("删除资讯");
			} else if (objectType == ContentTypeDef.NOTICE) {
				button.setText("删除");
			}
			button.setId(BUTTON_DELETE);
			button.setListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion runs only after the user confirms in this dialog.
					DialogFactory.newAlertDialogBuilder(activity).setMessage("确定删除吗？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteContent();
						}
					}).show();
				}
			});
			button.setIcon(R.drawable.post_delete_icon);
			actionButtons.add(button);
		}
		return actionButtons;
	}

	@Override
	protected void onBroadcastReceived(Intent intent) {
		String action = intent.getAction();
		switch (action) {
			case "action_send_comments_success":
				// Reloads only when the sent comment targets this exact item. The id is compared
				// as a string because the sender puts it in as one.
				int type = intent.getIntExtra("extra_obj_type", 0);
				String objid = intent.getStringExtra("extra_obj_id");

				if (type == objectType && String.valueOf(objectId).equals(objid)) {
					refresh();
				}
				break;
			case "action_delete_comment_success":
				// Any comment deletion reloads, with no check of which item it belonged to.
				refresh();
				break;
		}
	}

	@Override
	protected boolean shouldRegisterReceiver(IntentFilter filter) {
		// Both actions are handled in onBroadcastReceived.
		filter.addAction("action_delete_comment_success");
		filter.addAction("action_send_comments_success");
		return true;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView webView) {
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAppCacheEnabled(false);
		webSettings.setDomStorageEnabled(true);
		// Serves cached pages when present. The updateTime query parameter decides whether a
		// cached copy matches.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Adds a "Ybq/<version>" token to the default user agent, which pages can read to
		// recognise the app.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " Ybq/" + AppInfo.getVersionName(this));
		if (Build.VERSION.SDK_INT >= 11) {
			// Removes the bridge object that the platform's WebView can expose under this name, so
			// only the two interfaces added below are reachable from page scripts.
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		// The names here must match those used in the injected scripts: window.parse_content and
		// window.imagelistener.
		webView.addJavascriptInterface(new ContentBridge(), "parse_content");
		webView.addJavascriptInterface(new ImageBridge(this), "imagelistener");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				LogUtils.log("onLoadResource: " + url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link the page navigates to opens in a separate browser activity. Returning
				// true keeps this WebView on the article.
				CommonBrowserActivity.start(activity, CommonBrowserActivity.TYPE_NORMAL, "", url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load, so the page never continues over a certificate
				// problem.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// onDestroy sets the field to null, so a late callback after teardown does
				// nothing.
				if (WebInfoDetailActivity.this.webView != null) {
					recyclerView.setVisibility(View.VISIBLE);
					hideLoading();
					// The title is read before the description request, because ContentBridge
					// falls back to it.
					pageTitle = WebInfoDetailActivity.this.webView.getTitle();
					requestDescription(WebInfoDetailActivity.this.webView);
					injectImageClickScript(WebInfoDetailActivity.this.webView);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				// The dialog cannot be dismissed, so the callback is always answered. Passing
				// false for retain means the question is asked again on each request.
				DialogFactory.newAlertDialogBuilder(activity).setMessage(origin + " 请求获取你的位置信息").setCancelable(false).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				}).setPositiveButton("允许", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, true, false);
					}
				}).show();
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads go to whatever app handles ACTION_VIEW for the URL. If none resolves,
				// a toast is shown.
				if (!TextUtils.isEmpty(url)) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					if (intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent);
					} else {
						ToastUtil.showShortToast(activity, "你的浏览器不支持下载");
					}
				}
			}
		});
	}

	/**
	 * Looks for the first meta tag whose name is "description" and sends its content to
	 * ContentBridge.getContent. If no such tag exists, the script returns without calling back,
	 * and the share listener is never set.
	 */
	private void requestDescription(WebView webView) {
		String js = "javascript:(function(){" +
				"var metas = document.getElementsByTagName(\"meta\");" +
				"for(var i=0;i<metas.length;i++) {" +
				"     if(\"description\" == metas[i].getAttribute(\"name\")){" +
				"         window.parse_content.getContent(metas[i].getAttribute(\"content\"));" +
				"         return;" +
				"     }" +
				"}" +
				"})()";
		webView.loadUrl(js);
	}

	/**
	 * Binds a click handler to each img that has none yet, so running it again after another page
	 * finish does not bind twice. Non-avatar images get a running index i. A click on an image
	 * whose src matches the first avatar's src calls openAvatar with the element id. Any other
	 * click sends all non-avatar srcs and the clicked image's index. For example, with images
	 * [avatar, a, b], clicking b gives i = 1 and arr = [a, b].
	 */
	private void injectImageClickScript(WebView webView) {
		String scriptForImage = "javascript:(function(){var objs = document.getElementsByTagName(\"img\"); " +
				"var index = 0;" +
				"for(var i=0;i<objs.length;i++)  " +
				"{" +
				"if(!objs[i].onclick){   " +
				"if(objs[i].getAttribute(\"class\") != \"avatar\") {" +
				"     objs[i].i = index;" +
				"     index += 1;" +
				"   } " +
				"   objs[i].onclick=function()     " +
				" { " +
				"      var arr = new Array(); " +
				"    var count = 0; " +
				"    var avatar = document.getElementsByClassName(\"avatar\");" +
				"     if(avatar.length > 0 && avatar[0].src == this.src) {" +
				"         window.imagelistener.openAvatar(this.id);" +
				"         return;" +
				"     }" +
				"     for(var j=0; j < objs.length;j++) {" +
				"         if(avatar.length == 0 || objs[j].getAttribute(\"class\") != \"avatar\") {" +
				"             arr[count] = objs[j].src;" +
				"             count += 1;" +
				"         }" +
				"     }" +
				"     window.imagelistener.openImage(this.i, arr);" +
				"    }" +
				"      }" +
				"  }" +
				"})()";
		webView.loadUrl(scriptForImage);
	}

	private void deleteContent() {
		tipDialog.showLoading("删除中..");
		// On success, blog and notice deletions broadcast their own action so other screens can
		// drop the item, and the activity then finishes after a delay. A failed response shows the
		// server message. A network error only closes the loading dialog.
		ApiEndpoints.removeContent(activity, objectType, objectId, new ResponseCallback<Response>() {
			@Override
			protected void onSuccess(Response response) {
				if (response.success()) {
					if (objectType == ContentTypeDef.BLOG) {
						tipDialog.showSuccess("删除资讯成功");
						localBroadcastManager.sendBroadcast(new Intent("action_delete_information_success"));
					} else if (objectType == ContentTypeDef.NOTICE) {
						tipDialog.showSuccess("删除公告成功");
						localBroadcastManager.sendBroadcast(new Intent("action_delete_notice_success"));
					} else {
						tipDialog.showSuccess("删除成功");
					}
					ActivityUtils.finishDelayed(activity);
				} else {
					tipDialog.showError(response.getMsg());
				}
			}

			@Override
			protected void onError(VolleyError error) {
				tipDialog.dismiss();
			}
		});
	}

	private void loadNotice(String cachePolicy) {
		ApiRequests.fetchNoticeDetail(this, objectId, cachePolicy, new ResponseCallback<DataResponse<Notice>>() {
			@Override
			protected void onSuccess(DataResponse<Notice> response) {
				if (response.success()) {
					notice = response.getData();
					// Rebuilds the action buttons now that notice is set, which can add the
					// calculator and priradex buttons.
					updateActionButtons();
				}
			}
		});
	}

	private void loadBlog(String cachePolicy) {
		ApiRequests.fetchBlogDetail(this, objectId, cachePolicy, new ResponseCallback<DataResponse<Blog>>() {
			@Override
			protected void onSuccess(DataResponse<Blog> response) {
				if (response.success()) {
					blog = response.getData();
					// Shows the account-opening entry only when the author passes
					// ViewHelper.hasFunction1010; otherwise it is removed from layout.
					if (ViewHelper.hasFunction1010(blog.getUser())) {
						accountLayout.setVisibility(View.VISIBLE);
					} else {
						accountLayout.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private void loadComments(String cachePolicy) {
		// DataCallback fills commentAdapter and shows "赶快去评论吧" with the common alert image when no
		// comments come back.
		ApiRequests.fetchComments(this, objectType, String.valueOf(objectId), isFooterEnabled, loadMore, cachePolicy, new DataCallback(commentAdapter, "赶快去评论吧", R.drawable.app_alert_common) {
			@Override
			public void handleResponse(DataResponse response) {
				super.handleResponse(response);
				int totalCount = IntegerUtils.intOrZero(response.getTotalCount());

				// Relabels the button only when isFooterEnabled is 0. A total of 0 restores "评论";
				// a total of 7 gives " (7)".
				if (isFooterEnabled == 0) {
					if (totalCount == 0) {
						actionButtonContainer.setActionText(BUTTON_COMMENT, "评论");
					} else {
						actionButtonContainer.setActionText(BUTTON_COMMENT, " (" + String.valueOf(totalCount) + ")");
					}
				}
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the footer follows the alert's final
				// visibility either way.
				super.onFinish();
				// Show the empty-comment alert as a footer only while it is visible
				if (alertView.isAlertVisible() && !adapterObserved) {
					commentAdapter.addFooter(alertView);
					adapterObserved = true;
				} else if (!alertView.isAlertVisible() && adapterObserved) {
					commentAdapter.removeFooter(alertView);
					adapterObserved = false;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send_btn:
				if (LoginManager.getInstance().loginWithListener(activity, new LoginManager.LoginListener() {
					@Override
					public void onLoginSuccess(boolean success) {
						SendActivity.startWithObjId(activity, objectType, 2, objectId + "");
					}
				})) {
					SendActivity.startWithObjId(activity, objectType, 2, objectId + "");
				}
				break;
			case R.id.new_account_layout:
				if (blog != null && blog.getUser() != null) {
					// Opens the blog author's account-opening list. A null user id is formatted as
					// 0.
					CommonBrowserActivity.start(activity, CommonBrowserActivity.TYPE_NORMAL, "开户", String.format("https://www.youbiquan.com/frontend/open/account/%d/list.html", LongUtils.longOrZero(blog.getUser().getUserId())));
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is sent to about:blank and destroyed before the field is cleared. Any
		// exception is swallowed so that super.onDestroy still runs.
		try {
			if (shareHelper != null) {
				shareHelper.release();
			}
			recyclerView.removeAllViews();
			webView.loadUrl("about:blank");
			webView.removeAllViews();
			webView.clearHistory();
			webView.destroy();
			webView = null;
		} catch (Exception ignored) {
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share library so share flows started from shareHelper can
		// complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void loadMore() {
		super.loadMore();
		// A null cache policy is passed for the next comment page.
		loadComments(null);
	}

	@Override
	protected void refresh() {
		super.refresh();
		// Reloads comments and the notice or blog record, preferring the network. The WebView page
		// itself is not reloaded.
		loadComments("network_else_cache");
		if (objectType == ContentTypeDef.NOTICE) {
			loadNotice("network_else_cache");
		} else if (objectType == ContentTypeDef.BLOG) {
			loadBlog("network_else_cache");
		}
	}

	/**
	 * Its methods are called from page script through the "imagelistener" name.
	 */
	private class ImageBridge {
		private Context context;

		public ImageBridge(Context cx) {
			context = cx;
		}

		@JavascriptInterface
		public void openAvatar(String userId) {
			// An id that is missing or not numeric stays 0 and opens nothing. Only positive ids
			// reach the profile screen.
			long id = 0;
			try {
				id = Long.parseLong(userId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (id > 0) {
				UserProfilesActivity.start(context, id);
			}
		}

		@JavascriptInterface
		public void openImage(int index, String[] arr) {
			if (arr != null) {
				ArrayList<ImageModel> models = new ArrayList<>();
				for (int i = 0; i < arr.length; i++) {
					ImageModel model = new ImageModel();
					model.setUrl(arr[i]);
					models.add(model);
				}
				// Opens the viewer at the clicked image's index within the non-avatar list that
				// the script built.
				ShowPicsActivity.startWithList(activity, models, index, null);
			}
		}
	}

	final class ContentBridge {
		@JavascriptInterface
		public void getContent(String content) {
			if (TextUtils.isEmpty(content)) {
				pageDescription = pageTitle;
				handler.post(new Runnable() {
					@Override
					public void run() {
						shareHelper.setListener(new TextShareBuilder(activity, objectType, pageTitle, pageDescription, shareUrl));
					}
				});
			} else {
				// Trims to at most 40 characters: a 55-character description keeps its first 40,
				// while one of 30 is kept whole.
				if (content.length() > 40) {
					pageDescription = content.substring(0, 40);
				} else {
					pageDescription = content;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						shareHelper.setListener(new TextShareBuilder(activity, objectType, pageTitle, pageDescription, shareUrl));
					}
				});
			}
		}
	}

	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper.
	 */
	private Handler handler = new Handler();

}
