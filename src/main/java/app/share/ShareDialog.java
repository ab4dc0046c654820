/*
 * Drives the share sheet for one activity and one content type. A ShareMenuBuilder is passed to
 * setListener, which builds the platform items and fills the dialog view. show() then opens the
 * dialog, and tapping an item dismisses it and calls startShare. share() skips the dialog and
 * shares directly once login passes. startShare checks that the target app is installed and that
 * storage permission is granted, then hands the built content to a UmengShareChannel wired to the
 * listener. On success, that listener requests share credit and shows the result in the activity's
 * tip dialog.
 */
package app.share;

import android.Manifest;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.ApiEndpoints;

import app.callback.ResponseCallback;
import app.login.LoginManager;
import app.share.umeng.UmengShareChannel;
import app.util.IntegerUtils;
import app.util.PermissionHelper;
import app.util.ResourceUtil;
import app.util.ToastUtil;

import com.android.volley.VolleyError;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.velnorel.base.ui.BaseActivity;
import com.zx.datamodels.common.response.DataResponse;

public class ShareDialog {

    private ShareContentType contentType;
    /**
     * Built once by initDialog and reused across later showMenu calls.
     */
    private app.dialog.ShareDialog dialog;
    private BaseActivity activity;
    private ShareChannel shareChannel;

    private ShareMenuBuilder shareMenu;
    /**
     * Created anew by each showMenu call. show() uses it, so showMenu must have run first.
     */
    private app.share2.ShareDialog menuBuilder;

    private LinearLayout contentLayout;

    private boolean initialized;
    private TextView titleView;
    /**
     * Used as the prefix of every status message, e.g. "分享成功" or "准备分享..".
     */
    private String title = "分享";

    public ShareDialog(BaseActivity activity, ShareContentType contentType) {
        this.activity = activity;
        this.contentType = contentType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Replaces the default listener below, so the credit request and tip-dialog messages no longer
     * run for this dialog.
     */
    public void setShareListener(ShareChannel.ShareListener listener) {
        this.listener = listener;
    }

    /**
     * Default listener that turns share events into tip-dialog messages. Each callback returns
     * early once activity is null.
     */
    private ShareChannel.ShareListener listener = new ShareChannel.ShareListener() {
        @Override
        public void onSuccess(ShareType shareType) {
            if (activity == null) {
                return;
            }
            // Reports the share to the server with the content type's code. The share already
            // succeeded, so a network error still shows plain success.
            ApiEndpoints.shareCredit(activity,contentType.getCode(), new ResponseCallback() {
                @Override
                protected void onSuccess(Object data) {
                    handleResponse((DataResponse) data);
                }

                @Override
                protected void onError(VolleyError apiError) {
                    if (activity != null) {
                        activity.getTipDialog().showSuccess(title + "成功");
                    }
                }

                protected void handleResponse(DataResponse<Integer> response) {
                    if (activity == null) {
                        return;
                    }
                    if (response.success()) {
                        Integer score = response.getData();
                        // Only a positive score is shown. For example, data 5 gives "分享成功，获得5积分",
                        // while null or 0 gives just "分享成功".
                        if (score != null && IntegerUtils.intOrZero(score) > 0) {
                            activity.getTipDialog().showSuccess(title + "成功，获得" + score + "积分");
                        } else {
                            activity.getTipDialog().showSuccess(title + "成功");
                        }
                    } else {
                        activity.getTipDialog().showSuccess(title + "成功");
                    }
                }
            });
        }

        @Override
        public void onFailure(ShareType shareType) {
            if (activity != null) {
                activity.getTipDialog().showFail(title + "失败");
            }
        }

        @Override
        public void onCancel(ShareType shareType) {
            if (activity != null) {
                activity.getTipDialog().cancel();
            }
        }

        @Override
        public void onStart(ShareType shareType) {
            if (activity != null) {
                activity.getTipDialog().showLoading("准备" + title + "..");
            }
        }
    };

    /**
     * 分享释放
     */
    public void release() {
        // Detaches the channel's listener and drops this dialog's listener. After this, a later
        // startShare would pass null to the new channel.
        if (shareChannel != null) {
            shareChannel.getMode();
        }
        listener = null;
    }

    /**
     * Stores the builder and builds the menu right away. If getAvailableTypes returns null,
     * buildItems returns null and no menu is built.
     */
    public void setListener(ShareMenuBuilder shareMenu) {
        this.shareMenu = shareMenu;
        if (shareMenu.buildItems() != null) {
            showMenu(shareMenu);
        }
    }

    public ShareMenuBuilder getShareMenu() {
        return shareMenu;
    }

    /**
     * Inflates the layout and looks up the content container, title and cancel button by resource
     * name. The initialized flag keeps this to once per instance.
     */
    private void initDialog(Context context) {
        if (!initialized) {
            dialog = new app.dialog.ShareDialog(context);

            int layout = ResourceUtil.getLayoutResource(context, "app_widget_dialog_share");
            dialog.setContentView(layout);

            int tagContainer = ResourceUtil.getIdResource(context, "dialog_content");
            contentLayout = (LinearLayout) dialog.findViewById(tagContainer);

            int tagTitle = ResourceUtil.getIdResource(context, "share_title");
            titleView = (TextView) dialog.findViewById(tagTitle);
            int tagCancel = ResourceUtil.getIdResource(context, "share_cancel");
            dialog.findViewById(tagCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            initialized = true;
        }
    }

    private void showMenu(ShareMenuBuilder shareMenu) {
        initDialog(activity);
        // Sets the title from the builder, whose default is "分享到" rather than the title field.
        titleView.setText(shareMenu.getShareTitle());

        menuBuilder = new app.share2.ShareDialog(activity);
        if (contentLayout != null) {
            // Clears views from an earlier call so items are not stacked twice.
            contentLayout.removeAllViews();
            View view = menuBuilder.createView(contentType, shareMenu.buildItems());
            contentLayout.addView(view);
        }
    }

    /**
     * Precondition: setListener must have been given a builder with non-null items, because dialog
     * and menuBuilder are created only in that path.
     */
    public void show() {
        if (shareMenu == null) {
            ToastUtil.showShortToast(activity, "数据丢失，不支持分享");
            return;
        }

        // The item listener is attached at each show, replacing the previous one.
        menuBuilder.setListener(new app.share2.ShareDialog.ShareListener() {
            @Override
            public void onShare(Context context, ShareType shareType, ShareContentType shareContentType) {
                dialog.dismiss();
                startShare(shareType);
            }
        });
        dialog.show();
    }

    //外部激活的分享
    public void share(ShareType shareType) {
        // Direct share proceeds only when LoginManager.login returns true for this activity.
        if (LoginManager.getInstance().login(activity)) {
            startShare(shareType);
        }
    }

    private void startShare(final ShareType shareType) {
        // A fresh channel is created per share, and shareChannel keeps the latest one for release.
        shareChannel = new UmengShareChannel(activity, shareType);
        // Only QQ and the two WeChat targets are checked for an installed app; Sina proceeds
        // without a check.
        switch (shareType) {
            case TYPE_QQ:
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                    ToastUtil.showShortToast(activity, "您还没有安装QQ，请先安装才能分享到QQ哦");
                    return;
                }
                break;
            case TYPE_WECHAT:
            case TYPE_WXCIRCLE:
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                    ToastUtil.showShortToast(activity, "您还没有安装微信，请先安装才能分享到微信哦");
                    return;
                }
                break;
        }
        // Asks for external storage write permission with request code 100. The prompt supplies a
        // message only for that permission and null for any other.
        boolean permissionOk = activity.requestPermissions(new PermissionHelper.PermissionPrompt() {
            @Override
            public String getPrompt(String permission) {
                String prompt = null;
                switch (permission) {
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        prompt = "由于获取不了存储空间权限，示例应用无法分享";
                        break;
                }
                return prompt;
            }
        }, 100, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The share runs only if permission is already granted at this call. Otherwise nothing is
        // shared here.
        if (permissionOk) {
            shareChannel.setListener(listener);
            shareChannel.share(shareMenu.buildContent(shareType));
        }
    }

}
