/*
 * Runs a post or comment submission in the background. The start intent carries a submit type, a
 * serialized request and a list of local image paths. For each image a random remote key is made
 * and one upload token per key is fetched; the images are then compressed and uploaded one after
 * another, each completion starting the next, and their URLs are joined with commas. After the
 * last image the request gets that string and is sent as a comment (type 2) or as a feed post (any
 * other type). Progress, success and failure go out both as local broadcasts and as one
 * notification with id 0.
 */
package com.velnorel.youbiquan.ui.common;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;
import app.callback.VolleyClient;

import cc.fentefen.youbiquan.R;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.velnorel.common.utils.AppInfo;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.LogUtils;
import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.content.request.PostRequest;

import app.util.ImageCompressor;

import api.ApiEndpoints;

import app.api2.ApiRequests;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @desc 异步 提交发帖
 *
 */
public class AsynSubmitService extends Service {
	
	/**
	 * Its target depends on the host system property, read once in onCreate.
	 */
	private UploadManager uploadManager;
	private NotificationManager notificationManager;
	/**
	 * Reused for every state, so each notify with id 0 replaces the same notification instead of
	 * adding another.
	 */
	private NotificationCompat.Builder notificationBuilder;

	private LocalBroadcastManager broadcastManager;

	public static final String EXTRA_TYPE = "extra_type";
	/**
	 * Must hold a serializable PostRequest, because both submit paths cast it.
	 */
	public static final String EXTRA_REQUEST = "extra_request";
	public static final String EXTRA_IMGS = "extra_imgs";
	/**
	 * Added with value true to every fail and success broadcast.
	 */
	public static final String EXTRA_IS_ASYN = "extra_is_asyn";				

	/**
	 * 2 sends a comment, and any other value sends a feed post; the default is 1 when the extra is
	 * missing.
	 */
	private int submitType;
	public static final String DISCUSSION_TYPE = "discussionType";
    /**
     * Sent only with feed posts, and is 0 when the extra is missing.
     */
    private int discussionType;

	/*要上传的图片list,本地文件地址*/
	private List<String> imagePaths = new ArrayList<String>();
    /*远程key*/
    private List<String> remoteKeys = new ArrayList<String>();
    /*上传token*/
    private List<String> uploadTokens = new ArrayList<String>();
    /*逗号分隔的远程url地址*/
    private StringBuilder uploadedUrls = new StringBuilder();
    /*发帖请求*/
    private Request request;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// 上传服务 (设置了app.api.host时上传到替身服务器, 否则用七牛默认的上传地址)
		uploadManager = System.getProperty(VolleyClient.HOST_PROPERTY) == null ? new UploadManager()
				: new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[]{
						java.net.URI.create(System.getProperty(VolleyClient.HOST_PROPERTY)).getAuthority() + "/qiniu/upload"})).build());
		// Outcome broadcasts are local to the app, so only receivers registered with this manager
		// see them.
		broadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(getBaseContext());
		// Auto-cancel lets a tap dismiss the failure notification, which stays after the service
		// stops.
		notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
				.setSmallIcon(R.drawable.small_logo_icon).setAutoCancel(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is possible when the system restarts the service; it then stops without
		// doing anything.
		if (intent == null) {
			stopSelf();
		} else {
			submitType = intent.getIntExtra(EXTRA_TYPE, 1);
			request = (Request) intent.getSerializableExtra(EXTRA_REQUEST);
			discussionType = intent.getIntExtra(DISCUSSION_TYPE, 0);
			List<String> imgs = (ArrayList<String>) intent.getSerializableExtra(EXTRA_IMGS);
			// With a null or empty image list the service stops at once; nothing is uploaded or
			// submitted.
			if (CollectionUtils.isEmpty(imgs)) {
				stopSelf();
			} else {
				// The URL string is reset here, so each run joins only its own uploads.
				imagePaths.clear();
				uploadedUrls.setLength(0);
                imagePaths.addAll(imgs);
				uploadAllImages();
			}
		}
		// The default Service return value is used, which lets the system restart the service with
		// the null intent handled above.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
  
    /**
     * @Description 上传所有图片
     */
	private void uploadAllImages() {
		// Announces the start before any network work, so listeners see it even if the token
		// request fails.
		showSubmittingNotification();
        // 拼装七牛文件名
        remoteKeys.clear();
        // One key per image, in the same order, so index i links a path, a key and a token.
        for(int i = 0; i < imagePaths.size(); i++) {
            remoteKeys.add("feed/" + AppInfo.randomId()+".jpg");
        }

        ApiEndpoints.fetchQiniuTokens(AsynSubmitService.this, "youbiquan", remoteKeys, new ResponseCallback() {
            @Override
            protected void onSuccess(Object obj) {
                DataResponse<List<String>> response = (DataResponse<List<String>>) obj;
                handleResponse(response);
            }

            protected void handleResponse(DataResponse<List<String>> response) {
                // Uploading starts at image 0 only after tokens arrive; a failed response or an
                // empty token list reports the server message instead.
                if(response.success() && !CollectionUtils.isEmpty(response.getData())) {
                    uploadTokens.clear();
                    uploadTokens.addAll(response.getData());
                    uploadImage(0);
                }else {
                    showFailure(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                showFailure("上传图片失败");
            }
        });

	}

	/**
	 * 通知发帖入口
	 */
	private void showSubmittingNotification() {
		// The type picks which start broadcast is sent, matching the outcome broadcasts used
		// later.
		if(submitType == 2) {
			broadcastManager.sendBroadcast(new Intent("action_send_comments_start"));
		} else {
			broadcastManager.sendBroadcast(new Intent("action_send_trends_start"));
		}
		notificationBuilder.setTicker("正在发布..").setContentTitle(getResources().getString(R.string.app_name)).setContentText("正在发布..");
		notificationManager.notify(0, notificationBuilder.build());
	}

	/**
	 * 通知成功
	 */
	private void showSuccessNotification() {
		notificationBuilder.setTicker("发布成功").setContentTitle(getResources().getString(R.string.app_name)).setContentText("发布成功");
		notificationManager.notify(0, notificationBuilder.build());

		// Success stays visible for 2000 ms, then the notification is removed and the service
		// stops.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				notificationManager.cancel(0);
				stopSelf();
			}
		}, 2000);
	}

	/**
	 * 通知失败
     * @param msg 失败提示信息
	 */
	private void showFailure(String msg) {
		// A null or empty message falls back to the default failure text.
		msg = TextUtils.isEmpty(msg) ? "发布失败" : msg;
        if(submitType == 2) {
            Intent intent = new Intent("action_send_comments_fail");
            intent.putExtra("extra_fail_msg", msg);
            intent.putExtra(EXTRA_IS_ASYN, true);
            broadcastManager.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("action_send_trends_fail");
            intent.putExtra("extra_fail_msg", msg);
            intent.putExtra(EXTRA_IS_ASYN, true);
            broadcastManager.sendBroadcast(intent);
        }
		notificationBuilder.setTicker(msg).setContentTitle(getResources().getString(R.string.app_name)).setContentText(msg);
		notificationManager.notify(0, notificationBuilder.build());
		// The service stops right after a failure; images not yet uploaded are never sent.
		stopSelf();
	}

    /**
     * 上传单张图片
     */
    private void uploadImage(final int index) {
        // Images upload one at a time: each completion calls this method with the next index. A
        // missing file or a directory is skipped without adding a URL, so with paths a, b and c
        // where b is missing, the images string becomes the URLs of a and c.
        File file = new File(imagePaths.get(index));
        if (file.exists() && !file.isDirectory()) {
            // Compressed bytes are uploaded rather than the original file.
            byte[] data = ImageCompressor.compressToBytes(imagePaths.get(index));
            uploadManager.put(data, remoteKeys.get(index), uploadTokens.get(index), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    LogUtils.log("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                    if (info.isOK()) {
                        // 设置了app.api.host时图片由替身服务器提供
                        String url = (System.getProperty(VolleyClient.HOST_PROPERTY) == null ? "http://pic.media-host.example/"
                                : System.getProperty(VolleyClient.HOST_PROPERTY) + "/qiniu/file/") + key;
                        //组合拼装地址
                        if (!TextUtils.isEmpty(uploadedUrls)) {
                            uploadedUrls.append(",");
                        }
                        uploadedUrls.append(url);

                        // Reaching the last index, even after skipping missing files, sends the
                        // request with the URLs gathered so far.
                        if (index == imagePaths.size() - 1) {
                            //上传最后一张图片
                            submitByType();
                        } else {
                            uploadImage(index + 1);
                        }
                    } else {
                        //上传失败
                        showFailure("上传图片失败");
                    }
                }
            }, null);
        }else {
            if(index == imagePaths.size() - 1) {
                submitByType();
            }else {
                uploadImage(index + 1);
            }
        }
    }

    /**
     * @Description 根据类型提交数据
     */
    private void submitByType() {
        // The same type value as in showSubmittingNotification decides the endpoint.
        if(submitType == 2) {
            // 评论
            submitComment();
        } else {
            // 发帖
            submitTrend();
        }
    }

    /**
     * @Description 提交评论
     */
    private void submitComment() {
        // Assumes the request extra holds a PostRequest; only the images field is filled here.
        final PostRequest postRequest = (PostRequest)request;
        // 设置数据内容
        postRequest.setImages(uploadedUrls.toString());

        ApiRequests.postComment(AsynSubmitService.this, postRequest, new ResponseCallback() {
            @Override
            protected void onSuccess(Object obj) {
                Response response = (Response) obj;
                handleResponse(response);
            }

            protected void handleResponse(Response response) {
                if(response.success()) {
                    Intent intent = new Intent("action_send_comments_success");
                    // The object type and id let receivers tell which item got the new comment.
                    intent.putExtra("extra_obj_type", postRequest.getObjType());
                    intent.putExtra("extra_obj_id", postRequest.getObjId());
                    intent.putExtra(EXTRA_IS_ASYN, true);
                    broadcastManager.sendBroadcast(intent);
                    showSuccessNotification();
                }else {
                    showFailure(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                showFailure(null);
            }
        });
    }

    /**
     * @Description 提交发帖
     */
    private void submitTrend() {
        final PostRequest request = (PostRequest) this.request;
        request.setImages(uploadedUrls.toString());
        // Feed posts also carry the discussion type from the start intent, which comments never
        // get.
        request.setDiscussionType(discussionType);

        ApiRequests.postFeed(getBaseContext(), request, new ResponseCallback() {
            @Override
            protected void onSuccess(Object obj) {
                Response response = (Response) obj;
                handleResponse(response);
            }

            protected void handleResponse(Response response) {
                if(response.success()) {
                    Intent intent = new Intent("action_send_trends_success");
                    intent.putExtra(EXTRA_IS_ASYN, true);
                    broadcastManager.sendBroadcast(intent);
                    showSuccessNotification();
                } else {
                    showFailure(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                showFailure(null);
            }
        });
    }
}
