/*
 * Decides whether the current user may enter the priradex buy or sell flow, and builds the entry
 * points that use that check. Two cached values decide: the user's buyer-merchant flag for buying,
 * and the integer "pref_priradex_state" for selling, where only 5 lets the user through. Each
 * entry point (startPriradexAction, checkPriradexAuth, the role sheet and the toolbar buttons)
 * handles a blocked user itself with a dialog, toast or auth screen. When the user is allowed,
 * each one passes the trade type to a listener or callback if there is one, else opens
 * PriradexChooseStockActivity.
 */
package app.priradex.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.velnorel.base.widget.ActionButtonContainer;
import com.velnorel.priradex.ui.PriradexAuthAgreementActivity;
import com.velnorel.priradex.ui.PriradexChooseStockActivity;
import com.velnorel.priradex.ui.PriradexMerchantAuthActivity;
import com.velnorel.priradex.ui.PriradexMerchantDetailActivity;
import com.zx.datamodels.user.bean.entity.User;

import app.util.ResourceUtil;
import app.util.ToastUtil;
import app.util.DialogFactory;
import app.prefs.UserPrefs;
import app.login.LoginManager;
import app.dialog.BottomButtonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Gating and entry helpers for the priradex flow: buyer and seller checks, the role sheet and
 * toolbar buttons.
 */
public class PriradexHelper {
    /**
     * Ids set on the two toolbar buttons to tell them apart.
     */
    private static final int ACTION_BUY = 100;

    private static final int ACTION_SELL = 101;

    /**
     * 包托管
     *
     * @param ctx             Context
     * @param tradeType       求购, 出售
     * @param confirmCallback 回调
     */
    public static void startPriradexAction(Context ctx, int tradeType, ConfirmCallback confirmCallback) {

        // Buying is not gated at all here, unlike checkPriradexAuth and the role sheet, which
        // require the buyer-merchant flag.
        if (tradeType == TradeType.BUY) {
            //求购方
            if (confirmCallback != null) {
                confirmCallback.onConfirm();
            } else {
                PriradexChooseStockActivity.launch(ctx, tradeType);
            }
        } else {
            //出售方
            int state = UserPrefs.getInt(ctx, "pref_priradex_state");
            //点击了卖出 判断当前买卖认证状态
            if (state == 5) {
                //已经通过
                if (confirmCallback != null) {
                    confirmCallback.onConfirm();
                } else {
                    // 选择品种
                    PriradexChooseStockActivity.launch(ctx, tradeType);
                }
            } else if (state != 7 && state >= 2 && state != 4) {
                String message = state == 6
                        ? "你的包托管资质已被驳回，详细原因请咨询客服"
                        : "你的包托管认证申请正在审核中，请耐心等待结果";

                DialogFactory.newAlertDialogBuilder(ctx).setMessage(message).setPositiveButton("知道了", null).show();
            } else {
                //未进行买卖认证
                PriradexMerchantAuthActivity.start(ctx);
            }
        }
    }

    public static boolean checkPriradexAuth(Context context, int tradeType) {
        boolean isAuthed = false;

        User user = UserPrefs.loadUser(context);
        int state = UserPrefs.getInt(context, "pref_priradex_state");

        // BUY needs only the buyer flag, and SELL needs only state 5. Any tradeType other than BUY
        // or SELL reaches the final else and counts as authorized.
        if (!user.getBuyerMct() && tradeType == TradeType.BUY) {
            PriradexAuthAgreementActivity.launch(context);
        } else if (state != 5 && tradeType == TradeType.SELL) {
            if (state == AuthStatus.REVIEWING) {
                // Inside the merchant detail screen only the toast is shown, so the same screen is
                // not opened again over itself.
                if (context instanceof PriradexMerchantDetailActivity) {
                    ToastUtil.showShortToast(context, "权限正在审核中，请耐心等待");
                } else {
                    ToastUtil.showShortToast(context, "权限正在审核中，请耐心等待");
                    PriradexMerchantDetailActivity.start(context, UserPrefs.getUserId(context));
                }
            } else {
                //未进行买卖认证
                PriradexAuthAgreementActivity.launch(context);
            }
        } else {
            //具有认证权限
            isAuthed = true;
        }

        return isAuthed;
    }

    public static BottomButtonDialog showActionSheet(final Context context, final OnChartControlListener onChartControlListener) {
        User user = UserPrefs.loadUser(context);
        int state = UserPrefs.getInt(context, "pref_priradex_state");

        // Either the buyer flag or seller state 5 is enough to show the sheet. When neither holds,
        // the agreement screen opens and null is returned, so callers must handle a null dialog.
        if (user.getBuyerMct() || state == 5) {
            //已经认证通过,就显示买或者卖的选项
            return showRoleSheet(context, onChartControlListener);
        } else {
            //只能提示买卖认证
            PriradexAuthAgreementActivity.launch(context);
            return null;
        }
    }

    private static BottomButtonDialog showRoleSheet(final Context context, final OnChartControlListener
            onChartControlListener) {
        ArrayList<SlideFromBottomDialogButtonModel> options = new ArrayList<>();

        SlideFromBottomDialogButtonModel dialogButtonModel = new SlideFromBottomDialogButtonModel();
        dialogButtonModel.setText("我要求购");

        SlideFromBottomDialogButtonModel dialogButtonModel2 = new SlideFromBottomDialogButtonModel();
        dialogButtonModel2.setText("我要出售");

        options.add(dialogButtonModel);
        options.add(dialogButtonModel2);

        final BottomButtonDialog dialog = new BottomButtonDialog(context, options);
        dialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {
            @Override
            public void onClickPb(final int i) {
                // The user and state are read again at click time because they may have changed
                // since the sheet opened.
                final User user = UserPrefs.loadUser(context);
                switch (i) {
                    //我要求购
                    case 0: {
                        if (!user.getBuyerMct()) {
                            PriradexAuthAgreementActivity.launch(context);
                            break;
                        }
                        if (onChartControlListener != null) {
                            onChartControlListener.onTypeSelected(TradeType.BUY);
                        } else {
                            PriradexHelper.goToChooseStock(context, TradeType.BUY);
                        }
                        break;
                    }
                    //我要出售
                    case 1:
                        // Unlike startPriradexAction, only REVIEWING gets a toast plus the
                        // merchant page here; every state other than 5 and 2, including 6, goes to
                        // the agreement screen.
                        int state = UserPrefs.getInt(context, "pref_priradex_state");
                        //点击了卖出 判断当前买卖认证状态
                        if (state == 5) {
                            //已经通过
                            if (onChartControlListener != null) {
                                onChartControlListener.onTypeSelected(TradeType.SELL);
                            } else {
                                // 选择品种
                                PriradexHelper.goToChooseStock(context, TradeType.SELL);
                            }
                        } else if (state == AuthStatus.REVIEWING) {
                            ToastUtil.showShortToast(context, "权限正在审核中，请耐心等待");
                            PriradexMerchantDetailActivity.start(context, UserPrefs.getUserId(context));
                        } else {
                            //未进行买卖认证
                            PriradexAuthAgreementActivity.launch(context);
                        }
                        break;
                    default:
                        break;
                }
                // Dismisses after every option, whether or not it led anywhere.
                dialog.dismiss();

            }

        });

        dialog.show();

        return dialog;
    }

    private static void goToChooseStock(Context context, int tradeType) {
        PriradexChooseStockActivity.launch(context, tradeType);
    }

    public static List<ActionButtonContainer.ActionButton> createPriradexButtons(final Activity activity) {

        List<ActionButtonContainer.ActionButton> buttons = new ArrayList<>();

        ActionButtonContainer.ActionButton buyButton = new ActionButtonContainer.ActionButton();
        buyButton.setText("我要求购");
        buyButton.setTextColor(ResourceUtil.getColorResource(activity, "c_666"));
        buyButton.setId(ACTION_BUY);
        buyButton.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The auth check and launch happen on one of two paths. If loginWithListener
                // returns true, they run right away. Otherwise they run from onLoginSuccess, which
                // ignores its success argument.
                boolean isLogin = LoginManager.getInstance().loginWithListener(activity, new LoginManager.LoginListener() {
                    @Override
                    public void onLoginSuccess(boolean success) {
                        if (checkPriradexAuth(activity, TradeType.BUY)) {
                            PriradexChooseStockActivity.launch(activity, TradeType.BUY);
                        }
                    }
                });

                if (isLogin) {
                    // Launches the stock picker directly; unlike the role sheet, these buttons
                    // take no listener.
                    if (checkPriradexAuth(activity, TradeType.BUY)) {

                        PriradexChooseStockActivity.launch(activity, TradeType.BUY);
                    }
                }
            }
        });
        buttons.add(buyButton);

        ActionButtonContainer.ActionButton sellButton = new ActionButtonContainer.ActionButton();
        sellButton.setText("我要出售");
        sellButton.setTextColor(ResourceUtil.getColorResource(activity, "c_666"));
        sellButton.setId(ACTION_SELL);
        sellButton.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same two-path pattern as the buy button, using TradeType.SELL.
                boolean isLogin = LoginManager.getInstance().loginWithListener(activity, new LoginManager.LoginListener() {
                    @Override
                    public void onLoginSuccess(boolean success) {
                        if (checkPriradexAuth(activity, TradeType.SELL)) {

                            PriradexChooseStockActivity.launch(activity, TradeType.SELL);
                        }
                    }
                });

                if (isLogin) {
                    if (checkPriradexAuth(activity, TradeType.SELL)) {

                        PriradexChooseStockActivity.launch(activity, TradeType.SELL);
                    }
                }
            }
        });
        buttons.add(sellButton);
        return buttons;
    }

}
