/*
 * Downloads a new APK version while a dialog shows its progress, then starts the system installer.
 * run deletes any earlier file of that name, starts a task on the handler that polls the shared
 * progress field every 300 ms, and then calls the downloader, whose callback writes that field.
 * When progress reaches 100, by completion or by the failure path setting it, the poller launches
 * the installer if the file passes the signature check and closes the dialog.
 */
package app.support;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import app.util.DialogFactory;
import app.util.FileDownloader;
import app.util.StorageDirs;

import java.io.File;
import java.util.Arrays;

/**
 * Desc: Apk下载
 */
public class ApkDownloader implements Runnable {

    private Context context;

    private Dialog progressDialog ;
    private AlertDialog.Builder dialogBuilder;
    private ProgressBar progressBar;
    private TextView versionText;
    private TextView progressText;

    private String downloadUrl;
    private String versionName;

    /**
     * Written by the download callback and read by the polling task on the handler's thread;
     * volatile makes each new value visible there. A value of 100 or more ends polling.
     */
    private volatile int progress;

    /**
     * Bound to the looper of the thread that constructs this object, so every dialog update runs
     * there.
     */
    private Handler  handler  = new Handler();

    public ApkDownloader(Context context, String downloadUrl, String versionName) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.versionName = versionName;

        dialogBuilder = DialogFactory.newAlertDialogBuilder(context);

        LayoutInflater inflate = LayoutInflater.from(context);
        View layout = inflate.inflate( R.layout.dialog_download_new_version_layout, null);
        dialogBuilder.setView(layout);

        progressBar = (ProgressBar) layout.findViewById(R.id.download_progress_bar);
        progressBar.setMax(100);

        versionText = (TextView) layout.findViewById(R.id.version_tv);
        versionText.setText(String.format(context.getResources().getString(R.string.app_name)+"V%s版本", versionName));

        progressText = (TextView) layout.findViewById(R.id.notification_download_progress_tv);
    }

    @Override
    public void run() {
        // The file name joins the version name, so version 2.1 gives youbiquan2.1.apk in the
        // download directory.
        final File apkFile = new File(StorageDirs.getDownloadDir(context),
                "youbiquan" + versionName + ".apk");
        // 如果本地文件已经存在，就删除重新下载
        if (apkFile.exists()) {
            apkFile.delete();
        }

        // Each pass shows the latest progress, shows the dialog the first time through, and
        // reposts itself until progress reaches 100.
        handler.post( new Runnable() {
            @Override
            public void run() {
                progressText.setText(progress + "%");
                progressBar.setProgress(progress);
                if (progressDialog == null) {
                    progressDialog = dialogBuilder.show();
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                if (progress >= 100) {
                    // The installer is started only when the file exists and is signed like the
                    // running app; otherwise the dialog just closes.
                    if (apkFile.exists() && apkFile.isFile() && isSignedLikeThisApp(apkFile)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(
                                Uri.fromFile(apkFile),
                                "application/vnd.android.package-archive");
                        context.startActivity(intent);
                    }

                    // 下载完毕 进度条取消显示
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else {
                    handler.postDelayed(this, 300);
                }

            }
        });

        try {
            // 下载最新的Apk
            FileDownloader.download(
                    context, downloadUrl, apkFile, new FileDownloader.DownloadListener2() {

                        @Override
                        public void onProgress(String url, int progresss) {
                            progress = progresss;
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
            // 下载失败：删除不完整的文件，并让轮询结束、关闭进度框
            apkFile.delete();
            // Forcing 100 lets the polling task stop and close the dialog; the install step is
            // then skipped because the file no longer exists.
            progress = 100;
        }
    }

    /**
     * Returns true only when the archive parses, carries at least one signature, declares this
     * app's package name, and has a signature array equal to the installed app's array element by
     * element in the same order. A NameNotFoundException gives false.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
