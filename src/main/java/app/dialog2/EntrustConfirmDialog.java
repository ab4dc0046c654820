/*
 * Confirmation dialog for placing or cancelling an order. showOrder fills the title, action and
 * confirm-button text for the order type plus stock, price and quantity; only a confirm tap calls
 * the ConfirmListener, after dismissing.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;
import app.util.NumberFormatter;

public class EntrustConfirmDialog extends Dialog implements View.OnClickListener {
	private TextView titleTv;
	private View actionLayout;
	private TextView actionTv;
	private TextView stockNameTv;
	private TextView stockCodeTv;
	private TextView quantityTv;
	private TextView priceTv;

	private TextView confirmBtn;
	private TextView cancelBtn;

	/**
	 * May be null; a confirm tap then only dismisses.
	 */
	private ConfirmListener listener;

	/**
	 * Type codes for showOrder; 3 and 4 cancel a buy order and a sell order respectively.
	 */
	public static final int TYPE_BUY = 1;
	public static final int TYPE_SELL = 2;
	public static final int TYPE_CANCEL = 3;
	public static final int TYPE_WITHDRAW = 4;

	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}

	public EntrustConfirmDialog(Context context, ConfirmListener listener) {
		super(context, R.style.dialogTipsTheme);
		this.listener = listener;
	}

	/**
	 * Views are bound here, which Dialog runs on the first show(), not in the constructor.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_entrust_dialog_content_view);
		titleTv = (TextView) findViewById(R.id.title_tv);
		actionLayout = findViewById(R.id.action_layout);
		actionTv = (TextView) findViewById(R.id.action_tv);
		stockNameTv = (TextView) findViewById(R.id.stock_name_tv);
		stockCodeTv = (TextView) findViewById(R.id.stock_code_tv);
		quantityTv = (TextView) findViewById(R.id.quantity_tv);
		priceTv = (TextView) findViewById(R.id.price_tv);
		confirmBtn = (TextView) findViewById(R.id.confirm_btn);
		cancelBtn = (TextView) findViewById(R.id.cancel_btn);

		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		// 设置Dialog居中显示
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
	}

	public void showOrder(int type, String stockName, String stockCode, double price, double quantity) {
		// show() must come first: on the first call it runs onCreate, which binds the views, so
		// setting text before it would hit null fields.
		show();
		if (type == TYPE_BUY) {
			titleTv.setText("委托买入确认");
			actionTv.setText("下买单");
			confirmBtn.setText("确定买入");
		} else if (type == TYPE_SELL) {
			titleTv.setText("委托卖出确认");
			actionTv.setText("下卖单");
			confirmBtn.setText("确定卖出");
		} else if (type == TYPE_CANCEL) {
			titleTv.setText("委托撤单确认");
			actionTv.setText("撤买单");
			confirmBtn.setText("确定撤单");
		} else if (type == TYPE_WITHDRAW) {
			titleTv.setText("委托撤单确认");
			actionTv.setText("撤卖单");
			confirmBtn.setText("确定撤单");
		}
		// An unknown type leaves title, action and button as last set, or as the layout defines
		// them on first use.
		stockNameTv.setText(stockName);
		stockCodeTv.setText(stockCode);
		// Price always shows two decimals.
		priceTv.setText(NumberFormatter.formatTwoDecimals(price));
		quantityTv.setText(NumberFormatter.formatTrimmedDecimal(quantity, false, false, "- -"));
	}

	@Override
	public void onClick(View view) {
		if (view == confirmBtn) {
			// The dialog is already closed when onConfirm runs.
			dismiss();
			if (listener != null) {
				listener.onConfirm();
			}
		} else if (view == cancelBtn) {
			dismiss();
		}
	}

	public interface ConfirmListener {
		void onConfirm();
	}
}
