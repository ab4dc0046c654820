/*
 * Owns one android.hardware.Camera. openDriver opens the default back camera or reuses the open
 * one, then picks the supported preview size nearest the screen, sets continuous or auto focus,
 * and rotates the display 90°. Callers then call startPreview, call requestPreviewFrame once for
 * each frame they want, and finish with stopPreview or closeDriver. Every public method other than
 * the constructor and getCameraResolution is synchronized on the instance, so camera, previewing
 * and torchOn change together.
 */
package camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Desc: 打开后置相机、竖屏预览、闪光灯开关，并按需取一帧预览数据交给解码
 */
public class CameraManager {

    private final Context context;
    private Camera camera;
    /**
     * 预览尺寸(相机的横向尺寸: x 为长边)
     */
    private Point cameraResolution;
    private boolean previewing;
    private boolean torchOn;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * 打开相机并把预览显示到 holder 上
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // Calling again with a camera already open reuses it and only reapplies the surface and
        // parameters; Camera.open returns null when the device has no back-facing camera.
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("Camera.open() failed");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);

        Camera.Parameters parameters = theCamera.getParameters();
        cameraResolution = findPreviewSize(parameters);
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        theCamera.setParameters(parameters);
        // 竖屏显示
        theCamera.setDisplayOrientation(90);
        torchOn = false;
    }

    /**
     * 选一个最接近屏幕(横向看)大小的预览尺寸
     */
    private Point findPreviewSize(Camera.Parameters parameters) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point screen = new Point();
        display.getSize(screen);
        int screenLong = Math.max(screen.x, screen.y);
        int screenShort = Math.min(screen.x, screen.y);

        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Compares in landscape terms, matching width against the screen's long side and
                // height against the short side, then sums both gaps. On a 1080×1920 screen,
                // 1920×1080 scores 0 and 1280×720 scores 640 + 360 = 1000.
                long diff = Math.abs((long) size.width - screenLong) + Math.abs((long) size.height - screenShort);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        // Falls back to the current preview size, and then to the screen's own long×short size
        // when the camera reports neither.
        if (best == null) {
            best = parameters.getPreviewSize();
        }
        if (best == null) {
            return new Point(screenLong, screenShort);
        }
        return new Point(best.width, best.height);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            torchOn = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            // Auto mode focuses only when asked, so one focus pass is started as preview begins;
            // continuous mode needs none.
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode())) {
                camera.autoFocus(null);
            }
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot frame request before stopping.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 取下一帧预览数据，以 message(arg1 宽, arg2 高, obj 数据)发给 handler
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            // The callback fires for a single frame and is then removed, so each wanted frame
            // needs another call. A new call made before it fires replaces the old one, and
            // nothing is registered while preview is off.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Read at delivery time, so the size sent is the one chosen by the latest
                    // openDriver.
                    Point resolution = cameraResolution;
                    if (handler != null && resolution != null) {
                        handler.obtainMessage(message, resolution.x, resolution.y, data).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Not synchronized; null until openDriver has chosen a size.
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    public synchronized boolean isTorchOn() {
        return torchOn;
    }

    public synchronized void enableTorch() {
        setTorch(true);
    }

    public synchronized void disableTorch() {
        setTorch(false);
    }

    private void setTorch(boolean on) {
        // Does nothing while closed or when the flag already matches, so repeated enable calls
        // send no parameters.
        if (camera == null || on == torchOn) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
        torchOn = on;
    }
}
