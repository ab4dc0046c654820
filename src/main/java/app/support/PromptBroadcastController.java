/*
 * Shows and hides prompts on a TitlePromptView in response to broadcasts. The view's current
 * prompt state decides which broadcasts one shared receiver listens to: network changes always,
 * plus IM kick-out and reconnect or post and comment progress. The receiver maps each action to
 * showing or hiding a prompt state. registerReceivers and unregisterReceivers must be paired while
 * that state stays the same.
 */
package app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cc.fentefen.youbiquan.R;

import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.youbiquan.widget.TitlePromptView;

public class PromptBroadcastController {

    private TitlePromptView promptView;
    private Context context;

    public PromptBroadcastController(Context context, TitlePromptView promptView) {
        this.context = context;
        this.promptView = promptView;
    }

    /**
     * State 0 listens only to system connectivity changes. State 1 adds local IM kick-out and
     * connect-success actions, and state 2 adds local post and comment start, success and fail
     * actions.
     */
    public void registerReceivers() {
        switch (promptView.getCurPromptState()) {
            case 0:
                // 监听网络状态改变
                context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            case 1:
                // 监听网络状态改变
                context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                // 监听被踢
                IntentFilter filter = new IntentFilter("action_im_kick_out");
                filter.addAction("action_connect_im_success");
                LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
                break;
            case 2:
                // 监听网络状态改变
                context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                IntentFilter filter1 = new IntentFilter("action_send_trends_success");
                filter1.addAction("action_send_trends_fail");
                filter1.addAction("action_send_trends_start");
                filter1.addAction("action_send_comments_success");
                filter1.addAction("action_send_comments_start");
                filter1.addAction("action_send_comments_fail");
                LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter1);
                break;
        }
    }

    public void unregisterReceivers() {
        // The system receiver is registered in each of states 0, 1 and 2, so it is removed first.
        // The local one exists only for states 1 and 2, and the choice relies on getCurPromptState
        // returning the value it had at registration.
        context.unregisterReceiver(receiver);
        switch (promptView.getCurPromptState()) {
            case 1:
            case 2:
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                break;
        }
    }

    /**
     * One receiver instance serves both the system context and the local broadcast manager; the
     * action string alone decides the prompt.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action_im_kick_out":
                    promptView.showPromptState(1);
                    break;

                case "action_send_trends_success":
                case "action_send_comments_success":
                    // Success and failure prompts appear only for sends flagged with
                    // extra_is_asyn; start prompts always appear.
                    if(intent != null && intent.getBooleanExtra("extra_is_asyn", false)) {
                        promptView.showPrompt(2, R.drawable.post_success_alert, "发布成功", true);
                    }
                    break;
                case "action_send_trends_start":
                case "action_send_comments_start":
                    promptView.showPrompt(2, R.drawable.posting_alert, "正在发布..", false);
                    break;
                case "action_send_trends_fail":
                case "action_send_comments_fail":
                    if(intent != null && intent.getBooleanExtra("extra_is_asyn", false)) {
                        String failMsg = intent.getStringExtra("extra_fail_msg");
                        // A missing or empty failure message falls back to the default text.
                        if(TextUtils.isEmpty(failMsg)) {
                            failMsg = "发布失败";
                        }
                        promptView.showPrompt(2, R.drawable.network_alert, failMsg, true);
                    }
                    break;

                case "action_connect_im_success":
                    promptView.hidePromptForState(1);
                    break;

                case ConnectivityManager.CONNECTIVITY_ACTION:// 系统网络状态改变广播
                    // Qualified with the outer class because the onReceive parameter named context
                    // shadows the field.
                    if (NetworkUtils.isNetworkAvailable(PromptBroadcastController.this.context)) {
                        promptView.hidePromptForState(0);
                    } else {
                        promptView.showPromptState(0);
                    }
                    break;
            }
        }
    };
}
