/*
 * Base screen that runs a fixed setup sequence in onCreate and handles the loading indicator, soft
 * keyboard, analytics, local broadcasts and runtime permissions. onCreate sets the content view,
 * looks up the toolbar by resource name and, if shouldInit allows, may register a local receiver
 * and then calls initView, initToolbar, initListeners and loadData in that order for subclasses to
 * override. requestPermissions saves the prompt callback and the requested permissions, so
 * onRequestPermissionsResult and onActivityResult can ask again. With
 * FORCE_PERMISSION_REQUEST_CODE the page keeps asking until the permission is granted or the user
 * leaves the page.
 */
package com.velnorel.base.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.velnorel.base.ui.photo.PhotoSelectActivity;
import com.velnorel.base.widget.LoadingImageView;
import com.velnorel.base.widget.toolbar.CustomToolbar;

import app.util.PermissionHelper;
import app.util.ResourceUtil;
import app.util.DialogFactory;

import app.dialog.TipsDialog;

public abstract class BaseActivity extends NoStatusBarActivity implements
        View.OnClickListener {
    protected Activity activity;
    public static final int PERMISSION_REQUEST_CODE = 100;
    protected CustomToolbar toolbar;
    protected View loadingView;
    protected TipsDialog tipDialog;
    // Request code for permissions the page cannot work without
    public static final int FORCE_PERMISSION_REQUEST_CODE = PERMISSION_REQUEST_CODE + 10;
    /**
     * Saved by requestPermissions and reused when a forced request is repeated after a denial or
     * after a return from the settings screen.
     */
    private PermissionHelper.PermissionPrompt promptCallback;
    private String[] pendingPermissions;
    protected LocalBroadcastManager localBroadcastManager;
    /**
     * shouldRegisterReceiver overrides fill this filter, and the receiver is registered with
     * whatever it holds at that point.
     */
    private IntentFilter intentFilter = new IntentFilter();

    public TipsDialog getTipDialog() {
        return tipDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set if code run from the
        // superclass's onCreate reads it.
        activity = this;
        super.onCreate(savedInstanceState);
        int layoutResId = getLayoutId();
        // A layout id of 0 skips setContentView.
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }

        // Every screen gets its own TipsDialog, which onDestroy cancels.
        tipDialog = new TipsDialog(this);
        // Found by the resource name navigationBar, and null when the layout has no such view; the
        // uses of toolbar in this class check for null.
        toolbar = (CustomToolbar) findViewByName("navigationBar");
        if (toolbar != null) {
            if (isToolbarHidden()) {
                toolbar.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
            }
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // When shouldInit returns false, neither the receiver registration, the loading-view
        // lookup nor the init hooks run, so loadingView stays null and showLoading and hideLoading
        // do nothing.
        if (shouldInit()) {
            if (shouldRegisterReceiver(intentFilter)) {
                localBroadcastManager
                        .registerReceiver(localReceiver, intentFilter);
            }
            // Found before initView so subclasses can call showLoading during init or from
            // loadData.
            loadingView = findViewById(getLoadingViewId());
            initView();
            initToolbar();
            initListeners();
            loadData();
            PushAgent.getInstance(this).onAppStart();
        }
    }

    /**
     * Defaults to the id named loading_view; subclasses may return another id.
     */
    protected int getLoadingViewId() {
        return ResourceUtil.getIdResource(this, "loading_view");
    }

    protected boolean isToolbarHidden() {
        return false;
    }

    /**
     * Whether a swipe from the left edge closes the screen; SwipeBackActivity says yes.
     */
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    protected abstract int getLayoutId();

    protected boolean shouldInit() {
        return true;
    }

    protected void initToolbar() {

    }

    protected void initView() {

    }

    protected void initListeners() {

    }

    protected void loadData() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts only if the indicator is still visible, so a hidden indicator is
        // not animated after the screen returns.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE
                && loadingView instanceof LoadingImageView) {
            ((LoadingImageView) loadingView).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animation is stopped whether or not the indicator is visible; hideLoading only hides
        // it and leaves the stopping to this method.
        if (loadingView != null && loadingView instanceof LoadingImageView) {
            ((LoadingImageView) loadingView).stop();
        }
    }

    protected void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            if (loadingView instanceof LoadingImageView) {
                ((LoadingImageView) loadingView).start();
            }
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceived(intent);
        }
    };

    protected void onBroadcastReceived(Intent intent) {
    }

    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        return false;
    }

    protected void unregisterLocalReceiver() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(localReceiver);
        }
    }

    public void showKeyBoard(View view) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .showSoftInput(view, 0);
    }

    public void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); // 弹出软键盘
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Uses the focused view's window token and does nothing when no view has focus. onPause calls
     * it, so the keyboard is closed when the screen leaves the foreground.
     */
    protected void hideSoftInput() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void setupBackNavigation() {
        if (toolbar != null) {
            toolbar.setNavigationIcon(ResourceUtil.getDrawableResource(this,
                    "app_titlebar_back"));

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    finish();
                }
            });
        }
    }

    protected View findViewByName(String idName) {
        return findViewById(ResourceUtil.getIdResource(this, idName));
    }

    public CustomToolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the runtime class's simple name, so each subclass is tracked as its own
        // page; the start and end calls pair with onResume and onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        hideSoftInput();
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Any exception from cancelling is swallowed, so the receiver is still unregistered and
        // super.onDestroy still runs.
        try {
            if (tipDialog != null) {
                tipDialog.cancel();
            }
        } catch (Exception e) {
        }
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(localReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from the settings screen opened for a forced request re-runs requestPermissions
        // with the saved callback and permissions, which starts the cycle again.
        if (requestCode == FORCE_PERMISSION_REQUEST_CODE) {
            requestPermissions(promptCallback, FORCE_PERMISSION_REQUEST_CODE, pendingPermissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results, as when the request is interrupted, are ignored.
        if (grantResults == null || grantResults.length <= 0) {
            return;
        }
        // Only the first denied permission is handled, because both branches below return after
        // it.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED && permissions.length > i) {
                String permission = permissions[i];
                // After a denial, no rationale allowed means the system will not ask again, so a
                // dialog offers the app's settings page instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    // Without a callback the dialog message is empty.
                    String prompt = promptCallback != null ? promptCallback.getPrompt(permission) : "";
                    AlertDialog.Builder alertDialogBuilder = DialogFactory.newAlertDialogBuilder(this)
                            .setTitle("权限申请")
                            .setMessage(prompt);

                    // A forced request also offers leaving the page, and the dialog cannot be
                    // cancelled, so the user must choose settings or exit.
                    if (requestCode == FORCE_PERMISSION_REQUEST_CODE) {
                        alertDialogBuilder.setNegativeButton("退出当前页", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }

                    alertDialogBuilder.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    // Only forced requests wait for a result, so onActivityResult
                                    // can request again when the user returns.
                                    if (requestCode == FORCE_PERMISSION_REQUEST_CODE) {
                                        BaseActivity.this.startActivityForResult(intent, requestCode);
                                    } else {
                                        BaseActivity.this.startActivity(intent);
                                    }
                                }
                            });

                    if (requestCode == FORCE_PERMISSION_REQUEST_CODE) {
                        alertDialogBuilder.setCancelable(false);
                    }

                    alertDialogBuilder.show();
                    return;
                } else if (requestCode == FORCE_PERMISSION_REQUEST_CODE) {
                    // The rationale is still allowed, so a forced request just asks again at once.
                    requestPermissions(promptCallback, requestCode, pendingPermissions);
                }
                return;
            }
        }
    }

    /**
     * Returns true when there is nothing to request; otherwise it returns PermissionHelper's
     * answer, and the grant results arrive later in onRequestPermissionsResult.
     */
    public boolean requestPermissions(PermissionHelper.PermissionPrompt promptCallback, int requestCode, String... permissions) {
        this.promptCallback = promptCallback;
        pendingPermissions = permissions;
        return permissions == null || permissions.length <= 0 || PermissionHelper.requestPermissionsIfNeeded(this, requestCode, permissions);
    }

    /**
     * Works on the activity passed in, not on this one. The photo picker opens only when the
     * helper reports the permissions as allowed, and it receives requestCode and limit. The plain
     * request code is used, so a denial offers settings but no exit.
     */
    public boolean checkPhotoPermissions(BaseActivity activity, int limit, final int requestCode) {
        boolean permissionsAllowed = activity.requestPermissions(new PermissionHelper.PermissionPrompt() {
            @Override
            public String getPrompt(String permission) {
                String prompt = null;
                // Any other permission gets a null prompt.
                switch (permission) {
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        prompt = "由于获取不了存储空间权限，SampleApp无法选择上传图片";
                        break;
                    case Manifest.permission.CAMERA:
                        prompt = "由于获取不了相机权限，SampleApp无法使用拍照上传图片";
                        break;
                }
                return prompt;
            }
        }, PERMISSION_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        if (permissionsAllowed) {
            PhotoSelectActivity.start(activity, requestCode, limit);
        }
        return permissionsAllowed;
    }
}
