/*
 * Maps the actions that come with an order to screens or requests, and styles the buttons that
 * show those actions. handleOrderAction switches on the action URL string. Most cases open an
 * order screen with the order id and a mode number. "pay" starts an Alipay payment, and two cases
 * ask for confirmation before calling StoreApi2. After a payment that succeeds or is still
 * pending, and after each successful StoreApi2 call, a local "action_priradex_order_changed"
 * broadcast is sent so that listening screens can refresh. bindActionView is independent of the
 * handler and only sets a TextView's text, background level and color from the action's style.
 */
package app.priradex.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velnorel.priradex.ui.PriradexOrderBuyerRejectReasonActivity;
import com.velnorel.priradex.ui.PriradexOrderBuyerRemarkingActivity;
import com.velnorel.priradex.ui.PriradexOrderCommentActivity;
import com.velnorel.priradex.ui.PriradexOrderDetailActivity;
import com.velnorel.priradex.ui.PriradexOrderRefundActivity;
import com.velnorel.priradex.ui.PriradexOrderRefundCancelActivity;
import com.velnorel.priradex.ui.PriradexOrderRefundViewActivity;
import com.velnorel.priradex.ui.PriradexOrderTradeResultActivity;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.OrderAction;

import app.pay.AlipayPayer;
import app.pay.AlipayResult;
import app.dialog.TipsDialog;
import app.util.DialogFactory;
import app.store.StoreApi2;
import app.callback.ResponseCallback;
import cc.fentefen.youbiquan.R;

/**
 * 操作按钮
 */
public class OrderActionHelper {
    public static void handleOrderAction(final Activity context, final Order order, OrderAction action) {

        // Switching on a String throws NullPointerException if the action URL is null. URLs with
        // no matching case are ignored by default.
        switch (action.getActionUrl()) {
            case "pay": {
                String notifyUrl = "https://www.shop.example/frontend/store/thirdparty/pay/alipay/notify";
                // Built with no arguments, so the Handler binds to the calling thread's Looper;
                // this method must run on a thread that has one, such as the UI thread.
                AlipayPayer payer = new AlipayPayer(context, notifyUrl, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Only msg.what 1 carries a payment result, as a raw String in msg.obj;
                        // other messages are ignored.
                        switch (msg.what) {
                            case 1: {
                                AlipayResult payResult = new AlipayResult((String) msg.obj);
                                payResult.parse();
                                String resultInfo = payResult.getResultStatus();
                                // 判断resultStatus 为“9000”则代表支付成功
                                final TipsDialog tipsDialog = new TipsDialog(context);
                                // "9000" shows success and "8000" shows a pending notice. Both
                                // broadcast the order change, because the order may already have
                                // moved. Any other status only shows the failure tip.
                                if (TextUtils.equals(resultInfo, "9000")) {
                                    tipsDialog.showSuccess("付款成功");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                                            "action_priradex_order_changed"));
                                } else if (TextUtils.equals(resultInfo, "8000")) {
                                    tipsDialog.showFail("支付结果正在确认中");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                                            "action_priradex_order_changed"));
                                } else {
                                    tipsDialog.showFail("支付失败, 请重新支付");
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });

                // The first product's name is used as both payment subject and body. An order with
                // an empty product list throws here. The total is sent as a double.
                payer.pay(
                        String.valueOf(order.getOrderId()),
                        order.getOrderProducts().get(0).getProductName(),
                        order.getOrderProducts().get(0).getProductName(),
                        order.getOrderTotal().doubleValue());
                break;
            }
            case "buyer_cancel": {
                // The final int passed to these start methods chooses the screen's mode. Here 0 is
                // passed for the buyer's cancel request.
                PriradexOrderRefundActivity.start(context, order.getOrderId(), 0);
                break;
            }
            case "fill_info_tuoguan_info": {
                PriradexOrderTradeResultActivity.start(context, order.getOrderId(), 0);
                break;
            }
            case "buyer_cancel_refund": {
                /**
                 * 取消申请退款
                 */
                DialogFactory.newAlertDialogBuilder(context)
                        .setTitle("确定?")
                        .setMessage("确定取消您的退款申请么")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The server call runs only after the user taps 确定. "再想想" just
                                // closes the dialog, and its empty listener does nothing.
                                StoreApi2.cancelRefund(context, order, new ResponseCallback() {
                                    @Override
                                    protected void onSuccess(Object data) {
                                        // onResponse is a helper local to this callback. It
                                        // expects data to be a Response, and a ClassCastException
                                        // is raised if it is not.
                                        onResponse((Response)data);
                                    }

                                    protected void onResponse(Response response) {
                                        // Only success broadcasts the change; failures are left to
                                        // ResponseCallback's own handling.
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                                                "action_priradex_order_changed"));
                                    }
                                });
                            }
                        })
                        .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).show();

                break;
            }
            case "goto_buyer_refund_cancel": {
                PriradexOrderRefundCancelActivity.start(context, order.getOrderId());
                break;
            }
            case "buyer_confirm_success": {
                //交易成功
                PriradexOrderTradeResultActivity.start(context, order.getOrderId(), 2);
                break;

            }
            case "comment":

                // The first argument 1 is passed through to the comment screen. Like "pay", this
                // reads the first product and fails on an empty product list.
                PriradexOrderCommentActivity.start(context,
                        1,
                        order.getOrderId(),
                        order.getOrderProducts().get(0).getOrderProductId(),
                        order.getOrderProducts()
                                .get(0)
                                .getProductName());
                break;
            case "goto_order_detail": {
                //订单详情
                PriradexOrderDetailActivity.start(context, order.getOrderId());
                break;
            }
            case "check_tuoguanfang_info": {
                /**
                 * 买方查看备注
                 */
                PriradexOrderBuyerRemarkingActivity.start(context, order.getOrderId(), 1);
                break;
            }
            case "fill_in_tuoguanfang_info": {
                PriradexOrderBuyerRemarkingActivity.start(context, order.getOrderId(), 0);

                break;
            }
            case "check_tuoguan_info": {
                PriradexOrderTradeResultActivity.start(context, order.getOrderId(), 1);
                break;
            }
            case "fill_in_tuoguan_info": {
                PriradexOrderTradeResultActivity.start(context, order.getOrderId(), 0);
                break;
            }
            // These two URLs share one branch and open the refund view in mode 1;
            // "go_to_refund_detail" uses mode 4.
            case "check_buyer_cancel_reason":
            case "handle_apply_of_refund": {
                PriradexOrderRefundViewActivity.start(context, order.getOrderId(), 1);
                break;
            }
            case "seller_reject_apply": {
                // Receives the whole Order rather than just its id. Mode 0 is used here, and 1 for
                // "check_refund_reject_reason".
                PriradexOrderBuyerRejectReasonActivity.start(context, order, 0);
                break;
            }
            case "confirm_receipt": {
                //卖方确认收款
                DialogFactory.newAlertDialogBuilder(context)
                        .setTitle("确定?")
                        .setMessage("确定收款后, 请完成包托入库")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Runs after the user confirms receipt. On success it sends the
                                // same order-changed broadcast as the refund cancellation.
                                StoreApi2.confirmBuyerPayment(context, order, new ResponseCallback() {
                                    @Override
                                    protected void onSuccess(Object data) {
                                        onResponse((Response)data);
                                    }

                                    protected void onResponse(Response response) {
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                                                "action_priradex_order_changed"));
                                    }
                                });
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).show();
                break;
            }
            case "check_refund_reject_reason": {
                //查看退款拒绝原因
                PriradexOrderBuyerRejectReasonActivity.start(context, order, 1);
                break;
            }
            case "go_to_refund_detail": {
                //查看退款详情
                PriradexOrderRefundViewActivity.start(context, order.getOrderId(), 4);
                break;
            }
            default:
                break;
        }
    }

    public static void bindActionView(Activity context, TextView actionView, OrderAction action) {
        // A null view is skipped silently.
        if (actionView != null) {
            // Defaults are applied first, background level 3 and c_888 text. A recycled view
            // therefore never keeps the previous action's style when the style value is unknown.
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(action.getActionName());
            // Relies on the background being a level-aware drawable; without a background,
            // getBackground() returns null and this line throws.
            actionView.getBackground().setLevel(3);
            actionView.setTextColor(context.getResources().getColor(R.color.c_888));
            switch (action.getStyle()) {
                // Style 1 switches to level 1 with orange text. Styles 2 and 4 keep level 3 and
                // only make the text white. Style 3 picks level 2 with c_888 text, so style 3
                // gives level 2 and grey text.
                case 1:
                    actionView.getBackground().setLevel(1);
                    actionView.setTextColor(context.getResources().getColor(R.color.orange));
                    break;
                case 2://黄绿底白字
                    actionView.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case 3://白底灰边
                    actionView.getBackground().setLevel(2);
                    actionView.setTextColor(context.getResources().getColor(R.color.c_888));
                    break;
                case 4://灰底白字
                    actionView.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                default:
                    break;
            }
        }

    }
}
