/*
 * Turns an order action string into the matching UI step for an order. Depending on the action it
 * opens a pay or delivery dialog, starts a detail, check, complaint, comment or arbitration
 * screen, or asks for confirmation before deleting, restoring or arbitrating. The delete and
 * restore paths continue into private methods that call StoreApi and show progress on the
 * activity's tip dialog. When the response succeeds they post IxdaFenOrderStatusChangedEvent on
 * the default EventBus. Actions not listed in the switch do nothing.
 */
package app.priradex.common;

import android.content.DialogInterface;

import app.util.DialogFactory;
import app.util.LongUtils;
import app.store.StoreApi;
import app.callback.ResponseCallback;

import com.android.volley.VolleyError;

import com.velnorel.base.ui.BaseActivity;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderStatusChangedEvent;
import com.velnorel.priradex.ui.PriradexOrderCommentActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenAgentOrderDetailActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenCheckGoodsActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenCheckGoodsResultActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenComplainActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenComplaintDetailActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenOrderArbitrateActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenOrderDetailActivity;
import com.velnorel.priradex.widget.IxdaFenDeliveryDialog;
import com.velnorel.priradex.widget.IxdaFenPayDialog;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.OrderAction;

import org.greenrobot.eventbus.EventBus;

/**
 * priradex
 */
public class OrderActionHandler {

    /**
     * Local action keys tested by the same switch as the other action strings; delete and recover
     * each go through a confirmation dialog first.
     */
    public static final String ACTION_RECOVER = "native_action_recover";
    public static final String ACTION_DELETE = "native_action_delete";

    /**
     * Defaults isForAgent to false, so order detail opens the non-agent screen.
     */
    public static void handleOrderAction(BaseActivity activity, Order order, OrderAction orderAction) {
        handleOrderAction(activity, order, orderAction, false);
    }

    public static void handleOrderAction(final BaseActivity activity, final Order order, OrderAction orderAction, boolean isForAgent) {
        // getActionUrl() must not be null, since a switch on a null String throws
        // NullPointerException.
        switch (orderAction.getActionUrl()) {
            case "pay":// 去付款
                // The pay dialog receives the whole order, while the delivery dialog receives only
                // its id.
                new IxdaFenPayDialog(activity, order).show();
                break;
            case "sg_delivery":// 卖家去发货(现货)
                // Order ids go through LongUtils.longOrZero before reaching the dialogs and
                // screens.
                new IxdaFenDeliveryDialog(activity, LongUtils.longOrZero(order.getOrderId())).show();
                break;
            case "agent_check":// 中介验货
                // Both check cases open the same screen and differ only in the mode value, 1 for
                // agent_check and 2 for buyer_check.
                IxdaFenCheckGoodsActivity.start(activity, 1, order);
                break;
            case "buyer_check":// 买家验货(现货)
                IxdaFenCheckGoodsActivity.start(activity, 2, order);
                break;
            case "goto_order_detail":// 查看订单详情
                // isForAgent matters only here; every other action ignores it.
                if (isForAgent) {
                    IxdaFenAgentOrderDetailActivity.start(activity, LongUtils.longOrZero(order.getOrderId()));
                } else {
                    IxdaFenOrderDetailActivity.open(activity, LongUtils.longOrZero(order.getOrderId()));
                }
                break;
            case "buyer_confirm_delivery":// 买家查看交货(现货)
                // Mode 1 and mode 2 of the same result screen serve the buyer and seller cases, as
                // the inline comments label them.
                IxdaFenCheckGoodsResultActivity.start(activity, 1, LongUtils.longOrZero(order.getOrderId()));
                break;
            case "confirm_buyer_check_result":// 卖家确认验货完成(现货)
                IxdaFenCheckGoodsResultActivity.start(activity, 2, LongUtils.longOrZero(order.getOrderId()));
                break;
            case "comment":// 评价
                // Reads the first entry of the order's product list, so the order needs at least
                // one product for this action.
                PriradexOrderCommentActivity.start(activity, 2,
                        order.getOrderId(), order.getOrderProducts().get(0).getOrderProductId(),
                        order.getOrderProducts().get(0).getProductName());
                break;
            case "buyer_cancel":// 买家取消订单(现货)
                IxdaFenComplainActivity.start(activity, 1, order);
                break;
            case "buyer_cancel_before_paid":// 买家未付款申请取消订单(现货)
                IxdaFenComplainActivity.start(activity, 2, order);
                break;
            case "handle_apply_of_cancel":// 卖家处理取消订单
            // These five cases share one outcome, the complaint detail screen in mode 2; the
            // refund group below uses mode 1 and the arbitration result uses mode 3.
            case "buyer_cancel_cancel":// 买家取消取消订单
            case "rejected_apply_of_order": // 卖家驳回取消申请
            case "check_reject_cancel_reason"://查看取消申请被拒的原因
            case "go_to_cancel_detail"://查看取消订单详情
                IxdaFenComplaintDetailActivity.start(activity, 2, LongUtils.longOrZero(order.getOrderId()));
                break;
            case "buyer_cancel_refund":// 买家撤销退款(现货)
            case "handle_apply_of_refund":// 卖家处理退款(现货)
            case "check_refund_reject_reason"://查看退货申请被拒的原因
            case "go_to_refund_detail"://查看退货详情
            case "check_buyer_cancel_reason"://查看买家撤销退款申请的原因
            case "goto_buyer_refund_cancel"://查看买家撤销退货申请的详情
                IxdaFenComplaintDetailActivity.start(activity, 1, LongUtils.longOrZero(order.getOrderId()));
                break;
            case "check_arbitration_result":
                IxdaFenComplaintDetailActivity.start(activity, 3, LongUtils.longOrZero(order.getOrderId()));
                break;
            case "arbitration_apply":
                // The negative button has no listener, so cancelling only closes the dialog; the
                // arbitration screen starts only after the positive button.
                DialogFactory.newAlertDialogBuilder(activity)
                        .setMessage("申请仲裁必须尊重示例平台的仲裁结果(尽量双方协调为主)，确定申请仲裁吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IxdaFenOrderArbitrateActivity.start(activity, LongUtils.longOrZero(order.getOrderId()));
                            }
                        }).show();
                break;
            case ACTION_DELETE:
                DialogFactory.newAlertDialogBuilder(activity)
                        .setMessage("删除订单后在回收站中可还原，确定删除吗?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The order id is read when the button is tapped, from the order
                                // captured by the listener.
                                deleteOrder(activity, LongUtils.longOrZero(order.getOrderId()));
                            }
                        }).show();
                break;
            case ACTION_RECOVER:
                DialogFactory.newAlertDialogBuilder(activity)
                        .setMessage("还原后，订单会回到所在的状态订单列表中")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Restoring follows the same confirm-then-call flow as deleting.
                                recoverOrder(activity, LongUtils.longOrZero(order.getOrderId()));
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a loading tip, then calls the API. On success it posts
     * IxdaFenOrderStatusChangedEvent so subscribers can reload; on a failed response it shows
     * the server message.
     */
    private static void deleteOrder(final BaseActivity activity, long orderId) {
        activity.getTipDialog().showLoading("删除中..");
        StoreApi.deleteOrder(activity, orderId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleSuccess((Response) response);
            }

            protected void handleSuccess(Response response) {
                if (response.success()) {
                    activity.getTipDialog().showSuccess("已删除");
                    // The event carries no data, so subscribers must reload to see the change; the
                    // delete result is not otherwise returned.
                    EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                } else {
                    activity.getTipDialog().showFail(response.getMsg());
                }

            }

            @Override
            protected void onError(VolleyError error) {
                // A network error only closes the loading tip, so the user sees no failure text.
                activity.getTipDialog().dismiss();
            }
        });
    }

    private static void recoverOrder(final BaseActivity activity, long orderId) {
        // Mirrors deleteOrder: loading tip and API call, then either a success tip with the status
        // event or the server message on failure.
        activity.getTipDialog().showLoading("还原中..");
        StoreApi.recoverOrder(activity, orderId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleSuccess((Response) response);
            }

            protected void handleSuccess(Response response) {
                if (response.success()) {
                    activity.getTipDialog().showSuccess("已还原");
                    EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                } else {
                    activity.getTipDialog().showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                // On a transport error the loading tip is dismissed with no message.
                activity.getTipDialog().dismiss();
            }
        });
    }
}
