/*
 * Shows an agreement page in a WebView for the agreement type in the intent. When the action
 * button is tapped, it posts a CommonAgreementActionEvent with that type on the default EventBus
 * and closes. shouldInit reads the type, and BaseActivity calls shouldInit before its init hooks,
 * so initToolbar and loadData can switch on it. The WebView sends link navigation to
 * CommonBrowserActivity and downloads to an external viewer. After each page load it injects a
 * script that reports image taps through a JavaScript bridge, which opens ShowPicsActivity.
 */
package com.velnorel.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.model.ImageModel;
import com.velnorel.base.model.eventBus.CommonAgreementActionEvent;
import com.velnorel.common.utils.AppInfo;
import com.velnorel.common.utils.LogUtils;

import app.inject.ViewInjector;
import app.util.IntentThrottle;
import app.util.ToastUtil;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CommonAgreementActivity extends BaseActivity {
    public static final int TYPE_AGREEMENT = 1;
    private int agreementType;

    public static void start(Context context, int agreementType) {
        Intent intent = new Intent(context, CommonAgreementActivity.class);

        // The type travels as the extra_type int; shouldInit reads it back with a default of 0,
        // which matches no case.
        intent.putExtra("extra_type", agreementType);

        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_common_agreement;
    }

    @Override
    protected boolean shouldInit() {
        // Read here because shouldInit runs before initView, initToolbar and loadData. An unknown
        // type leaves the title unset and the URL empty.
        agreementType = getIntent().getIntExtra("extra_type", 0);
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        switch (agreementType) {
            case TYPE_AGREEMENT:
                toolbar.setTitleText("现货交易细则");

                break;
        }
    }

    /**
     * Both views are set by ViewInjector.inject in initView and are used only after that call.
     */
    @ViewInject("webView")
    private WebView webView;
    @ViewInject("action_btn")
    private TextView actionButton;

    @Override
    protected void initView() {
        // Must come first, since setupWebView and the button calls below use the injected fields.
        ViewInjector.inject(this);
        setupWebView(webView);

        actionButton.setText("已阅读，去下单");
        actionButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        actionButton.setOnClickListener(this);
        // The button's height is known only after layout, so it is read on the first pre-draw and
        // applied as bottom padding on the WebView. The listener removes itself, so this happens
        // only once.
        actionButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                CommonAgreementActivity.this.actionButton.getViewTreeObserver().removeOnPreDrawListener(this);
                CommonAgreementActivity.this.webView.setPadding(0, 0, 0, CommonAgreementActivity.this.actionButton.getHeight());

                return true;
            }
        });
    }

    @Override
    protected void loadData() {
        // onPageFinished hides the loading view again.
        showLoading();

        String url = "";
        // Only TYPE_AGREEMENT has a URL; any other type loads the empty string.
        switch (agreementType) {
            case TYPE_AGREEMENT:
                url = String.format("https://www.agreement.example/frontend/static/article/%d", 272);
                break;
        }

        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(final WebView mWebView) {
        mWebView.setVerticalScrollbarOverlay(true);
        WebSettings mSettings = mWebView.getSettings();
        // Caching is off, with no app cache and LOAD_NO_CACHE, so each load fetches fresh content;
        // DOM storage and JavaScript are on for the page's scripts and the injected image handler.
        mSettings.setAppCacheEnabled(false);
        mSettings.setDomStorageEnabled(true);
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mSettings.setJavaScriptEnabled(true);
        mSettings.setGeolocationEnabled(true);
        mSettings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Appends the app's version name to the default user agent.
        mSettings.setUserAgentString(mSettings.getUserAgentString() + " SampleApp/" + AppInfo.getVersionName(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // The bridge name must match window.imagelistner in injectImageClickScript, or image taps
        // reach nothing.
        mWebView.addJavascriptInterface(new JavascriptImageBridge(this), "imagelistner");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtils.log("onLoadResource: " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation inside the page opens in CommonBrowserActivity, and returning
                // true keeps this WebView on the agreement page.
                CommonBrowserActivity.start(CommonAgreementActivity.this.activity, 0, "", url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any certificate error, the load is cancelled.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
                // Runs after every finished page, so the script is injected each time; it skips
                // images that already have an onclick, so handlers already set are not replaced.
                injectImageClickScript(mWebView);
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            // Grant geolocation to every origin without asking
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, true, false);
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads go to whatever app handles ACTION_VIEW for the URL, with a toast if
                // none does; empty URLs are ignored.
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

    private void injectImageClickScript(WebView view) {
        // For each img without an onclick, the script stores the image's index on the element and
        // sets a handler. At click time, the handler gathers every image's src and calls openImage
        // with that index and list.
        view.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "if(!objs[i].onclick){" +
                "    objs[i].i = i;" +
                "    objs[i].onclick=function()  " +
                "    {" +
                "      " +
                "     var arr = new Array();" +
                "    for(var j=0; j < objs.length;j++) {" +
                "        arr[j] = objs[j].src;" +
                "    }" +
                "       " +
                "       window.imagelistner.openImage(this.i, arr);  " +
                "     " +
                "    }  " +
                "    " +
                "  }" +
                "  }" +
                "})()");
    }

    /**
     * Called by the page's script on a WebView background thread, not the main thread. It turns
     * the src list into ImageModel entries and opens ShowPicsActivity at the tapped index; a null
     * list does nothing.
     */
    private class JavascriptImageBridge {
        private Context context;

        public JavascriptImageBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void openImage(int i, String[] pics) {
            if (pics != null) {
                ArrayList<ImageModel> list = new ArrayList<ImageModel>();
                for (int j = 0; j < pics.length; j++) {
                    ImageModel model = new ImageModel();
                    model.setUrl(pics[j]);
                    list.add(model);
                }

                ShowPicsActivity.startWithList(activity, list, i, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == actionButton) {
            // Carries the agreement type so listeners can tell which agreement the action was for;
            // the screen then closes.
            EventBus.getDefault().post(new CommonAgreementActionEvent(agreementType));

            finish();
        }
    }
}
