// Stand-in for Alipay's client SDK (com.alipay.sdk.app.PayTask, not on Maven Central): a billing
// stand-in with no payment channel behind it. Every payment answers "not paid" (result status
// 4000, "payment failed"), in the "resultStatus={..};memo={..};result={..}" form the app parses.
// Nothing outside the tests can make it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Runs on the caller's worker thread like the real call. The order is never charged, so the
     * answer is always the failure status; isShowPayLoading has nothing to show here.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={4000};memo={支付宝客户端不可用，订单未支付};result={}";
    }

    public String getVersion() {
        return "stand-in";
    }
}
