/*
 * Singleton that starts file downloads on a background thread after a storage write permission
 * check for activity contexts. A new download starts only when no earlier task exists or the
 * earlier task reports finished.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.velnorel.base.ui.BaseActivity;

public class Downloader {

  private static volatile Downloader instance;

  private DownloadProgressTask task;

  private Downloader() {
  }

  public static Downloader getInstance() {
    if (instance == null) {
      synchronized (Downloader.class) {
        if (instance == null) {
          instance = new Downloader();
        }
      }
    }
    return instance;
  }

  public void download(Context context, final String fileName, final String url, final String destPath) {
    // Contexts that are not AppCompatActivity skip the check; for those that are, the download
    // proceeds only when requestPermissions returns true, called with request code 100 and the
    // prompt below.
    if (!(context instanceof AppCompatActivity) || ((BaseActivity) context).requestPermissions(new PermissionHelper.PermissionPrompt() {
      @Override
      public String getPrompt(String permission) {
        return "由于获取不了存储空间权限，示例应用无法使用下载功能";
      }
    }, 100, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      // A call made while a task is still running shows a toast instead of starting another
      // download.
      if (task == null || task.isFinished()) {
        task = new DownloadProgressTask(context, fileName, url, destPath);
        new Thread(task).start();
      } else { // 已开始下载
        ToastUtil.showShortToast(context, "正在下载中，请稍等..");
      }
    }
  }
}
