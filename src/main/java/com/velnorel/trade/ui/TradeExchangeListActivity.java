/*
 * Hosts ExchangeListFragment in a single-fragment container and changes its behaviour by an
 * integer type passed in the launching intent. shouldInit reads the type, falling back to
 * TYPE_DEFAULT, and both fragment creation and receiver registration depend on it. On a
 * trade-login-success broadcast the screen either reopens the main activity on its trade tab or
 * finishes. One type sends a login-cancel broadcast on back press. Extra-finger presses are
 * swallowed, and other touches go to the fragment's drag handler.
 */
package com.velnorel.trade.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;
import com.velnorel.trade.ui.trade.ExchangeListFragment;

import cc.fentefen.youbiquan.R;

import app.util.IntentThrottle;

public class TradeExchangeListActivity extends BaseFragmentContainerActivity {


    /**
     * These values travel as "extra_type". They decide whether login success is listened for,
     * where success leads, and whether going back announces a cancelled login.
     */
    public static final int TYPE_FROM_LIST = 1;

    public static final int TYPE_RETURN_MAIN = 3;

    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_LOGIN_CANCELABLE = 2;


    private int type;

    private ExchangeListFragment exchangeListFragment;

    public static void start(Context context){
        start(context, TYPE_DEFAULT);
    }

    public static void start(Context context,int type){
        Intent intent = new Intent(context,TradeExchangeListActivity.class);
        intent.putExtra("extra_type",type);
        // The launch goes through IntentThrottle rather than a direct startActivity call.
        IntentThrottle.startActivity(context,intent);
    }

    @Override
    public Fragment createFragment() {
        exchangeListFragment = ExchangeListFragment.newInstance(type);
        return exchangeListFragment;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }


    @Override
    protected boolean shouldInit() {
        // When the extra is missing, as with start(context), the type falls back to TYPE_DEFAULT.
        type = getIntent().getIntExtra("extra_type", TYPE_DEFAULT);
        return true;
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        if ("action_trade_login_success".equals(intent.getAction())) {
            // TYPE_RETURN_MAIN opens the main activity by its action string resource with
            // FLAG_ACTIVITY_CLEAR_TOP and asks for the trade tab with default page 3, and this
            // screen does not finish itself here. The other types that register the action, 1 and
            // 2, simply finish.
            if (type == TYPE_RETURN_MAIN) {
                Intent newIntent = new Intent(activity.getResources().getString(R.string.base_action_MainActivity));
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newIntent.putExtra("extra_select_tag", "trade");
                newIntent.putExtra("extra_default_page", 3);
                startActivity(newIntent);
            } else {
                finish();
            }
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        // TYPE_DEFAULT never receives the login-success broadcast, so onBroadcastReceived does
        // nothing for it.
        if (type != TYPE_DEFAULT) {
            filter.addAction("action_trade_login_success");
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Only TYPE_LOGIN_CANCELABLE sends the login-cancel local broadcast, and it does so before
        // normal back handling closes the screen.
        if (type == TYPE_LOGIN_CANCELABLE) {
            localBroadcastManager.sendBroadcast(new Intent("action_trade_login_cancel"));
        }
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_MASK strips the pointer-index bits, so a down event for any extra finger matches.
        // Once the fragment exists, such events are consumed and never reach the views.
        if ((exchangeListFragment != null) && ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch that reaches the activity's own onTouchEvent is passed to the fragment's drag
        // handler before the default handling runs.
        if(exchangeListFragment != null){
            if (exchangeListFragment != null) {
                exchangeListFragment.handleDragTouch(event);
            }
        }
        return super.onTouchEvent(event);
    }
}
