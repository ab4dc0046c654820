/*
 * Holds the in-memory trading session as a process-wide singleton: stored credentials keyed by
 * account, the exchanges those accounts belong to, the current account and a periodic refresh
 * timer per account. Login entry points check this state and, when no matching account is stored,
 * open the exchange list or login screen and park the caller's LoginListener. A local broadcast
 * receiver forwards the login screens' success or cancel broadcast to that listener and then
 * unregisters itself. When a request code was used, resultPending keeps the listener until
 * notifyLoginState delivers onLoginStateChanged once.
 */
package app.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.callback.ResponseCallback;
import app.dialog.BottomButtonDialog;
import app.exchange.TradeApi;
import com.velnorel.common.utils.LogUtils;
import com.android.volley.Request;
import cc.fentefen.youbiquan.R;
import app.trade.account.AccountStore;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.RefreshTimer;

import com.velnorel.base.model.BisExchangeModel;
import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.trade.mebs.response.MEBSSimpleRep;
import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.ui.TradeExchangeListActivity;
import com.velnorel.trade.ui.TradeLoginActivity;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.trade.common.vo.CheckUserPasswdVo;
import com.zx.datamodels.trade.request.BasicTradeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeSessionManager {
	/**
	 * Filled by putExchange and pruned by removeAccount once no stored account references an
	 * exchange; getTradeTokens expects every stored account's exchange to be here.
	 */
	private Map<Integer, Exchange> exchanges = new HashMap<>();// 券商信息
	/**
	 * An account counts as logged in while it has an entry here; lookups rely on BisAccount's
	 * equals and hashCode.
	 */
	private Map<BisAccount, CheckUserPasswdVo> accountVos = new HashMap<>();// 账号、用户信息
	private BisAccount currentAccount;
	/**
	 * Listener of the most recent login request; each new request replaces it, even with null.
	 */
	private LoginListener loginListener;
	/**
	 * Set while a listener given with a request code waits for notifyLoginState, so a login result
	 * broadcast does not clear it first.
	 */
	private boolean resultPending;
	private Map<BisAccount, RefreshTimer> refreshTasks = new HashMap<>();// 刷新定时器
	/**
	 * Each handled broadcast unregisters the receiver, so every later login needs a fresh
	 * registration.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_trade_login_success".equals(intent.getAction())) {
				if (null != loginListener) {
					loginListener.onLoginSuccess();
				}
				unregisterLoginReceiver(context);
			} else if ("action_trade_login_cancel".equals(intent.getAction())) {
				if (null != loginListener) {
					loginListener.onLoginCancel();
				}
				unregisterLoginReceiver(context);
			}
		}
	};

	/**
	 * Builds one token per stored account from its exchange's trade system and name plus the
	 * account's user token; with no stored accounts the list is empty.
	 */
	public List<BasicTradeToken> getTradeTokens() {
		List<BasicTradeToken> tradeTokens = new ArrayList<>();
		for (Map.Entry<BisAccount, CheckUserPasswdVo> entry : accountVos.entrySet()) {
			BisAccount account = entry.getKey();
			CheckUserPasswdVo accountVo = entry.getValue();
			Exchange exchange = exchanges.get(account.getExchangeId());

			BasicTradeToken basicTradeToken = new BasicTradeToken();
			basicTradeToken.setTradeSys(exchange.getTradeSys());
			basicTradeToken.setTradeName(exchange.getTradeName());
			basicTradeToken.setUserToken(accountVo.getUserToken());

			tradeTokens.add(basicTradeToken);
		}
		return tradeTokens;
	}

	public String getCurrentUserToken() {
		CheckUserPasswdVo checkUserPasswdVo = getCurrentAccountVo();
		return checkUserPasswdVo == null ? null : checkUserPasswdVo.getUserToken();
	}

	public String getUserToken(BisAccount account) {
		CheckUserPasswdVo checkUserPasswdVo = accountVos.get(account);
		return checkUserPasswdVo != null ? checkUserPasswdVo.getUserToken() : null;
	}

	public BisAccount getCurrentAccount() {
		return currentAccount;
	}

	public void setCurrentAccount(BisAccount account) {
		this.currentAccount = account;
	}

	public Exchange getCurrentExchange() {
		return currentAccount == null ? null : exchanges.get(currentAccount.getExchangeId());
	}

	public Exchange getExchange(int exchangeId) {
		return exchanges.get(exchangeId);
	}

	public Map<Integer, Exchange> getExchanges() {
		return exchanges;
	}

	public void putExchange(int exchangeId, Exchange exchange) {
		this.exchanges.put(exchangeId, exchange);
	}

	public void clearExchanges() {
		this.exchanges.clear();
	}

	/**
	 * HashMap accepts a null key, so with no current account this returns null instead of
	 * throwing.
	 */
	public CheckUserPasswdVo getCurrentAccountVo() {
		return accountVos.get(currentAccount);
	}

	public Map<BisAccount, CheckUserPasswdVo> getAccountVos() {
		return accountVos;
	}

	public void putAccountVo(BisAccount account, CheckUserPasswdVo accountVo) {
		this.accountVos.put(account, accountVo);
	}

	public void clearAccountVos() {
		this.accountVos.clear();
	}

	/**
	 * The credential entry is removed before the exchange check so the departing account is not
	 * counted: with two accounts on exchange 7, removing one keeps exchange 7 and removing the
	 * second drops it. The current account is cleared only when it is this same instance.
	 */
	public void removeAccount(BisAccount account) {
		if (account != null) {
			closeRefreshTask(account);
			accountVos.remove(account);
			if (CollectionUtils.isEmpty(getAccountVosByExchange(exchanges.get(account.getExchangeId())))) {
				exchanges.remove(account.getExchangeId());
			}
			if (account == currentAccount) {
				currentAccount = null;
			}
		}
	}

	public void removeCurrentAccount() {
		removeAccount(currentAccount);
	}

	/**
	 * Timers are stopped before refreshTasks is cleared so none keep running out of reach.
	 */
	public void clearAll() {
		closeAllRefreshTasks();
		exchanges.clear();
		accountVos.clear();
		refreshTasks.clear();
		currentAccount = null;
	}

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile TradeSessionManager instance;

	private TradeSessionManager() {
	}

	public static TradeSessionManager getInstance() {
		if (null == instance) {
			synchronized (TradeSessionManager.class) {
				if (null == instance) {
					instance = new TradeSessionManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 开始登录
	 */
	public boolean startLogin(Context context) {
		return startLoginForResult(context, null, 0);
	}

	/**
	 * 开始登录
	 *
	 * @return true-已登录，无需执行登录操作；false-需要执行登录
	 */
	public boolean startLoginWithListener(Context context, LoginListener loginListener) {
		return startLoginForResult(context, loginListener, 0);
	}

	/**
	 * 开始登录
	 *
	 * @return true-已登录，无需执行登录操作；false-需要执行登录
	 */
	public boolean startLoginForResult(Context context, LoginListener loginListener, int requestCode) {
		// Already logged in returns true and touches nothing; otherwise the parked listener and
		// resultPending are replaced, the exchange list screen opens and false is returned.
		boolean result = true;
		if (!isLoggedIn()) {
            this.loginListener = loginListener;
			// Only a result-style launch from an Activity keeps the listener past the broadcast;
			// startLogin and startLoginWithListener pass requestCode 0, so this is false for them.
			resultPending = requestCode > 0 && context instanceof Activity;
			// A null listener needs no broadcasts, so the receiver is registered only for a real
			// one.
			if (null != loginListener) {
				registerLoginReceiver(context);
			}
			Intent intent = new Intent(context, TradeExchangeListActivity.class);
			intent.putExtra("extra_type", 2);
			if (requestCode > 0 && context instanceof Activity) {
				IntentThrottle.startActivityForResultThrottled((Activity) context, intent, requestCode);
			} else {
				IntentThrottle.startActivity(context, intent);
			}
			result = false;
		}
		return result;
	}

	/**
	 * Null for a null exchange, otherwise the credentials of stored accounts whose exchange id
	 * matches, possibly an empty list.
	 */
	private List<CheckUserPasswdVo> getAccountVosByExchange(Exchange exchange) {
		if (exchange == null) {
			return null;
		} else {
			List<CheckUserPasswdVo> checkUserPasswdVoList = new ArrayList<>();
			for (Map.Entry<BisAccount, CheckUserPasswdVo> entry : accountVos.entrySet()) {
				BisAccount account = entry.getKey();
				if (exchange.getExchangeId().equals(account.getExchangeId())) {
					checkUserPasswdVoList.add(entry.getValue());
				}
			}
			return checkUserPasswdVoList;
		}
	}

	/**
	 * 无已登录账号时跳转登录，一个账号时直接回调，多个账号时弹出选择框
	 *
	 * @return 始终为false
	 */
	public boolean loginWithAccountSelection(final Context context, LoginListener loginListener, final Exchange exchange, final AccountSelectListener accountSelectListener) {
		boolean result = false;
		if (exchange != null) {
			final List<CheckUserPasswdVo> accountVoList = getAccountVosByExchange(exchange);
			// A null exchange skips everything; with no stored account for it the login screen
			// opens, prefilled with the account content AccountStore loads for that exchange when
			// there is one.
			if (CollectionUtils.isEmpty(accountVoList)) {
				this.loginListener = loginListener;
				resultPending = false;
				if (null != loginListener) {
					registerLoginReceiver(context);
				}
				String account = "";
				AccountStore accountStore = new AccountStore(context);
				BisExchangeModel loginAccount = accountStore.loadAccount(exchange);
				if (loginAccount != null) {
					account = loginAccount.getAccountContent();
				}

				Intent intent = new Intent(context, TradeLoginActivity.class);
				intent.putExtra("extra_exchange", exchange);
				intent.putExtra("extra_type", 1);
				if (!TextUtils.isEmpty(account)) {
					intent.putExtra("extra_account", account);
				}
				// FLAG_ACTIVITY_NEW_TASK lets the screen start from a context that is not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				IntentThrottle.startActivity(context, intent);
			} else {
				// A single stored account goes straight to accountSelectListener with no dialog;
				// two or more are listed as account content plus client name, and a tap returns
				// the entry at the same position.
				if (accountVoList.size() == 1) {
					if (accountSelectListener != null) {
						accountSelectListener.onAccountSelected(accountVoList.get(0));
					}
				} else {
					List<SlideFromBottomDialogButtonModel> slideFromBottomDialogButtonModelList = new ArrayList<>();
					for (int i = 0; i < accountVoList.size(); i++) {
						SlideFromBottomDialogButtonModel slideFromBottomDialogButtonModel = new SlideFromBottomDialogButtonModel(accountVoList.get(i).getAccountContent() + " " + accountVoList.get(i).getClientName());
						slideFromBottomDialogButtonModelList.add(slideFromBottomDialogButtonModel);
					}
					final BottomButtonDialog dialog = new BottomButtonDialog(context, "当前已登录的账号", R.color.common_desc, slideFromBottomDialogButtonModelList);
					dialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {

						@Override
						public void onClickPb(int position) {
							accountSelectListener.onAccountSelected(accountVoList.get(position));
							dialog.dismiss();
						}

					});
					dialog.show();
				}

			}
		}
		return result;
	}

    public interface AccountSelectListener {
        void onAccountSelected(CheckUserPasswdVo accountVo);
    }

	/**
	 * 根据账号登陆
	 *
	 * @return true - 已登陆 false - 需要登陆
	 */
	public boolean loginWithAccount(Context context, LoginListener loginListener, Exchange exchange, String account) {
		boolean result = false;
		if (exchange != null) {
			// The lookup builds a new BisAccount from the exchange id and account, so it finds
			// stored credentials only through value equality.
			if (hasAccount(new BisAccount(IntegerUtils.intOrZero(exchange.getExchangeId()), account))) {
				result = true;
			} else {
				// No result is expected here, so resultPending is reset and the login broadcast
				// will clear the listener.
				this.loginListener = loginListener;
				resultPending = false;
				if (null != loginListener) {
					registerLoginReceiver(context);
				}

				Intent intent = new Intent(context, TradeLoginActivity.class);
				intent.putExtra("extra_exchange", exchange);
				intent.putExtra("extra_type", 1);
				intent.putExtra("extra_account", account);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				IntentThrottle.startActivity(context, intent);
			}
		}
		return result;
	}

	/**
	 * 根据账号登陆
     */
	public boolean loginWithAccountForResult(Activity activity, LoginListener loginListener, Exchange exchange, String account, int requestCode) {
		boolean isLogin = false;
		// An empty account returns false without opening anything, as does a null exchange.
		if (exchange != null && !TextUtils.isEmpty(account)) {
			if (hasAccount(new BisAccount(IntegerUtils.intOrZero(exchange.getExchangeId()), account))) {
				isLogin = true;
			} else {
				this.loginListener = loginListener;
				resultPending = requestCode > 0;
				if (null != loginListener) {
					registerLoginReceiver(activity);
				}

				TradeLoginActivity.start(activity, exchange, account, 1, requestCode);
			}
		}
		return isLogin;
	}

	/**
	 * 判断账号是否存在
	 */
	public boolean hasAccount(BisAccount account) {
		return accountVos.size() != 0 && accountVos.containsKey(account);
	}

	/**
	 * 是否已登录
	 */
	public boolean isLoggedIn() {
		// Needs at least one stored credential and a current account; it does not check that the
		// current account is among the stored ones.
		return accountVos.size() > 0 && currentAccount != null;
	}

	private void unregisterLoginReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loginReceiver);
		// With a result pending the listener is kept, so notifyLoginState can still report to it
		// after the broadcast.
		if (!resultPending) {
			loginListener = null;
		}
    }

	/**
	 * resultPending is cleared first so the listener is dropped together with the receiver.
	 */
	public void releaseLoginReceiver(Context context) {
		resultPending = false;
		unregisterLoginReceiver(context);
	}

	private void registerLoginReceiver(Context context) {
		IntentFilter loginReceiverIntentFilter = new IntentFilter("action_trade_login_success");
		loginReceiverIntentFilter.addAction("action_trade_login_cancel");
        LocalBroadcastManager.getInstance(context).registerReceiver(loginReceiver, loginReceiverIntentFilter);
    }

	/**
	 * 通知登录状态
	 */
	public void notifyLoginState(Activity activity) {
		// The listener is read before clearing, so a pending one is notified exactly once and then
		// forgotten; without a pending result it stays parked for the broadcast receiver.
		LoginListener pending = loginListener;
		if (resultPending) {
			resultPending = false;
			loginListener = null;
		}
		if (pending != null) {
			pending.onLoginStateChanged(TradeSessionManager.this.isLoggedIn());
		}
	}

	/**
	 * Only a stored, non-null timer is stopped and removed; unknown accounts are ignored.
	 */
	public void closeRefreshTask(BisAccount account) {
		if (refreshTasks.containsKey(account)) {
			RefreshTimer refreshTimer = refreshTasks.get(account);
			if (refreshTimer != null) {
				refreshTimer.stopRefresh();
				refreshTasks.remove(account);
			}
		}
	}

	/**
	 * Stops every timer but keeps the entries in refreshTasks; clearAll empties the map
	 * afterwards.
	 */
	public void closeAllRefreshTasks() {
		for (Map.Entry<BisAccount, RefreshTimer> entry : refreshTasks.entrySet()) {
			RefreshTimer refreshTimer = entry.getValue();
			refreshTimer.stopRefresh();
		}
	}

	public void startRefreshTask(final BisAccount account) {
		// Each tick queries the server time for the account, and the timer is restarted only from
		// that query's onFinish; requestHandle holds the latest query so stopping the timer can
		// cancel it.
		final RefreshTimer refreshTimer = new RefreshTimer(5);
		refreshTimer.setListener(new RefreshTimer.RefreshListener() {
			Request requestHandle = null;

			@Override
			public void onRefresh() {
				LogUtils.log("trade-refresh==> " + account.getAccount() + " : " + account.getExchangeId());
				requestHandle = TradeApi.querySysTime(account, new ResponseCallback<MEBSSimpleRep>() {
					@Override
					protected void onFinish() {
						refreshTimer.restartRefresh(true);
					}
				});
			}

			@Override
			public void onRefreshStopped() {
				if (requestHandle != null) {
					requestHandle.cancel();
				}
			}
		});
		refreshTimer.startRefresh(true);
		// Stored so closeRefreshTask, closeAllRefreshTasks and clearAll can stop it later.
		refreshTasks.put(account, refreshTimer);
	}

	/**
	 * Empty callbacks let each caller override only what it needs: success and cancel come from
	 * the broadcast receiver, state changes from notifyLoginState.
	 */
	public abstract static class LoginListener {
		public void onLoginSuccess() {
		}

		public void onLoginCancel() {
		}

		public void onLoginStateChanged(boolean isLogin) {
		}
	}
}
