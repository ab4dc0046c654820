/*
 * Sends the user to wherever an exchange is traded, chosen by its trade type. For "direct" and
 * "client" it needs a session account in TradeSessionManager and opens the trade login page when
 * there is none. With an account, it makes that account current and posts sticky exchange and
 * account events, either finishing the calling screen (pageMode 1) or opening the main screen on
 * its trade tab. For "app" it opens an installed app that handles the exchange's URL or offers to
 * download one, and any other trade type does nothing.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import cc.fentefen.youbiquan.R;

import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.model.eventBus.TradeAccountEvent;
import com.velnorel.trade.model.eventBus.TradeExchangeEvent;
import com.velnorel.trade.ui.TradeLoginActivity;
import com.zx.datamodels.market.bean.entity.Exchange;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.util.Downloader;
import app.util.DialogFactory;
import app.util.IntegerUtils;
import app.util.StatEvents;
import app.util.ToastUtil;

public class TradeNavigator {

    /**
     * The exchange must not be null, since its trade type is read first.
     */
    public static void openExchange(final Context context, int pageMode, final Exchange exchange, String account) {
        if ("direct".equals(exchange.getTradeType()) || "client".equals(exchange.getTradeType())) {
            BisAccount bisAccount = new BisAccount(exchange.getExchangeId(), account);
            if (!TradeSessionManager.getInstance().hasAccount(bisAccount)) {
                TradeLoginActivity.start(context, exchange, account,
                        2);// 未登录时进入交易登录页面
            } else {
                // Page mode 1 only acts when the context is an Activity; from any other context
                // nothing is switched, posted or finished.
                if (pageMode == 1) {
                    if (context instanceof Activity) {
                        // The exchange id is compared through intOrZero, so a null id counts as 0.
                        // If the current account is on exchange 3 and this exchange is 5, both
                        // events are posted. On the same exchange with another account name only
                        // the account event is posted. With the same name nothing is posted, yet
                        // the activity still finishes.
                        BisAccount lastAccount = TradeSessionManager
                                .getInstance().getCurrentAccount();
                        // 若当前用户类别改变
                        if (lastAccount == null
                                || lastAccount
                                .getExchangeId() != IntegerUtils
                                .intOrZero(exchange.getExchangeId())) {
                            // The current account is set before posting, so subscribers that read
                            // TradeSessionManager while handling the events see the new account.
                            TradeSessionManager.getInstance().setCurrentAccount(bisAccount);
                            EventBus bus = EventBus
                                    .getDefault();
                            // EventBus keeps sticky posts, so screens that register later still
                            // receive the latest exchange and account.
                            bus.postSticky(new TradeExchangeEvent(exchange));
                            bus.postSticky(new TradeAccountEvent(
                                    TradeSessionManager.getInstance()
                                            .getAccountVos().get(bisAccount)));
                        } else {
                            // 当前登录类别相同，但是用户名不同
                            if (!lastAccount.getAccount().equals(
                                    account)) {
                                TradeSessionManager.getInstance()
                                        .setCurrentAccount(bisAccount);
                                EventBus bus = EventBus
                                        .getDefault();
                                bus.postSticky(new TradeAccountEvent(
                                        TradeSessionManager.getInstance()
                                                .getAccountVos()
                                                .get(bisAccount)));
                            }
                        }
                        ((Activity) context).finish();
                    }
                } else {
                    // 跳转到交易界面
                    Intent intent = new Intent(
                            context.getResources().getString(
                                    R.string.base_action_MainActivity));
                    // CLEAR_TOP closes any activities above an existing main screen in the task
                    // instead of stacking another copy on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // These extras select the trade tab and default page 3 on the main screen.
                    intent.putExtra("extra_select_tag",
                            "trade");
                    intent.putExtra(
                            "extra_default_page",
                            3);
                    context.startActivity(intent);

                    // The account and events are set after startActivity, which only queues the
                    // launch; because the events are sticky, the new screen gets them whenever it
                    // registers.
                    TradeSessionManager.getInstance().setCurrentAccount(bisAccount);
                    EventBus bus = EventBus
                            .getDefault();
                    bus.postSticky(new TradeExchangeEvent(exchange));
                    bus.postSticky(new TradeAccountEvent(TradeSessionManager
                            .getInstance().getAccountVos().get(bisAccount)));
                    // Unlike page mode 1, a non-Activity context still gets the launch and the
                    // events; only the finish is skipped.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }

            }
        } else if ("app".equals(exchange.getTradeType())) {
            final String tradeAndroidOpenUrl = exchange
                    .getTradeAndroidOpenUrl();
            final String downloadUrl = exchange
                    .getTradeAndroidDownloadUrl();
            // 判断该应用有没有安装
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(tradeAndroidOpenUrl));
            // queryIntentActivities lists the activities able to handle the URL, and an empty list
            // is taken to mean the app is not installed.
            PackageManager pacMgr = context.getPackageManager();
            List<ResolveInfo> lst = pacMgr.queryIntentActivities(intent,
                    0);
            // The open is logged under the exchange's short name before the app is started.
            if (lst.size() > 0) {
                // 事件统计
                StatEvents.logEventWithLabel(context,
                        "click_open_trade_app_260",
                        exchange.getShortName());
                context.startActivity(intent);
            } else {
                // 没有安装应用，提示是否下载该应用
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    // Without any network only a toast is shown and no dialog opens.
                    ToastUtil.showShortToast(context,
                            "网络不给力，请确认网络已连接！");
                } else if (NetworkUtils.isWifiConnected(context)) {
                    // On Wi-Fi the dialog asks to install; on any other connection the next branch
                    // warns about mobile data instead. Both positive buttons log the same event
                    // and start the same download, and the null negative listener just dismisses
                    // the dialog.
                    DialogFactory
                            .newAlertDialogBuilder(context)
                            .setMessage("安装插件后才能进行交易？")
                            .setPositiveButton(
                                    "安装",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            StatEvents
                                                    .logEventWithLabel(
                                                            context,
                                                            "click_download_trade_app_260",
                                                            exchange.getShortName());
                                            // The download gets the URL captured before the
                                            // dialog, plus the exchange's short name and logo.
                                            Downloader
                                                    .getInstance()
                                                    .download(
                                                            context,
                                                            downloadUrl,
                                                            exchange.getShortName(),
                                                            exchange.getLogo());
                                        }
                                    })
                            .setNegativeButton("取消", null).show();
                } else {
                    DialogFactory
                            .newAlertDialogBuilder(context)
                            .setMessage("当前连接的是2G/3G/4G网络，是否继续下载交易端插件？")
                            .setPositiveButton(
                                    "下载",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            StatEvents
                                                    .logEventWithLabel(
                                                            context,
                                                            "click_download_trade_app_260",
                                                            exchange.getShortName());
                                            Downloader
                                                    .getInstance()
                                                    .download(
                                                            context,
                                                            downloadUrl,
                                                            exchange.getShortName(),
                                                            exchange.getLogo());
                                        }
                                    })
                            .setNegativeButton("取消", null).show();
                }

            }
        }
    }

}
