/*
 * Dialog that shows a new version's title and scrollable change log and lets the user start or
 * skip the update. It works from either an update SDK response or a plain download URL, version
 * and log, and onCreate picks both the text source and the download path by whether the response
 * is set. With a response the SDK downloads; otherwise the OK button checks storage permission and
 * network, asks for confirmation on mobile data, and runs ApkDownloader on a new thread.
 */
package com.velnorel.youbiquan.widget;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.common.utils.NetworkUtils;

import app.support.ApkDownloader;
import app.util.DialogFactory;
import app.util.PermissionHelper;
import app.util.StatEvents;
import app.util.ToastUtil;

/**
 * 版本更新提示框
 */
public class UpdateDialog extends Dialog {
    private TextView versionText;
    private TextView contentText;
    private TextView cancelButton;
    private TextView okButton;
    private String downloadUrl;
    private String updateLog;
    private String version;
    private AppCompatActivity activity;
    /**
     * When non-null, takes priority over the URL, version and log fields for both the text and the
     * download.
     */
    UpdateResponse updateInfo;

    private void bindViews() {

        versionText = (TextView) findViewById(R.id.dialog_update_version);
        contentText = (TextView) findViewById(R.id.dialog_update_content);
        cancelButton = (TextView) findViewById(R.id.dialog_update_cancel_btn);
        okButton = (TextView) findViewById(R.id.dialog_update_ok_btn);
    }

    public UpdateDialog(AppCompatActivity activity, UpdateResponse updateInfo) {
        super(activity, R.style.transparentDialog);
        this.activity = activity;
        this.updateInfo = updateInfo;
    }

    public UpdateDialog(AppCompatActivity activity, String downloadUrl, String version, String updateLog) {
        super(activity, R.style.transparentDialog);

        this.activity = activity;
        this.downloadUrl = downloadUrl;
        this.version = version;
        this.updateLog = updateLog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_update);

        // Stretches the window to full width while the height wraps the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        bindViews();

        String appName = getContext().getResources().getString(R.string.app_name);
        if (updateInfo != null) {
            versionText.setText(String.format(appName + "V%s更新内容", updateInfo.version));
            contentText.setText(updateInfo.updateLog);
        } else {
            versionText.setText(String.format(appName + "V%s更新", version));
            if (updateLog != null) {
                // Turns literal backslash-n sequences in the log into real line breaks.
                contentText.setText(updateLog.replace("\\n", "\n"));
            }
        }
        // Lets a long log scroll inside the text view.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (updateInfo != null) {
                    UmengUpdateAgent.startDownload(getContext(), updateInfo);
                } else {
                    //申请权限
                    if (!((BaseActivity) activity).requestPermissions(new PermissionHelper.PermissionPrompt() {
                        @Override
                        public String getPrompt(String permission) {
                            return "由于获取不了存储空间权限，邮币圈无法使用下载功能";
                        }
                    }, 100, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        return;
                    }
                    // With no network only a toast is shown, and the dialog is then dismissed.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtil.showShortToast(getContext(), "网络不给力，请确认网络已连接！");
                    } else if (!NetworkUtils.isWifiConnected(getContext())) {
                        // On mobile data a confirmation dialog is shown and this dialog is
                        // dismissed right after, so the download starts only from that dialog's
                        // positive button.
                        DialogFactory.newAlertDialogBuilder(getContext())
                                .setMessage("当前连接的是2G/3G/4G网络，是否继续下载新版本？")
                                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        StatEvents.logEventWithLabel(getContext(), "click_app_updating_confirm_btn_279", version);

                                        // The download runs on its own thread, off the UI thread.
                                        new Thread(new ApkDownloader(getContext(), downloadUrl, version)).start();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    } else {
                        // On Wi-Fi the click is logged with the version as label and the download
                        // starts at once.
                        StatEvents.logEventWithLabel(getContext(), "click_app_updating_confirm_btn_279", version);
                        new Thread(new ApkDownloader(getContext(), downloadUrl, version)).start();
                    }
                }
                // Reached in every path except the permission return above.
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dismiss();
            }
        });
    }
}
