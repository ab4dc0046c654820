/*
 * Runs barcode recognition for the express-code scan screen as a loop between two threads. The
 * handler itself sits on the main looper, while a private HandlerThread runs decode on one camera
 * frame at a time and posts a success or failure back here. After a failure the next frame is
 * requested only while state is STATE_PREVIEW. The first success moves state out of preview, so
 * later results are dropped until restartPreviewAndDecode is called. Callers end the loop with
 * quitSynchronously, which also stops the decode thread.
 */
package com.velnorel.priradex.utils.scan;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velnorel.priradex.ui.ixdafen.ScanExpressCodeActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import camera.CameraManager;

/**
 * Desc: 扫描界面的消息处理: 从相机取帧，在解码线程里用 ZXing 识别快递条形码，把结果交回界面
 */
public class CaptureActivityHandler extends Handler {

    /**
     * MSG_DECODE goes to decodeHandler with the frame bytes in obj and the width and height in
     * arg1 and arg2; the other two codes come back to this handler.
     */
    private static final int MSG_DECODE = 1;
    private static final int MSG_DECODE_SUCCEEDED = 2;
    private static final int MSG_DECODE_FAILED = 3;

    /**
     * Only STATE_PREVIEW lets results through; STATE_SUCCESS and STATE_DONE both make
     * handleMessage ignore them.
     */
    private static final int STATE_PREVIEW = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_DONE = 2;

    private final ScanExpressCodeActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Used only inside decode, so after the constructor sets its hints it is touched from the
     * decode thread alone.
     */
    private final MultiFormatReader reader;
    private int state;

    public CaptureActivityHandler(ScanExpressCodeActivity activity, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;

        // 快递单用的一维码
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Limiting the reader to these nine one-dimensional formats keeps it from trying
        // two-dimensional readers on every frame.
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.CODABAR);
        formats.add(BarcodeFormat.ITF);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader = new MultiFormatReader();
        reader.setHints(hints);

        // getLooper returns null for a thread that has not started, so start must come first.
        decodeThread = new HandlerThread("express-code-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };

        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DECODE_SUCCEEDED:
                // State changes before the activity is called, so a late success from a frame that
                // was already decoding falls through here unused.
                if (state == STATE_PREVIEW) {
                    state = STATE_SUCCESS;
                    activity.handleDecodeResult((String) msg.obj);
                }
                break;
            case MSG_DECODE_FAILED:
                // 没识别出来，取下一帧
                if (state == STATE_PREVIEW) {
                    // Each failure asks for exactly one more frame, so frames are decoded one
                    // after another rather than queued. Once state leaves preview, the loop stops
                    // here.
                    cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 在解码线程里运行。data 是相机横向的一帧(width x height)，先转成竖向再按剪切区域识别
     */
    private void decode(byte[] data, int width, int height) {
        String text = null;
        // Only the first width * height bytes, the luminance plane, are read. A null or shorter
        // array skips decoding and reports a failure so the loop continues.
        if (data != null && data.length >= width * height) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rotates 90 degrees clockwise: source pixel (x, y) lands at row x, column
                    // height - 1 - y. In a 4 x 2 frame, (0, 0) goes to index 0 * 2 + 2 - 0 - 1 =
                    // 1, the end of the first row, and (0, 1) goes to index 0.
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            // 转过以后宽高互换
            int rotatedWidth = height;
            int rotatedHeight = width;

            Rect rect = new Rect(0, 0, rotatedWidth, rotatedHeight);
            Rect cropRect = activity.getCropRect();
            // intersect clips rect to the crop and returns true when they overlap. If the crop is
            // null, empty or outside the frame, the full rotated frame is decoded. The crop must
            // use rotated, portrait coordinates.
            if (cropRect != null && !cropRect.isEmpty() && !rect.intersect(cropRect)) {
                rect.set(0, 0, rotatedWidth, rotatedHeight);
            }

            // rect lies inside the rotated frame, so the region passed here never exceeds the data
            // bounds; false means no horizontal mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, rotatedWidth, rotatedHeight,
                    rect.left, rect.top, rect.width(), rect.height(), false);
            try {
                Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                text = result.getText();
            } catch (ReaderException e) {
                // 这一帧里没有条码
            } finally {
                // Reset after every frame, whether or not it decoded, so reader state from one
                // frame does not carry into the next.
                reader.reset();
            }
        }
        // obtainMessage targets this handler, so the result is handled on the main thread.
        if (text != null) {
            obtainMessage(MSG_DECODE_SUCCEEDED, text).sendToTarget();
        } else {
            obtainMessage(MSG_DECODE_FAILED).sendToTarget();
        }
    }

    /**
     * 重新开始预览和识别
     */
    public void restartPreviewAndDecode() {
        // State is set before the frame request, so the first result that comes back is accepted.
        state = STATE_PREVIEW;
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
    }

    /**
     * 停止识别，不再处理后面的帧
     */
    public void stopDecode() {
        state = STATE_DONE;
        // A frame that is already decoding can still post a result after this; handleMessage drops
        // it because state is STATE_DONE.
        decodeHandler.removeMessages(MSG_DECODE);
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
    }

    /**
     * 停止预览并等解码线程结束
     */
    public void quitSynchronously() {
        stopDecode();
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for the decode thread. If the wait is interrupted, the
            // interrupt flag is restored rather than lost.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Removed again because the decode thread may have posted a result between stopDecode and
        // its exit.
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
    }
}
