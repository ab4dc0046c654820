/*
 * Downloads an APK to a fixed file name, shows a modal progress dialog meanwhile, and opens the
 * package installer once it is done. run() starts a poller on the Handler and then calls
 * FileDownloader. The download listener writes the volatile progress field, and an exception sets
 * failed. Every 300 ms the poller reads both fields, updates the dialog, and ends the cycle,
 * setting finished, once either says the work is over.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnorel.common.utils.LogUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class DownloadProgressTask implements Runnable {

    private AlertDialog.Builder dialogBuilder;
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the task; the
     * poller and all dialog work run there.
     */
    private Handler handler = new Handler();
    private TextView percentView;
    private volatile int progress;
    private volatile boolean failed;
    private Dialog dialog;
    private ProgressBar progressBar;
    private Context context;
    private String url;
    private TextView appNameView;
    private ImageView iconView;
    private volatile boolean finished;

    public DownloadProgressTask(Context context, String url, String appName, String iconUrl) {
        this.context = context;
        this.url = url;
        dialogBuilder = DialogFactory.newAlertDialogBuilder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        int resource = ResourceUtil.getLayoutResource(context, "app_download_notification_content_view");
        View contentView = inflater.inflate(resource, null);
        dialogBuilder.setView(contentView);
        resource = ResourceUtil.getIdResource(context, "download_progress_bar");
        progressBar = (ProgressBar) contentView.findViewById(resource);
        // The maximum is 100 so the progress value, shown with a percent sign, maps straight onto
        // the bar.
        progressBar.setMax(100);
        resource = ResourceUtil.getIdResource(context, "download_app_name_tv");
        appNameView = (TextView) contentView.findViewById(resource);
        appNameView.setText(appName + "-交易端");
        resource = ResourceUtil.getIdResource(context, "notification_download_progress_tv");
        percentView = (TextView) contentView.findViewById(resource);
        resource = ResourceUtil.getIdResource(context, "download_app_icon");
        iconView = (ImageView) contentView.findViewById(resource);
        ImageLoader.getInstance().displayImage(iconUrl, iconView, DisplayOptionsFactory.youbiquanIconOptions(context));
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        // The flags are reset so the same task instance can be run again.
        finished = false;
        failed = false;
        File appFile = new File(StorageDirs.getDownloadDir(context), "zdExchangeApp.apk");//固定文件名字
        // Removing an older file keeps the exists() check below from installing a stale APK.
        if (appFile.exists()) {
            appFile.delete();
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                percentView.setText(progress + "%");
                progressBar.setProgress(progress);
                if (dialog == null) {
                    // The dialog is created on the first tick and cannot be dismissed by touching
                    // outside it.
                    dialog = dialogBuilder.show();
                    dialog.setCanceledOnTouchOutside(false);
                }

                if (progress >= 100 || failed) {
                    finished = true;
                    // The installer is launched only on success and only if the file is really
                    // there.
                    if (!failed && appFile.exists() && appFile.isFile()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive");
                        context.startActivity(intent);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;//结束循环
                }

                // Reschedules itself every 300 ms until the finish branch above returns.
                handler.postDelayed(this, 300);
            }
        });

        try {
            FileDownloader.download(context, url, appFile, new FileDownloader.DownloadListener2() {
                @Override
                public void onProgress(String url, int progress) {
                    LogUtils.log("progress: " + progress);
                    DownloadProgressTask.this.progress = progress;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Signals the poller to close the dialog without installing anything.
            failed = true;
        }
    }

}
