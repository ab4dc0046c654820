// Stand-in for Umeng's update SDK (com.umeng.update, discontinued, not on Maven Central). There is
// no update server: update() answers from the online-config parameters on this machine
// (updateVersionCode, updateVersionName, updateExplain, newVersionUrl), the same ones the app's
// own check reads. A newer build exists when updateVersionCode is above the installed version
// code and newVersionUrl is set.
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.onlineconfig.OnlineConfigAgent;

public class UmengUpdateAgent {

    private static UmengUpdateListener updateListener;
    private static boolean updateOnlyWifi = true;

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** No channel configuration to check here. */
    public static void setUpdateCheckConfig(boolean check) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    /** This stand-in has no dialog of its own: the result always goes to the listener only. */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    /**
     * Reports 0 with the new build, or 1 with null, to the listener. With the Wi-Fi-only option
     * and no Wi-Fi, no check is made and nothing is reported.
     */
    public static void update(Context context) {
        if (updateOnlyWifi && !isWifiConnected(context)) {
            return;
        }
        OnlineConfigAgent config = OnlineConfigAgent.getInstance();
        int newCode = 0;
        try {
            newCode = Integer.parseInt(config.getConfigParams(context, "updateVersionCode"));
        } catch (NumberFormatException e) {
        }
        int installedCode = 0;
        try {
            installedCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String url = config.getConfigParams(context, "newVersionUrl");
        UpdateResponse response = null;
        if (newCode > installedCode && !TextUtils.isEmpty(url)) {
            response = new UpdateResponse(config.getConfigParams(context, "updateVersionName"),
                    config.getConfigParams(context, "updateExplain"), url);
        }
        if (updateListener != null) {
            updateListener.onUpdateReturned(response != null ? 0 : 1, response);
        }
    }

    /** Hands the download link to whatever app on the device opens it. */
    public static void startDownload(Context context, UpdateResponse updateInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.path));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
