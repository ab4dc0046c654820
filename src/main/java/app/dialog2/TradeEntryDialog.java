/*
 * Bottom sheet offering buy, sell, cancel-order and order-entry shortcuts for one exchange and
 * stock. showEntry shows it and stores the order details; each shortcut tap logs a statistics
 * event and asks TradeSessionManager.loginWithAccountSelection for an account on that exchange.
 * Buy and sell then open a ShortcutTradeDialog for the chosen account, while cancel-order and
 * order-entry switch to the main screen's trade tab, also making a picked account current and
 * announcing it over EventBus. With no stored account the login screen opens, and the
 * LoginListener continues after a successful login.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.account.TradeSessionManager;
import cc.fentefen.youbiquan.R;
import app.util.StatEvents;

import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.model.eventBus.TradeAccountEvent;
import com.velnorel.trade.model.eventBus.TradeExchangeEvent;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.trade.common.vo.CheckUserPasswdVo;

import org.greenrobot.eventbus.EventBus;

public class TradeEntryDialog extends Dialog implements View.OnClickListener {
	private View buyBtn;
	private View sellBtn;
	private View orderingBtn;
	private View cancelOrderBtn;
	private View cancelBtn;

	/**
	 * Order details from showEntry, forwarded unchanged to ShortcutTradeDialog.
	 */
	private Exchange exchange;
	private int entryType;
	private String stockName;
	private String stockCode;
	private double price;
	private double quantity;

	public TradeEntryDialog(Context context) {
		super(context, R.style.bottom_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_entry_dialog_view);
		buyBtn = findViewById(R.id.buy_btn);
		sellBtn = findViewById(R.id.sell_btn);
		cancelOrderBtn = findViewById(R.id.cancel_order_btn);
		orderingBtn = findViewById(R.id.ordering_btn);
		cancelBtn = findViewById(R.id.cancel_btn);

		// 设置Dialog显示位置为底部
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);

		buyBtn.setOnClickListener(this);
		sellBtn.setOnClickListener(this);
		cancelOrderBtn.setOnClickListener(this);
		orderingBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	public void showEntry(Exchange exchange, int entryType, String stockName, String stockCode, double price, double quantity) {
		// Showing first runs onCreate on the first call; the fields are set afterwards, which
		// works because only onClick reads them.
		super.show();
		this.exchange = exchange;
		this.entryType = entryType;
		this.stockName = stockName;
		this.stockCode = stockCode;
		this.price = price;
		this.quantity = quantity;
	}

	@Override
	public void onClick(View view) {
		if (view == buyBtn) {
			StatEvents.logEvent(getContext(), "click_shortcut_trade_buy_270");
			// With a null exchange nothing opens and the tap only logs the event. The
			// LoginListener runs after a login from the screen this call opens and expects that
			// login to have set a current account; the AccountSelectListener gets the single
			// stored account directly or the one picked in the chooser. The buy path passes 1 and
			// the sell path below passes 2.
			if (TradeSessionManager.getInstance().loginWithAccountSelection(getContext(),
					new TradeSessionManager.LoginListener() {
						@Override
						public void onLoginSuccess() {
							String accountContent = TradeSessionManager.getInstance().getCurrentAccount().getAccount();
							new ShortcutTradeDialog(getContext(), TradeEntryDialog.this, 1,
									exchange, accountContent, entryType, stockName, stockCode, price, quantity).show();
						}
					}, exchange,
					new TradeSessionManager.AccountSelectListener() {
						@Override
						public void onAccountSelected(CheckUserPasswdVo accountVo) {
							new ShortcutTradeDialog(getContext(), TradeEntryDialog.this, 1,
									exchange, accountVo.getAccountContent(), entryType, stockName, stockCode, price, quantity).show();
						}
					})) {
				String accountContent = TradeSessionManager.getInstance().getCurrentAccount().getAccount();
				new ShortcutTradeDialog(getContext(), TradeEntryDialog.this, 1,
						exchange, accountContent, entryType, stockName, stockCode, price, quantity).show();
			}
		} else if (view == sellBtn) {
			StatEvents.logEvent(getContext(), "click_shortcut_trade_sell_270");
			if (TradeSessionManager.getInstance().loginWithAccountSelection(getContext(),
					new TradeSessionManager.LoginListener() {
						@Override
						public void onLoginSuccess() {
							String accountContent = TradeSessionManager.getInstance().getCurrentAccount().getAccount();
							new ShortcutTradeDialog(getContext(), TradeEntryDialog.this, 2,
									exchange, accountContent, entryType, stockName, stockCode, price, quantity).show();
						}
					}, exchange,
					new TradeSessionManager.AccountSelectListener() {
						@Override
						public void onAccountSelected(CheckUserPasswdVo accountVo) {
							new ShortcutTradeDialog(getContext(), TradeEntryDialog.this, 2,
									exchange, accountVo.getAccountContent(), entryType, stockName, stockCode, price, quantity).show();
						}
					})) {
				String accountContent = TradeSessionManager.getInstance().getCurrentAccount().getAccount();
				new ShortcutTradeDialog(getContext(), TradeEntryDialog.this, 2,
						exchange, accountContent, entryType, stockName, stockCode, price, quantity).show();
			}
		} else if (view == cancelOrderBtn) {
			StatEvents.logEvent(getContext(), "click_shortcut_trade_revoke_270");
			// Cancel-order opens main-screen trade page 2, and order-entry below opens page 3.
			if (TradeSessionManager.getInstance().loginWithAccountSelection(getContext(),
					new TradeSessionManager.LoginListener() {
						@Override
						public void onLoginSuccess() {
							openMainPage(2);
						}
					}, exchange,
					new TradeSessionManager.AccountSelectListener() {
						@Override
						public void onAccountSelected(CheckUserPasswdVo accountVo) {
							// The main screen is opened first; the picked account is then made
							// current, and its exchange and stored credentials are posted so
							// subscribers follow the change.
							openMainPage(2);
							// getAccountVos is looked up with this newly built key, so the
							// credentials are found through BisAccount equality.
							BisAccount bisAccount = new BisAccount(exchange.getExchangeId(), accountVo.getAccountContent());
							TradeSessionManager.getInstance().setCurrentAccount(bisAccount);
							EventBus.getDefault().post(new TradeExchangeEvent(exchange));
							EventBus.getDefault().post(new TradeAccountEvent(TradeSessionManager.getInstance().getAccountVos().get(bisAccount)));

						}
					})) {
				openMainPage(2);
			}
		} else if (view == orderingBtn) {
			StatEvents.logEvent(getContext(), "click_shortcut_trade_btn_270");
			if (TradeSessionManager.getInstance().loginWithAccountSelection(getContext(),
					new TradeSessionManager.LoginListener() {
						@Override
						public void onLoginSuccess() {
							openMainPage(3);
						}
					}, exchange,
					new TradeSessionManager.AccountSelectListener() {
						@Override
						public void onAccountSelected(CheckUserPasswdVo accountVo) {
							openMainPage(3);
							BisAccount bisAccount = new BisAccount(exchange.getExchangeId(), accountVo.getAccountContent());
							TradeSessionManager.getInstance().setCurrentAccount(bisAccount);
							EventBus.getDefault().post(new TradeExchangeEvent(exchange));
							EventBus.getDefault().post(new TradeAccountEvent(TradeSessionManager.getInstance().getAccountVos().get(bisAccount)));

						}
					})) {
				openMainPage(3);
			}
		} else if (view == cancelBtn) {
			dismiss();
		}
	}


	/**
	 * Starts the main screen through an implicit intent whose action comes from resources;
	 * CLEAR_TOP brings an existing instance in the task forward by finishing activities above it,
	 * and the extras pick the trade tab and the given page. The entry dialog is then dismissed.
	 */
	private void openMainPage(int position) {
		Intent intent = new Intent(getContext().getResources().getString(R.string.base_action_MainActivity));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("extra_select_tag", "trade");
		intent.putExtra("extra_default_page", position);
		getContext().startActivity(intent);
		dismiss();
	}

}
