/*
 * Shows a payment instruction page in a WebView and lets the buyer attach a payment screenshot as
 * proof for one order. The image comes from PhotoTaker, through the camera or the album, and is
 * cropped; the crop callback stores the local path. The confirm button then uploads the file and
 * sends the returned URL with the order id. imagePath and uploadedImageUrl are the state shared
 * between the picker, the preview and the submit chain. Links inside the page open in a separate
 * browser activity, and an injected script routes taps on page images to a native image viewer
 * through a JavaScript bridge.
 */
package com.velnorel.priradex.ui.ixdafen.order;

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

import app.callback.ResponseCallback;
import app.dialog.BottomButtonDialog;
import app.store.StoreApi;
import app.util.ActivityUtils;
import app.util.ImageUploader;
import app.util.IntentThrottle;
import app.util.PhotoTaker;
import app.util.ResourceUtil;
import app.util.ToastUtil;

import com.android.volley.VolleyError;

import com.velnorel.base.model.ImageModel;
import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.base.ui.ShowPicsActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.common.utils.AppInfo;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderStatusChangedEvent;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Order;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import cc.fentefen.youbiquan.R;

/**
 * 银联支付
 */
public class IxdaFenUnionPayToPayActivity extends SwipeBackActivity {

    public static void start(Context context, Order order) {
        Intent intent = new Intent(context, IxdaFenUnionPayToPayActivity.class);
        intent.putExtra("extra_order_object", order);
        IntentThrottle.startActivity(context, intent);
    }

    private WebView webView;
    private View uploadImgBtn;
    private ImageView marginsImageView;
    private View sureBtn;
    private BottomButtonDialog pickerDialog;
    private PhotoTaker imagePicker;
    private String imagePath;
    private String uploadedImageUrl;

    private Order order;

    @Override
    protected int getLayoutId() {
        return R.layout.priradex_activity_apply_margins;
    }

    @Override
    protected boolean shouldInit() {
        // Without an order there is nothing to attach proof to, so returning false stops the rest
        // of the setup.
        this.order = (Order) getIntent().getSerializableExtra("extra_order_object");
        if (order == null) {
            return false;
        }
        imagePicker = new PhotoTaker(this);
        // Picked images are cropped to 1200 by 800 before the crop callback below receives them.
        imagePicker.setCropSize(1200, 800);
        return true;
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitle("银行卡付款");
        setupBackNavigation();
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewByName("webView");
        uploadImgBtn = findViewByName("upload_img_btn");
        marginsImageView = (ImageView) findViewByName("margins_img_iv");
        sureBtn = findViewByName("sure_btn");

        configureWebView(webView);
    }

    @Override
    protected void initListeners() {
        uploadImgBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        marginsImageView.setOnClickListener(this);

        // A new crop replaces the preview and the stored path, and clears any URL from an earlier
        // upload, so the next submit sends only the new file.
        imagePicker.setCropCallback(new PhotoTaker.CropResultListener() {
            @Override
            public boolean onCropResult(String path, Uri uri) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // False is also the default, so the whole bitmap is decoded at full size for the
                // preview.
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                marginsImageView.setImageBitmap(bitmap);
                imagePath = path;
                uploadedImageUrl = null;
                return true;
            }
        });// 裁剪回调
    }

    @Override
    protected void loadData() {
        String urlFormat = "https://www.spot-market.example/frontend/static/article/%d";
        // Fills the article id into the %d placeholder of the format string to build the page
        // address.
        String url = String.format(urlFormat, 277);

        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v == uploadImgBtn) {
            showImagePickerDialog();
        } else if (v == marginsImageView) {
            // The preview opens the viewer only after an image has been picked, using a file URI
            // built from the local path.
            if (!TextUtils.isEmpty(imagePath)) {
                ImageModel imageModel = new ImageModel();
                imageModel.setUrl("file://" + imagePath);
                ShowPicsActivity.startWithModel(activity, imageModel, null);
            }
        } else if (v == sureBtn) {
            // Submitting requires a picked image; the upload then runs first and the proof request
            // follows only when it succeeds.
            if (TextUtils.isEmpty(imagePath)) {
                ToastUtil.showShortToast(this, "请上传截图");
                return;
            }
            uploadImage();
        }
    }

    private void uploadImage() {
        tipDialog.showLoading("提交中..");
        // Disabled for the whole upload-then-submit chain so repeated taps cannot send duplicates;
        // each failure path turns it back on, and success leaves it off while the screen closes.
        sureBtn.setEnabled(false);
        ImageUploader uploader = new ImageUploader();
        uploader.upload(this, imagePath, "ixdafen", new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(String imageUrl) {
                uploadedImageUrl = imageUrl;
                // Chained from the upload success so the proof request always carries a fresh URL.
                submitPaymentProof();
            }

            @Override
            public void onError() {
                tipDialog.showError("上传图片失败");
                sureBtn.setEnabled(true);
            }
        });
    }

    private void submitPaymentProof() {
        Order proofOrder = new Order();
        proofOrder.setOrderId(order.getOrderId());
        proofOrder.setPaymentProofPictures(uploadedImageUrl);

        StoreApi.uploadPaymentProof(this, proofOrder,
                new ResponseCallback<Response>() {
                    @Override
                    protected void onSuccess(Response res) {
                        if (res.success()) {
                            tipDialog.showSuccess("提交成功");
                            EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                            ActivityUtils.finishDelayed(activity);
                        } else {
                            tipDialog.showError(res.getMsg());
                            sureBtn.setEnabled(true);
                        }
                    }

                    @Override
                    protected void onError(VolleyError apiError) {
                        tipDialog.dismiss();
                        sureBtn.setEnabled(true);
                    }
                }
        );
    }

    public void showImagePickerDialog() {
        // The dialog is built once and then reused; the button indices in the listener follow the
        // order in which the models are added.
        if (pickerDialog != null) {
            pickerDialog.show();
        } else {
            ArrayList<SlideFromBottomDialogButtonModel> buttonModels = new ArrayList<>();

            SlideFromBottomDialogButtonModel cameraButton = new SlideFromBottomDialogButtonModel();
            cameraButton.setText("立即拍照");
            SlideFromBottomDialogButtonModel albumButton = new SlideFromBottomDialogButtonModel();
            albumButton.setText("相册导入");

            buttonModels.add(cameraButton);
            buttonModels.add(albumButton);
            pickerDialog = new BottomButtonDialog(this, "上传截图", ResourceUtil.getColorResource(activity, "common_desc"), buttonModels);

            pickerDialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {
                @Override
                public void onClickPb(int i) {
                    switch (i) {
                        case 0:
                            //立即拍照
                            imagePicker.takePhoto();

                            break;
                        case 1:
                            //相册导入
                            imagePicker.pickPhoto();
                            break;
                    }
                    pickerDialog.dismiss();
                }
            });
            pickerDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and album results arrive at the activity and are passed to PhotoTaker, which then
        // calls the crop callback.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        webView.setVerticalScrollbarOverlay(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 支持JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持JS
        webSettings.setJavaScriptEnabled(true);
        // 支持地理定位功能
        webSettings.setGeolocationEnabled(true);
        // 支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // setMixedContentMode exists only from API 21, and compatibility mode lets an HTTPS page
        // load some HTTP resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Appends the app's version name after the token " Ybq/" to the default user agent, so the
        // page can tell it is running inside the app.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " Ybq/" + AppInfo.getVersionName(this));

        // The name "imagelistner" must match the window.imagelistner object that the injected
        // script calls.
        webView.addJavascriptInterface(new ImageListener(this), "imagelistner");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtils.log("onLoadResource: " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation requested by the page opens in CommonBrowserActivity, and
                // returning true keeps this WebView on the instruction page.
                CommonBrowserActivity.start(activity, 0, "", url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling on any certificate error means the resource does not load.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The script is injected again after each page finishes loading, because handlers
                // attached in an earlier page do not carry over.
                injectImageClickScript(webView);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Location is granted only to https origins, and the false argument means the
                // choice is not remembered.
                boolean secureOrigin = origin != null && origin.toLowerCase().startsWith("https://");
                callback.invoke(origin, secureOrigin, false);
            }
        });

        //有些链接想这样，是形如存储在某个地方的某个文件的下载地址的，需要监听处理，
        // 引导用户可以使用手机内置的下载器或者下载管理器下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Without this check, startActivity would throw ActivityNotFoundException when
                    // no app can open the URL.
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
        // Adds a click handler to each img element that has none, recording its index; a tap
        // collects every image's src in page order and passes the tapped index plus that list to
        // the bridge.
        String script = "javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "if(!objs[i].onclick){" +
                "    objs[i].i = i;" +
                "    objs[i].onclick=function()  " +
                "    {   " +
                "    var arr = new Array();" +
                "     for(var j=0; j < objs.length;j++) {" +
                "         arr[j] = objs[j].src" +
                "     }   " +
                "     window.imagelistner.openImage(this.i, arr);  " +
                "    }  " +
                "    }" +
                "  }" +
                "})()";

        view.loadUrl(script);
    }

    private class ImageListener {

        private Context context;

        public ImageListener(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void openImage(int index, String[] imageUrls) {
            // Called from page script through the bridge; each URL becomes an ImageModel, and the
            // viewer opens at the tapped index.
            if (imageUrls != null) {
                ArrayList<ImageModel> imageModels = new ArrayList<>();
                for (int i = 0; i < imageUrls.length; i++) {
                    ImageModel imageModel = new ImageModel();
                    imageModel.setUrl(imageUrls[i]);
                    imageModels.add(imageModel);
                }
                ShowPicsActivity.startWithList(activity, imageModels, index, null);
            }
        }
    }

}
