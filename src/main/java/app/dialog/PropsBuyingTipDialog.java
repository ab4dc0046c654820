/*
 * Shows a centered prompt before a prop order is bought: the user's coin balance from UserPrefs,
 * the coins the order needs and, unless the order is paid in coins alone, the cash also due. The
 * layout and views are set up in the constructor, so the order must be given there. The listeners
 * are read only when a button is pressed, so they can be set after construction with the chaining
 * setters. Confirm dismisses without notifying the dismiss listener and then runs the confirm
 * listener; cancel or any other dismissal notifies the dismiss listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zx.datamodels.store.entity.PropsOrder;

import app.util.ByteUtils;
import app.util.IntegerUtils;
import app.util.NumberFormatter;
import app.prefs.UserPrefs;

import cc.fentefen.youbiquan.R;

/**
 * 道具购买提示对话框
 */
public class PropsBuyingTipDialog extends Dialog {
    /* Views */
    private TextView ownedGoldView;
    private TextView neededGoldView;
    private TextView neededMoneyView;
    private View tipView;
    private View cancelButton;
    private View confirmButton;
    private View payMoneyLayout;

    /**
     * Cleared by the confirm button so that the dismiss listener fires only for dismissals other
     * than a confirm; it stays false afterwards.
     */
    private boolean notifyOnDismiss = true;

    /* Listeners */
    private View.OnClickListener confirmListener;
    private DismissListener dismissListener;

    /* Data */
    private PropsOrder order;

    public PropsBuyingTipDialog(Context context, int themeResId) {
        super(context, themeResId);
        initWindow();
    }

    /**
     * Assigns the order before initWindow, since bindViews reads it while filling the views.
     */
    public PropsBuyingTipDialog(Context context, PropsOrder order) {
        super(context, R.style.transparentDialog);
        this.order = order;
        initWindow();
    }

    public PropsBuyingTipDialog setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public PropsBuyingTipDialog setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    private void initWindow() {
        setContentView(R.layout.dialog_props_buying_tip_view);

        bindViews();

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    private void bindViews() {
        ownedGoldView = (TextView) findViewById(R.id.owned_gold_tv);
        neededGoldView = (TextView) findViewById(R.id.needed_gold_tv);
        neededMoneyView = (TextView) findViewById(R.id.needed_money_tv);
        tipView = findViewById(R.id.tip_tv);
        cancelButton = findViewById(R.id.cancel_btn);
        confirmButton = findViewById(R.id.confirm_btn);
        payMoneyLayout = findViewById(R.id.pay_money_layout);

        // set owned coin
        ownedGoldView.setText(String.valueOf(UserPrefs.getInt(getContext(), "pref_coin")));

        if(order == null) {
            // No order: the pay fields keep their layout defaults.
        } else if(ByteUtils.unboxByte(order.getPayMethod()) == 1) {
            // 金币支付
            payMoneyLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            neededGoldView.setText(IntegerUtils.formatIntegerOrZero(order.getPayCredit()));
            neededGoldView.setTextColor(getContext().getResources().getColor(R.color.c_666));
            neededGoldView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_gold_icon_gray, 0, 0, 0);
        }else{
            // 需另付现金
            payMoneyLayout.setVisibility(View.VISIBLE);
            // Any pay method other than 1 shows both the cash row and the tip, and draws the coin
            // cost in orange next to the cash amount.
            tipView.setVisibility(View.VISIBLE);
            neededGoldView.setTextColor(getContext().getResources().getColor(R.color.orange));
            // set needed gold, displayed in orange
            neededGoldView.setText(IntegerUtils.formatIntegerOrZero(order.getPayCredit()));
            neededGoldView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_gold_icon_orange, 0, 0, 0);

            // set needed money
            neededMoneyView.setText("￥ " + NumberFormatter.formatValueOrDash(order.getPayMoney()));
        }

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(notifyOnDismiss) {
                    if(dismissListener != null) {
                        dismissListener.onDismissed();
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before dismiss so the dismiss notification is skipped when the
                // OnDismissListener runs; the confirm listener runs after dismiss is requested.
                notifyOnDismiss = false;
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
            }
        });
    }

    public interface DismissListener {
        void onDismissed();
    }
}
