/*
 * Watches trade responses for an expired trading session. When a DataResponse carries the
 * expired-token error, it shows the server message, drops the current account from
 * TradeSessionManager and reopens the login screen for the same exchange and account. If that
 * login is cancelled, the main screen is brought back on the constructor's context; errors and
 * completion are ignored.
 */
package app.account;

import android.content.Context;
import android.content.Intent;

import app.callback.ResponseCallback;
import app.context.ContextHolder;
import com.android.volley.VolleyError;
import cc.fentefen.youbiquan.R;
import app.util.ToastUtil;

import com.velnorel.trade.model.BisAccount;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.Exchange;

public class ExpiredLoginCallback<T> extends ResponseCallback<T> {
    /**
     * Used only to start the main screen after a cancelled login; a null context skips that step.
     */
    private Context context;

    public ExpiredLoginCallback(Context context) {
        this.context = context;
    }

    @Override
    protected void onSuccess(T response) {
        // 获取错误码
        if (response instanceof DataResponse) {
            int code = ((DataResponse) response).getCode();
            // The check below matches code 1 with errno "101", or errno "-101" whatever the code,
            // because && binds tighter than ||.
            String errno = ((DataResponse) response).getErrorNo();
            // 实时交易token过期
            if (code == 1 && String.valueOf(101).equals(errno)
                    || "-101".equals(errno)) {
                // 提示重新登录
                ToastUtil.showShortToast(ContextHolder.getContext(), ((DataResponse)response).getMsg());
                // Account and exchange are read before removeCurrentAccount, which nulls the
                // current account and can drop the exchange once no stored account uses it;
                // reading them afterwards would give null, and loginWithAccount opens nothing for
                // a null exchange.
                final BisAccount account = TradeSessionManager.getInstance().getCurrentAccount();
                // 当前的证券交易商
                Exchange exchange = TradeSessionManager.getInstance().getCurrentExchange();
                // 清除账号信息
                TradeSessionManager.getInstance().removeCurrentAccount();
                // 重新登录
                String accountContent = account != null ? account.getAccount() : "";
                TradeSessionManager.getInstance().loginWithAccount(ContextHolder.getContext(), new TradeSessionManager.LoginListener() {
                    @Override
					public void onLoginSuccess() {
					}

                    @Override
                    public void onLoginCancel() {
                        // The action name is read through the application context, but the screen
                        // is started on the stored context.
                        if (null != ExpiredLoginCallback.this.context) {
                            Intent intent = new Intent(ContextHolder.getContext().getResources().getString(R.string.base_action_MainActivity));
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("extra_select_tag", "main");
                            ExpiredLoginCallback.this.context.startActivity(intent);
                        }
                    }
                }, exchange, accountContent);
            }
        }
    }

    @Override
    protected void onError(VolleyError apiError) {

    }

	@Override
	protected void onFinish() {

	}
}
