/*
 * Hosts a WebView page whose behaviour is chosen by a type value and a URL passed in the launching
 * intent, set up in the order shouldInit, initView, initToolbar, initListeners. The WebView client
 * and chrome client feed page events back into shared activity fields: pageLoading, shouldClose
 * and the file-chooser callbacks. Pages talk to the activity through the "imagelistner" JavaScript
 * interface, which opens an image viewer, and through prompt() messages, which hide the menu or
 * fill and trigger sharing. File-chooser requests go through a bottom dialog offering gallery or
 * camera, and onActivityResult answers the pending WebView callback.
 */
package com.velnorel.base.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;
import com.velnorel.base.model.ImageModel;
import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.ultraPtr.CustomPtrFrameLayout;
import com.velnorel.common.utils.AppInfo;
import com.velnorel.common.utils.LogUtils;

import app.share.ShareContentType;
import app.share.ShareDialog;
import app.share.ShareType;

import share.builder.CustomShareBuilder;

import app.util.CacheManager;
import app.util.ImageCompressor;
import app.util.IntentThrottle;
import app.util.PermissionHelper;
import app.util.ResourceUtil;
import app.util.StorageUtils;
import app.util.ToastUtil;
import app.util.UrlUtils;

import app.dialog.BottomButtonDialog;

import app.prefs.CommonPrefs;
import app.prefs.UserPrefs;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Web View
 */
public class CommonBrowserActivity extends SwipeBackActivity {
   /**
    * Intent extra key holding a script URL; shouldInit reads it only for TYPE_JS, and
    * onPageFinished then appends it to the page head as a script tag.
    */
   public static final String EXTRA_JS_FILE = "extra_js_file";

   /**
    * Page modes read from "extra_type"; shouldInit falls back to TYPE_NORMAL (0) when the extra is
    * absent.
    */
   public static final int TYPE_NORMAL = 0;
   public static final int TYPE_RETURN_MAIN = 1;
   public static final int TYPE_FUND = 2;
   public static final int TYPE_JS = 3;
   public static final int TYPE_COOKIE = 4;

   /**
    * Request codes: the plain codes answer the single-Uri callback used by openFileChooser, and
    * the _MULTI codes answer the Uri[] callback used by onShowFileChooser, so onActivityResult
    * knows which callback and result shape to use.
    */
   private static final int REQUEST_FILE_CHOOSER = 1;
   private static final int REQUEST_FILE_CHOOSER_MULTI = 2;
   private static final int REQUEST_CAMERA = 3;
   private static final int REQUEST_CAMERA_MULTI = 4;

   private CustomPtrFrameLayout ptrLayout;
   private ProgressBar progressBar;
   private WebView webView;
   private TextView appointButton;

   /**
    * Mode from the intent; it decides the fund button, cookie sync, script injection,
    * close-on-site checks, the broadcast receiver and the action menu.
    */
   private int type;
   private String title;
   private String url;

   // The javascript to be loaded.
   private String jsFile;

   // format: url,closeOnSites[site1~site2~]
   private String[] closeOnSites;
   /**
    * Set by onPageFinished when the loaded URL matches a closeOnSites entry; onBackPressed then
    * closes the activity instead of going back in WebView history.
    */
   private boolean shouldClose;



   /**
    * Share dialog whose CustomShareBuilder contents are refreshed on each page finish and
    * overwritten by page share messages in shareContent.
    */
   private ShareDialog shareHelper;

   /**
    * Base user agent captured once in setupWebView; setUserAgent always builds from this copy, so
    * repeated calls add the app suffix only once.
    */
   private String userAgent;
   /**
    * Used for delayed UI work: ending the refresh indicator and showing the WebView after script
    * injection.
    */
   private Handler mainHandler = new Handler();
   /**
    * Kept apart from mainHandler so onDestroy can drop pending image-viewer launches without
    * touching other posts.
    */
   private Handler imageHandler = new Handler();
   /**
    * Set true by onPageStarted and false by openImage; a page start within openImage's 200 ms
    * delay cancels the viewer launch.
    */
   private boolean pageLoading;
   private long fundId;
   private String fundName;
   private BottomButtonDialog actionDialog;
   private BottomButtonDialog imageDialog;

   /**
    * Single-file callback handed in by openFileChooser; it must be answered once, with a Uri or
    * null, and then cleared.
    */
   private ValueCallback<Uri> filePathCallback;
   /**
    * Multi-file callback handed in by onShowFileChooser; answered once with a Uri array or null,
    * then cleared.
    */
   private ValueCallback<Uri[]> filePathCallbacks;
   /**
    * Temp file the camera app writes into; read and compressed in onActivityResult, then cleared.
    */
   private File cameraFile;
   /**
    * True once a gallery or camera request has been launched from the picker dialog, so the
    * dismiss listener does not cancel the pending callback.
    */
   private boolean pickerStarted;
   /**
    * Copied from showImagePicker's arguments each call because the dialog and its listener are
    * built only once and must read current values from fields.
    */
   private boolean pickerMultiple;
   private boolean pickerAllowMultiple;

   /**
    * Passes an empty title so onPageFinished takes the toolbar title from the page; an empty URL
    * starts nothing.
    */
   public static void startJsPage(Context context, String url, String jsFile) {
      if (!TextUtils.isEmpty(url)) {
         Intent intent = new Intent(context, CommonBrowserActivity.class);
         intent.putExtra("extra_type", TYPE_JS);
         intent.putExtra("extra_title", "");
         intent.putExtra("extra_url", url);
         intent.putExtra(CommonBrowserActivity.EXTRA_JS_FILE, jsFile);
         IntentThrottle.startActivity(context, intent);
      }
   }

   public static void start(Context context, int type, String title,
         String url) {
      startWithFlags(context, type, title, url, false);
   }

   /**
    * newTask adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an
    * Activity.
    */
   public static void startWithFlags(Context context, int type, String title,
         String url, boolean newTask) {
      Intent intent = new Intent(context, CommonBrowserActivity.class);
      intent.putExtra("extra_type", type);
      intent.putExtra("extra_title", title);
      intent.putExtra("extra_url", url);
      if (newTask) {
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      IntentThrottle.startActivity(context, intent);
   }

   /**
    * Sends no title extra; shouldInit uses the fund name as the title for TYPE_FUND.
    */
   public static void startFund(Context context, long fundId, String fundName,
         String url) {
      Intent intent = new Intent(context, CommonBrowserActivity.class);
      intent.putExtra("extra_type", TYPE_FUND);
      intent.putExtra("extra_fund_id", fundId);
      intent.putExtra("extra_fund_name", fundName);
      intent.putExtra("extra_url", url);
      IntentThrottle.startActivity(context, intent);
   }

   @Override
   public int getLayoutId() {
      return ResourceUtil.getLayoutResource(this,
            "app_activity_common_browser");
   }

   /**
    * Reads the intent, then strips any closeOnSites suffix from the URL; an empty URL finishes the
    * activity and returns false so the rest of setup is skipped.
    */
   @Override
   protected boolean shouldInit() {
      boolean shouldInit = false;
      title = getIntent().getStringExtra("extra_title");
      url = getIntent().getStringExtra("extra_url");
      type = getIntent().getIntExtra("extra_type", 0);
      if (type == TYPE_FUND) {
         fundId = getIntent().getLongExtra("extra_fund_id", 0);
         fundName = getIntent().getStringExtra(
               "extra_fund_name");
         // The fund name replaces whatever title extra was sent.
         title = fundName;
      } else if (type == CommonBrowserActivity.TYPE_JS) {
         jsFile = getIntent().getStringExtra(CommonBrowserActivity.EXTRA_JS_FILE);
      }

      if (TextUtils.isEmpty(url)) {
         finish();
      } else {
         shouldInit = true;

         try {
            // format: url,closeOnSites[site1~site2~]
            if (url.contains("closeOnSites[") && url.contains("]")) {
               String[] splits = url.split(",");
               url = splits[0];
               if (splits.length > 1) {
                  String closeOnSitesStr = splits[1];
                  if (!TextUtils.isEmpty(closeOnSitesStr)) {
                     closeOnSitesStr = closeOnSitesStr.replace("closeOnSites[", "");
                     closeOnSitesStr = closeOnSitesStr.substring(0, closeOnSitesStr.length() - 1);
                     closeOnSites = closeOnSitesStr.split("~");
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return shouldInit;
   }

   @Override
   protected void initView() {
      webView = (WebView) findViewByName("webview");
      ptrLayout = (CustomPtrFrameLayout) findViewByName("webview_parent");
      progressBar = (ProgressBar) findViewByName("web_load_progressbar");
      appointButton = (TextView) findViewByName("bis_btn");

      // Only fund pages show the agreement button, which opens another screen by an action string
      // from resources, passing the fund id and name.
      if (type == TYPE_FUND) {
         appointButton.setText("同意以上预约协议");
         appointButton.setVisibility(View.VISIBLE);
         appointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent();
               intent.putExtra("extra_fund_id", fundId);
               intent.putExtra("extra_fund_name", fundName);
               intent.setAction(getString(ResourceUtil.getStringResource(activity,
                     "base_action_FundAppointmentActivity")));
               startActivity(intent);
            }
         });

      }
      // Built here because initListeners later sets its builder; initView must run before
      // initListeners.
      shareHelper = new ShareDialog(CommonBrowserActivity.this, ShareContentType.SHARE_TYPE_WEBVIEW);
   }

   @Override
   protected void initToolbar() {
      setupBackNavigation();
      getToolbar().setTitleText(title);
      // The "more" item starts hidden; onPageFinished shows it except for fund and cookie pages,
      // and a "jsbridge_disableShare" prompt hides it again.
      getToolbar().inflateMenu(ResourceUtil.getMenuResource(activity, "menu_common_browser"));
      getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
         @Override
         public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == ResourceUtil.getIdResource(activity,
                  "menu_browser_more")) {
               showActionDialog();
            }
            return false;
         }
      });
      getToolbar().setMenuItemVisible(ResourceUtil.getIdResource(activity,
            "menu_browser_more"), false);
   }

   @Override
   protected void initListeners() {
      if(url.startsWith("www.")) {
         url = "http://"+url;
      }
      setupWebView();
      // Share contents start from the intent title and URL; onPageFinished overwrites them with
      // the page title.
      shareHelper.setListener(new CustomShareBuilder(activity, null, title, null, url));
      ptrLayout.setPtrHandler(new PtrHandler() {
         @Override
         public boolean checkCanDoRefresh(PtrFrameLayout frame,
               View content, View header) {
            // Returning false means the layout never starts a pull refresh from a drag on its own.
            return false;
         }

         @Override
         public void onRefreshBegin(PtrFrameLayout frame) {
            webView.reload();
            // The indicator is ended after a fixed 2000 ms, whether or not the reload has
            // finished.
            mainHandler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  ptrLayout.refreshComplete();
               }
            }, 2000);
         }
      });
   }

   /**
    * Applies settings, the user agent, cookies and the JavaScript interface, and attaches the
    * clients before loadUrl so the first page load already reports to them.
    */
   private void setupWebView() {
      webView.setVerticalScrollbarOverlay(true);
      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
      webSettings.setDomStorageEnabled(true);
      webSettings.setJavaScriptEnabled(true);
      webSettings.setGeolocationEnabled(true);
      webSettings.setDisplayZoomControls(false);
      webSettings.setLoadsImagesAutomatically(true);

      webSettings.setSupportZoom(true);
      webSettings.setBuiltInZoomControls(true);
      webSettings.setUseWideViewPort(true);
      webSettings.setLoadWithOverviewMode(true);

      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {//5.0以后的版本才要
         // Lets HTTPS pages load some HTTP content on Lollipop and later, where mixed content is
         // blocked by default.
         webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      }
      webView.setDownloadListener(new MyWebViewDownLoadListener());
      // Must be read before setUserAgent below, which builds on this stored base value.
      userAgent = webView.getSettings().getUserAgentString();

      setUserAgent(webView, url);

      if (type == TYPE_COOKIE) {
         syncCookies();
      }

      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
         // Removes any interface registered under that name before the app adds its own.
         webView.removeJavascriptInterface("searchBoxJavaBridge_");
      }
      // The name "imagelistner" must match window.imagelistner in injectImageClickScript.
      webView.addJavascriptInterface(new ImgClickJavascriptInterface(this),
            "imagelistner");

      webView.setWebViewClient(new MyWebViewClient());
      webView.setWebChromeClient(new MyWebChromeClient());
      webView.loadUrl(url);

      // The page stays invisible until onPageFinished injects the script and shows it 200 ms
      // later.
      if (type == CommonBrowserActivity.TYPE_JS && !TextUtils.isEmpty(jsFile)) {
         webView.setVisibility(View.INVISIBLE);
      }
   }

   /**
    * Clears session cookies, then writes the stored token and user id as cookies for the page URL
    * and flushes them with the sync manager.
    */
   private void syncCookies() {
      CookieSyncManager.createInstance(this);
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);//如果没有特殊需求，这里只需要将accept设置为true即可
      cookieManager.removeSessionCookie();//移除
      cookieManager.setCookie(url, "token=" + UserPrefs.getToken(this));//指定要修改的cookies
      cookieManager.setCookie(url, "userId=" + UserPrefs.getUserId(this));//指定要修改的cookies
      CookieSyncManager.getInstance().sync();
   }


   /**
    * The dialog is built on first use and reused afterwards; click positions 0 to 3 follow the
    * order in which the buttons are added below.
    */
   private void showActionDialog() {
      if (actionDialog != null) {
         actionDialog.show();
      } else {
         ArrayList<SlideFromBottomDialogButtonModel> buttons = new ArrayList<SlideFromBottomDialogButtonModel>();
         SlideFromBottomDialogButtonModel shareDialogButton = new SlideFromBottomDialogButtonModel();
         shareDialogButton.setText("分享");

         SlideFromBottomDialogButtonModel openInBrowserDialogButton = new SlideFromBottomDialogButtonModel();
         openInBrowserDialogButton.setText("在浏览器里打开");

         SlideFromBottomDialogButtonModel copyLinkDialogButton = new SlideFromBottomDialogButtonModel();
         copyLinkDialogButton.setText("复制链接");

         SlideFromBottomDialogButtonModel refreshDialogButton = new SlideFromBottomDialogButtonModel();
         refreshDialogButton.setText("刷新");


         buttons.add(shareDialogButton);
         buttons.add(openInBrowserDialogButton);
         buttons.add(copyLinkDialogButton);
         buttons.add(refreshDialogButton);
         actionDialog = new BottomButtonDialog(activity, "操作", ResourceUtil.getColorResource(activity, "common_desc"), buttons);
         actionDialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {
            @Override
            public void onClickPb(int position) {
               switch (position) {
                  case 0:
                     shareHelper.show();
                     break;
                  case 1:
                     // Opens the current activity URL externally, not the page currently shown,
                     // since url is not updated on navigation.
                     Uri uri = Uri.parse(url);
                     Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                     if (intent.resolveActivity(getPackageManager()) != null) {
                        IntentThrottle.startActivity(activity, intent);
                     } else {
                        Toast.makeText(activity, "没有找到浏览器程序", Toast.LENGTH_SHORT).show();
                     }
                     break;
                  case 2:
                     // 得到剪贴板管理器
                     ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                     cmb.setText(url);
                     Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
                     break;
                  case 3:
                     webView.reload();
                     break;
               }
               // Dismissed after every choice, including positions with no matching case.
               actionDialog.dismiss();
            }
         });
         actionDialog.show();
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      if (webView != null) {
         webView.onPause();
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (webView != null) {
         webView.onResume();
      }
   }

   /**
    * Goes back through WebView history first; after a close-on site has loaded, back leaves the
    * activity directly.
    */
   @Override
   public void onBackPressed() {
      if (!shouldClose && webView.canGoBack()) {
         webView.goBack();
      } else {
         super.onBackPressed();
      }
   }

   /**
    * Pending image-viewer launches are dropped first so none fires after the activity is gone; any
    * exception during teardown is ignored so super.onDestroy still runs.
    */
   @Override
   protected void onDestroy() {
      try {
         imageHandler.removeCallbacksAndMessages(null);
         if (shareHelper != null) {
            shareHelper.release();
         }

         // Detaches the WebView from its parent before destroy.
         ptrLayout.removeView(webView);
         webView.loadUrl("about:blank");
         webView.removeAllViews();
         webView.destroy();
         webView.clearHistory();
         webView.clearCache(true);
         webView = null;
      } catch (Exception e) {
      }

      super.onDestroy();
   }

   /**
    * Hides the progress bar, and for TYPE_RETURN_MAIN opens the main screen before the activity
    * closes.
    */
   @Override
   public void finish() {
      if (progressBar != null){
         progressBar.setVisibility(View.GONE);
      }
      if (type == TYPE_RETURN_MAIN) {
         finishToMain();
      }
      super.finish();
   }

   private void finishToMain() {
      int versionCode = AppInfo.getVersionCode(activity);
      int currentVersionCode = CommonPrefs.getAppVersionCode(activity);
      // A stored code of -1 means no version has been recorded; e.g. installed 12 against stored
      // 11 counts as an upgrade. Every branch below opens the main screen.
      boolean isFirstInstall = (currentVersionCode == -1);
      boolean isUpgrade = (versionCode > currentVersionCode);

      if (isFirstInstall) {
         // 是第一次安装
         openMainActivity();
      } else if (isUpgrade) {
         // 不是第一次安装，是第一次更新
         openMainActivity();
      } else {
         // 正常安装
         openMainActivity();
      }
   }

   private void openMainActivity() {
      Intent intent = new Intent();
      intent.setAction(getString(ResourceUtil.getStringResource(activity, "base_action_MainActivity")));
      startActivity(intent);
      // Replaces the default transition with fade animations from resources.
      overridePendingTransition(ResourceUtil.getAnimResource(activity, "app_anim_fade_in"), ResourceUtil.getAnimResource(activity, "app_anim_fade_out"));
   }

   /**
    * Only fund pages register for this action, so a successful fund order closes the page.
    */
   @Override
   protected void onBroadcastReceived(Intent intent) {
      switch (intent.getAction()) {
         case "action_fund_order_success":
            finish();
            break;
      }
   }

   /**
    * Returns true only for TYPE_FUND, having added the order-success action to the filter.
    */
   @Override
   protected boolean shouldRegisterReceiver(IntentFilter filter) {
      boolean shouldRegister = false;
      if (type == TYPE_FUND) {
         shouldRegister = true;
         filter.addAction("action_fund_order_success");
      }
      return shouldRegister;
   }


   /**
    * Forwards every result to the share SDK first, then answers any pending WebView file callback.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

      // A cancelled or failed pick answers both callbacks with null so the page is not left
      // waiting.
      if (resultCode != RESULT_OK) {
         resetFileCallbacks();
         return;
      }

      // Single-file gallery result: tries to turn the content Uri into a file Uri through the
      // media store DATA column; if that fails, the original Uri is delivered.
      if (requestCode == REQUEST_FILE_CHOOSER) {
         // Android 5.0以下使用

         if (filePathCallback != null && data != null && data.getData() != null) {
            Uri uri = data.getData();
            try {
               String[] proj = {MediaStore.Images.Media.DATA};
               Cursor actualimagecursor = managedQuery(data.getData(), proj, null, null, null);
               int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
               actualimagecursor.moveToFirst();
               String img_path = actualimagecursor.getString(actual_image_column_index);
               uri = Uri.fromFile(new File(img_path));
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Cleared after answering, since each callback may be used only once.
            this.filePathCallback.onReceiveValue(uri);
            this.filePathCallback = null;
         } else {
            resetFileCallbacks();
         }
      } else if (requestCode == REQUEST_FILE_CHOOSER_MULTI) {
         // Android 5.0及以上用
         if (filePathCallbacks != null && data != null) {
            // ClipData carries multiple selections; a single pick arrives in getData instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
               ClipData clipData = data.getClipData();
               if (clipData != null) {
                  // Example: three selected images give an array of three Uris; an empty ClipData
                  // gives null.
                  Uri[] uris = new Uri[clipData.getItemCount()];
                  for (int i = 0; i < clipData.getItemCount(); i++) {
                     ClipData.Item item = clipData.getItemAt(i);
                     uris[i] = item.getUri();
                  }

                  if (uris.length > 0) {
                     filePathCallbacks.onReceiveValue(uris);
                  } else {
                     filePathCallbacks.onReceiveValue(null);
                  }
               } else {
                  Uri uri = data.getData();
                  if (uri != null) {
                     filePathCallbacks.onReceiveValue(new Uri[]{uri});
                  } else {
                     filePathCallbacks.onReceiveValue(null);
                  }
               }
            } else {
               // Below Jelly Bean no multi-selection is read, so the callback gets null.
               filePathCallbacks.onReceiveValue(null);
            }
            // Cleared after every branch above has answered it.
            filePathCallbacks = null;
         } else {
            resetFileCallbacks();
         }
      } else if (requestCode == REQUEST_CAMERA) {
         // If the single callback was already answered or never set, nothing is delivered.
         if (filePathCallback == null) {
            return;
         }

         if (cameraFile != null && cameraFile.exists() && cameraFile.isFile()) {
            LogUtils.log("camera--zoom");
            // The photo is compressed to a cache file first; a null result delivers null rather
            // than the raw camera file.
            File image = ImageCompressor.compressFileToCache(CommonBrowserActivity.this, cameraFile);
            filePathCallback.onReceiveValue(image == null ? null : Uri.fromFile(image));
         } else {
            filePathCallback.onReceiveValue(null);
         }
         // Both the temp file reference and the callback are cleared so a later pick starts fresh.
         cameraFile = null;
         filePathCallback = null;
      } else if (requestCode == REQUEST_CAMERA_MULTI) {
         if (filePathCallbacks == null) {
            return;
         }

         // Same as the single-file camera case, but wraps the one Uri in an array for the Uri[]
         // callback.
         if (cameraFile != null && cameraFile.exists() && cameraFile.isFile()) {
            File image = ImageCompressor.compressFileToCache(CommonBrowserActivity.this, cameraFile);
            Uri uri = image == null ? null : Uri.fromFile(image);
            if (uri != null) {
               filePathCallbacks.onReceiveValue(new Uri[]{uri});
            } else {
               filePathCallbacks.onReceiveValue(null);
            }
         } else {
            filePathCallbacks.onReceiveValue(null);
         }
         cameraFile = null;
         filePathCallbacks = null;
      }
   }

   /**
    * multiple picks the Uri[] request codes and allowMultiple adds EXTRA_ALLOW_MULTIPLE to the
    * gallery intent; the caller must store the WebView callback before calling.
    */
   public void showImagePicker(final boolean multiple, final boolean allowMultiple) {
      // Reset on each call so dismissing the dialog without a choice cancels the pending callback.
      pickerStarted = false;
      pickerMultiple = multiple;
      pickerAllowMultiple = allowMultiple;

      if (imageDialog != null) {
         imageDialog.show();
      } else {
         ArrayList<SlideFromBottomDialogButtonModel> buttons = new ArrayList<>();
         SlideFromBottomDialogButtonModel albumBtn = new SlideFromBottomDialogButtonModel();
         albumBtn.setText("相册");

         SlideFromBottomDialogButtonModel cameraBtn = new SlideFromBottomDialogButtonModel();
         cameraBtn.setText("拍照");

         buttons.add(albumBtn);
         buttons.add(cameraBtn);
         imageDialog = new BottomButtonDialog(activity, "上传图片", ResourceUtil.getColorResource(activity, "common_desc"), buttons);
         BottomButtonDialog.ButtonClickListener clickListener = new BottomButtonDialog.ButtonClickListener() {
            @Override
            public void onClickPb(int position) {
               // Clears any earlier temp file so a gallery pick never reads an old camera file.
               cameraFile = null;

               switch (position) {
                  case 0: {
                     pickerStarted = true;

                     // pickerMultiple is read from the field, so the dialog reused from an earlier
                     // call still follows this call's arguments.
                     int requestCode = REQUEST_FILE_CHOOSER;
                     if (pickerMultiple) {
                        requestCode = REQUEST_FILE_CHOOSER_MULTI;
                     }

                     Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                     i.addCategory(Intent.CATEGORY_OPENABLE);
                     i.setType("image/*");
                     // EXTRA_ALLOW_MULTIPLE needs API 18; older systems get a single-pick intent.
                     if (pickerAllowMultiple && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                     }
                     activity.startActivityForResult(Intent.createChooser(i, "文件选择"), requestCode);
                  }
                  break;
                  case 1: {
                     // When requestPermissions returns false, the method returns before
                     // dismissing, so the dialog stays up and the callback stays pending.
                     if (!requestPermissions(new PermissionHelper.PermissionPrompt() {
                        @Override
                        public String getPrompt(String permission) {
                           switch (permission) {
                              case Manifest.permission.CAMERA:
                                 return "由于获取不了相机权限，无法正常使用邮币圈拍照上传图片功能";
                              case Manifest.permission.READ_EXTERNAL_STORAGE:
                                 return "由于获取不了存储空间权限，无法正常使用邮币圈拍照上传图片功能";
                           }
                           return null;
                        }
                     }, 100, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                        return;
                     }

                     pickerStarted = true;

                     // Both an available external storage and a created temp file are needed;
                     // otherwise callbacks are answered with null and the dialog closes.
                     boolean storageExists = StorageUtils.isExternalStorageAvailable(true);
                     File image = CacheManager.createTempImageFile(CommonBrowserActivity.this);
                     if (image == null || !storageExists) {
                        // 判断手机是否插有内存卡
                        resetFileCallbacks();
                        ToastUtil.showShortToast(CommonBrowserActivity.this, "对不起没有找到存储设备");
                        break;
                     }
                     // Stored before launch because onActivityResult reads it to find the photo.
                     cameraFile = image;
                     int requestCode = REQUEST_CAMERA;
                     if (pickerMultiple) {
                        requestCode = REQUEST_CAMERA_MULTI;
                     }
                     try {
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        i.putExtra("return-data", false);
                        // The camera app writes the full image to this file instead of returning a
                        // thumbnail in the result.
                        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                        startActivityForResult(i, requestCode);
                     } catch (Exception e) {
                        e.printStackTrace();
                        // If the camera cannot be started, the unused temp file is removed and the
                        // callbacks get null.
                        if (image.exists()) {
                           image.delete();
                        }
                        resetFileCallbacks();
                     }
                  }
                  break;
               }
               imageDialog.dismiss();
            }
         };

         // Runs on every dismissal, including after a click; only a dismissal without a started
         // picker cancels the callbacks.
         imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
               if (!pickerStarted) {
                  resetFileCallbacks();
               }
            }
         });
         imageDialog.setClickListener(clickListener);
         imageDialog.show();
      }
   }

   /**
    * Answers both callbacks with null, if set, so WebView can open a chooser again, and clears
    * picker state.
    */
   private void resetFileCallbacks() {
      if (filePathCallbacks != null) {
         filePathCallbacks.onReceiveValue(null);
         filePathCallbacks = null;
      }
      if (filePathCallback != null) {
         filePathCallback.onReceiveValue(null);
         filePathCallback = null;
      }
      pickerStarted = false;
      cameraFile = null;
   }

   /**
    * Only images without their own onclick and with an http source get a handler; each stores its
    * index among all img tags, and a click sends that index with every image source to openImage.
    */
   private void injectImageClickScript(WebView view) {
      // 给没有点击事件的图片注入点击函数，调用java暴露的openImage
      view.loadUrl("javascript:(function(){"
            + "var objs = document.getElementsByTagName(\"img\"); "
            + "for(var i=0;i<objs.length;i++)  " + "{"
            + "if(!objs[i].onclick && objs[i].src.startsWith(\"http\")){"
            + "    objs[i].i = i;"
            + "    objs[i].onclick=function()  " +
            "    {  " + "     var arr = new Array();"
            + "     for(var j=0; j < objs.length;j++) {"
            + "         arr[j] = objs[j].src;"
            + "     }"
            + "        window.imagelistner.openImage(this.i, arr);"
            + "      }" + "      }" + "  }" + "})()");
   }

   /**
    * Defines a stub bridge object if the page lacks one, whose invoke sends action plus JSON
    * through prompt, and routes a page share event and a share-disable flag through prompt too;
    * onJsPrompt parses these messages.
    */
   private void injectShareScript(WebView view) {
      if (view != null) {
         view.loadUrl("javascript:(function JsAddJavascriptInterface_(){" +
               "    if (typeof(WeixinJSBridge)!='undefined') {" +
               "         console.log('window.WeixinJSBridge_js_interface_name is exist!!');" +
               "    } else {" +
               "        WeixinJSBridge = {" +
               "             on:function(t,f) {" +
               "                 f();" +
               "             }," +
               "             invoke:function(action,data,arg2) {" +
               "                 prompt(action+JSON.stringify(data));" +
               "             }" +
               "        };" +
               "    }" +
               "})();" +

               "   document.addEventListener('CLShareWXPYQEvent', function (e) {" +
               "       document.jsbridge_shareTimeline_callBack = e.callBack;" +
               "       prompt('jsbridge_shareTimeline');" +
               "   }, false);" +

               "   if (window.clWebDisableShare) {" +
               "       prompt('jsbridge_disableShare');" +
               "   };"
         );
      }
   }

   /**
    * Always starts from the stored base agent, so the result is the base plus " Ybq/" and the app
    * version name, never a growing string.
    */
   private void setUserAgent(WebView view, String url) {
      StringBuilder userAgent = new StringBuilder();
      if (!TextUtils.isEmpty(this.userAgent)) {
         userAgent.append(this.userAgent);
      }
      userAgent.append(" Ybq/").append(AppInfo.getVersionName(this));

      view.getSettings().setUserAgentString(userAgent.toString());
   }

   // 注入js函数监听
   private class ImgClickJavascriptInterface {
      private Context context;

      /** Instantiate the interface and set the context */
      public ImgClickJavascriptInterface(Context c) {
         context = c;
      }

      /**
       * Called from page JavaScript on a background thread; work is posted to imageHandler, which
       * was created on the main thread.
       */
      @JavascriptInterface
      public void openImage(final int pos, final String[] imageUrls) {
         if (imageUrls != null) {
            // Cleared now so a page start in the next 200 ms, such as an image that is also a
            // link, can cancel the viewer.
            pageLoading = false;
            imageHandler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  // Example: index 1 with sources [a, b, c] opens the viewer on b with all three
                  // images.
                  if (!pageLoading) {
                     ArrayList<ImageModel> imageModels = new ArrayList<>();
                     for (int i = 0; i < imageUrls.length; i++) {
                        ImageModel imageModel = new ImageModel();
                        imageModel.setUrl(imageUrls[i]);
                        imageModels.add(imageModel);
                     }
                     ShowPicsActivity.startWithList(activity, imageModels, pos, null);
                  }
               }
            }, 200);

         }
      }
   }

   /**
    * Tracks page load state, reapplies the user agent on navigation and injects scripts when a
    * page finishes.
    */
   private class MyWebViewClient extends WebViewClient {
      private boolean pageFinished;

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         LogUtils.log("onPageStarted");
         // Read by openImage's delayed task to skip the viewer if navigation began.
         pageLoading = true;
         super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
         // 证书错误时不继续加载
         handler.cancel();
      }

      /**
       * Returning true stops WebView from loading the given URL itself.
       */
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         LogUtils.log("shouldOverrideUrlLoading:" + url);

         boolean consume = false;
         // URLs handled by UrlUtils.openExternal never load in this WebView.
         if (UrlUtils.openExternal(activity, url)) {
            consume = true;
         } else {

            setUserAgent(view, url);

            String withParams = UrlUtils.appendCommonParams(activity, url);
            // When common parameters change the URL, the new one is loaded and the original load
            // is cancelled; an unchanged URL is left to WebView.
            if (!withParams.equals(url)) {
               view.loadUrl(withParams);
               consume = true;
            }
         }
         return consume;

      }

      @Override
      public void onPageFinished(final WebView view, String url) {
         LogUtils.log("onPageFinished");
         // Reset on every page so only the page that matches a listed site makes back close the
         // activity.
         shouldClose = false;
         if (type == CommonBrowserActivity.TYPE_JS && closeOnSites != null) {
            for (int i = 0; i < closeOnSites.length; i++) {
               if (url.equals(closeOnSites[i])) {
                  shouldClose = true;
                  break;
               }
            }
         }

         // 加载Js
         if (type == CommonBrowserActivity.TYPE_JS && !TextUtils.isEmpty(jsFile)) {
            // Adds a script tag whose src is the jsFile value to the current page's head.
            String script = "var newscript = document.createElement(\"script\");";
            script += "newscript.src=\"" + jsFile + "\";";
            script += "document.head.appendChild(newscript);";
            view.loadUrl("javascript:" + script);
            // Shows the WebView hidden by setupWebView 200 ms after injection.
            mainHandler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  view.setVisibility(View.VISIBLE);
               }
            }, 200);
         }

         pageFinished = true;
         CookieSyncManager.getInstance().sync();
         // An empty intent title, as sent by startJsPage, is replaced by the page title.
         if (TextUtils.isEmpty(CommonBrowserActivity.this.title)) {
            getToolbar().setTitleText(view.getTitle());
         }

         // Fund and cookie pages never show the action menu.
         if (type != TYPE_FUND && type != TYPE_COOKIE) {
            getToolbar().setMenuItemVisible(ResourceUtil.getIdResource(activity,
                  "menu_browser_more"), true);
         }
         ((CustomShareBuilder) shareHelper.getShareMenu()).setContents(null,
               view.getTitle(), CommonBrowserActivity.this.url, CommonBrowserActivity.this.url);

         // Injected after every finish because each new page needs its own image handlers.
         if (view != null) {
            injectImageClickScript(view);
         }
      }
   }

   private class MyWebViewDownLoadListener implements DownloadListener {

      @Override
      public void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {
         // Downloads are handed to an external app by URL; if none can view it, a toast is shown.
         Uri uri = Uri.parse(url);
         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
         if (intent.resolveActivity(getPackageManager()) != null) {
            IntentThrottle.startActivity(activity, intent);
         } else {
            Toast.makeText(CommonBrowserActivity.this, "你的浏览器不支持下载", Toast.LENGTH_SHORT).show();
         }
      }

   }

   private class MyWebChromeClient extends WebChromeClient {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
         // The bar is hidden at 100 and shown with the current value below it.
         if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
         } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
         }
         super.onProgressChanged(view, newProgress);
      }

      @Override
      public void onGeolocationPermissionsShowPrompt(final String s, final GeolocationPermissions.Callback callback) {
         new AlertDialog.Builder(CommonBrowserActivity.this)
               .setMessage(s + " 请求获取您的位置信息")
               .setCancelable(false)
               .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     // The last argument false means the choice is not retained, so the page asks
                     // again next time.
                     callback.invoke(s, true, false);
                  }
               })
               .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     callback.invoke(s, false, false);
                  }
               })
               .show();
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
         super.onReceivedTitle(view, title);
      }

      @Override
      public final boolean onJsPrompt(WebView view, String url, String message,
            String defaultValue, JsPromptResult result) {
         /**
          * 处理 disable share
          */
         if ("jsbridge_disableShare".equals(message)) {
            // Hides the action menu when the page signals that sharing is off; cancel ends the
            // prompt and true stops WebView showing a dialog.
            getToolbar().setMenuItemVisible(ResourceUtil.getIdResource(activity,
                  "menu_browser_more"), false);
            // Cancelling returns null to the page's prompt() call.
            result.cancel();
            return true;
         } else if ("jsbridge_shareTimeline".equals(message)) {
            shareHelper.share(ShareType.TYPE_WXCIRCLE);
            result.cancel();
            return true;
         }


         boolean handled = false;
         String action = null;
         String jsonStr = null;
         String webTitle = null;
         String webIcon = null;
         String webBody = null;
         String webLink = null;

         // Messages look like an action name followed by JSON, e.g.
         // "shareTimeline{\"title\":\"A\"}", coming from the stub bridge's invoke.
         if (message.startsWith("sendAppMessage")
               || message.startsWith("shareTimeline")) {
            result.cancel();
            LogUtils.log(message);
            if (message.startsWith("sendAppMessage")) {
               action = "sendAppMessage";
               // The JSON starts right after the action name; for the example it is
               // "{\"title\":\"A\"}".
               jsonStr = message.substring(action.length());
            } else if (message.startsWith("shareTimeline")) {
               action = "shareTimeline";
               jsonStr = message.substring(action.length());
            }

            if (action != null && jsonStr != null) {
               try {
                  JSONObject jsonObject = new JSONObject(jsonStr);
                  webIcon = jsonObject.optString("img_url");
                  webTitle = jsonObject.optString("title");
                  webBody = jsonObject.optString("desc");
                  webLink = jsonObject.optString("link");
                  // Missing keys come back as empty strings from optString, which shareContent
                  // fills with defaults; invalid JSON is ignored.
                  shareContent(action, webIcon, webTitle, webBody, webLink);

               } catch (Exception e) {
               }
            }

            handled = true;
         } else if (message.startsWith("share")) {
            handled = true;
            result.cancel();
         } else if (url.contains("qq.com")) {
            result.cancel();
            handled = true;
         } else {
            // All other prompts get WebView's default handling.
            handled = super.onJsPrompt(view, url, message, defaultValue, result);
         }
         return handled;
      }

      /**
       * Entry point for older WebViews to open a file chooser; always single-file, gallery or
       * camera.
       */
      public void openFileChooser(ValueCallback<Uri> filePathCallback) {
         CommonBrowserActivity.this.filePathCallback = filePathCallback;

         showImagePicker(false, false);
      }

      /**
       * Both overloads below ignore the accept type and capture hint and pick an image.
       */
      public void openFileChooser(ValueCallback<Uri> filePathCallback,
            String acceptType) {
         openFileChooser(filePathCallback);
      }

      public void openFileChooser(ValueCallback<Uri> filePathCallback,
            String acceptType, String capture) {
         openFileChooser(filePathCallback);
      }

      /**
       * API >= 21可多选图片
       */
      @Override
      @TargetApi(21)
      public boolean onShowFileChooser(WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
         // Stored before showing the picker; returning true promises WebView that this callback
         // will be answered.
         filePathCallbacks = filePathCallback;

         // Uses the Uri[] request codes in both cases; only MODE_OPEN_MULTIPLE allows selecting
         // several images.
         if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
            showImagePicker(true, true);
         } else {
            showImagePicker(true, false);
         }

         return true;
      }

      /**
       * Fills empty fields from the page, then stores them in the share builder as normal or
       * circle contents according to action.
       */
      private void shareContent(String action, String webIcon, String webTitle,
            String webBody, String webLink) {
         if (TextUtils.isEmpty(webTitle)) {
            webTitle = webView.getTitle();
         }

         if (TextUtils.isEmpty(webLink)) {
            webLink = url;
         }

         if (TextUtils.isEmpty(webBody)) {
            webBody = String.format("%s %s", webTitle, webLink);
         }
         // An empty, "undefined" or non-http icon is replaced by the default logo address.
         if (TextUtils.isEmpty(webIcon) || "undefined".equals(webIcon)
               || !webIcon.startsWith("http")) {
            webIcon = "http://pic.app-images.example/common/logo.png";
         }

         // Any action other than these two changes nothing.
         if ("sendAppMessage".equals(action)) {
            ((CustomShareBuilder) shareHelper.getShareMenu()).setContents(webIcon, webTitle,
                  webBody, webLink);
         } else if ("shareTimeline".equals(action)) {
            ((CustomShareBuilder) shareHelper.getShareMenu()).setCircleContents(webIcon,
                  webTitle, webBody, webLink);
         }
      }

   }
}
