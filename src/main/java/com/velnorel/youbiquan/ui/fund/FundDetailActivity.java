/*
 * Shows one fund's detail page in a WebView, with an appointment button below it whose state comes
 * from a separate API call. start() and startWithOptions() put the fund id, name and a
 * recruit-finished flag into the intent, and shouldInit() reads them back before the views are
 * built. loadData() loads the web page and fetches the fund info. onPageFinished hides the loading
 * view and injects a script so that tapping an image in the page calls ImageJsInterface, which
 * opens an image viewer. The activity registers for "action_fund_order_success" and fetches the
 * fund info again when it arrives, so the button shows the new booking.
 */
package com.velnorel.youbiquan.ui.fund;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.api2.ApiRequests;
import app.callback.ResponseCallback;
import app.util.IntentThrottle;
import app.util.ToastUtil;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.model.ImageModel;
import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.base.ui.ShowPicsActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.common.utils.AppInfo;
import com.velnorel.common.utils.LogUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.BizFund;

import app.inject.ViewInjector;

import java.util.ArrayList;

/**
 * 基金详情
 */
public class FundDetailActivity extends SwipeBackActivity {

    /**
     * The id and name extras use literal keys that match those in FundAppointmentActivity.start;
     * only this flag has a constant.
     */
    private static final String EXTRA_IS_RECRUIT_FINISHED = "extra_is_recruit_finished";

    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.fund_appointment_btn)
    private TextView appointmentButton;

    private long fundId;
    private String fundName;
    private boolean recruitFinished;

    /**
     * A plain start treats recruitment as open and does not add the new-task flag.
     */
    public static void start(Context context, long fundId, String fundName) {
        startWithOptions(context, fundId, fundName, false, false);
    }

    public static void startWithOptions(Context context, long fundId, String fundName,
                                        boolean recruitFinished, boolean newTask) {
        Intent intent = new Intent(context, FundDetailActivity.class);
        intent.putExtra("extra_fund_id", fundId);
        intent.putExtra("extra_fund_name", fundName);
        intent.putExtra(EXTRA_IS_RECRUIT_FINISHED, recruitFinished);
        // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
        // not an Activity.
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(context, intent);
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_fund_detail;
    }

    @Override protected boolean shouldInit() {
        fundId = getIntent().getLongExtra("extra_fund_id", 0L);
        fundName = getIntent().getStringExtra("extra_fund_name");
        recruitFinished = getIntent().getBooleanExtra(EXTRA_IS_RECRUIT_FINISHED, false);
        return true;
    }

    @Override protected void initView() {
        ViewInjector.inject(this);

        // INVISIBLE rather than GONE keeps the button's space in the layout while it is hidden.
        if (recruitFinished) {
            appointmentButton.setVisibility(View.INVISIBLE);
        } else {
            appointmentButton.setVisibility(View.VISIBLE);
        }

        configureWebView(webView);
    }

    @Override protected void initToolbar() {
        setupBackNavigation();
        if (!TextUtils.isEmpty(fundName)) {
            toolbar.setTitleText(fundName);
        } else {
            toolbar.setTitleText("基金详情");
        }
    }

    @Override protected void initListeners() {
        appointmentButton.setOnClickListener(this);
    }

    /**
     * The loading view shown here is hidden in onPageFinished, not when the fund info returns.
     */
    @Override protected void loadData() {
        showLoading();
        // The page is addressed by fundId, so an id of 0 from a missing extra still loads a page.
        String url = String.format("https://www.app-host.example/web/index.html#/funds/%d", fundId);
        webView.loadUrl(url);
        loadFundInfo();
    }

    /** 请求基金的详情信息，用于更新预约的显示 */
    private void loadFundInfo() {
        // There is no onError override, so a failed request leaves the button as initView set it.
        ApiRequests.fetchFundDetail(this, fundId, new ResponseCallback() {
            @Override protected void onSuccess(Object o) {
                onResponse((DataResponse) o);
            }
            protected void onResponse(DataResponse<BizFund> response) {
                if (response.success()) {
                    BizFund info = response.getData();
                    // When recruitment has finished, the button stays invisible as set in
                    // initView, but the title below is still updated.
                    if (!recruitFinished) { // 招募已结束的不显示
                        if (info.isOrdered()) {
                            appointmentButton.setText("已预约");
                            appointmentButton.setEnabled(false);
                        } else {
                            appointmentButton.setText("立即预约");
                            appointmentButton.setEnabled(true);
                        }
                        appointmentButton.setVisibility(View.VISIBLE);
                    }
                    // The server's fund name replaces the name passed in the intent.
                    toolbar.setTitleText(info.getFund().getFundName());
                }
            }
        });
    }

    /**
     * Only the booking state is reloaded; the web page is not.
     */
    @Override protected void onBroadcastReceived(Intent intent) {
        if ("action_fund_order_success".equals(intent.getAction())) {
            loadFundInfo();
        }
    }

    /**
     * Returning true asks the base class to register the receiver with this filter.
     */
    @Override protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        intentFilter.addAction("action_fund_order_success");
        return true;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fund_appointment_btn:
                // The button hands the fund id, name and article link to
                // CommonBrowserActivity.startFund instead of opening FundAppointmentActivity
                // itself.
                CommonBrowserActivity.startFund(this, fundId, fundName,
                        String.format("https://www.app-host.example/frontend/static/article/%d", 169));
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        // 设置WebView属性，能够执行Javascript脚本
        webView.setVerticalScrollbarOverlay(true);

        WebSettings webSetting = webView.getSettings();
        webSetting.setAppCacheEnabled(false);
        webSetting.setDomStorageEnabled(true);
        // With LOAD_NO_CACHE and no app cache, every load of the detail page goes to the network.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);// 设置js可以直接打开窗口，如window.open()
        webSetting.setJavaScriptEnabled(true);// 是否允许执行JavaScript脚本，默认为false（不允许）
        webSetting.setGeolocationEnabled(true);// 启用地理定位

        // 让其显示图片
        webSetting.setLoadsImagesAutomatically(true);

        // setMixedContentMode exists only from Lollipop (API 21), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 设置UA
        String userAgent = webSetting.getUserAgentString();
        // Appends " Ybq/" and the app's version name to the WebView's default user agent.
        webSetting.setUserAgentString(userAgent + " Ybq/" + AppInfo.getVersionName(this));

        // java和js交互
        if (Build.VERSION.SDK_INT >= 11) {
            // Removes any interface registered under this name before the page's own
            // "imagelistner" bridge is added below.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        // 监听js图片点击
        webView.addJavascriptInterface(new ImageJsInterface(this), "imagelistner");

        // Resource loads are only logged; navigation, SSL errors and page completion are handled
        // in the overrides below.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtils.log("onLoadResource: " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following the link, so this screen stays
                // on the fund page and the target opens in a new CommonBrowserActivity with an
                // empty title.
                CommonBrowserActivity.start(activity, CommonBrowserActivity.TYPE_NORMAL, "" , url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // cancel() stops the load whenever any SSL error is reported.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String s) {
                hideLoading();
                // The script is injected after each page finishes so that the page's img elements
                // exist when it runs.
                injectImageListener(webView);
            }


        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(
                    final String origin,
                    final GeolocationPermissions.Callback callback) {
                // Grants geolocation to the requesting origin; the final false means the grant is
                // not remembered.
                callback.invoke(origin, true, false);
            }
        });
        // 下载listener
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s, String s2, String s3, long l) {
                // A download URL is passed to any app that can view it; resolveActivity is checked
                // first so startActivity cannot throw when no app matches, and an empty URL is
                // ignored.
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (null != intent.resolveActivity(getPackageManager())) {
                        startActivity(intent);
                    } else {
                        ToastUtil.showShortToast(activity, "你的浏览器不支持下载");
                    }
                }
            }
        });
    }

    // 注入js函数监听，js show image list
    private void injectImageListener(WebView mUcWebView) {
        // For each img that has no onclick yet, the script stores its index and adds a handler
        // that collects every img src and calls openImage(index, srcs). Because images with an
        // onclick are skipped, running it again after a later page load does not replace handlers
        // already set.
        mUcWebView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\");"
                + " for(var i=0;i<objs.length;i++) "
                + " {"
                + "if(!objs[i].onclick){"
                + "    objs[i].i = i;"
                + "    objs[i].onclick=function() "
                + "     {"
                +"       var arr = new Array();"
                +"     for(var j=0; j < objs.length;j++) {"
                +"         arr[j] = objs[j].src;"
                +"     }"
                + "        window.imagelistner.openImage(this.i, arr); "
                + "     } "
                + "     } "
                + " }" + "})()");
    }

    /**
     * Exposed to page scripts as window.imagelistner; its method name must match the call in the
     * injected script.
     */
    private class ImageJsInterface {

        private Context context;

        public ImageJsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void openImage(int index, String[] images) {
            if (images != null) {
                // The URLs keep the page's order, so index still points at the tapped image; for
                // example, index 2 with three srcs opens the third image.
                ArrayList<ImageModel> _images = new ArrayList<ImageModel>();
                for (int i = 0; i < images.length; i++) {
                    ImageModel image = new ImageModel();
                    image.setUrl(images[i]);
                    _images.add(image);
                }
                ShowPicsActivity.startWithList(activity, _images, index, null);
            }
        }
    }
}
