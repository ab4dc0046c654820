/*
 * Screen with two toggles that show and change share authorization for SHARE_MEDIA.SINA and
 * SHARE_MEDIA.QZONE through UMShareAPI. Toggle state is read from isAuthorize in initView and
 * again on each onResume. A tap restores the toggle's previous state and calls
 * updateAuthorization, which sets the toggle only when the OAuth or delete callback completes. A
 * loading dialog covers each request, and the callbacks replace it with a success or failure
 * message or dismiss it.
 */
package com.velnorel.youbiquan.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ToggleButton;

import cc.fentefen.youbiquan.R;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;

import app.util.IntentThrottle;

import java.util.Map;

public class SettingShareManagerActivity extends SwipeBackActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingShareManagerActivity.class);
        IntentThrottle.startActivity(context, intent);
    }

    private ToggleButton sinaToggle;
    private ToggleButton qqToggle;
    private UMShareAPI shareApi;
    /**
     * Created with the activity, and used to post the success and failure dialogs of the OAuth
     * callback through its message queue.
     */
    private Handler handler = new Handler();

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_share_manager;
    }

    @Override
    protected void initView() {
        shareApi = UMShareAPI.get(this);
        sinaToggle = (ToggleButton) findViewById(R.id.setting_share_manager_sina);
        qqToggle = (ToggleButton) findViewById(R.id.setting_share_manager_qq);
        // The QQ toggle reflects the QZONE authorization, not a separate QQ one.
        boolean sinaAuth = shareApi.isAuthorize(this, SHARE_MEDIA.SINA);
        boolean qqAuth = shareApi.isAuthorize(this, SHARE_MEDIA.QZONE);
        sinaToggle.setChecked(sinaAuth);
        qqToggle.setChecked(qqAuth);
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        getToolbar().setTitle("分享管理");
    }

    @Override
    protected void initListeners() {
        sinaToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton flips itself before the click listener runs, so checked is the
                // requested state: tapping an off toggle gives true, the toggle is put back to
                // off, and authorization starts.
                boolean checked = sinaToggle.isChecked();
                sinaToggle.setChecked(!checked);
                updateAuthorization(checked, SHARE_MEDIA.SINA);
            }
        });
        qqToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = qqToggle.isChecked();
                qqToggle.setChecked(!checked);
                updateAuthorization(checked, SHARE_MEDIA.QZONE);
            }
        });
    }

    /**
     * A true checked starts OAuth for the platform and a false one deletes its authorization;
     * which toggle the callbacks update is chosen by comparing platform with SHARE_MEDIA.SINA.
     */
    private void updateAuthorization(boolean checked, final SHARE_MEDIA platform) {
        if (checked) {
            shareApi.doOauthVerify(activity, platform, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    // Authorization counts as successful only when the result map exists and holds
                    // a non-empty uid; a complete callback without one is reported as a failure.
                    boolean success = false;
                    if (map != null) {
                        String uid = map.get("uid");
                        if (!TextUtils.isEmpty(uid)) {
                            success = true;
                        }
                    }
                    if (success) {
                        (platform == SHARE_MEDIA.SINA ? sinaToggle : qqToggle).setChecked(true);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                tipDialog.showSuccess("授权成功");
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                tipDialog.showFail("授权失败");
                            }
                        });
                    }
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    // Errors and cancels only dismiss the loading dialog and leave the toggle in
                    // its previous state.
                    tipDialog.dismiss();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    tipDialog.dismiss();
                }
            });
            // The loading dialog is shown right after the request is started, and the callbacks
            // above later replace or dismiss it.
            tipDialog.showLoading("授权中...");
        } else {
            shareApi.deleteOauth(activity, platform, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    (platform == SHARE_MEDIA.SINA ? sinaToggle : qqToggle).setChecked(false);
                    // Only after a completed delete is the toggle turned off; a delete error
                    // leaves it on.
                    tipDialog.showSuccess("解除成功");
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    tipDialog.showFail("解除失败");
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    tipDialog.dismiss();
                }
            });
            tipDialog.showLoading("解除授权...");
        }
    }

    @Override
    protected void onResume() {
        // Skips the refresh while the toggles are not yet bound, and otherwise picks up any change
        // in authorization made while this screen was in the background.
        if (sinaToggle != null && qqToggle != null) {
            boolean sinaAuth = shareApi.isAuthorize(this, SHARE_MEDIA.SINA);
            boolean qqAuth = shareApi.isAuthorize(this, SHARE_MEDIA.QZONE);
            sinaToggle.setChecked(sinaAuth);
            qqToggle.setChecked(qqAuth);
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result of the OAuth screen to UMShareAPI, which needs it before the auth
        // listener can receive its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
