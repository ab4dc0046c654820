/*
 * Shows and edits push notification settings, keeping the local PushPrefs flags in step with two
 * remote services. The chat and system-message switches are shown only when the user is logged in,
 * and both go through the RongIM client. Chat is turned off by setting quiet hours that cover
 * almost the whole day; system messages use the notification status of conversation "1009". Three
 * type switches, plus one switch for each selected exchange, map to tags on the Umeng PushAgent
 * tag manager, which are added or deleted on background tasks. loadData refreshes the switches
 * from the remote side, writing each pref before it calls setChecked.
 */
package com.velnorel.youbiquan.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;
import com.velnorel.base.model.BisExchangeModel;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.Exchange;

import app.inject.ViewInjector;

import app.util.ToastUtil;
import app.util.IntentThrottle;

import app.prefs.PushPrefs;
import app.prefs.UserPrefs;
import app.prefs.CommonPrefs;

import api.ApiEndpoints;

import app.market.filter.ExchangeFilter;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushSettingActivity extends SwipeBackActivity {

    @ViewInject(R.id.push_notice_type_toggle_layout)
    private GridLayout typeToggleLayout;

    @ViewInject(R.id.push_notice_markets_toggle_layout)
    private GridLayout marketsToggleLayout;

    @ViewInject(R.id.logged_on_show_Layout)
    private View loggedOnShowLayout;

    @ViewInject(R.id.setting_sys_msg_push)
    private ToggleButton sysToggle;

    @ViewInject(R.id.setting_chatting_push)
    private ToggleButton chatToggle;

    /**
     * These type switches are created in buildTypeToggles rather than injected, so they stay null
     * until it runs; the tag-list task in loadNotificationState writes into them.
     */
    private ToggleButton mandateToggle;
    private ToggleButton subscribeToggle;
    private ToggleButton otherToggle;

    private LayoutInflater inflater;

    /**
     * itemWidth is a quarter of the screen width minus 20dp, so four items fit in each GridLayout
     * row. For example, on a 1080px screen where 20dp is 60px, (1080 - 60) / 4 = 255px.
     */
    private int screenWidth;
    private int itemWidth;

    /**
     * Maps each exchange id to its switch and is filled by buildMarketToggles; if an id repeats,
     * the last switch replaces the earlier one.
     */
    private HashMap<Integer, ToggleButton> marketToggles = new HashMap<>();

    public static void start(Context context) {
        Intent i = new Intent(context, PushSettingActivity.class);
        IntentThrottle.startActivity(context, i);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_setting;
    }

    @Override
    protected boolean shouldInit() {
        // The width and inflater are prepared here because buildTypeToggles and buildMarketToggles
        // size and inflate every item from them. The method always returns true.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        itemWidth = (screenWidth - DensityUtils.dpToPx(this, 20.0F)) / 4;
        inflater = LayoutInflater.from(this);
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitle("推送设置");
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
        // The stored prefs give the initial state of the system and chat switches, and
        // loadNotificationState can later replace it with the remote state. Logged-out users do
        // not see either switch.
        if (UserPrefs.isLoggedIn(this)) {
            loggedOnShowLayout.setVisibility(View.VISIBLE);
            sysToggle.setChecked(PushPrefs.isPushEnabled(activity, "notice_sys"));
            chatToggle.setChecked(PushPrefs.isPushEnabled(activity, "notice_chat"));
        } else {
            loggedOnShowLayout.setVisibility(View.GONE);
        }
        // The type switches are built whatever the login state.
        buildTypeToggles();
    }

    @Override
    protected void initListeners() {

        sysToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Comparing against the stored flag filters out setChecked calls made after the
                // pref was already updated, such as those in loadNotificationState, so only a real
                // change reaches setConversationStatus.
                boolean oldValue = PushPrefs.isPushEnabled(activity, "notice_sys");
                if (oldValue != isChecked) {
                    setConversationStatus("1009", isChecked);
                }
            }
        });

        chatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

                boolean oldValue = PushPrefs.isPushEnabled(activity, "notice_chat");
                // If there is no RongIM instance or client, the switch moves but the pref keeps
                // its old value.
                if (oldValue != isChecked && RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                    if (isChecked) {
                        // Turning chat on removes the quiet hours. The pref is written only once
                        // the client reports success.
                        RongIM.getInstance().getRongIMClient().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
                            @Override
                            public void onSuccess() {
                                PushPrefs.setPushEnabled(activity, "notice_chat", isChecked);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                // Reverting the switch fires this listener again, but the pref
                                // still holds the old value, so no second remote call is made.
                                chatToggle.setChecked(!chatToggle.isChecked());
                            }
                        });
                    } else {
                        // Turning chat off sets quiet hours that start at 00:00:00 and last 23 *
                        // 60 + 59 = 1439 minutes, which ends at 23:59.
                        RongIM.getInstance().getRongIMClient().setNotificationQuietHours("00:00:00", 23 * 60 + 59, new RongIMClient.OperationCallback() {
                            @Override
                            public void onSuccess() {
                                PushPrefs.setPushEnabled(activity, "notice_chat", isChecked);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                chatToggle.setChecked(!chatToggle.isChecked());
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Exchanges are loaded for every user, but the remote switch states are loaded only when
        // the user is logged in.
        loadExchanges();
        if (UserPrefs.isLoggedIn(this)) {
            loadNotificationState();
        }
    }


    /**
     * Pulls the current chat, system and type states from their remote sources, writes them to
     * PushPrefs, and then sets the switches. Each pref write comes before its setChecked call, so
     * the chat and system listeners find no change and make no remote call. RongIM errors are
     * ignored, which leaves those switches on their stored values.
     */
    private void loadNotificationState() {

        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            RongIM.getInstance().getRongIMClient().getNotificationQuietHours(new RongIMClient.GetNotificationQuietHoursCallback() {
                @Override
                public void onSuccess(String s, int i) {
                    // A quiet-hours span of 0 minutes means there are none, so chat pushes count
                    // as on; any other span counts as off.
                    if (i == 0) {
                        PushPrefs.setPushEnabled(activity, "notice_chat", true);
                        chatToggle.setChecked(true);
                    } else {
                        PushPrefs.setPushEnabled(activity, "notice_chat", false);
                        chatToggle.setChecked(false);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });

            // 系统消息(1009) 的状态
            RongIM.getInstance().getRongIMClient().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, "1009", new RongIMClient.ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    // The result is cast to ConversationNotificationStatus. Any value other than
                    // DO_NOT_DISTURB counts as enabled.
                    onStatusLoaded((Conversation.ConversationNotificationStatus) o);
                }

                public void onStatusLoaded(Conversation.ConversationNotificationStatus status) {
                    if (status == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                        PushPrefs.setPushEnabled(activity, "notice_sys", false);
                        sysToggle.setChecked(false);
                    } else {
                        PushPrefs.setPushEnabled(activity, "notice_sys", true);
                        sysToggle.setChecked(true);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }

        // The tag list comes from the push server, so it is fetched off the main thread like the
        // tag add and delete tasks; the switches follow once it is in.
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // list() runs before the flags are reset, so if it throws, the stored flags
                    // stay as they were and the task returns false.
                    List<String> list = PushAgent.getInstance(activity).getTagManager().list();
                    // All three flags start as false, and each matching tag sets its own flag back
                    // to true. A null or empty list leaves all three off, and null entries and
                    // unknown tags are skipped.
                    PushPrefs.setPushEnabled(activity, "notice_mandate", false);
                    PushPrefs.setPushEnabled(activity, "notice_subscribe", false);
                    PushPrefs.setPushEnabled(activity, "notice_other", false);
                    if (!CollectionUtils.isEmpty(list)) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i) != null) {
                                switch (list.get(i)) {
                                    case "推送托管":
                                        PushPrefs.setPushEnabled(activity, "notice_mandate", true);
                                        break;
                                    case "推送申购":
                                        PushPrefs.setPushEnabled(activity, "notice_subscribe", true);
                                        break;
                                    case "推送其他":
                                        PushPrefs.setPushEnabled(activity, "notice_other", true);
                                        break;
                                }
                            }
                        }
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                // The switches are updated only after a successful read. This step uses
                // mandateToggle, subscribeToggle and otherToggle, so buildTypeToggles must already
                // have run.
                if (loaded) {
                    mandateToggle.setChecked(PushPrefs.isPushEnabled(activity, "notice_mandate"));
                    subscribeToggle.setChecked(PushPrefs.isPushEnabled(activity, "notice_subscribe"));
                    otherToggle.setChecked(PushPrefs.isPushEnabled(activity, "notice_other"));
                }
            }
        }.execute();
    }

    /**
     * Inflates one item for each type name into typeToggleLayout, clearing the layout first so
     * that a rebuild does not duplicate items. The list position decides which field, pref key and
     * tag each item uses: 0 is 托管, 1 is 申购 and 2 is 其他.
     */
    private void buildTypeToggles() {
        typeToggleLayout.removeAllViews();
        List<String> typeName = new ArrayList<>();
        typeName.add("托管");
        typeName.add("申购");
        typeName.add("其他");
        for (int i = 0; i < typeName.size(); i++) {
            // Inflating without a parent means the GridLayout.LayoutParams set below are the only
            // ones the item gets.
            View itemLayout = inflater.inflate(R.layout.include_push_setting_layout, null, true);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = itemWidth;
            itemLayout.setLayoutParams(params);
            TextView nameView = (TextView) itemLayout.findViewById(R.id.push_name);
            ToggleButton toggle = (ToggleButton) itemLayout.findViewById(R.id.push_toggle);
            typeToggleLayout.addView(itemLayout);
            nameView.setText(typeName.get(i));
            switch (i) {
                case 0:
                    mandateToggle = toggle;
                    toggle.setChecked(PushPrefs.isPushEnabled(activity, "notice_mandate"));
                    break;
                case 1:
                    subscribeToggle = toggle;
                    toggle.setChecked(PushPrefs.isPushEnabled(activity, "notice_subscribe"));
                    break;
                case 2:
                    otherToggle = toggle;
                    toggle.setChecked(PushPrefs.isPushEnabled(activity, "notice_other"));
                    break;
            }
            // The listener is attached after setChecked, so setting the initial state starts no
            // tag task. The index is copied into a final local so the inner class can read it.
            final int index = i;
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switch (index) {
                        case 0:
                            // The pref is written immediately, without waiting for the background
                            // tag call to succeed. Turning the switch on adds the matching tag,
                            // and turning it off deletes it.
                            PushPrefs.setPushEnabled(activity, "notice_mandate", isChecked);
                            if (isChecked) {
                                new AddTagAsyncTask().execute("推送托管");
                            } else {
                                new DeleteTagAsyncTask().execute("推送托管");
                            }
                            break;
                        case 1:
                            PushPrefs.setPushEnabled(activity, "notice_subscribe", isChecked);
                            if (isChecked) {
                                new AddTagAsyncTask().execute("推送申购");
                            } else {
                                new DeleteTagAsyncTask().execute("推送申购");
                            }
                            break;
                        case 2:
                            PushPrefs.setPushEnabled(activity, "notice_other", isChecked);
                            if (isChecked) {
                                new AddTagAsyncTask().execute("推送其他");
                            } else {
                                new DeleteTagAsyncTask().execute("推送其他");
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Uses the cache_else_network mode of pullExchanges. A failed response shows its own message
     * and a Volley error shows the network toast; in both cases the market area is not rebuilt.
     */
    private void loadExchanges() {
        ApiEndpoints.pullExchanges(activity, "cache_else_network", new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                // The response is cast unchecked to a DataResponse holding a list of Exchange.
                handleExchanges((DataResponse<List<Exchange>>) o);
            }


            protected void handleExchanges(DataResponse<List<Exchange>> rsp) {
                if (!rsp.success()) {
                    ToastUtil.showShortToast(activity, rsp.getMsg());
                    return;
                }
                List<Exchange> data = rsp.getData();
                buildMarketToggles(data);
            }

            @Override
            protected void onError(VolleyError error) {
                ToastUtil.showNetworkErrorToast(activity);
            }
        });
    }

    /**
     * Rebuilds the market area for the exchanges that ExchangeFilter selects using the saved
     * exchange id list. That list is read from UserPrefs when the user is logged in and from
     * CommonPrefs otherwise. A null or empty data list leaves the area empty after it is cleared.
     */
    private void buildMarketToggles(List<Exchange> data) {
        marketsToggleLayout.removeAllViews();
        if (!CollectionUtils.isEmpty(data)) {
            final List<BisExchangeModel> exchanges = ExchangeFilter.selectExchanges(this, data, UserPrefs.isLoggedIn(activity) ? UserPrefs.getString(activity, "pref_exchange_ids") : CommonPrefs.getString(activity, "pref_exchange_ids"));
            for (int i = 0; i < exchanges.size(); i++) {
                View itemLayout = inflater.inflate(R.layout.include_push_setting_layout, null, true);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = itemWidth;
                itemLayout.setLayoutParams(params);
                TextView nameView = (TextView) itemLayout.findViewById(R.id.push_name);
                ToggleButton toggle = (ToggleButton) itemLayout.findViewById(R.id.push_toggle);
                // Each exchange id gives both the pref key and the tag name. For example, id 12
                // gives "market-notice-12".
                final int exchangeId = exchanges.get(i).getExchange().getExchangeId();
                marketToggles.put(exchangeId, toggle);
                marketsToggleLayout.addView(itemLayout);
                nameView.setText(exchanges.get(i).getExchange().getShortName());
                // As with the type switches, the initial state is set before the listener is
                // attached, so building the area starts no tag task.
                toggle.setChecked(PushPrefs.isPushEnabled(this, String.format("market-notice-%d", exchangeId)));
                final int index = i;
                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // The key is rebuilt at click time from the exchange list through the
                        // captured index, which gives the same string as the one used for the
                        // initial state.
                        final String pref = String.format("market-notice-%d", exchanges.get(index).getExchange().getExchangeId().intValue());
                        PushPrefs.setPushEnabled(activity, pref, isChecked);

                        if (isChecked) {
                            new AddTagAsyncTask().execute(pref);
                        } else {
                            new DeleteTagAsyncTask().execute(pref);
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds the tag passed as the first argument, off the main thread. Exceptions are printed and
     * swallowed, and the result is always null.
     */
    private class AddTagAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Only params[0] is used, so each execute call handles one tag.
            return addTag(params);
        }

        protected String addTag(String... params) {
            try {
                PushAgent.getInstance(activity).getTagManager().add(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onTagProgress(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            // onTagAdded always receives null here, because addTag returns nothing else.
            onTagAdded(result);
        }

        protected void onTagAdded(String msg) {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onTagProgress(values);
        }
    }

    /**
     * Deletes the tag passed as the first argument, off the main thread, in the same way as
     * AddTagAsyncTask. Exceptions are printed and swallowed, and null is always passed on to
     * onTagDeleted.
     */
    public class DeleteTagAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            return deleteTag(params);
        }

        protected String deleteTag(String... params) {
            try {
                PushAgent.getInstance(activity).getTagManager().delete(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onTagProgress(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            onTagDeleted(result);
        }

        protected void onTagDeleted(String msg) {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onTagProgress(values);
        }
    }

    /**
     * Sets conversation targetId to NOTIFY when checked is true and to DO_NOT_DISTURB otherwise.
     * Only target "1009" touches the system pref and switch. On success, checked is stored; on
     * failure, a toast appears and sysToggle flips back, which its listener ignores because the
     * pref still holds the old value. Nothing happens when RongIM or its client is missing.
     */
    private void setConversationStatus(final String targetId, final boolean checked) {
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            if (checked) {
                RongIM.getInstance().getRongIMClient().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, targetId, Conversation.ConversationNotificationStatus.NOTIFY, new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        onStatusChanged((Conversation.ConversationNotificationStatus) o);
                    }

                    public void onStatusChanged(Conversation.ConversationNotificationStatus status) {
                        if ("1009".equals(targetId)) {
                            PushPrefs.setPushEnabled(activity, "notice_sys", checked);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        ToastUtil.showShortToast(activity, "设置失败");
                        if ("1009".equals(targetId)) {
                            sysToggle.setChecked(!sysToggle.isChecked());
                        }
                    }
                });
            } else {
                RongIM.getInstance().getRongIMClient().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, targetId, Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        onStatusChanged((Conversation.ConversationNotificationStatus) o);
                    }

                    public void onStatusChanged(Conversation.ConversationNotificationStatus status) {
                        if ("1009".equals(targetId)) {
                            PushPrefs.setPushEnabled(activity, "notice_sys", checked);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        ToastUtil.showShortToast(activity, "设置失败");
                        if ("1009".equals(targetId)) {
                            sysToggle.setChecked(!sysToggle.isChecked());
                        }
                    }
                });
            }
        }
    }
}
