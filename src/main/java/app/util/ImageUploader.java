/*
 * Takes a batch of paths and asks the server, through ApiEndpoints.fetchQiniuTokens, for one value
 * per newly generated key. Then, one at a time in source order, it compresses and puts each local
 * file, and each completion starts the next step. Before the chain starts, remoteKeys and
 * remoteUrls are padded so that their indexes match sourcePaths. The state lives in instance
 * fields, so each uploadAll call clears it and replaces the callback.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.velnorel.common.utils.AppInfo;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.LogUtils;
import com.zx.datamodels.common.response.DataResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import api.ApiEndpoints;
import app.callback.ResponseCallback;
import app.callback.VolleyClient;
import com.android.volley.VolleyError;

/**
 * Uploads local images one at a time through the Qiniu UploadManager and reports one comma-joined
 * string of final urls. Paths that already start with "http" are passed through without uploading.
 * The lists and builder are fields, reset at the start of each call.
 */
public class ImageUploader {

    /**
     * Paths exactly as given, in caller order. Every index used by the upload chain refers to this
     * list.
     */
    private List<String> sourcePaths = new ArrayList<>();
    /**
     * Generated keys of the form bucket/randomId.jpg, one for each path that is null or does not
     * start with http. After the token response, "" is inserted at each passed-through position.
     */
    private List<String> remoteKeys = new ArrayList<>();
    /**
     * Values returned by the token request, passed as the token argument of UploadManager.put.
     * They are realigned the same way as remoteKeys.
     */
    private List<String> remoteUrls = new ArrayList<>();
    /**
     * Positions in sourcePaths of paths that already start with http, collected in ascending
     * order.
     */
    private List<Integer> remoteIndexes = new ArrayList<>();
    /**
     * The comma-joined result in source order. Skipped items add nothing to it.
     */
    private StringBuilder resultBuilder = new StringBuilder();
    // 设置了app.api.host时上传到替身服务器, 否则用七牛默认的上传地址
    private UploadManager uploadManager = System.getProperty(VolleyClient.HOST_PROPERTY) == null ? new UploadManager()
            : new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[]{
                    java.net.URI.create(System.getProperty(VolleyClient.HOST_PROPERTY)).getAuthority() + "/qiniu/upload"})).build());
    /**
     * Callback of the latest uploadAll call. It is read when the asynchronous chain finishes or
     * fails.
     */
    private UploadCallback callback;

    /**
     * A convenience for a single path. An empty or null path reports onSuccess(null) instead of a
     * result string.
     */
    public void upload(Context ctx, String filePath, String bucket, UploadCallback callback) {
        if(TextUtils.isEmpty(filePath)){
            if (callback != null) {
                //上传结果为空
                callback.onSuccess(null);
            }
        }else{
            List<String> list = new ArrayList<>();
            list.add(filePath);
            uploadAll(ctx, list, bucket, callback);
        }

    }

    public void uploadAll(Context ctx, List<String> paths, final String bucket, final UploadCallback callback) {
        this.callback = callback;
        // A null or empty list reports onSuccess(null) and leaves the state of the previous batch
        // as it was.
        if (CollectionUtils.isEmpty(paths)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            sourcePaths.clear();
            remoteKeys.clear();
            remoteUrls.clear();
            remoteIndexes.clear();
            resultBuilder.setLength(0);
            sourcePaths.addAll(paths);

            for (int i = 0; i < sourcePaths.size(); ++i) {
                // Null paths also get a key, so they sit in remoteKeys and are only skipped later,
                // in uploadItem.
                if (sourcePaths.get(i) == null || !sourcePaths.get(i).startsWith("http")) {
                    String fileKey = bucket + "/" + AppInfo.randomId() + ".jpg";
                    remoteKeys.add(fileKey);
                }else{
                    remoteIndexes.add(i);
                }
            }

            // Every path is already remote, so no token request is made and the joined input is
            // reported at once.
            if (CollectionUtils.isEmpty(remoteKeys)) {
                for(int i=0;i<sourcePaths.size();i++){
                    if(!TextUtils.isEmpty(resultBuilder)){
                        resultBuilder.append(",");
                    }
                    resultBuilder.append(sourcePaths.get(i));
                }
                if (callback != null) {
                    //上传结果正常
                    callback.onSuccess(resultBuilder.toString());
                }
            } else {
                //请求空间
                ApiEndpoints.fetchQiniuTokens(ctx, "youbiquan", remoteKeys, new ResponseCallback() {
                    @Override
                    protected void onSuccess(Object result) {
                        // The code relies on the data list holding one value per requested key, in
                        // the order of remoteKeys.
                        handleResponse((DataResponse<List<String>>) result);
                    }

                    protected void handleResponse(DataResponse<List<String>> response) {
                        if (response.success() && !CollectionUtils.isEmpty(response.getData())) {
                            remoteUrls.addAll(response.getData());

                            for(int i=0;i<remoteIndexes.size();i++){
                                remoteKeys.add(remoteIndexes.get(i),"");
                                remoteUrls.add(remoteIndexes.get(i),"");
                            }

                            // Starts the chain. Each step calls uploadNext only after it finishes,
                            // so results keep source order.
                            uploadItem(0);
                        } else {
                            // A failed or empty token response ends the batch with onError, and no
                            // file is uploaded.
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }


                    @Override
                    protected void onError(VolleyError error) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles one position. Null paths, missing files and directories are skipped, http paths are
     * copied into the result, and other files are compressed by ImageCompressor and put under
     * their key. Skips call uploadNext synchronously, so a run of skipped items recurses.
     */
    private void uploadItem(final int index) {
        //空路径直接跳过
        if (sourcePaths.get(index) == null) {
            uploadNext(index);
        } else if(sourcePaths.get(index).startsWith("http")){
            //已经是远程图片不用再上传了
            if(!TextUtils.isEmpty(resultBuilder)){
                resultBuilder.append(",");
            }
            resultBuilder.append(sourcePaths.get(index));
            uploadNext(index);
        }
        else{
            File file = new File(sourcePaths.get(index));
            if (!file.exists() || file.isDirectory()) {
                uploadNext(index);
            } else {
                byte[] data = ImageCompressor.compressToBytes(sourcePaths.get(index));
                uploadManager.put(data, remoteKeys.get(index),  remoteUrls.get(index), new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                        LogUtils.log("qiniu", key + ",\r\n " + respInfo + ",\r\n " + jsonData);

                        // A failed put ends the batch with onError. Later files are not tried and
                        // the partial result is never reported.
                        if (respInfo.isOK()) {
                            // 设置了app.api.host时图片地址指向替身服务器
                            String url = (System.getProperty(VolleyClient.HOST_PROPERTY) == null ? "http://pic.sampleapp.example/"
                                    : System.getProperty(VolleyClient.HOST_PROPERTY) + "/qiniu/file/") + key;
                            // The comma goes in only when the builder already holds text, so the
                            // first url has no leading comma.
                            if(!TextUtils.isEmpty(resultBuilder)){
                                resultBuilder.append(",");
                            }
                            resultBuilder.append(url);
                            uploadNext(index);
                        } else {
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * At the last index it reports the accumulated string, which is empty if every item was
     * skipped. Otherwise it moves to index + 1; with three paths, index 2 reports success.
     */
    private void uploadNext(int index) {
        if (index == sourcePaths.size() - 1) {
            if (callback != null) {
                callback.onSuccess(resultBuilder.toString());
            }
        } else {
            uploadItem(index + 1);
        }
    }

    /**
     * onSuccess receives the comma-joined urls or null. onError carries no detail.
     */
    public interface UploadCallback {
        void onSuccess(String remoteUrl);
        void onError();
    }
}
