/*
 * Gates and launches the spot-goods publishing flow using cached preference integers, and builds
 * the views that lead into it. checkIxdaFenAuth is the gate. It decides from the buyer state
 * alone, and when the user is blocked it sends them on itself: a review toast with the merchant
 * screen, or the agreement screen. On false, callers just stop. startPublish and the buy/sell
 * toolbar buttons run that gate, then pass the trade type to a callback or listener if one is
 * given, else open IxdaFenPublishActivity. The agent dialog and the toolbar search box are
 * separate view builders.
 */
package app.priradex.common;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.base.widget.ActionButtonContainer;
import com.velnorel.base.widget.toolbar.CustomToolbar;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.priradex.ui.ixdafen.IxdaFenAuthAgreementActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenMerchantDetailActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenPublishActivity;

import app.util.BooleanUtils;
import app.util.ResourceUtil;
import app.util.ToastUtil;
import app.prefs.UserPrefs;
import app.login.LoginManager;
import cc.fentefen.youbiquan.R;
import ixdafen.adapter.AgentAdapter;

import java.util.ArrayList;
import java.util.List;

public class IxdaFenHelper {
    /**
     * Ids set on the buy and sell toolbar buttons so the container can tell them apart; the "我的买卖"
     * button gets no id.
     */
    private static final int ACTION_BUY = 100;

    private static final int ACTION_SELL = 101;

    /**
     * 支付方
     * @param isSeller true-卖方支付, false-买方支付
     */
    public static String getPayerLabel(Boolean isSeller) {
        // A true value gives the seller-pays label; false goes to the buyer-pays label, with
        // unboxing of the Boolean left to BooleanUtils.
        return BooleanUtils.unboxBoolean(isSeller) ? "出售方支付" : "求购方支付";
    }


    /**
     * 发布现货
     * @param ctx Context
     * @param tradeType 求购, 出售
     */
    public static void startPublish(Activity ctx, int tradeType, ConfirmCallback confirmCallback) {
        // On false, checkIxdaFenAuth has already shown a toast or opened an auth screen, so
        // nothing more happens here.
        boolean isAuthorized = checkIxdaFenAuth(ctx, tradeType);
        if (isAuthorized) {
            //检查通过
            if (confirmCallback != null) {
                // A non-null callback replaces the default publish screen, so the caller decides
                // what publishing means, for example from a chart.
                confirmCallback.onConfirm();
            } else {
                // The trailing 0 is passed through unchanged to the publish screen as its category
                // argument.
                IxdaFenPublishActivity.startForCategory(ctx, tradeType, 0);
            }
        }
    }

    public static boolean isIxdaFenAuthorized(Context context) {
        int ixdaFenSellerState = UserPrefs.getInt(context,
                "pref_ixdafen_state");

        // Reads "pref_ixdafen_state", a different key from the buyer state that checkIxdaFenAuth
        // uses. Only the value 5 counts as authorized.
        return ixdaFenSellerState == 5;
    }

    /**
     * 检查现货权限
     */
    public static boolean checkIxdaFenAuth(Context context, int tradeType) {
        int ixdaFenState = UserPrefs.getInt(context,
                "pref_ixdafen_state");

        // This buyer state is the only value that decides the result below. tradeType does not
        // change the outcome, so buy and sell are gated the same way.
        int ixdaFenBuyerState = UserPrefs.getInt(context,
                "pref_ixdafen_buyer_state");

        boolean isAuthed;

        isAuthed = ixdaFenBuyerState == 5;

        if (!isAuthed) {
            // State REVIEWING (2) only informs the user; any other state other than 5, including 0
            // when nothing is stored, sends them to the agreement screen.
            if (ixdaFenBuyerState == AuthStatus.REVIEWING) {
                // If the user is already on the merchant detail screen, only the toast is shown.
                // This keeps a second copy of that screen from being pushed on top of it.
                if (context instanceof IxdaFenMerchantDetailActivity) {
                    ToastUtil.showShortToast(context, "权限正在审核中，请耐心等待");
                } else {
                    ToastUtil.showShortToast(context, "权限正在审核中，请耐心等待");
                    // Opens the current user's own merchant detail page so they can see where
                    // their application stands.
                    IxdaFenMerchantDetailActivity.startByUid(context, UserPrefs.getUserId(context));
                }
            } else {
                IxdaFenAuthAgreementActivity.start(context);
            }
        }

        return isAuthed;
    }

    public static List<ActionButtonContainer.ActionButton> createActionButtons(final Activity activity,
                                                                        final OnChartControlListener tradeListener) {

        List<ActionButtonContainer.ActionButton> buttons = new ArrayList<>();

        ActionButtonContainer.ActionButton buyButton = new ActionButtonContainer.ActionButton();
        buyButton.setText("我要求购");
        buyButton.setTextColor(ResourceUtil.getColorResource(activity, "c_666"));
        buyButton.setId(ACTION_BUY);
        buyButton.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login comes first. If login() returns false, no auth check or navigation happens
                // on this click.
                if (LoginManager.getInstance().login(activity)) {
                    if (IxdaFenHelper.checkIxdaFenAuth(activity, TradeType.BUY)) {
                        if (tradeListener != null) {
                            // A listener takes the chosen type instead of opening the publish
                            // screen; otherwise BUY (10) opens it with category 0.
                            tradeListener.onTypeSelected(TradeType.BUY);
                        } else {
                            IxdaFenPublishActivity.startForCategory(activity, TradeType.BUY, 0);
                        }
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
                if (LoginManager.getInstance().login(activity)) {
                    // Mirrors the buy button with TradeType.SELL (11).
                    if (IxdaFenHelper.checkIxdaFenAuth(activity, TradeType.SELL)) {
                        if (tradeListener != null) {
                            tradeListener.onTypeSelected(TradeType.SELL);
                        } else {
                            IxdaFenPublishActivity.startForCategory(activity, TradeType.SELL, 0);
                        }
                    }
                }
            }
        });
        buttons.add(sellButton);

        return buttons;
    }

    /**
     * Builds the same buy and sell buttons as createActionButtons, plus a third "我的买卖" button with
     * an icon.
     */
    public static List<ActionButtonContainer.ActionButton> createActionButtonsWithListener(final Activity activity,
                                                                                           final OnChartControlListener tradeListener,
                                                                                           final View.OnClickListener clickListener) {
        List<ActionButtonContainer.ActionButton> buttons = new ArrayList<>();

        ActionButtonContainer.ActionButton buyButton = new ActionButtonContainer.ActionButton();
        buyButton.setText("我要求购");
        buyButton.setTextColor(ResourceUtil.getColorResource(activity, "c_666"));
        buyButton.setId(ACTION_BUY);
        buyButton.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoginManager.getInstance().login(activity)) {
                    if (IxdaFenHelper.checkIxdaFenAuth(activity, TradeType.BUY)) {
                        if (tradeListener != null) {
                            tradeListener.onTypeSelected(TradeType.BUY);
                        } else {
                            IxdaFenPublishActivity.startForCategory(activity, TradeType.BUY, 0);
                        }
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
                if (LoginManager.getInstance().login(activity)) {
                    if (IxdaFenHelper.checkIxdaFenAuth(activity, TradeType.SELL)) {
                        if (tradeListener != null) {
                            tradeListener.onTypeSelected(TradeType.SELL);
                        } else {
                            IxdaFenPublishActivity.startForCategory(activity, TradeType.SELL, 0);
                        }
                    }
                }
            }
        });
        buttons.add(sellButton);

        ActionButtonContainer.ActionButton myButton = new ActionButtonContainer.ActionButton();
        myButton.setText("我的买卖");
        myButton.setIcon(R.drawable.ixdafen_rounded_icon);
        myButton.setTextColor(ResourceUtil.getColorResource(activity, "c_666"));
        // The third button has no login or auth gate. Clicks go straight to the caller's listener,
        // and a null listener leaves it with no action.
        myButton.setListener(clickListener);
        buttons.add(myButton);

        return buttons;
    }


    public static AlertDialog createAgentDialog(Context context, AgentAdapter adapter,
                                                final AdapterView.OnItemClickListener itemClickListener) {
        // custom dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Inflated without a parent, so the dialog supplies the layout when setView attaches it.
        View layout = LayoutInflater.from(context).inflate(R.layout.ixdafen_agent_dialog_view, null);
        ListView listView = (ListView) layout.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // Refreshes the list right after binding so the dialog opens showing the adapter's current
        // data.
        adapter.notifyDataSetChanged();

        builder.setView(layout);

        builder.setNegativeButton("取消", null);

        // The dialog is created before the item listener is set so the listener can capture it and
        // dismiss it.
        final AlertDialog dialog = builder.create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The caller's listener is optional; with or without it, any item tap closes the
                // dialog.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(adapterView, view, i, l);
                }
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public static View addSearchView(Activity activity, CustomToolbar toolbar) {

        // Inflating against the toolbar without attaching gives the view layout params from the
        // toolbar, which the cast below depends on.
        View btnView = LayoutInflater.from(activity).inflate(R.layout.priradex_include_search_btn, toolbar, false);
        TextView textView = (TextView) btnView.findViewById(ResourceUtil.getIdResource(activity,
                "dialog_search_input"));

        textView.setHint("搜索现货信息");

        toolbar.addCustomView(btnView);

        // The params are read after addCustomView has added the view, then changed and set back so
        // the new margin takes effect.
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) btnView.getLayoutParams();
        // The 10 dp margin is converted to pixels for this screen's density.
        params.rightMargin = DensityUtils.dpToPx(activity, 10.0F);
        btnView.setLayoutParams(params);

        return btnView;
    }
}
