/*
 * Launches the camera or the image picker from an Activity or a Fragment. Once the host forwards
 * onActivityResult, it hands the chosen file to FileSelectListener and, if a crop or path listener
 * is set, starts a crop whose output goes to CropResultListener. takePhoto and the REQUEST_CAMERA
 * branch share cameraFile, so the instance that started the camera has to receive its result.
 * saveDir and fileName are set at construction or by the setters and decide where crop output and
 * temporary files go. The host activity must be a BaseActivity, since both starters cast to it to
 * request permissions.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.velnorel.base.ui.BaseActivity;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 相机拍照、相册选图与裁剪
 */
public class PhotoTaker {

    public static final String TAG = "PhotoTaker";

    /**
     * Request codes matched in onActivityResult; takePhoto sends REQUEST_CAMERA and
     * startPickActivity sends REQUEST_PICK, while crop output is matched in its own branch further
     * down.
     */
    public static final int REQUEST_PICK = 0x1001;
    public static final int REQUEST_CROP_BITMAP = 0x1002;
    public static final int REQUEST_CAMERA = 0x1003;
    public static final int REQUEST_CUSTOM_PATH = 0x1004;

    /**
     * Static, so every constructor overwrites it with the crop directory of the newest host, and
     * all instances see the last value; it serves as the save directory when no outDir is given.
     */
    private static String sBaseDir;

    public static final String ACTION_CROP = "com.android.camera.action.CROP";

    public static final String VERSION = "1.0";

    public final static String TEMP_PREFIX = "tmp_";
    /**
     * Upper bound for the cropped image size, passed to withMaxSize; aspectX and aspectY give the
     * ratio passed to withAspect, so the defaults yield a square crop of at most 240 by 240.
     */
    public int cropWidth = 240;
    public int cropHeight = 240;

    public int aspectX = 1;
    public int aspectY = 1;

    /**
     * Sent as the return-data extra of the pick intent.
     */
    public boolean returnData = true;

    public boolean cropEnabled = true;

    public boolean enabled = true;
    //保存路径
    protected File saveDir;

    /**
     * Set by takePhoto before the camera is launched and read back in the REQUEST_CAMERA branch;
     * it is null on an instance that never called takePhoto.
     */
    private File cameraFile;

    protected String fileName;

    //临时文件名称
    protected String tempFileName;

    private Uri resultUri;
    /**摄像机保存的文件名*/
    private String cameraFileName;

    private Fragment fragment;
    private Activity activity;

    private CropResultListener cropCallback;
    private OutputPathListener pathListener;
    /**原始文件位置*/
    private FileSelectListener fileListener;

    /**
     * Shared by all constructors: stores the host, taking a Fragment's host activity from
     * getActivity(), and sets the save directory, so a Fragment needs its host activity at this
     * point. Null or any other type throws IllegalStateException.
     */
    private PhotoTaker(Object activityOrFragment, String outDir, String fileName) {
        if(activityOrFragment == null) {
            throw new IllegalStateException("activity or fragment 不能为空");
        }
        if (activityOrFragment instanceof  Activity) {
            this.activity = (Activity) activityOrFragment;
            sBaseDir = StorageDirs.getCropDir(activity).getAbsolutePath();
        } else if(activityOrFragment instanceof  Fragment) {
            this.fragment = (Fragment) activityOrFragment;
            sBaseDir = StorageDirs.getCropDir(fragment.getActivity()).getAbsolutePath();
            this.activity = fragment.getActivity();
        } else {
            throw new IllegalStateException("activity must be activity or fragment");
        }
        // An empty or null outDir falls back to the crop directory in sBaseDir; the public
        // constructors all pass null, so they always use it.
        if (!TextUtils.isEmpty(outDir)) {
            setSaveDir(outDir, fileName);
        } else {
            setSaveDir(sBaseDir, fileName);
        }
    }

    public PhotoTaker(Fragment fragment) {
        // The default name is the current time in milliseconds plus .jpg, e.g. 1234567890123.jpg,
        // and the temporary name becomes tmp_1234567890123.jpg.
        this(fragment, null, System.currentTimeMillis()+".jpg");
    }

    public PhotoTaker(Activity activity) {
        this(activity, null, System.currentTimeMillis()+".jpg");
    }

    private PhotoTaker(Object activity, String outDir, String fileName, CropResultListener cropCallback) {
        this(activity, outDir, fileName);
        this.cropCallback = cropCallback;
    }

    /**
     * Accepts an Activity or a Fragment; the type is checked at runtime by the private
     * constructor.
     */
    public PhotoTaker(Object activity) {
        this(activity, null, System.currentTimeMillis()+".jpg");
    }

    public PhotoTaker(Object activity, CropResultListener cropCallback) {
        this(activity);
        this.cropCallback = cropCallback;
    }

    /**
     * Creates the directory, with parents, when missing and derives the temporary name from the
     * prefix, so photo.jpg gives tmp_photo.jpg.
     */
    public void setSaveDir(String outDir, String fileName) {
        this.saveDir = ensureDir(outDir);
        this.fileName = fileName;
        this.tempFileName = TEMP_PREFIX + fileName;
    }

    /**
     * Changes only the names; saveDir stays as it was.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        this.tempFileName = TEMP_PREFIX + fileName;
    }

    public void setCropCallback(CropResultListener callback) {
        this.cropCallback = callback;
    }

    public void setPathListener(OutputPathListener outputPathListener) {
        this.pathListener = outputPathListener;
    }

    public void setFileListener(FileSelectListener listener) {
        this.fileListener = listener;
    }

    public interface FileSelectListener {
        /**选择一个文件*/
        public void onFileSelected(String filePath, Uri uri);
    }

    //接收最终结果
    public interface OutputPathListener {
        public boolean onOutputPath(String path);
    }

    //接收裁剪原图结果
    public interface CropResultListener {
        public boolean onCropResult(String path, Uri selectedimage);
    }

    /**
     * 处理相机、相册、裁剪的返回结果，在 onActivityResult 中调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are only logged; no listener is called.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK:
                    // For a pick, data is expected to carry the chosen image Uri.
                    Uri uri = data.getData();
                    if (uri != null && activity != null) {
                        // A content Uri is resolved to a file path through the MediaStore DATA
                        // column; the listener is called only when a row exists and the column is
                        // present.
                        if (uri.getScheme().trim().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
                            Cursor cursor = null;
                            try {
                                final String[] proj = {MediaStore.Images.Media.DATA};
                                cursor = activity.getContentResolver().query(uri, proj, null, null, null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                    if (idx >= 0 && fileListener != null) {
                                        fileListener.onFileSelected(cursor.getString(idx), uri);
                                    }
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        } else if (uri.getScheme().trim().equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
                            String filePath = uri.getPath();
                            if (fileListener != null) {
                                fileListener.onFileSelected(filePath, uri);
                            }
                        }
                        // The crop starts from the original Uri, not from the resolved path, and
                        // only when a crop or output listener is set.
                        if (cropCallback != null || pathListener != null) {
                            startCrop(uri);
                        }
                    } else {
                        Log.e(TAG, "数据为空");
                    }



                    break;
                case REQUEST_CROP_BITMAP:
                    // create makes the temporary file if it is absent and delete then removes it,
                    // so it is gone afterwards in either case.
                    create(saveDir, tempFileName).delete();
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The cropped bitmap arrives inline in the data extra; it is written as
                        // JPEG to fileName in saveDir, and the callback fires only if the write
                        // succeeded.
                        Bitmap cropedBitmap = extras.getParcelable("data");
                        File bitmapFile = create(saveDir, fileName);
                        if (saveBitmap(cropedBitmap, bitmapFile) && cropCallback != null) {
                            cropCallback.onCropResult(bitmapFile.getAbsolutePath(), resultUri);
                        }
                        if (pathListener != null) {

                        }
                    }
                    break;
                // The output Uri is read with Crop.getOutput and passed with its path to
                // cropCallback; as in the bitmap branch, the temporary file is removed first.
                case 6709:
                    create(saveDir, tempFileName).delete();
                    if (data.getExtras() != null) {
                        Uri output = Crop.getOutput(data);
                        if (cropCallback != null && output != null) {
                            String imgPath = output.getPath();
                            // Any exception thrown by the callback is caught and dropped, so
                            // result handling goes on.
                            try {
                                cropCallback.onCropResult(imgPath, output);
                            } catch (Exception e) {

                            }
                        }
                        if (pathListener != null) {

                        }
                    }
                    break;
                case REQUEST_CUSTOM_PATH:
                    // The path comes from the outPutPath string extra and is handed over only when
                    // non-empty.
                    String path = data.getStringExtra("outPutPath");
                    if (pathListener != null) {
                        if (!TextUtils.isEmpty(path) && pathListener.onOutputPath(path)) {
                        }
                    }
                    break;
                case REQUEST_CAMERA:
                    // The camera wrote into cameraFile through EXTRA_OUTPUT, so the listener gets
                    // its path with a null Uri, and the crop starts from a file Uri of that same
                    // file.
                    if(cameraFile != null) {
                        if (fileListener != null && cameraFile != null) {
                            fileListener.onFileSelected(cameraFile.getAbsolutePath(), null);
                        }
                        if (cropCallback != null || pathListener != null) {
                            try {
                                startCrop(Uri.fromFile(cameraFile));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        } else {
            Log.e(TAG, "请求结果不一致");
        }
    }

    /**
     * Crop output goes to a new cropped<millis>.jpg in saveDir, created empty up front; size and
     * ratio come from the crop fields, and the method returns true without checking that a crop
     * screen opened.
     */
    public boolean startCrop(Uri imageUri) {
        File outCropFile = create(saveDir, "cropped" + System.currentTimeMillis() + ".jpg");// 裁剪图片保存到文件
        Uri outUri = Uri.fromFile(outCropFile);

        // Starting through the fragment delivers the result to the fragment's onActivityResult;
        // otherwise the activity receives it.
        if(fragment != null) {
            Crop.of(imageUri, outUri).withAspect(aspectX, aspectY).withMaxSize(cropWidth, cropHeight).start(fragment.getActivity(), fragment);
        } else if(activity != null) {
            Crop.of(imageUri, outUri).withAspect(aspectX, aspectY).withMaxSize(cropWidth, cropHeight).start(activity);
        }

        return true;
    }

    /**
     * 拍照
     */
    public boolean takePhoto() {
        // Without a host activity nothing is launched.
        if (activity == null) {
            return false;
        }
        // The prompt callback maps each requested permission to the message shown for it, and any
        // other to null; a false return from requestPermissions ends the call with false before
        // any file is created, so the caller has to call takePhoto again.
        boolean requesting = !((BaseActivity) activity).requestPermissions(new PermissionHelper.PermissionPrompt() {
            @Override
            public String getPrompt(String permission) {
                switch(permission) {
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        return "由于获取不了存储空间权限，集藏社无法使用此功能";
                    case Manifest.permission.CAMERA:
                        return "由于获取不了使用相机权限，集藏社无法使用相机拍照";
                    default:
                        return null;
                }
            }
        }, 100, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(requesting) {
            return false;
        }
        try {
            // Each shot gets a new millisecond-named file, created empty here so the camera app
            // can write the image into it through the EXTRA_OUTPUT file Uri.
            cameraFileName = System.currentTimeMillis() + ".jpg";
            cameraFile = create(saveDir, cameraFileName);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CAMERA);
            } else if (activity != null) {
                activity.startActivityForResult(intent, REQUEST_CAMERA);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // If launching fails, the empty file created above is deleted so no zero-byte file
            // stays in saveDir.
            if (cameraFile.exists()) {
                cameraFile.delete();
            }
        }
        return false;
    }

    public boolean pickPhoto() {
        // Only storage access is requested here; as in takePhoto, a false result ends the call
        // with false.
        boolean mPermission = ((BaseActivity) activity).requestPermissions(new PermissionHelper.PermissionPrompt() {
            @Override
            public String getPrompt(String permission) {
                switch(permission) {
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        return "由于获取不了存储空间权限，集藏社无法使用此功能";
                    default:
                        return null;
                }
            }
        }, 100, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!mPermission) {
            return false;
        }
        try {
            // Opens the picker over internal-storage images; if no app handles it,
            // ActivityNotFoundException is caught and false is returned.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            intent.setType("vnd.android.cursor.dir/image");
            intent.putExtra("return-data", returnData);
            intent.putExtra("return-data", returnData);
            startPickActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Prefers the fragment so that REQUEST_PICK comes back to it rather than to its host activity.
     */
    private void startPickActivity(Intent intent) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_PICK);
        } else if (activity != null) {
            activity.startActivityForResult(intent, REQUEST_PICK);
        }
    }


    private boolean canCrop() {
        Intent intent = new Intent(ACTION_CROP);
        intent.setType("image/*");
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    private String getPathFromUri(Context context, Uri mUri) {
        String result = null;
        if (mUri != null) {
            Cursor cursor = context.getContentResolver().query(mUri, null, null, null, null);
            if (cursor == null) {
                throw new IllegalArgumentException("Query on " + mUri + " returns null result.");
            }
            try {
                if ((cursor.getCount() != 1) || !cursor.moveToFirst()) {
                } else {
                    result = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * mkdirs also creates missing parents; the File is returned whether or not creation succeeded.
     */
    private File ensureDir(String file) {
        File dir = new File(file);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Creates an empty file when absent; an IOException is only printed and the File is still
     * returned, so callers get a path even if nothing exists on disk.
     */
    private File create(File parent, String file) {
        File f = new File(parent, file);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 and returns true on success, false on an I/O error.
     */
    private boolean saveBitmap(Bitmap cropedBitmap, File outFile) {
        try {
            FileOutputStream outputStream = new FileOutputStream(outFile);
            cropedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled whether or not the write succeeded, so callers must not use
            // it afterwards.
            if (cropedBitmap != null && !cropedBitmap.isRecycled()) {
                cropedBitmap.recycle();
            }
        }
        return false;
    }

    /**
     * Sets both the maximum size and the ratio from the same numbers; e.g. 300 by 200 gives a
     * 300:200, that is 3:2, crop of at most 300 by 200 pixels.
     */
    public void setCropSize(int cropWidth, int cropHeight) {
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.aspectX = cropWidth;
        this.aspectY = cropHeight;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    @Override
    protected void finalize() throws Throwable {
        activity = null;
        resultUri = null;
        cropCallback = null;
        fileListener = null;
        super.finalize();
    }

}
