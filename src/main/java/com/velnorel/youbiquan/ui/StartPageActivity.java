/*
 * Splash screen that waits for a screen-ad request, may show the ad, and then moves on to
 * MainActivity. onCreate starts the request and posts an 8-second fallback. When the request
 * finishes, its onFinish sends a message to the shared handler. That handler drops the fallback
 * and, if the minimum display time has not passed, runs a countdown shown on the skip button.
 * Every exit path (timeout, countdown end, skip or ad tap) stops the countdown and clears the
 * handler's pending posts before leaving.
 */
package com.velnorel.youbiquan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.Request;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.common.utils.AppInfo;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.bean.entity.ScreenAd;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.StatEvents;

import app.util.CountdownTimer;
import app.util.DisplayOptionsFactory;
import app.util.IntegerUtils;
import app.util.IntentThrottle;

import app.api2.ApiRequests;

import app.callback.ResponseCallback;

import app.prefs.CommonPrefs;

/**
 * 启动页
 */
public class StartPageActivity extends Activity {

    private Activity activity;
    private ImageView adImage;
    private View skipButton;
    private TextView skipText;

    private Request dataRequest;

    private ScreenAd screenAd;
    private CountdownTimer countDownTimer;

    /**
     * Upper bound on the splash: if the ad request has not finished by then, the NextPageRunnable
     * posted in onCreate fires after this delay.
     */
    private int splashTimeoutMillis = 8 * 1000;
    /**
     * Shortest time the splash stays up, measured from startTime; a shown ad raises it to its own
     * display length.
     */
    private int minShowMillis = 2 * 1000;
    private long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        activity = this;

        adImage = (ImageView) findViewById(R.id.start_image);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only acts when the ad has a target, and a positive object type wins over a
                // detail URL. Timers and pending posts are cleared first so the regular exit does
                // not also fire.
                if (screenAd != null && (IntegerUtils.intOrZero(screenAd.getObjType()) > 0 || !TextUtils.isEmpty(screenAd.getDetailurl()))) {
                    StatEvents.logEvent(activity, "click_startpage_ad_210");
                    if (countDownTimer != null) countDownTimer.stop();
                    handler.removeCallbacksAndMessages(null);
                    if (IntegerUtils.intOrZero(screenAd.getObjType()) > 0) {
                        openAdTarget(IntegerUtils.intOrZero(screenAd.getObjType()), screenAd.getObjId());
                    } else {
                        if (TextUtils.isEmpty(screenAd.getDetailurl())) return;
                        CommonBrowserActivity.start(activity, CommonBrowserActivity.TYPE_RETURN_MAIN, "", screenAd.getDetailurl());
                    }
                    finish();
                    overridePendingTransition(R.anim.app_anim_fade_in, R.anim.app_anim_fade_out);
                }
            }
        });

        skipButton = findViewById(R.id.jump_btn);
        skipText = (TextView) findViewById(R.id.jump_tv);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatEvents.logEvent(activity, "skip_startpage_ad_210");
                // Skipping cancels the countdown and the pending fallback, then leaves through the
                // same NextPageRunnable as the other exits.
                if (countDownTimer != null) countDownTimer.stop();
                handler.removeCallbacksAndMessages(null);
                handler.post(new NextPageRunnable());
            }
        });

        requestScreenAd();

        // 启动超时
        startTime = System.currentTimeMillis();
        // The fallback only matters when the request runs past 8 seconds; otherwise the handler
        // removes it once the request finishes.
        handler.postDelayed(new NextPageRunnable(), splashTimeoutMillis);
    }

    private void requestScreenAd() {
        dataRequest = ApiRequests.fetchScreenAd(this, new ResponseCallback() {
            @Override
            protected void onSuccess(Object responseInfo) {
                handleResponse((DataResponse<ScreenAd>) responseInfo);
            }

            @Override
            protected void onError(VolleyError apiError) {
            }

            protected void handleResponse(DataResponse<ScreenAd> response) {
                if (response.success()) {
                    screenAd = response.getData();
                    // A successful response with no ad hides the image and the skip button; a
                    // failed response changes nothing here.
                    if (screenAd == null) {
                        adImage.setVisibility(View.GONE);
                        skipButton.setVisibility(View.GONE);
                    } else {
                        String preUrl = CommonPrefs.getString(activity, "flash_screen_ad_img_url");
                        long showTime = CommonPrefs.getLong(activity, "flash_screen_ad_show_time");
                        // The ad is hidden when it has no picture, or when it is the same picture
                        // as last time and fewer than periodMins minutes have passed since then.
                        // For example, a 30-minute period gives 1,800,000 ms, so a repeat after 10
                        // minutes stays hidden. A period of 0 never hides a repeat.
                        if (TextUtils.isEmpty(screenAd.getAdpicurl()) || (screenAd.getAdpicurl().equals(preUrl) && (System.currentTimeMillis() - showTime) < (IntegerUtils.intOrZero(screenAd.getPeriodMins()) * 60000L))) {
                            adImage.setVisibility(View.GONE);
                            skipButton.setVisibility(View.GONE);
                        } else {
                            StatEvents.logEvent(activity, "show_startpage_ad_210");
                            adImage.setVisibility(View.VISIBLE);
                            skipButton.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(screenAd.getAdpicurl(), adImage, DisplayOptionsFactory.roundOptions());
                            // Records the picture and the time it was shown, so the next launch
                            // can apply the repeat check above.
                            CommonPrefs.setString(activity, "flash_screen_ad_img_url", screenAd.getAdpicurl());
                            CommonPrefs.setLong(activity, "flash_screen_ad_show_time", System.currentTimeMillis());
                            // The minimum display becomes the larger of 2 seconds and the ad's
                            // sleep seconds; for example, 5 seconds gives 5000 ms.
                            int adSec = (int) (screenAd.getSleepseconds() * 1000L);
                            minShowMillis = minShowMillis >= adSec ? minShowMillis : adSec;
                        }
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Sends message 1 once the request is done, which starts the minimum-display check
                // in the handler.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 进入主页面
     */
    private void jumpToMain() {
        // Called from every NextPageRunnable branch; the caller finishes this activity afterwards.
        Intent intent = new Intent(activity, MainActivity.class);
        IntentThrottle.startActivity(activity, intent);
        overridePendingTransition(R.anim.app_anim_fade_in, R.anim.app_anim_fade_out);
    }

    /**
     * 直接打开广告目标页
     */
    private void openAdTarget(int oType, String oId) {
        // Starts MainActivity rather than the target screen itself. It hands over the ad's object
        // type and id, plus a true flag under extra_is_need_start_activity.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("extra_is_need_start_activity", true);
        intent.putExtra("extra_obj_type", oType);
        intent.putExtra("extra_obj_id", oId);
        IntentThrottle.startActivity(activity, intent);
        overridePendingTransition(R.anim.app_anim_fade_in, R.anim.app_anim_fade_out);
    }

    @Override
    protected void onDestroy() {
        // Clears pending posts, cancels the request and stops the countdown, so none of them fire
        // into a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (dataRequest != null) {
            dataRequest.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        super.onDestroy();
    }

    /**
     * Initialized with the field, so it exists before onCreate posts to it. Any message delivered
     * here runs the minimum-display check.
     */
    private final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            long endTime = System.currentTimeMillis();
            // Removing everything here also cancels the 8-second fallback, so from now on the
            // countdown or an immediate post decides the exit.
            handler.removeCallbacksAndMessages(null);
            if (endTime - startTime < minShowMillis) {
                long delta = minShowMillis - (endTime - startTime);
                // The remaining time is rounded to whole seconds, rounding up only when the part
                // past the last full second is over 500 ms. With minShowMillis at 5000 and 3300 ms
                // elapsed, 1700 ms remain, which becomes 2 seconds. 1400 ms becomes 1, and 300 ms
                // becomes 0, so the splash leaves at once.
                long second = delta % 1000 > 500 ? delta / 1000 + 1 : delta / 1000;
                if (second >= 1) {
                    // Ticks once a second to show the remaining count on the skip button, and on
                    // finishing posts the same exit as a skip.
                    countDownTimer = new CountdownTimer(second * 1000, 1000);
                    countDownTimer.setListener(new CountdownTimer.CountdownListener() {
                        @Override
                        public void onTick(long msUntilFinished, long msInterval, long second, long minute) {
                            skipText.setText(String.format("跳过(%d)", second));
                        }

                        @Override
                        public void onFinish() {
                            handler.post(new NextPageRunnable());
                        }
                    });
                    countDownTimer.start();
                } else {
                    handler.post(new NextPageRunnable());
                }
            } else {
                handler.post(new NextPageRunnable());
            }
            return false;
        }
    });

    class NextPageRunnable implements Runnable {

        @Override
        public void run() {
            // Whichever exit reaches this first clears the pending posts, the ad request and the
            // countdown.
            handler.removeCallbacksAndMessages(null);
            if (dataRequest != null) {
                dataRequest.cancel();
            }
            if (countDownTimer != null) {
                countDownTimer.stop();
            }
            int currentVersionCode = AppInfo.getVersionCode(activity);
            int lastVersionCode = CommonPrefs.getAppVersionCode(activity);
            // A stored code of -1 counts as a first run and a lower stored code as an update; each
            // of the three branches opens MainActivity and finishes.
            boolean isFirst = lastVersionCode == -1;
            boolean isUpdate = currentVersionCode > lastVersionCode;
            if (isFirst) {
                jumpToMain();
                finish();
            } else if (isUpdate) {
                jumpToMain();
                finish();
            } else {
                jumpToMain();
                finish();
            }
        }
    }
}
