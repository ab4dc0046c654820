/*
 * Lets the user attach a cropped screenshot and submit it as a margin application, with an
 * explanatory article shown in a WebView above the form. The flow runs in a fixed order.
 * PhotoTaker takes or picks a photo and crops it, onActivityResult passes the result back to it,
 * and the crop callback stores imagePath and shows a preview. The confirm button then uploads the
 * file through ImageUploader, and only a successful upload goes on to StoreApi2.applyMargin. A
 * JavaScript bridge named "imagelistner" receives taps on the article's images and opens them in
 * ShowPicsActivity.
 */
package com.velnorel.priradex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;

import com.android.volley.VolleyError;

import com.qiniu.android.storage.UploadManager;
import com.velnorel.base.model.ImageModel;
import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.base.ui.ShowPicsActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.common.utils.AppInfo;
import com.velnorel.common.utils.LogUtils;
import com.zx.datamodels.common.response.Response;

import app.callback.ResponseCallback;
import app.dialog.BottomButtonDialog;
import app.store.StoreApi2;
import app.util.ActivityUtils;
import app.util.IntentThrottle;
import app.util.ImageUploader;
import app.util.PhotoTaker;
import app.util.ResourceUtil;
import app.util.ToastUtil;

import java.util.ArrayList;

public class PriradexApplyMarginsActivity extends SwipeBackActivity{
    private WebView webView;
    private View uploadImageButton;
    private ImageView marginsImageView;
    private View sureButton;
    /**
     * Local path of the last cropped image. It stays null until a crop finishes, and it gates both
     * the preview tap and the submit button.
     */
    private String imagePath;

    private PhotoTaker imagePicker;
    private BottomButtonDialog imagePickDialog;
    /**
     * Remote URL returned by the last upload. It is cleared on every new crop so that an earlier
     * upload's URL is never submitted for a different image.
     */
    private String uploadedUrl;
    private UploadManager uploadManager;

    public static void launch(Context context) {
        Intent intent = new Intent(context, PriradexApplyMarginsActivity.class);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutResource(this, "priradex_activity_apply_margins");
    }

    @Override
    protected boolean shouldInit() {
        imagePicker = new PhotoTaker(this);
        // Sets the crop size used by every later takePhoto or pickPhoto call. It must be set here,
        // before any pick can start.
        imagePicker.setCropSize(1200, 800);
        uploadManager = new UploadManager();
        return true;
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitle("缴纳保证金");
        setupBackNavigation();
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewByName("webView");
        uploadImageButton = findViewByName("upload_img_btn");
        marginsImageView = (ImageView) findViewByName("margins_img_iv");
        sureButton = findViewByName("sure_btn");

        setupWebView(webView);
    }

    @Override
    protected void initListeners() {
        uploadImageButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        marginsImageView.setOnClickListener(this);

        // Runs only after onActivityResult has passed the result to imagePicker. It decodes the
        // cropped file, shows it, and records its path as the image to submit.
        imagePicker.setCropCallback(new PhotoTaker.CropResultListener() {
            @Override
            public boolean onCropResult(String path, Uri resultUri) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // With inJustDecodeBounds false, decodeFile returns the full bitmap rather than
                // only filling in its dimensions.
                opts.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(path, opts);

                marginsImageView.setImageBitmap(bitmap);

                imagePath = path;
                uploadedUrl = null;

                return true;
            }
        });
    }

    @Override
    protected void loadData() {
        // Fixed article id, formatted into the article URL and reloaded each time loadData runs.
        int articleId = 189;
        String url = String.format("https://www.app.example/frontend/static/article/%d", articleId);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        // Picks the action by comparing identity with the three views that initListeners
        // registered with this activity.
        if(view == uploadImageButton) {
            showImagePickDialog();
        } else if(view == marginsImageView) {
            if(!TextUtils.isEmpty(imagePath)) {
                ImageModel imageModel = new ImageModel();
                imageModel.setUrl("file://" + imagePath);
                ShowPicsActivity.startWithModel(activity, imageModel, null);
            }
        } else if(view == sureButton) {
            // Submitting requires a cropped image; without one the user only gets a toast and
            // nothing is sent.
            if(TextUtils.isEmpty(imagePath)) {
                ToastUtil.showShortToast(this, "请上传截图");
            } else {
                uploadImage();
            }
        }
    }

    private void uploadImage() {
        // Shows the loading dialog and disables the confirm button for the whole
        // upload-then-submit chain, so it cannot be started twice. Each failure path below enables
        // the button again.
        tipDialog.showLoading("提交中..");
        sureButton.setEnabled(false);
        new ImageUploader().upload(this, imagePath, "margins", new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                uploadedUrl = url;
                submitMargins();
            }

            @Override
            public void onError() {
                tipDialog.showFail("上传图片失败");
                sureButton.setEnabled(true);
            }
        });
    }

    private void submitMargins() {
        // Sends the uploaded URL with the constant 1. On success it broadcasts
        // action_apply_priradex_margins through the local broadcast manager and then calls
        // ActivityUtils.finishDelayed.
        StoreApi2.applyMargin(this, uploadedUrl, 1, new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((Response)data);
            }

            protected void handleResponse(Response response) {
                if(response.success()) {
                    tipDialog.showSuccess("提交成功");

                    localBroadcastManager.sendBroadcast(new Intent("action_apply_priradex_margins"));

                    ActivityUtils.finishDelayed(activity);
                } else {
                    // A rejected application shows the server's message and lets the user try
                    // again without picking a new image.
                    tipDialog.showFail(response.getMsg());
                    sureButton.setEnabled(true);
                }
            }

            @Override
            protected void onError(VolleyError err) {
                // On a network error the dialog is dismissed without a failure message, and only
                // the button is enabled again.
                tipDialog.dismiss();
                sureButton.setEnabled(true);
            }
        });
    }

    public void showImagePickDialog() {
        // Builds the picker dialog once, on first use, and reuses it afterwards. Its button
        // indexes follow the order of insertion: 0 takes a photo, 1 picks from the gallery.
        if(imagePickDialog != null) {
            imagePickDialog.show();
        } else {
            ArrayList<SlideFromBottomDialogButtonModel> buttons = new ArrayList<SlideFromBottomDialogButtonModel>();
            SlideFromBottomDialogButtonModel button1 = new SlideFromBottomDialogButtonModel();
            button1.setText("立即拍照");

            SlideFromBottomDialogButtonModel button2 = new SlideFromBottomDialogButtonModel();
            button2.setText("相册导入");
            buttons.add(button1);
            buttons.add(button2);

            imagePickDialog = new BottomButtonDialog(this, "上传截图", ResourceUtil.getColorResource(activity, "common_desc"), buttons);
            imagePickDialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {
                @Override
                public void onClickPb(int which) {
                    switch (which) {
                        case 0:
                            imagePicker.takePhoto();
                            break;

                        case 1:
                            imagePicker.pickPhoto();
                            break;
                    }

                    // Dismisses the dialog after either choice, so reopening it goes back through
                    // the show branch above.
                    imagePickDialog.dismiss();
                }
            });
            imagePickDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without this forwarding PhotoTaker never sees the camera or gallery result, and the crop
        // callback never fires.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(WebView webView) {
        webView.setVerticalScrollbarOverlay(true);

        WebSettings settings = webView.getSettings();
        // App cache is off and the cache mode is LOAD_NO_CACHE, so the article is fetched from the
        // network on every load.
        settings.setAppCacheEnabled(false);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setLoadsImagesAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Appends " AppClient/" plus the app version name to the default user agent.
        settings.setUserAgentString(settings.getUserAgentString() + " AppClient/" + AppInfo.getVersionName(this));
        // The bridge name must match window.imagelistner in the script that injectImageClickScript
        // runs.
        webView.addJavascriptInterface(new ImageListenerBridge(this), "imagelistner");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtils.log("onLoadResource: "+url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page tries to follow opens in CommonBrowserActivity instead.
                // Returning true keeps this WebView on the article.
                CommonBrowserActivity.start(activity, 0, "", url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load rather than continuing.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {//页面加载完成
                // Runs after each page finishes loading, when the img elements exist, so the click
                // handlers attach to all of them.
                injectImageClickScript(webView);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Grants geolocation to the requesting origin for this request only; the last
                // argument false means the grant is not retained.
                callback.invoke(origin, true, false);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whatever app resolves ACTION_VIEW for the URL. If no app
                // does, a toast is shown. An empty URL is ignored.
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
     * For each img that has no onclick handler, the script stores its index and adds a handler.
     * The handler collects every img src in document order and calls openImage(index, srcs). For
     * example, on a page with three images, tapping the second one calls openImage(1, [src0, src1,
     * src2]).
     */
    private void injectImageClickScript(WebView webView) {
        webView.loadUrl(
                "javascript:(function(){" +
                        "var objs = document.getElementsByTagName(\"img\"); " +
                        "for(var i=0;i<objs.length;i++)  " +
                        "{if(!objs[i].onclick){" +
                        "    objs[i].i = i;" +
                        "    objs[i].onclick=function() " +
                        "     " +
                        "{" +
                        "       var arr = new Array();" +
                        "     for(var j=0; j < objs.length;j++) {" +
                        "         arr[j] = objs[j].src" +
                        "     }" +
                        "        window.imagelistner.openImage(this.i, arr);" +
                        "      }" +
                        "   " +
                        "   }" +
                        "  }" +
                        "})()");
    }

    // 继承自Object类
    private class ImageListenerBridge {
        private Context context;

        public ImageListenerBridge(Context c) {
            context = c;
        }

        // 提供一个方法供JS调用
        @JavascriptInterface
        public void openImage(int i, String[] urls) {
            // Called from page JavaScript, which the @JavascriptInterface annotation allows. It
            // wraps each URL in an ImageModel and opens the gallery at position i. A null array
            // opens nothing.
            if(urls != null) {
                ArrayList<ImageModel> imageModels = new ArrayList<ImageModel>();

                for (int j = 0; j < urls.length; j++) {
                    ImageModel imageModel = new ImageModel();
                    imageModel.setUrl(urls[j]);

                    imageModels.add(imageModel);
                }

                ShowPicsActivity.startWithList(activity, imageModels, i, null);
            }
        }
    }

}
