/*
 * Builds the app's trading requests and decides where each one goes. Most public methods first
 * record the expected response type on the callback. They then ask ExchangeRegistry whether the
 * account's exchange is a client exchange: if so, the work goes to app.exchange.TradeApi or
 * FundService. Otherwise, in most of them, a typed request is posted through
 * postTradeRequestWithPath, which sends only when TradeSessionManager.startLogin returns true.
 * That helper stamps tradeName, tradeSys and the user token into the body with fillTradeRequest,
 * prefixes the route with tradeSys through resolveTradePath, and calls the inherited sendRequest.
 * TradeSessionManager is the shared state these lookups read: exchanges by id and user tokens by
 * account.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import api.ApiHelper;

import app.account.ExpiredLoginCallback;
import app.account.TradeSessionManager;
import app.callback.ResponseCallback;
import app.callback.VolleyClient;
import app.exchange.ExchangeRegistry;
import app.exchange.FundService;
import app.util.IntegerUtils;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;


import com.velnorel.trade.mebs.request.MEBSUserLogoffRequest;
import com.velnorel.trade.mebs.response.MEBSSimpleRep;
import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.model.BizFundFacadeVo;
import com.velnorel.trade.model.BizOpenPositionVo;
import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.quote.entity.QuoteSnap;
import com.zx.datamodels.trade.common.vo.BankCodeVo;
import com.zx.datamodels.trade.common.vo.BankTransferWaterVo;
import com.zx.datamodels.trade.common.vo.CancelEntrustVo;
import com.zx.datamodels.trade.common.vo.CheckUserPasswdVo;
import com.zx.datamodels.trade.common.vo.CodeInfoVo;
import com.zx.datamodels.trade.common.vo.DealInfoVo;
import com.zx.datamodels.trade.common.vo.FundInfoVo;
import com.zx.datamodels.trade.common.vo.MaximumBuyVo;
import com.zx.datamodels.trade.common.vo.NormalEntrustVo;
import com.zx.datamodels.trade.common.vo.OrderInfoVo;
import com.zx.datamodels.trade.common.vo.RevocableOrderVo;
import com.zx.datamodels.trade.entity.TradeExchCat;
import com.zx.datamodels.trade.entity.TradeFuncCat;
import com.zx.datamodels.trade.request.BasicTradeToken;
import com.zx.datamodels.trade.request.CancelEntrustRequest;
import com.zx.datamodels.trade.request.CheckUserPasswdRequest;
import com.zx.datamodels.trade.request.InbankHistoryWaterRequest;
import com.zx.datamodels.trade.request.InbankOperateRequest;
import com.zx.datamodels.trade.request.LogoutAllRequest;
import com.zx.datamodels.trade.request.MaximumBuyRequest;
import com.zx.datamodels.trade.request.ModifyPasswdRequest;
import com.zx.datamodels.trade.request.NormalEntrustRequest;
import com.zx.datamodels.trade.request.OtcRequest;
import com.zx.datamodels.trade.request.TradeEncryptRequest;
import com.zx.datamodels.trade.request.TradeRequest;

import java.util.ArrayList;
import java.util.List;

//封装交易接口数据请求

public class TradeApi extends ApiHelper {

    /**
     * 检查登录状态后, 把交易请求发到此账户所属交易所的路由地址.
     * @param request 此次请求的数据.
     * @param account 要获取交易所信息的账户.
     * @param modulePath 请求此接口的路由地址.
     * @param context 上下文.
     * @param socketTimeout 传给请求的最后一个参数.
     * @param responseCallback 请求返回的回调.
     * @param <T> 传入返回数据类型的泛型.
     * @see TradeSessionManager
     */
    public static <T> com.android.volley.Request postTradeRequestWithTimeout(TradeRequest request, BisAccount account, String modulePath, Context context, int socketTimeout, ExpiredLoginCallback<T> responseCallback) {

        // 检查是否需要重新登录
        if (!TradeSessionManager.getInstance().startLogin(context)) {
            // When startLogin returns false, nothing is sent and null is returned. The callback is
            // not called from this method, so any caller that keeps the returned request must
            // allow for null.
            return null;
        } else {
            // 组装交易数据请求到此账户所属的交易所
            return sendRequest(fillTradeRequest(request, account), null, "https://trade.tradeapp.example/trade-frontend/", resolveTradePath(account, modulePath), context, null, responseCallback, -1L, null, socketTimeout);
        }
    }

    /**
     * 同{@link TradeApi#postTradeRequestWithTimeout(TradeRequest, BisAccount, String, Context, int, ExpiredLoginCallback)} , 指定路由地址
     * @param request 此次请求的数据
     * @param account 要获取交易所信息的账户
     * @param modulePath 请求路由地址
     * @param context 上下文
     * @param cacheMode 缓存策略
     * @param responseCallback 返回回调
     */
    public static <T> com.android.volley.Request postTradeRequestWithPath(TradeRequest request, BisAccount account, String modulePath, Context context, String cacheMode, ExpiredLoginCallback<T> responseCallback) {

        // 检查是否需要重新登录
        if (!TradeSessionManager.getInstance().startLogin(context)) {
            // Same gate and routing as postTradeRequestWithTimeout. This variant passes cacheMode
            // through to sendRequest and puts 0 in the last slot instead of a caller-chosen
            // timeout.
            return null;
        } else {
            // 组装交易数据请求到此账户所属的交易所
            return sendRequest(fillTradeRequest(request, account), null, "https://trade.tradeapp.example/trade-frontend/", resolveTradePath(account, modulePath), context, cacheMode, responseCallback, -1L, null, 0);
        }
    }

    /**
     * 类似{@link TradeApi#postTradeRequestWithPath(TradeRequest, BisAccount, String, Context, String, ExpiredLoginCallback)}
     */
    public static <T> com.android.volley.Request postTradeRequestWithPathAndParam(TradeRequest request, BisAccount account, String modulePath, Context context, String cacheMode, ExpiredLoginCallback<T> responseCallback, String keySuffix) {

        // 检查是否需要重新登录
        if (!TradeSessionManager.getInstance().startLogin(context)) {
            // Identical to postTradeRequestWithPath except that keySuffix is passed through. It may
            // also return null when the login check fails.
            return null;
        } else {
            // 组装交易数据请求到此账户所属的交易所
            return sendRequest(fillTradeRequest(request, account), null, "https://trade.tradeapp.example/trade-frontend/", resolveTradePath(account, modulePath), context, cacheMode, responseCallback, -1L, keySuffix, 0);
        }
    }

    /**
     * 获取URL路径.
     */
    private static String resolveTradePath(BisAccount account, String path) {
        // A null account skips the exchange lookup entirely, so the route is the bare path under
        // the trade frontend base URL.
        if (account != null) {
            // The exchange id is passed here exactly as getExchangeId returns it, whereas
            // fillTradeRequest first runs it through IntegerUtils.intOrZero.
            final Exchange exch = TradeSessionManager.getInstance().getExchange(account.getExchangeId());
            if (exch != null && !TextUtils.isEmpty(exch.getTradeSys())) {
                // The prefix is used only when an exchange is found and its tradeSys is non-empty.
                // Example: tradeSys "sysA" with path "logout" gives "sysA/logout".
                return exch.getTradeSys() + "/" + path;
            }
        }

        // Reached for a null account, an unknown exchange id, or an empty tradeSys; the caller's
        // path is returned unchanged.
        return path;
    }

    /**
     * 组装请求数据<br/>
     * 把账户交易所信息和相应的交易token放在请求数据中, 如果request == null, 就自动构建一个空的TradeRequest对象并返回
     *
     * @param request 需要传入的参数
     * @param account 用户
     * @return 包含了相关交易信息的TradeRequest
     */
    private static TradeRequest fillTradeRequest(TradeRequest request, BisAccount account) {
        // A null request is replaced by a fresh TradeRequest. A non-null one is filled in place
        // and that same instance is returned, which lets checkUser ignore the return value.
        TradeRequest tmpRequest = (request == null ? new TradeRequest() : request);

        // With no account, or with no exchange known to TradeSessionManager for its id, the
        // request leaves here without tradeName, tradeSys or user token set by this method.
        if (account != null) {
            Exchange exch = TradeSessionManager.getInstance().getExchange(IntegerUtils.intOrZero(account.getExchangeId()));
            if (exch != null) {
                tmpRequest.setTradeName(exch.getTradeName());
                tmpRequest.setTradeSys(exch.getTradeSys());
                // These fields come from the same session manager lookup that resolveTradePath
                // makes, so the tradeSys in the body matches the route prefix whenever the
                // exchange is found and its tradeSys is non-empty.
                tmpRequest.setUserToken(TradeSessionManager.getInstance().getUserToken(account));
            }
        }

        return tmpRequest;
    }

    /**
     * 发送普通请求
     */
    public static <T> com.android.volley.Request postRequest(Request request, String url, String path, Context context, String cacheMode, ResponseCallback<T> responseCallback) {
        // Plain post with no startLogin gate and no fillTradeRequest, so the body is sent exactly
        // as the caller built it. logoutAll, the exchange and category pulls, and
        // encryptTradeRequest all use this path.
        return sendRequest(request, null, url, path, context, cacheMode, responseCallback, -1L, null, 0);
    }

    /**
     * 发送普通请求, 可以传入额外参数
     */
    public static <T> com.android.volley.Request postRequestWithParam(Request request, String url, String path, Context context, String cacheMode, ResponseCallback<T> responseCallback, String keySuffix) {
        // This is the same as postRequest, except that keySuffix is passed in the ninth slot.
        return sendRequest(request, null, url, path, context, cacheMode, responseCallback, -1L, keySuffix, 0);
    }

    /**
     * 验证交易所账户的密码
     *
     * @param account          交易账户
     * @param password         交易密码
     * @param responseCallback 返回回调
     */
    public static void checkUserPasswd(Context context, Exchange exch, String account, String password, ExpiredLoginCallback<DataResponse<CheckUserPasswdVo>> responseCallback) {
        // The anonymous TypeToken subclass keeps the full generic type, which erasure would
        // otherwise lose. It is set on the callback before either branch runs, and every public
        // method below begins the same way.
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<CheckUserPasswdVo>>() {});
        // The body is filled straight from the Exchange argument rather than through
        // fillTradeRequest, so no user token is set. exch must be non-null, because its fields are
        // read before the branch.
        final CheckUserPasswdRequest ckPwdRequest = new CheckUserPasswdRequest();
        ckPwdRequest.setAccountContent(account);
        ckPwdRequest.setPassword(password);
        ckPwdRequest.setTradeSys(exch.getTradeSys());
        ckPwdRequest.setTradeName(exch.getTradeName());

        if (ExchangeRegistry.isClientExchange(exch)) {
            // The fully qualified name is needed because app.exchange.TradeApi shares this class's
            // simple name; client exchanges verify the password there.
            app.exchange.TradeApi.checkUserPasswd(ckPwdRequest, exch, context, responseCallback);

        } else {
            // The route is assembled by hand from tradeSys plus "/check_user_passwd", and no
            // startLogin gate is applied before sending.
            sendRequest(ckPwdRequest, null, "https://trade.tradeapp.example/trade-frontend/", exch.getTradeSys() + "/" + "check_user_passwd", context, null, responseCallback, -1L, null, 0);
        }
    }

    /**
     * 验证交易所账户
     *
     * @param account          交易账户
     * @param responseCallback 返回回调
     */
    public static void checkUser(Context context, Exchange exch, String account, ResponseCallback<DataResponse<Boolean>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<Boolean>>() {});
        if (ExchangeRegistry.isClientExchange(exch)) {
            app.exchange.TradeApi.checkUser(context, exch, account, responseCallback);
        } else {
            final TradeRequest request = new TradeRequest();
            // fillTradeRequest gets a BisAccount built from the exchange id and the account
            // string. It looks the exchange up again in TradeSessionManager and fills this request
            // in place, so its return value is not needed.
            fillTradeRequest(request, new BisAccount(exch.getExchangeId(), account));

            // Like the password check, this route is built from exch.getTradeSys() and sent
            // without the startLogin gate.
            sendRequest(request, null, "https://trade.tradeapp.example/trade-frontend/", exch.getTradeSys() + "/" + "check_user", context, null, responseCallback, -1L, null, 0);
        }
    }

    /**
     * 登出账户
     */
    public static void logout(Context context, BisAccount account, ExpiredLoginCallback<DataResponse> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse>() {});
        // account must be non-null, since its exchange id is read to choose the branch.
        if (ExchangeRegistry.isClientExchange(TradeSessionManager.getInstance().getExchange(account.getExchangeId()))) {
            app.exchange.TradeApi.logoff(context, account, responseCallback);
        } else {
            // A null request makes fillTradeRequest create an empty TradeRequest, so the logout
            // body carries only the exchange fields and the user token.
            postTradeRequestWithPath(null, account, "logout", context, null, responseCallback);
        }
    }

    public static void logoutAll(final Context context, final List<BasicTradeToken> tradeTokens, final ExpiredLoginCallback<DataResponse> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse>() {});
        // Tokens are split by exchange kind. A token whose tradeName matches no exchange in
        // ExchangeRegistry lands in neither list, so it is never sent in this round or any later
        // one.
        final List<BasicTradeToken> legacyTokens = new ArrayList<>();
        final List<BasicTradeToken> clientTokens = new ArrayList<>();

        for (BasicTradeToken btk : tradeTokens) {
            final Exchange exch = ExchangeRegistry.getExchange(btk.getTradeName());
            // ExchangeRegistry is looked up by tradeName here, unlike the other methods, which
            // look up TradeSessionManager by exchange id.
            if (exch != null) {
                if (!ExchangeRegistry.isClientExchange(exch)) {
                    legacyTokens.add(btk);

                } else {
                    clientTokens.add(btk);
                }
            }
        }

        // Client-exchange sessions live on the exchanges' own servers, which "logout/all" does
        // not reach: the first is logged off there, its answer read as logoff reads it, and the
        // remaining tokens go round again once it has answered. A transport error stops here and
        // goes to the caller, so no success is reported while a session may still be open.
        if (!clientTokens.isEmpty()) {
            // rest is the whole input minus the first client token, so legacy tokens and the other
            // client tokens carry over to the next round. Example: [L1, C1, C2] logs off C1 and
            // recurses with [L1, C2], then logs off C2 and recurses with [L1], which is finally
            // posted to logout/all.
            final List<BasicTradeToken> rest = new ArrayList<>(tradeTokens);
            // List.remove drops only the first element equal to this token, so a duplicate of it
            // stays in rest and is logged off again in a later round.
            rest.remove(clientTokens.get(0));
            // Only the user token goes into the logoff request. Its URL comes from the request
            // object itself, not from the trade frontend base URL used elsewhere in this class.
            MEBSUserLogoffRequest logoffRequest = new MEBSUserLogoffRequest(clientTokens.get(0).getUserToken());
            VolleyClient.getInstance().get(logoffRequest.getURL(), logoffRequest, new ResponseCallback<MEBSSimpleRep>() {
                @Override
                protected void onSuccess(MEBSSimpleRep resp) {
                    // The same responseCallback is passed down each round, so only the last round
                    // reports a result to the caller.
                    logoutAll(context, rest, responseCallback);
                }

                @Override
                protected void onError(VolleyError error) {
                    responseCallback.onErrorResponse(error);
                }
            });
            // Returning here keeps the legacy post from running before the client rounds finish;
            // the recursion reaches that post once clientTokens is empty.
            return;
        }

        // The non-client tokens are sent, all in one LogoutAllRequest to "logout/all". When
        // there are none, the callback gets an immediate success carrying an empty string and no
        // network call is made.
        if (!legacyTokens.isEmpty()) {
            LogoutAllRequest request = new LogoutAllRequest();
            request.setTradeTokens(legacyTokens);
            // This goes through postRequest, so there is no startLogin gate and no account fields
            // are stamped into the body; only the token list is set here.
            postRequest(request, "https://trade.tradeapp.example/trade-frontend/", "logout/all", context, null, responseCallback);

        } else {
            responseCallback.onResponse(DataResponse.<String>buildSuccess(""));
        }
    }

    /**
     * 修改账户的交易密码
     *
     * @param account          用户账户
     * @param oriPassword      原始密码
     * @param newPassword      新密码
     * @param repeatNewPasword 重复新密码
     * @param responseCallback 返回回调
     */
    public static void modifyPasswd(Context context, BisAccount account, String oriPassword, String newPassword, String repeatNewPasword, ExpiredLoginCallback<DataResponse> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse>() {});
        // Both branches receive the three password strings unchanged. Nothing here compares
        // newPassword with repeatNewPasword.
        if (ExchangeRegistry.isClientExchange(TradeSessionManager.getInstance().getExchange(account.getExchangeId()))) {
            app.exchange.TradeApi.changePassword(context, account, oriPassword, newPassword, repeatNewPasword, responseCallback);

        } else {
            // Field mapping: oriPassword goes to password, newPassword to modifyPassword, and
            // repeatNewPasword to repeatModifyPassword.
            ModifyPasswdRequest request = new ModifyPasswdRequest();
            request.setPassword(oriPassword);
            request.setModifyPassword(newPassword);
            request.setRepeatModifyPassword(repeatNewPasword);

            postTradeRequestWithPath(request, account, "modify_passwd", context, null, responseCallback);
        }
    }

    /**
     * 转账密码操作, 仅对客户端交易所生效
     *
     * @param account          交易账户
     * @param oriPassord       原密码
     * @param currPassword     当前密码
     * @param responseCallback 返回回调
     */
    public static void verifyBankPassword(Context context, BisAccount account, String oriPassord, String currPassword, ExpiredLoginCallback<DataResponse> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse>() {});
        final Exchange exch = TradeSessionManager.getInstance().getExchange(account.getExchangeId());
        // Only a client exchange leads to a call. For any other exchange the method returns
        // without sending anything or invoking the callback.
        if (ExchangeRegistry.isClientExchange(exch)) {
            FundService.changeFundPassword(context, account, oriPassord, currPassword, responseCallback);
        }
    }

    /**
     * 拉取交易所信息列表
     *
     * @param imeiStr          用户手机的串码
     * @param responseCallback 返回回调
     */
    @Deprecated
    public static void pullTradeEnabledExchanges(Context context, String imeiStr, ResponseCallback<DataResponse<List<Exchange>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<Exchange>>>() {});
        // The request object is null and imeiStr travels in the cacheMode argument. This call
        // uses the www frontend base URL rather than the trade frontend.
        postRequest(null, "https://www.tradeapp.example/frontend/", "exchange/pull/trade_enabled", context, imeiStr, responseCallback);
    }

    /**
     * 拉取交易所品种及功能列表
     *
     * @param dataVer          当前版本号
     * @param tradeName        交易所tradeName
     * @param responseCallback 返回回调
     */
    public static void pullTradeEnabledCategories(Context context, int dataVer, String tradeName, ResponseCallback<DataResponse<List<TradeExchCat>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<TradeExchCat>>>() {});
        final Request request = new Request();
        // Sent with postRequest, so this pull runs without the startLogin gate and without account
        // fields; only dataVer is set on the body.
        request.setDataVer(dataVer);
        // dataVer is carried in the Request, while tradeName travels in the cacheMode argument.
        postRequest(request, "https://trade.tradeapp.example/trade-frontend/", "trade/pull/trade_enabled", context, tradeName, responseCallback);
    }

    /**
     * 拉取交易所的银行列表
     *
     * @param account          交易账户
     * @param responseCallback 返回回调
     */
    public static void queryBankCodes(Context context, BisAccount account, ExpiredLoginCallback<DataResponse<List<BankCodeVo>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<BankCodeVo>>>() {});
        // Dispatch shared by the query methods below: the account's exchange id is looked up in
        // TradeSessionManager and tested with isClientExchange, so account must be non-null.
        if (ExchangeRegistry.isClientExchange(TradeSessionManager.getInstance().getExchange(account.getExchangeId()))) {
            FundService.queryBanks(context, account, responseCallback);
        } else {
            postTradeRequestWithPath(null, account, "bank_code_query", context, null, responseCallback);
        }
    }

    /**
     * 查询持仓信息
     *
     * @param account          交易账户
     * @param responseCallback 返回回调
     */
    public static void queryOpenPositions(Context context, BisAccount account, ExpiredLoginCallback<DataResponse<List<BizOpenPositionVo>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<BizOpenPositionVo>>>() {});
        if (ExchangeRegistry.isClientExchange(TradeSessionManager.getInstance().getExchange(account.getExchangeId()))) {
            app.exchange.TradeApi.getOpenPositions(context, account, responseCallback);
        } else {
            // With a null request, the body holds only what fillTradeRequest sets: tradeName,
            // tradeSys and the user token.
            postTradeRequestWithPath(null, account, "open_position_query", context, null, responseCallback);
        }
    }


    /**
     * 查询资金信息
     *
     * @param account          交易账户
     * @param responseCallback 返回回调
     */
    public static void queryFundInfo(Context context, BisAccount account, ExpiredLoginCallback<DataResponse<FundInfoVo>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<FundInfoVo>>() {});
        if (ExchangeRegistry.isClientExchange(TradeSessionManager.getInstance().getExchange(account.getExchangeId()))) {
            app.exchange.TradeApi.getFundInfo(context, account, responseCallback);
        } else {
            // The request returned by postTradeRequestWithPath, or null after a failed login
            // check, is discarded in this method.
            postTradeRequestWithPath(null, account, "fund_info_query", context, null, responseCallback);
        }
    }

    /**
     * 查询账户的资产
     *
     * @param account          交易账户
     * @param responseCallback 返回回调
     */
    public static void queryFundFacade(Context context, BisAccount account, ExpiredLoginCallback<DataResponse<BizFundFacadeVo>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<BizFundFacadeVo>>() {});
        if (ExchangeRegistry.isClientExchange(TradeSessionManager.getInstance().getExchange(account.getExchangeId()))) {
            // fund_facade is a route separate from fund_info_query, and its result is parsed as
            // BizFundFacadeVo rather than FundInfoVo.
            app.exchange.TradeApi.getFundFacade(context, account, responseCallback);
        } else {
            postTradeRequestWithPath(null, account, "fund_facade", context, null, responseCallback);
        }
    }

    /**
     * 查询委托信息
     *
     * @param account          交易账户
     * @param responseCallback 返回回调
     */
    public static void queryOrders(Context context, BisAccount account, ExpiredLoginCallback<DataResponse<List<OrderInfoVo>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<OrderInfoVo>>>() {});
        if (ExchangeRegistry.isClientExchange(TradeSessionManager.getInstance().getExchange(account.getExchangeId()))) {
            app.exchange.TradeApi.getOrders(context, account, responseCallback);
        } else {
            postTradeRequestWithPath(null, account, "order_query", context, null, responseCallback);
        }
    }

    /**
     * 获取可撤订单信息
     *
     * @param account          交易账户
     * @param responseCallback 返回回调
     */
    public static void queryRevocableOrders(Context context, BisAccount account, ExpiredLoginCallback<DataResponse<List<RevocableOrderVo>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<RevocableOrderVo>>>() {});
        if (ExchangeRegistry.isClientExchange(TradeSessionManager.getInstance().getExchange(account.getExchangeId()))) {
            app.exchange.TradeApi.getRevocableOrders(context, account, responseCallback);
        } else {
            postTradeRequestWithPath(null, account, "revocable_order_query", context, null, responseCallback);
        }
    }

    /**
     * 撤销委托
     *
     * @param account          交易账户
     * @param entrustNo        委托编号
     * @param responseCallback 返回回调
     */
    public static void cancelEntrust(Context context, BisAccount account, String entrustNo, ExpiredLoginCallback<DataResponse<CancelEntrustVo>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<CancelEntrustVo>>() {});
        if (ExchangeRegistry.isClientExchange(TradeSessionManager.getInstance().getExchange(account.getExchangeId()))) {
            app.exchange.TradeApi.cancelOrder(context, account, entrustNo, responseCallback);

        } else {
            // For non-client exchanges the entrust number travels in a CancelEntrustRequest, which
            // fillTradeRequest then fills with the account's exchange fields and token.
            CancelEntrustRequest request = new CancelEntrustRequest();
            request.setEntrustNo(entrustNo);

            postTradeRequestWithPath(request, account, "cancel_entrust", context, null, responseCallback);
        }
    }

    /**
     * 查询银行
     *
     * @param account          交易账户
     * @param responseCallback 返回回调
     */
    public static void queryBankCodesAlt(Context context, BisAccount account, ExpiredLoginCallback<DataResponse<List<BankCodeVo>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<BankCodeVo>>>() {});
        // Same branches and the same bank_code_query route as queryBankCodes, so both methods
        // produce the same request for the same account.
        if (ExchangeRegistry.isClientExchange(TradeSessionManager.getInstance().getExchange(account.getExchangeId()))) {
            FundService.queryBanks(context, account, responseCallback);

        } else {
            postTradeRequestWithPath(null, account, "bank_code_query", context, null, responseCallback);
        }
    }

    /**
     * 查询银行流水(指定其中的具体日期)
     *
     * @param account          交易账户
     * @param startDate        开始时间
     * @param endDate          结束时间
     * @param responseCallback 返回回调
     */
    public static void queryBankTransferWater(Context context, BisAccount account, int startDate, int endDate, ExpiredLoginCallback<DataResponse<List<BankTransferWaterVo>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<BankTransferWaterVo>>>() {});
        if (ExchangeRegistry.isClientExchange(TradeSessionManager.getInstance().getExchange(account.getExchangeId()))) {
            // The client branch receives the user token looked up for the account, not the account
            // itself, together with the same start and end dates.
            FundService.queryFundRecords(context, TradeSessionManager.getInstance().getUserToken(account), startDate, endDate, responseCallback);
        } else {
            InbankHistoryWaterRequest request = new InbankHistoryWaterRequest();
            // The dates are sent as the ints given. There is no range or order check here, so an
            // endDate before startDate reaches the server unchanged.
            request.setStartDate(startDate);
            request.setEndDate(endDate);
            postTradeRequestWithPath(request, account, "bank_transfer_water_query", context, null, responseCallback);
        }
    }

    /**
     * 查询成交信息
     *
     * @param account          交易账户
     * @param responseCallback 返回回调
     */
    public static void queryDeals(Context context, BisAccount account, ExpiredLoginCallback<DataResponse<List<DealInfoVo>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<DealInfoVo>>>() {});
        if (ExchangeRegistry.isClientExchange(TradeSessionManager.getInstance().getExchange(account.getExchangeId()))) {
            app.exchange.TradeApi.getDeals(context, account, responseCallback);
        } else {
            postTradeRequestWithPath(null, account, "deal_query", context, null, responseCallback);
        }
    }

    /**
     * 查询历史成交信息(指定起止时间)
     *
     * @param account          用户账户
     * @param startDate        开始时间
     * @param endDate          结束时间
     * @param responseCallback 返回回调
     */
    public static void queryDeliveries(Context context, BisAccount account, int startDate, int endDate, ExpiredLoginCallback<DataResponse<List<DealInfoVo>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<DealInfoVo>>>() {});
        if (ExchangeRegistry.isClientExchange(TradeSessionManager.getInstance().getExchange(account.getExchangeId()))) {
            // Client exchanges take the paged deal query for the date range. Other exchanges post
            // an OtcRequest to deliver_query; both are parsed as a list of DealInfoVo.
            app.exchange.TradeApi.getDealsPaged(context, account, startDate, endDate, responseCallback);

        } else {
            OtcRequest request = new OtcRequest();
            request.setStartDate(startDate);
            request.setEndDate(endDate);
            postTradeRequestWithPath(request, account, "deliver_query", context, null, responseCallback);
        }
    }

    /**
     * 交易所银行转账
     *
     * @param account           交易账户
     * @param fundPassword      转款密码
     * @param bankPassword      客户端交易所转账时使用的第二个密码
     * @param bankNo            银行交易编码
     * @param transferDirection 转款方向
     * @param occurBalance      转款金额
     * @param responseCallback  返回回调
     */
    public static void inbankOperate(Context context, BisAccount account, String fundPassword, String bankPassword, String bankNo, int transferDirection, double occurBalance, ExpiredLoginCallback<DataResponse> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse>() {});
        if (ExchangeRegistry.isClientExchange(TradeSessionManager.getInstance().getExchange(account.getExchangeId()))) {
            // bankPassword reaches only this client branch; the InbankOperateRequest below has no
            // field set from it.
            FundService.transferFunds(context, account, fundPassword, bankPassword, bankNo, transferDirection, occurBalance, responseCallback);

        } else {
            InbankOperateRequest request = new InbankOperateRequest();
            request.setFundPassword(fundPassword);
            request.setBankNo(bankNo);
            // transferDirection is sent as its decimal string, so 1 becomes "1", while
            // occurBalance stays a double.
            request.setTransferDirection(String.valueOf(transferDirection));
            request.setOccurBalance(occurBalance);
            postTradeRequestWithPath(request, account, "inbank_operate", context, null, responseCallback);
        }
    }

    /**
     * 查询代码信息
     *
     * @param account          交易账户
     * @param otcCode          交易标的代码
     * @param searchKey        搜索关键字
     * @param responseCallback 返回回调
     */
    public static void queryCodeInfo(Context context, BisAccount account, String otcCode, String searchKey, ExpiredLoginCallback<DataResponse<List<CodeInfoVo>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<CodeInfoVo>>>() {});
        // There is no client-exchange branch here: every account, client exchange or not, is
        // routed through postTradeRequestWithPath to code_info_query.
        OtcRequest request = new OtcRequest();
        request.setSearchKey(searchKey);
        request.setOtcCode(otcCode);
        postTradeRequestWithPath(request, account, "code_info_query", context, null, responseCallback);
    }

    /**
     * 查询最大可买
     *
     * @param account          交易账户
     * @param otcCode          交易标的代码
     * @param entrustPrice     委托价格
     * @param businessType     业务代码
     * @param responseCallback 返回回调
     */
    public static com.android.volley.Request queryMaximumBuy(Context context, BisAccount account, String otcCode, double entrustPrice, int businessType, ExpiredLoginCallback<DataResponse<MaximumBuyVo>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<MaximumBuyVo>>() {});
        // Returns whatever the chosen branch returns: the client branch's request, or the trade
        // post's request, which is null when startLogin fails.
        if (ExchangeRegistry.isClientExchange(TradeSessionManager.getInstance().getExchange(account.getExchangeId()))) {
            return app.exchange.TradeApi.getMaximumBuy(context, account, otcCode, entrustPrice, businessType, responseCallback);

        } else {
            MaximumBuyRequest request = new MaximumBuyRequest();
            request.setOtcCode(otcCode);
            request.setEntrustPrice(entrustPrice);
            request.setBusinessType(businessType);

            return postTradeRequestWithPath(request, account, "maximum_buy_query", context, null, responseCallback);
        }
    }

    /**
     * 普通委托
     *
     * @param account          交易账户
     * @param otcCode          交易标的代码
     * @param entrustPrice     委托价格
     * @param entrustAmount    委托数量
     * @param businessType     业务代码
     * @param responseCallback 返回回调
     */
    public static void normalEntrust(Context context, BisAccount account, String otcCode, double entrustPrice, long entrustAmount, int businessType, ExpiredLoginCallback<DataResponse<NormalEntrustVo>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<NormalEntrustVo>>() {});
        if (ExchangeRegistry.isClientExchange(TradeSessionManager.getInstance().getExchange(account.getExchangeId()))) {
            // entrustPrice stays a double and entrustAmount a long in both branches; no rounding
            // or lot check is done here.
            app.exchange.TradeApi.submitOrder(context, account, otcCode, entrustPrice, entrustAmount, businessType, responseCallback);

        } else {
            NormalEntrustRequest request = new NormalEntrustRequest();
            request.setOtcCode(otcCode);
            request.setEntrustPrice(entrustPrice);
            request.setEntrustAmount(entrustAmount);
            request.setBusinessType(businessType);
            postTradeRequestWithPath(request, account, "normal_entrust", context, null, responseCallback);
        }
    }

    /**
     * 拉取交易所功能列表
     *
     * @param account          交易账户
     * @param responseCallback 返回回调
     */
    public static void pullTradeFuncs(Context context, BisAccount account, ExpiredLoginCallback<DataResponse<List<TradeFuncCat>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<TradeFuncCat>>>() {});
        // 检查是否需要重新登录
        if (!TradeSessionManager.getInstance().startLogin(context)) {
            return;
        } else {
            // 组装交易数据请求到此账户所属的交易所
            postTradeRequestWithPath(null, account, "pull/funcs", context, null, responseCallback);
        }
    }

    /**
     * 查询交易所的股票最新行情
     *
     * @param account   交易账户
     * @param otcCode   交易标的代码
     * @param responseCallback 返回回调
     */
    public static com.android.volley.Request queryStockSnap(Context context, BisAccount account, String otcCode, ExpiredLoginCallback<DataResponse<QuoteSnap>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<QuoteSnap>>() {});
        if (ExchangeRegistry.isClientExchange(TradeSessionManager.getInstance().getExchange(account.getExchangeId()))) {
            // The client branch receives the account's user token rather than the account, and its
            // returned request is passed back to the caller.
            return app.exchange.TradeApi.getQuoteSnap(context, TradeSessionManager.getInstance().getUserToken(account), otcCode, responseCallback);

        } else {
            OtcRequest request = new OtcRequest();
            request.setOtcCode(otcCode);

            return postTradeRequestWithPath(request, account, "stock/snap", context, null, responseCallback);
        }
    }

    /**
     * 加密交易请求
     * @param accountContent 交易账号
     * @param password 交易密码
     */
    public static com.android.volley.Request encryptTradeRequest(Context context, Exchange exch, String accountContent, String password,
                                                    ExpiredLoginCallback<DataResponse<String>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<String>>() {});

        final TradeEncryptRequest request = new TradeEncryptRequest();
        // The market id comes from the exchange's getGnntMarketId, not from its tradeName or
        // tradeSys.
        request.setMarket(exch.getGnntMarketId());
        request.setAccountContent(accountContent);
        request.setPassword(password);

        // Sent with postRequest, so there is no startLogin gate and no user token, and the
        // returned request goes back to the caller.
        return postRequest(request,
                "https://trade.tradeapp.example/trade-frontend/",
                "trade/app/encrypt",
                context,
                null,
                callback);
    }
}
