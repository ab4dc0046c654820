/*
 * Checks the price and quantity typed for an order and sends the order to the trade server,
 * reporting the outcome through a dialog and an event. Both parse methods return -1 after showing
 * a toast when input is rejected, so a caller can test for a negative result. submitEntrust takes
 * the numbers already parsed and does no range checks of its own.
 */
package app.account;

import android.content.Context;

import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.model.eventBus.EntrustSuccessEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.trade.common.vo.NormalEntrustVo;
import com.zx.datamodels.trade.common.vo.TradeSnapVo;

import org.greenrobot.eventbus.EventBus;

import app.api.TradeApi;
import app.dialog.TipsDialog;
import com.android.volley.VolleyError;
import app.util.ToastUtil;

public class OrderValidator {

    /**
     * Any parse failure, including null text, becomes 0 and falls into the non-positive branch.
     * With a snapshot the price must lie in [minPrice, maxPrice] inclusive: for limits 9.0 and
     * 11.0, "11.5" returns -1 with the limit-up toast and "10" returns 10.0. Without a snapshot
     * only the sign is checked.
     */
    public static double parseOrderPrice(Context context, String priceText, TradeSnapVo tradeSnapVo) {
        double result = -1;
        double buyEntrustPrice = 0;
        try {
            buyEntrustPrice = Double.parseDouble(priceText);
        } catch (Exception e) {
            buyEntrustPrice = 0;
            e.printStackTrace();
        }
        if (buyEntrustPrice <= 0) {
            ToastUtil.showShortToast(context, "请输入大于0的正确价格");
            return result;

        } else if (tradeSnapVo != null && buyEntrustPrice < tradeSnapVo.getMinPrice()) {
            ToastUtil.showShortToast(context, "委托价不能小于跌停价");
            return result;
        } else if (tradeSnapVo != null && buyEntrustPrice > tradeSnapVo.getMaxPrice()) {
            ToastUtil.showShortToast(context, "委托价不能大于涨停价");
            return result;
        }
        return buyEntrustPrice;
    }

    /**
     * A null snapshot returns -1 with no toast. Text such as "1.5" fails Long.parseLong and is
     * treated as 0. With maxEntrustQuantity 500, "500" passes and "501" is rejected. orderSide 1
     * selects the buy wording, 2 the sell wording, and anything else an empty toast.
     */
    public static long parseOrderQuantity(Context context, int orderSide, TradeSnapVo vo, long maxEntrustQuantity, String quantityText) {
        long result = -1;
        if (vo == null) {
            return result;
        }
        long iQuantity = 0;
        try {
            iQuantity = Long.parseLong(quantityText);
        } catch (Exception e) {
            iQuantity = 0;
            e.printStackTrace();
        }
        if (iQuantity <= 0) {
            ToastUtil.showShortToast(context, orderSide == 1 ? "买入量必须大于0" : orderSide == 2 ? "卖出量必须大于0" : "");
            return result;
        } else if (iQuantity > maxEntrustQuantity) {
            ToastUtil.showShortToast(context, orderSide == 1 ? "买入量不能大于最大可买量" : orderSide == 2 ?
                    "卖出量不能大于最大可卖量" : "");
            return result;
        }
        return iQuantity;
    }

    public static void submitEntrust(final Context context, final TipsDialog tipsDialog, BisAccount bisAccount,
                                     int tabIndex, TradeSnapVo vo, double entrustPrice, long entrustQuantity) {
        // A null snapshot sends nothing and shows no loading state.
        if (vo != null) {
            int orderSide = 0;
            // Tab 1 maps to side 1 (buy) and tab 2 to side 2 (sell); any other tab sends side 0.
            if (tabIndex == 1) {
                orderSide = 1;
            } else if (tabIndex == 2) {
                orderSide = 2;
            }
            // The loading state is shown before the request so that each callback below replaces
            // it with success, failure or a network error.
            tipsDialog.showLoading("委托下单中..");
            // 委托确认
            TradeApi.normalEntrust(context, bisAccount, vo.getCode(), entrustPrice, entrustQuantity,
                    orderSide, new ExpiredLoginCallback(context) {

                        @Override
                        protected void onSuccess(Object o) {
                            onEntrustResponse((DataResponse<NormalEntrustVo>) o);
                        }

                        protected void onEntrustResponse(DataResponse<NormalEntrustVo> response) {
                            // The base callback handles the response before the success flag is
                            // tested.
                            super.onSuccess(response);
                            if (response.success()) {
                                tipsDialog.showSuccess("委托下单成功");
                                // The event is posted without stickiness, so only subscribers
                                // registered at this moment learn of the new order.
                                EventBus.getDefault().post(new EntrustSuccessEvent());
                            } else {
                                tipsDialog.showFail(response.getMsg());
                            }
                        }

                        @Override
                        protected void onError(VolleyError apiError) {
                            tipsDialog.showNetworkError();
                        }
                    });
        }
    }
}
