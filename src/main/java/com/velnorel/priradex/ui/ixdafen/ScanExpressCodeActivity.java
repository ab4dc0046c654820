/*
 * Scans a parcel barcode with the camera and passes the decoded text to other screens. startScan
 * opens the screen only after the camera permission check passes. onResume creates a fresh
 * CameraManager and opens the camera once the preview surface exists, and onPause stops decoding
 * and closes the camera. After the camera opens, a one-shot pre-draw listener maps the on-screen
 * crop frame into camera coordinates as cropRect. handleDecodeResult restarts decoding on an empty
 * result; otherwise it beeps, stops decoding, posts a ScanExpressCodeEvent with the code and
 * finishes.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.DialogFactory;
import app.util.IntentThrottle;
import app.util.PermissionHelper;

import com.velnorel.base.ui.BaseActivity;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.priradex.model.eventBus.ScanExpressCodeEvent;
import com.velnorel.priradex.utils.scan.BeepManager;
import com.velnorel.priradex.utils.scan.CaptureActivityHandler;
import com.velnorel.priradex.utils.scan.InactivityTimer;

import camera.CameraManager;

import org.greenrobot.eventbus.EventBus;

import cc.fentefen.youbiquan.R;

import java.io.IOException;

/**
 * Desc: 扫描快递条形码
 */
public class ScanExpressCodeActivity extends BaseActivity implements SurfaceHolder.Callback{

    private SurfaceView surfaceView = null;

    /**
     * surface holder 之前已经是否初始化完成
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private CameraManager cameraManager;
    private CaptureActivityHandler captureHandler;
    /**
     * 手机屏幕宽度
     */
    private int screenWidth;
    /**
     * Null until the first pre-draw after the camera opens; setupCropRect replaces it.
     */
    private Rect cropRect;
    /**
     * 是否是相机打开错误
     */
    private boolean cameraError;
    private LinearLayout scanContainer;
    private View cropLayout;
    private ImageView scanLine;
    private View cropOuterLayout;

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public CaptureActivityHandler getHandler() {
        return captureHandler;
    }

    public static void startScan(BaseActivity activity) {
        // The activity is started only when requestPermissions returns true; the prompt gives a
        // message for CAMERA and an empty string for any other permission.
        if (activity.requestPermissions(new PermissionHelper.PermissionPrompt() {
            @Override
            public String getPrompt(String permission) {
                String prompt;
                switch (permission) {
                    case Manifest.permission.CAMERA:
                        prompt = "由于获取不了相机权限，无法正常使用邮币圈扫描快递条形码功能";
                        break;
                    default:
                        prompt = "";
                        break;
                }
                return prompt;
            }
        }, 100, Manifest.permission.CAMERA)){
            Intent intent = new Intent(activity, ScanExpressCodeActivity.class);
            IntentThrottle.getInstance().startActivity(activity, intent);
        }
    }

    @Override
    protected int getLayoutId() {
        // Keeps the screen awake while scanning; the flag is added before the layout is returned.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.ixdafen_activity_scan_express_code;
    }

    @Override
    protected boolean shouldInit() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        beepManager = new BeepManager(this);
        inactivityTimer = new InactivityTimer(this);

        return true;
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitle("扫描快递条形码");
        toolbar.setNavigationIcon(R.drawable.app_titlebar_back_with_bg);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Menu item id 1 is the torch toggle; turnOnTorch and turnOffTorch swap its icon to match
        // the torch state.
        toolbar.getMenu().add(Menu.NONE, 1, 1, "").setIcon(R.drawable.ixdafen_turn_off_icon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1://打开/关闭闪光灯
                        // cameraManager is set in onResume, so this toggle assumes the screen has
                        // resumed.
                        if (cameraManager.isTorchOn()) {
                            turnOffTorch();
                        } else {
                            turnOnTorch();
                        }
                    default:
                        break;
                }

                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        scanContainer = (LinearLayout) findViewById(R.id.scan_container);
        cropLayout = findViewById(R.id.scan_crop_layout);
        cropOuterLayout = findViewById(R.id.scan_crop_layout_layout);
        ViewGroup.LayoutParams params = cropLayout.getLayoutParams();
        // The crop frame is two thirds of the screen width and 80 dp high, e.g. 720 px wide on a
        // 1080 px screen.
        params.width = screenWidth * 2 / 3;
        params.height = DensityUtils.dpToPx(this, 80);
        cropLayout.setLayoutParams(params);

        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        // Moves the scan line from its own position down by the full parent height, over 4
        // seconds, restarting from the top forever (repeat count -1).
        TranslateAnimation mAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
        mAnimation.setDuration(4000);
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(mAnimation);
    }

    /**
     * 打开闪光灯
     */
    private void turnOnTorch() {
        // The null check covers calls before onResume has created a camera manager.
        if (cameraManager != null) {
            cameraManager.enableTorch();
            toolbar.getMenu().findItem(1).setIcon(R.drawable.ixdafen_turn_on_icon);
        }
    }

    /**
     * 关闭闪光灯
     */
    private void turnOffTorch() {
        if (cameraManager != null) {
            cameraManager.disableTorch();
            toolbar.getMenu().findItem(1).setIcon(R.drawable.ixdafen_turn_off_icon);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new manager each resume pairs with closeDriver in onPause, so no camera state carries
        // over a pause.
        cameraManager = new CameraManager(getApplication());

        // Cleared so openCamera builds a new CaptureActivityHandler for the new camera manager.
        captureHandler = null;

        beepManager.updatePrefs();

        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            openCamera(surfaceView.getHolder());
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceView.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // Decoding is stopped before the camera is closed, so the handler is never left using a
        // closed driver.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        if (!cameraError) {
            turnOffTorch();
        }
        beepManager.close();
        inactivityTimer.close();
        // 关掉相机
        cameraManager.closeDriver();
        // When no surface came up while resumed, the callback added in onResume is removed so
        // surfaceCreated cannot open the camera while paused.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (beepManager != null) {
            beepManager.release();
        }

        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag makes sure only the first creation opens the camera; onResume handles a surface
        // that already exists.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for surfaceCreated instead of opening the camera on a
        // surface that is gone.
        hasSurface = false;
    }

    private void openCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Returns early when the camera is already open, so a second call does not open the driver
        // twice.
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // The handler is created only once per resume, since onResume sets it to null.
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, cameraManager);
            }

            // The crop mapping needs the camera resolution, so it is set up only after openDriver
            // succeeds.
            setupCropRect();
        } catch (IOException ioe) {
            // Both failure kinds mark cameraError and offer only an exit from the screen.
            cameraError = true;
            showCameraErrorDialog();
        } catch (RuntimeException e) {
            cameraError = true;
            showCameraErrorDialog();
        }
    }

    private void showCameraErrorDialog() {
        DialogFactory.newAlertDialogBuilder(this)
                .setMessage("相机无法打开，请确保开启拍照权限")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * 设置剪切区域
     */
    private void setupCropRect() {
        cropLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // x and y are swapped: the camera resolution is read as landscape while the view
                // is portrait, so the preview width is resolution.y.
                int width = cameraManager.getCameraResolution().y;
                int height = cameraManager.getCameraResolution().x;

                int outerWidth = cropLayout.getWidth();
                int outerHeight = cropLayout.getHeight();

                int containerWidth = scanContainer.getWidth();
                int containerHeight = scanContainer.getHeight();

                // Each view pixel is scaled by camera size over container size, multiplying first
                // so integer division keeps precision. With width 1080, container width 1080 and a
                // frame left edge of 180, x is 180 and the cropped width stays 720.
                int x = cropLayout.getLeft() * width / containerWidth;
                // The top comes from the outer crop layout, not the inner frame. With height 1920,
                // container height 1600 and a top of 600, y = 600*1920/1600 = 720.
                int y = cropOuterLayout.getTop() * height / containerHeight;

                int croppedWidth = outerWidth * width / containerWidth;
                int croppedHeight = outerHeight * height / containerHeight;
                //剪切区域
                cropRect = new Rect(x, y, x + croppedWidth, y + croppedHeight);

                // The listener removes itself so the rectangle is computed once per camera open,
                // not on every frame.
                cropLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
    }

    public void handleDecodeResult(String code) {
        // An empty decode is not a result, so the preview and decoding restart and the screen
        // stays open.
        if (TextUtils.isEmpty(code)) {
            captureHandler.restartPreviewAndDecode();
        } else {
            //关闭闪光灯
            if (cameraManager.isTorchOn()) {
                turnOffTorch();
            }
            //声音/震动
            beepManager.playBeepSoundAndVibrate();
            inactivityTimer.onActivity();
            //停止解码
            captureHandler.stopDecode();
            //发送事件
            EventBus.getDefault().post(new ScanExpressCodeEvent(code));
            finish();
        }
    }
}
