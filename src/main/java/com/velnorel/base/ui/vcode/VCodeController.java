/*
 * Links a VCodeView's request button to a countdown that lasts beyond this controller's lifetime.
 * The constructor reads the last send time from "request_captcha_time". If that time is within
 * durationMillis, it resumes the countdown for the time left and disables the button. Otherwise,
 * unless suppressed, it schedules onRequestClick 800 ms later. Subclasses override onRequestClick
 * to send the request and must call super first so the pending automatic request is cancelled.
 */
package com.velnorel.base.ui.vcode;

import android.content.Context;
import android.os.Handler;

import app.prefs.UserPrefs;

import app.util.CountdownTimer;

public class VCodeController {
    protected Context context;
    protected VCodeView vcodeView;
    protected PhoneProvider provider;
    protected long countdownMillis;
    protected long intervalMillis;
    protected CountdownTimer countDownTimer;
    /**
     * A Handler built with no Looper binds to the constructing thread's Looper, so the controller
     * has to be created on a thread that has one, such as the UI thread.
     */
    private Handler handler = new Handler();

    public VCodeController(Context context, VCodeView vcodeView, PhoneProvider provider, boolean suppressAutoRequest, int durationMillis, int intervalMillis) {
        this.context = context;
        this.vcodeView = vcodeView;
        this.provider = provider;
        // Subclasses use countdownMillis, fixed at 60 seconds, for new countdowns; durationMillis
        // only governs the resume check below.
        countdownMillis = 60 * 1000L;
        this.intervalMillis = intervalMillis;
        this.vcodeView.setVCodeController(this);

        long lastTime = UserPrefs.getLong(context, "request_captcha_time");
        long currTime = System.currentTimeMillis();
        // For example, with durationMillis 60000 and a send 20000 ms ago, the countdown resumes
        // with 40000 ms left. A stored 0 gives an elapsed time of the whole epoch, so no countdown
        // resumes.
        if (currTime - lastTime < durationMillis) {
            countDownTimer = new CountdownTimer(durationMillis - (currTime - lastTime), intervalMillis);
            countDownTimer.start();
            countDownTimer.setListener(new CountdownTimer.CountdownListener() {
                @Override
                public void onFinish() {
                    vcodeView.getRequestVcodeView().setEnabled(true);
                    vcodeView.getRequestVcodeView().setText("重发");

                    UserPrefs.setLong(context, "request_captcha_time", 0L);
                }

                @Override
                public void onTick(long millisTotal, long millisRemaining, long millisElapsed, long secondRemaining) {
                    vcodeView.getRequestVcodeView().setText(String.format("重发(%d)", secondRemaining));
                }
            });

            vcodeView.getRequestVcodeView().setEnabled(false);
        } else if (!suppressAutoRequest) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRequestClick();
                }
            }, 800);
        }
    }

    public void setProvider(PhoneProvider provider){
        this.provider = provider;
    }

    /**
     * Passing null removes every pending callback on this handler, which cancels the delayed
     * automatic request.
     */
    public void onRequestClick(){
        //用户主动点击的时候移除
        handler.removeCallbacksAndMessages(null);
    }

    public interface PhoneProvider {
        String getPhone();
    }
}
