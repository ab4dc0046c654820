/*
 * Sends an SMS verification code for the phone number that the PhoneProvider supplies, and drives
 * the resend countdown on the view's request button. The constructor gives the base class a
 * 60-second countdown that ticks every second. It also passes a flag that blocks the automatic
 * first request when the phone is empty or smsType is not 0, 1 or 2. On a click it checks the
 * phone and keeps the button disabled while the request runs. A successful send stores its time so
 * that a later controller can resume the countdown.
 */
package com.velnorel.base.ui.vcode;

import android.content.Context;
import android.text.TextUtils;

import api.ApiEndpoints;

import app.callback.ResponseCallback;

import app.prefs.UserPrefs;

import app.util.CountdownTimer;
import app.util.InputValidator;
import app.util.ToastUtil;

import com.android.volley.VolleyError;

import com.zx.datamodels.common.response.Response;

public class SmsVCodeController extends VCodeController {

    private int smsType;

    public SmsVCodeController(Context context, VCodeView vcodeView, PhoneProvider provider, int smsType) {
        // isInvalidRequest must be static because it runs before super() returns. smsType is
        // assigned after super(), but the base class only posts the automatic request with a
        // delay, so the field is set before that request runs.
        super(context, vcodeView, provider, isInvalidRequest(provider, smsType), 60 * 1000, 1000);
        this.smsType = smsType;
    }

    public static boolean isInvalidRequest(PhoneProvider provider, int smsType){
        return TextUtils.isEmpty(provider.getPhone()) || !(smsType == 0 ||
                smsType == 2 ||
                smsType == 1);
    }

    @Override
    public void onRequestClick() {
        // super clears the pending automatic request, so a manual click does not cause a second
        // send.
        super.onRequestClick();

        String phone = provider.getPhone();
        if (InputValidator.isValidPhone(context, phone)) {
            // The button stays disabled until a response or an error re-enables it, which blocks
            // repeated sends.
            vcodeView.getRequestVcodeView().setEnabled(false);

            ApiEndpoints.sendVerificationCode(context, phone, smsType, new ResponseCallback() {
                @Override
                protected void onSuccess(Object obj) {
                    handleResponse((Response) obj);
                }

                protected void handleResponse(Response response) {
                    if (!response.success()) {
                        ToastUtil.showShortToast(context, response.getMsg());
                        vcodeView.getRequestVcodeView().setEnabled(true);
                    } else {
                        // The base constructor reads this timestamp to resume the countdown, for
                        // example when the screen is opened again within the minute.
                        UserPrefs.setLong(context, "request_captcha_time", System.currentTimeMillis());

                        countDownTimer = new CountdownTimer(countdownMillis, intervalMillis);
                        countDownTimer.setListener(new CountdownTimer.CountdownListener() {
                            @Override
                            public void onFinish() {
                                vcodeView.getRequestVcodeView().setEnabled(true);
                                vcodeView.getRequestVcodeView().setText("重发");

                                // Resetting the value to 0 makes the elapsed time huge on the next
                                // construction, so no countdown is resumed.
                                UserPrefs.setLong(context, "request_captcha_time", 0L);
                            }

                            @Override
                            public void onTick(long millisTotal, long millisRemaining, long millisElapsed, long secondRemaining) {
                                vcodeView.getRequestVcodeView().setText(String.format("重发(%d)", secondRemaining));
                            }
                        });

                        countDownTimer.start();
                    }
                }

                @Override
                protected void onError(VolleyError error) {
                    // A network error re-enables the button and stores no time, so the user can
                    // retry at once.
                    vcodeView.getRequestVcodeView().setEnabled(true);
                }
            });
        }
    }
}
