/*
 * Wraps the MEBS request and response classes behind static, callback-based calls. Most public
 * methods look up the account's user token in TradeSessionManager, build a MEBS request that
 * supplies its own URL, and send it as a GET through the shared VolleyClient. The parsed response
 * is then turned into a DataResponse of view objects; when ExchangeRegistry.isSuccess rejects it,
 * an error DataResponse is built from the response's return code and message instead. Every
 * callback has its parse type registered with ResponseCallback.setType before the request goes
 * out, because each onSuccess casts the parsed Object to exactly that type. Login chains
 * encryption, JMC, logon, firm-info and commodity requests, each started only from the previous
 * step's success. The fund-facade and maximum-buy queries reuse the private firm-info and holdings
 * helpers.
 */
package app.exchange;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.Request;

import app.callback.CachePolicy;
import app.callback.ResponseCallback;
import app.callback.VolleyClient;

import com.google.gson.reflect.TypeToken;
import app.account.ExpiredLoginCallback;
import app.account.TradeSessionManager;

import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.StringUtils;
import com.velnorel.trade.mebs.request.MEBSChangePasswordRequest;
import com.velnorel.trade.mebs.request.MEBSCheckUserRequest;
import com.velnorel.trade.mebs.request.MEBSCommodityDataQueryRequest;
import com.velnorel.trade.mebs.request.MEBSCommodityQueryRequest;
import com.velnorel.trade.mebs.request.MEBSFirmInfoReq;
import com.velnorel.trade.mebs.request.MEBSHoldingQueryReq;
import com.velnorel.trade.mebs.request.MEBSHqjmcReq;
import com.velnorel.trade.mebs.request.MEBSLogonReq;
import com.velnorel.trade.mebs.request.MEBSMyOrderQueryRequest;
import com.velnorel.trade.mebs.request.MEBSOrderCancelReq;
import com.velnorel.trade.mebs.request.MEBSOrderSubmitRequest;
import com.velnorel.trade.mebs.request.MEBSQueryTradeRequest;
import com.velnorel.trade.mebs.request.MEBSSysTimeQueryReq;
import com.velnorel.trade.mebs.request.MEBSUserLogoffRequest;
import com.velnorel.trade.mebs.response.MEBSCommodityDataResponse;
import com.velnorel.trade.mebs.response.MEBSCommodityResponse;
import com.velnorel.trade.mebs.response.MEBSFirmInfoResp;
import com.velnorel.trade.mebs.response.MEBSHoldingQueryResp;
import com.velnorel.trade.mebs.response.MEBSHqjmcResp;
import com.velnorel.trade.mebs.response.MEBSLogonRep;
import com.velnorel.trade.mebs.response.MEBSMyOrderQueryResp;
import com.velnorel.trade.mebs.response.MEBSQueryTradeResponse;
import com.velnorel.trade.mebs.response.MEBSSimpleRep;
import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.model.BizFundFacadeVo;
import com.velnorel.trade.model.BizOpenPositionVo;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.quote.entity.QuoteSnap;
import com.zx.datamodels.trade.common.vo.CancelEntrustVo;
import com.zx.datamodels.trade.common.vo.CheckUserPasswdVo;
import com.zx.datamodels.trade.common.vo.DealInfoVo;
import com.zx.datamodels.trade.common.vo.FundInfoVo;
import com.zx.datamodels.trade.common.vo.MaximumBuyVo;
import com.zx.datamodels.trade.common.vo.NormalEntrustVo;
import com.zx.datamodels.trade.common.vo.OrderInfoVo;
import com.zx.datamodels.trade.common.vo.RevocableOrderVo;
import com.zx.datamodels.trade.request.CheckUserPasswdRequest;
import com.zx.datamodels.utils.DateUtil;
import com.zx.datamodels.utils.ParseUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TradeApi {
    // Encrypts the password, fetches the JMC, logs on, then loads firm info and commodities.
    public static void checkUserPasswd(final CheckUserPasswdRequest request, final Exchange exchange, final Context context, final ExpiredLoginCallback<DataResponse<CheckUserPasswdVo>> callback) {
        // These values are captured as finals because the nested callbacks below read them long
        // after this method has returned.
        final String tradeName = request.getTradeName();
        final String accountContent = request.getAccountContent();
        final String password = request.getPassword();

        // Encryption comes first; the data of its DataResponse is the encrypted password, which
        // the JMC request receives next.
        app.api.TradeApi.encryptTradeRequest(context, exchange, accountContent, password, new ExpiredLoginCallback(context) {
            @Override
            protected void onSuccess(Object resp) {
                // The anonymous callback is a raw ExpiredLoginCallback, so the parsed object
                // arrives as Object and is cast here to the DataResponse the encrypt call
                // delivers.
                onEncrypted((DataResponse<String>) resp);
            }

            protected void onEncrypted(DataResponse<String> pwdResp) {
                String enPwd = pwdResp.getData();
                // requestJmc receives tradeName, accountContent and the encrypted password, in
                // that order, as its key, tradeName and pwd parameters.
                requestJmc(tradeName, accountContent, enPwd, new ExpiredLoginCallback(context) {
                    @Override
                    protected void onSuccess(Object resp) {
                        onJmc((MEBSHqjmcResp) resp);
                    }

                    protected void onJmc(MEBSHqjmcResp resp) {
                        // Only a successful JMC response continues the chain; otherwise the caller
                        // gets the server's return code and message, and no further request is
                        // sent.
                        if (ExchangeRegistry.isSuccess(resp)) {
                            String jmc = resp.getJMC();
                            // The jmc value from the previous step goes into the logon request
                            // together with the trade name, account content and password captured
                            // above.
                            requestLogon(tradeName, accountContent, password, jmc, new ExpiredLoginCallback(context) {
                                @Override
                                protected void onSuccess(Object resp) {
                                    onLogon((MEBSLogonRep) resp);
                                }

                                protected void onLogon(MEBSLogonRep resp) {
                                    if (ExchangeRegistry.isSuccess(resp)) {
                                        // This vo is both the source of the user token for the
                                        // next two requests and the object finally handed to the
                                        // caller. Later steps fill it in rather than replacing it.
                                        final CheckUserPasswdVo vo = resp.toVo(tradeName, accountContent);
                                        requestFirmInfo(vo.getUserToken(), new ExpiredLoginCallback(context) {
                                            @Override
                                            protected void onSuccess(Object resp) {
                                                onFirmInfo((MEBSFirmInfoResp) resp);
                                            }

                                            protected void onFirmInfo(MEBSFirmInfoResp resp) {
                                                if (ExchangeRegistry.isSuccess(resp)) {
                                                    // toVo(vo) writes the firm data into the existing
                                                    // logon vo instead of returning a new object, so the
                                                    // final login result carries both logon and firm
                                                    // fields.
                                                    resp.toVo(vo);
                                                    requestCommodities(vo.getUserToken(), new ExpiredLoginCallback(context) {
                                                        @Override
                                                        protected void onSuccess(Object resp) {
                                                            onCommodities((MEBSCommodityResponse) resp);
                                                        }
                                                        protected void onCommodities(MEBSCommodityResponse resp) {
                                                            // The snapshots are stored under tradeName before
                                                            // the callback fires, so anything that reacts to the
                                                            // successful login can already find them in
                                                            // TradeSnapshotCache.
                                                            TradeSnapshotCache.putSnapshots(tradeName, resp.toVos(tradeName));
                                                            DataResponse response = DataResponse.buildSuccess(vo);
                                                            callback.onResponse(response);
                                                        }
                                                    });
                                                } else {
                                                    // A rejected firm-info response ends the login with
                                                    // that response's code and message, even though
                                                    // logon itself already succeeded.
                                                    DataResponse response = DataResponse.buildError(String.valueOf(resp.getRetCode()), resp.getMessage());
                                                    callback.onResponse(response);
                                                }

                                            }
                                        });
                                    } else {
                                        DataResponse response = DataResponse.buildError(String.valueOf(resp.getRetCode()), resp.getMessage());
                                        callback.onResponse(response);
                                    }
                                }

                                @Override
                                protected void onError(VolleyError error) {
                                    // A Volley transport failure, as opposed to a server
                                    // rejection, is reported with the fixed code "1" and a fixed
                                    // message rather than a server return code. The JMC and
                                    // encryption stages map their errors the same way.
                                    DataResponse response = DataResponse.buildError(String.valueOf(1), "调用服务器失败，请稍后再试");
                                    callback.onResponse(response);
                                }
                            });
                        } else {
                            DataResponse response = DataResponse.buildError(String.valueOf(resp.getRetCode()), resp.getMessage());
                            callback.onResponse(response);
                        }
                    }

                    @Override
                    protected void onError(VolleyError error) {
                        DataResponse response = DataResponse.buildError(String.valueOf(1), "调用服务器失败，请稍后再试");
                        callback.onResponse(response);
                    }
                });
            }

            @Override
            protected void onError(VolleyError error) {
                DataResponse response = DataResponse.buildError(String.valueOf(1), "调用服务器失败，请稍后再试");
                callback.onResponse(response);
            }
        });
    }

    /**
     * Registers MEBSHqjmcResp as the parse type on the caller's callback, then sends a plain GET
     * with no cache policy.
     */
    private static void requestJmc(final String key, String tradeName, String pwd, final ExpiredLoginCallback<MEBSHqjmcResp> callback) {
        ResponseCallback.setType(callback, new TypeToken<MEBSHqjmcResp>() {});
        MEBSHqjmcReq jmcReq = new MEBSHqjmcReq(key, tradeName, pwd);
        String url = jmcReq.getURL();
        VolleyClient.getInstance().get(url, jmcReq, callback);
    }

    /**
     * Returns the in-flight Volley Request so callers such as getMaximumBuy can pass it back to
     * their own callers.
     */
    private static Request requestFirmInfo(final String userToken, final ExpiredLoginCallback<MEBSFirmInfoResp> callback) {
        ResponseCallback.setType(callback, new TypeToken<MEBSFirmInfoResp>() {});
        MEBSFirmInfoReq firmInfoReq = new MEBSFirmInfoReq(userToken);
        String url = firmInfoReq.getURL();
        CachePolicy cachePolicy = new CachePolicy("cache_else_network");
        // getFundInfo builds this same policy inline: "cache_else_network", a max age of 10000 and
        // a key suffix taken from the request's cache key. Change both places together to keep
        // firm-info caching consistent.
        cachePolicy.setMaxAge(10000L).setCacheKeySuffix(firmInfoReq.getCacheKey());
        return VolleyClient.getInstance().get(url, firmInfoReq, cachePolicy, callback);
    }

    /**
     * Sends a single firm-info request. Its callback registers its parse type in an instance
     * initializer, which runs when the anonymous callback is constructed and therefore before
     * get() sends anything.
     */
    public static void getFundInfo(final Context context, final BisAccount account, final ExpiredLoginCallback<DataResponse<FundInfoVo>> callback) {
        final String userToken = TradeSessionManager.getInstance().getUserToken(account);

        MEBSFirmInfoReq firmInfoReq = new MEBSFirmInfoReq(userToken);
        String url = firmInfoReq.getURL();
        CachePolicy cachePolicy = new CachePolicy("cache_else_network");
        cachePolicy.setMaxAge(10000L).setCacheKeySuffix(firmInfoReq.getCacheKey());
        VolleyClient.getInstance().get(url, firmInfoReq, cachePolicy, new ExpiredLoginCallback(context) {
            { ResponseCallback.setType(this, new TypeToken<MEBSFirmInfoResp>() {}); }
            @Override
            protected void onSuccess(Object resp) {
                onFirmInfo((MEBSFirmInfoResp) resp);
            }

            protected void onFirmInfo(MEBSFirmInfoResp resp) {
                if (ExchangeRegistry.isSuccess(resp)) {
                    // toVo() with no argument builds a fresh FundInfoVo from the response, unlike
                    // the login path, which fills an existing vo.
                    DataResponse response = DataResponse.buildSuccess(resp.toVo());
                    callback.onResponse(response);
                } else {
                    DataResponse response = DataResponse.buildError(String.valueOf(resp.getRetCode()), resp.getMessage());
                    callback.onResponse(response);
                }
            }
        });
    }

    /**
     * Sends the logon GET with the JMC obtained earlier; the typed callback lets onSuccess cast to
     * MEBSLogonRep.
     */
    private static void requestLogon(String tradeName, String accountContent, String password, String jmc, final ExpiredLoginCallback<MEBSLogonRep> callback) {
        ResponseCallback.setType(callback, new TypeToken<MEBSLogonRep>() {});
        MEBSLogonReq logonReq = new MEBSLogonReq(tradeName, accountContent, password, jmc);
        String url = logonReq.getURL();
        VolleyClient.getInstance().get(url, logonReq, callback);
    }

    /**
     * Two sequential requests: firm info first, then holdings, started only after firm info
     * succeeds. The result bundles both into one BizFundFacadeVo.
     */
    public static void getFundFacade(final Context context, BisAccount account, final ExpiredLoginCallback<DataResponse<BizFundFacadeVo>> callback) {
        final String userToken = TradeSessionManager.getInstance().getUserToken(account);
        // thirdPart is derived once from the token and captured, so the holdings callback can pass
        // it to toVos when converting positions.
        final String thirdPart = ExchangeRegistry.getThirdPart(userToken);

        requestFirmInfo(userToken, new ExpiredLoginCallback(context) {
            @Override
            protected void onSuccess(Object resp) {
                onFirmInfo((MEBSFirmInfoResp) resp);
            }
            protected void onFirmInfo(MEBSFirmInfoResp resp) {
                if (ExchangeRegistry.isSuccess(resp)) {
                    // Held as final so the holdings callback can attach it and later write the
                    // summed income into it.
                    final FundInfoVo fundInfoVo = resp.toVo();
                    requestHoldings(userToken, new ExpiredLoginCallback(context) {
                        @Override
                        protected void onSuccess(Object resp) {
                            onHoldings((MEBSHoldingQueryResp) resp);
                        }
                        protected void onHoldings(MEBSHoldingQueryResp resp) {
                            if (ExchangeRegistry.isSuccess(resp)) {
                                List<BizOpenPositionVo> openPositionVos = resp.toVos(thirdPart);

                                BizFundFacadeVo vo = new BizFundFacadeVo();
                                vo.setFundInfoVo(fundInfoVo);
                                vo.setOpenPositionVos(openPositionVos);

                                // The income balance is the plain sum over the converted
                                // positions; for example, positions of 12.5 and -3.0 give 9.5, and
                                // an empty list gives 0. It is written into fundInfoVo after that
                                // object was set on the facade.
                                double incomeBalance = 0;
                                for (BizOpenPositionVo positionVo : openPositionVos) {
                                    incomeBalance += positionVo.getIncomeBalance();
                                }
                                fundInfoVo.setIncomeBalance(incomeBalance);
                                callback.onResponse(DataResponse.buildSuccess(vo));
                            } else {
                                DataResponse response = DataResponse.buildError(String.valueOf(resp.getRetCode()), resp.getMessage());
                                callback.onResponse(response);
                            }
                        }
                    });
                } else {
                    DataResponse response = DataResponse.buildError(String.valueOf(resp.getRetCode()), resp.getMessage());
                    callback.onResponse(response);
                }
            }
        });
    }

    /**
     * Holdings query without a cache policy; the caller's callback is typed here so its onSuccess
     * can cast to MEBSHoldingQueryResp.
     */
    private static Request requestHoldings(String userToken, final ExpiredLoginCallback<MEBSHoldingQueryResp> callback) {
        ResponseCallback.setType(callback, new TypeToken<MEBSHoldingQueryResp>() {});
        MEBSHoldingQueryReq holdingQueryReq = new MEBSHoldingQueryReq(userToken);
        String url = holdingQueryReq.getURL();
        return VolleyClient.getInstance().get(url, holdingQueryReq, callback);
    }

    /**
     * Same holdings request as requestHoldings, but with an inline callback that returns the
     * converted position list directly.
     */
    public static void getOpenPositions(final Context context, final BisAccount account, final ExpiredLoginCallback<DataResponse<List<BizOpenPositionVo>>> callback) {
        final String userToken = TradeSessionManager.getInstance().getUserToken(account);
        final String thirdPart = ExchangeRegistry.getThirdPart(userToken);

        MEBSHoldingQueryReq holdingQueryReq = new MEBSHoldingQueryReq(userToken);
        String url = holdingQueryReq.getURL();
        VolleyClient.getInstance().get(url, holdingQueryReq, new ExpiredLoginCallback(context) {
            { ResponseCallback.setType(this, new TypeToken<MEBSHoldingQueryResp>() {}); }
            @Override
            protected void onSuccess(Object resp) {
                onHoldings((MEBSHoldingQueryResp) resp);
            }
            protected void onHoldings(MEBSHoldingQueryResp resp) {
                if (ExchangeRegistry.isSuccess(resp)) {
                    List<BizOpenPositionVo> openPositionVos = resp.toVos(thirdPart);
                    callback.onResponse(DataResponse.buildSuccess(openPositionVos));
                } else {
                    DataResponse response = DataResponse.buildError(String.valueOf(resp.getRetCode()), resp.getMessage());
                    callback.onResponse(response);
                }
            }
        });
    }

    /**
     * Sends the same order query as getOrders; only the conversion differs, with toRevocableVos
     * here and toOrderVos there.
     */
    public static void getRevocableOrders(final Context context, final BisAccount account, final ExpiredLoginCallback<DataResponse<List<RevocableOrderVo>>> callback) {
        final String userToken = TradeSessionManager.getInstance().getUserToken(account);
        final String thirdPart = ExchangeRegistry.getThirdPart(userToken);

        MEBSMyOrderQueryRequest request = new MEBSMyOrderQueryRequest(userToken);
        String url = request.getURL();
        VolleyClient.getInstance().get(url, request, new ExpiredLoginCallback(context) {
            { ResponseCallback.setType(this, new TypeToken<MEBSMyOrderQueryResp>() {}); }
            @Override
            protected void onSuccess(Object resp) {
                onOrders((MEBSMyOrderQueryResp) resp);
            }
            protected void onOrders(MEBSMyOrderQueryResp resp) {
                if (ExchangeRegistry.isSuccess(resp)) {
                    List<RevocableOrderVo> orderVos = resp.toRevocableVos(thirdPart);
                    callback.onResponse(DataResponse.buildSuccess(orderVos));
                } else {
                    DataResponse response = DataResponse.buildError(String.valueOf(resp.getRetCode()), resp.getMessage());
                    callback.onResponse(response);
                }
            }
        });
    }

    /**
     * Returns every order from the order query converted by toOrderVos, with thirdPart from the
     * token guiding the conversion.
     */
    public static void getOrders(final Context context, final BisAccount account, final ExpiredLoginCallback<DataResponse<List<OrderInfoVo>>> callback) {
        final String userToken = TradeSessionManager.getInstance().getUserToken(account);
        final String thirdPart = ExchangeRegistry.getThirdPart(userToken);

        MEBSMyOrderQueryRequest request = new MEBSMyOrderQueryRequest(userToken);
        String url = request.getURL();
        VolleyClient.getInstance().get(url, request, new ExpiredLoginCallback(context) {
            { ResponseCallback.setType(this, new TypeToken<MEBSMyOrderQueryResp>() {}); }
            @Override
            protected void onSuccess(Object resp) {
                onOrders((MEBSMyOrderQueryResp) resp);
            }

            protected void onOrders(MEBSMyOrderQueryResp resp) {
                if (ExchangeRegistry.isSuccess(resp)) {
                    List<OrderInfoVo> orderVos = resp.toOrderVos(thirdPart);
                    callback.onResponse(DataResponse.buildSuccess(orderVos));
                } else {
                    DataResponse response = DataResponse.buildError(String.valueOf(resp.getRetCode()), resp.getMessage());
                    callback.onResponse(response);
                }
            }
        });
    }

    /**
     * Returns all deals the trade query yields, converted with the token's thirdPart.
     */
    public static void getDeals(final Context context, final BisAccount account, final ExpiredLoginCallback<DataResponse<List<DealInfoVo>>> callback) {
        final String userToken = TradeSessionManager.getInstance().getUserToken(account);
        final String thirdPart = ExchangeRegistry.getThirdPart(userToken);

        MEBSQueryTradeRequest request = new MEBSQueryTradeRequest(userToken);
        String url = request.getURL();
        VolleyClient.getInstance().get(url, request, new ExpiredLoginCallback(context) {
            { ResponseCallback.setType(this, new TypeToken<MEBSQueryTradeResponse>() {}); }
            @Override
            protected void onSuccess(Object resp) {
                onTrades((MEBSQueryTradeResponse) resp);
            }
            protected void onTrades(MEBSQueryTradeResponse response) {
                if (ExchangeRegistry.isSuccess(response)) {
                    List<DealInfoVo> orderVos = response.toVos(thirdPart);
                    callback.onResponse(DataResponse.buildSuccess(orderVos));
                } else {
                    DataResponse resp = DataResponse.buildError(String.valueOf(response.getRetCode()), response.getMessage());
                    callback.onResponse(resp);
                }
            }
        });
    }

    public static void getDealsPaged(final Context context, final BisAccount account, final int startDate, final int endDate, final ExpiredLoginCallback<DataResponse<List<DealInfoVo>>> callback) {
        final String userToken = TradeSessionManager.getInstance().getUserToken(account);
        final String thirdPart = ExchangeRegistry.getThirdPart(userToken);

        MEBSQueryTradeRequest request = new MEBSQueryTradeRequest(userToken);
        String url = request.getURL();
        VolleyClient.getInstance().get(url, request, new ExpiredLoginCallback(context) {
            { ResponseCallback.setType(this, new TypeToken<MEBSQueryTradeResponse>() {}); }
            @Override
            protected void onSuccess(Object resp) {
                onTrades((MEBSQueryTradeResponse) resp);
            }
            protected void onTrades(MEBSQueryTradeResponse response) {
                if (ExchangeRegistry.isSuccess(response)) {
                    // Sends the same request as getDeals, and the result is converted the same
                    // way; only deals dated within startDate..endDate (yyyyMMdd) are kept.
                    List<DealInfoVo> orderVos = new ArrayList<>();
                    for (DealInfoVo vo : response.toVos(thirdPart)) {
                        // Both bounds are inclusive and compared as plain ints; if startDate is
                        // greater than endDate, no deal can match and an empty list is returned.
                        if (vo.getTradeDate() >= startDate && vo.getTradeDate() <= endDate) {
                            orderVos.add(vo);
                        }
                    }
                    callback.onResponse(DataResponse.buildSuccess(orderVos));
                } else {
                    DataResponse resp = DataResponse.buildError(String.valueOf(response.getRetCode()), response.getMessage());
                    callback.onResponse(resp);
                }
            }
        });
    }

    /**
     * The account is rebuilt from the exchange id and trade name only to look up the session
     * token, so it works before the caller holds a BisAccount.
     */
    public static void checkUser(final Context context, final Exchange exchange,  final String tradeName, final ResponseCallback<DataResponse<Boolean>> callback) {
        BisAccount account = new BisAccount(exchange.getExchangeId(), tradeName);
        String userToken = TradeSessionManager.getInstance().getUserToken(account);

        MEBSCheckUserRequest checkUserRequest = new MEBSCheckUserRequest(userToken);
        String url = checkUserRequest.getURL();
        VolleyClient.getInstance().get(url, checkUserRequest, new ExpiredLoginCallback(context) {
            { ResponseCallback.setType(this, new TypeToken<MEBSSimpleRep>() {}); }
            @Override
            protected void onSuccess(Object resp) {
                onCheck((MEBSSimpleRep) resp);
            }

            protected void onCheck(MEBSSimpleRep resp) {
                if (ExchangeRegistry.isSuccess(resp)) {
                    DataResponse response = DataResponse.buildSuccess(true);
                    callback.onResponse(response);
                } else {
                    DataResponse response = DataResponse.buildError(String.valueOf(resp.getRetCode()), resp.getMessage());
                    // The error response also carries false as data, so the caller can read a
                    // Boolean from either outcome.
                    response.setData(false);
                    callback.onResponse(response);
                }
            }
        });
    }

    /**
     * Sends the logoff request for the account's current session token and answers through the
     * caller's callback.
     */
    public static void logoff(final Context context, final BisAccount account, final ExpiredLoginCallback<DataResponse> callback) {
        String userToken = TradeSessionManager.getInstance().getUserToken(account);

        MEBSUserLogoffRequest logoffRequest = new MEBSUserLogoffRequest(userToken);
        String url = logoffRequest.getURL();
        VolleyClient.getInstance().get(url, logoffRequest, new ExpiredLoginCallback(context) {
            { ResponseCallback.setType(this, new TypeToken<MEBSSimpleRep>() {}); }
            @Override
            protected void onSuccess(Object resp) {
                onLogoff((MEBSSimpleRep) resp);
            }

            protected void onLogoff(MEBSSimpleRep resp) {
                DataResponse response = DataResponse.buildSuccess(true);
                callback.onResponse(response);
            }
        });
    }

    /**
     * The request carries the token and the old and new passwords. On success the data is true; on
     * failure only the code and message are set.
     */
    public static void changePassword(final Context context, final BisAccount account, String oldPwd, String newPwd, String mode, final ExpiredLoginCallback<DataResponse> callback) {
        String userToken = TradeSessionManager.getInstance().getUserToken(account);

        MEBSChangePasswordRequest changePasswordRequest = new MEBSChangePasswordRequest(userToken, oldPwd, newPwd);
        String url = changePasswordRequest.getURL();
        VolleyClient.getInstance().get(url, changePasswordRequest, new ExpiredLoginCallback(context) {
            { ResponseCallback.setType(this, new TypeToken<MEBSSimpleRep>() {}); }
            @Override
            protected void onSuccess(Object resp) {
                onChange((MEBSSimpleRep) resp);
            }
            protected void onChange(MEBSSimpleRep resp) {
                DataResponse response;
                if (ExchangeRegistry.isSuccess(resp)) {
                    response = DataResponse.buildSuccess(true);
                } else {
                    response = DataResponse.buildError(String.valueOf(resp.getRetCode()), resp.getMessage());
                }
                callback.onResponse(response);
            }
        });
    }

    /**
     * Sends a cancel request for one entrust number under the account's token.
     */
    public static void cancelOrder(final Context context, BisAccount account, final String entrustNo, final ExpiredLoginCallback<DataResponse<CancelEntrustVo>> callback) {
        String userToken = TradeSessionManager.getInstance().getUserToken(account);
        ExchangeRegistry.getThirdPart(userToken);

        MEBSOrderCancelReq cancelRequest = new MEBSOrderCancelReq(userToken, entrustNo);
        String url = cancelRequest.getURL();
        VolleyClient.getInstance().get(url, cancelRequest, new ExpiredLoginCallback(context) {
            { ResponseCallback.setType(this, new TypeToken<MEBSSimpleRep>() {}); }
            @Override
            protected void onSuccess(Object resp) {
                onCancel((MEBSSimpleRep) resp);
            }

            protected void onCancel(MEBSSimpleRep resp) {
                // The vo is built before the success check so it travels with both outcomes. Error
                // responses also carry the entrust number and today's day value from
                // DateUtil.toDayInt, letting the caller match a failure to its order.
                CancelEntrustVo cancelEntrustVo = new CancelEntrustVo();
                cancelEntrustVo.setEntrustNo(entrustNo);
                cancelEntrustVo.setTradeDate(DateUtil.toDayInt(new Date()));

                if (ExchangeRegistry.isSuccess(resp)) {
                    DataResponse response = DataResponse.buildSuccess(cancelEntrustVo);
                    callback.onResponse(response);
                } else {
                    DataResponse response = DataResponse.buildError(String.valueOf(resp.getRetCode()), resp.getMessage());
                    response.setData(cancelEntrustVo);
                    callback.onResponse(response);
                }
            }
        });
    }

    /**
     * Commodity query for a token. Within this class it is used only by the login chain, which
     * caches the converted snapshots.
     */
    private static void requestCommodities(String userToken, final ExpiredLoginCallback<MEBSCommodityResponse> callback) {
        ResponseCallback.setType(callback, new TypeToken<MEBSCommodityResponse>() {});
        MEBSCommodityQueryRequest firmInfoReq = new MEBSCommodityQueryRequest(userToken);
        String url = firmInfoReq.getURL();
        VolleyClient.getInstance().get(url, firmInfoReq, callback);
    }

    /**
     * Takes a user token directly instead of a BisAccount and returns the Request handle to the
     * caller.
     */
    public static Request getQuoteSnap(final Context context, final String userToken, final String otcCode,
                                       final ResponseCallback<DataResponse<QuoteSnap>> callback) {
        final String thirdPart = ExchangeRegistry.getThirdPart(userToken);

        MEBSCommodityDataQueryRequest request = new MEBSCommodityDataQueryRequest(userToken, otcCode);
        String url = request.getURL();
        return VolleyClient.getInstance().get(url, request, new ExpiredLoginCallback(context) {
            { ResponseCallback.setType(this, new TypeToken<MEBSCommodityDataResponse>() {}); }
            @Override
            protected void onSuccess(Object resp) {
                onQuote((MEBSCommodityDataResponse) resp);
            }
            protected void onQuote(MEBSCommodityDataResponse resp) {
                // The response is converted before the success check; on success only the first
                // snapshot in the list is passed to the callback.
                List<QuoteSnap> quoteSnapList = resp.toVos(thirdPart);
                if (ExchangeRegistry.isSuccess(resp)) {
                    if (!CollectionUtils.isEmpty(quoteSnapList)) {
                        DataResponse response = DataResponse.buildSuccess(quoteSnapList.get(0));
                        callback.onResponse(response);
                    }
                } else {
                    DataResponse response = DataResponse.buildError(String.valueOf(resp.getRetCode()), resp.getMessage());
                    callback.onResponse(response);
                }
            }
        });
    }

    // type 1: affordable amount from the enabled balance; type 2: sellable amount from the holdings
    public static Request getMaximumBuy(final Context context, final BisAccount account, final String otcCode, final double price,
                                              int type, final ExpiredLoginCallback<DataResponse<MaximumBuyVo>> callback) {
        // The token is looked up once; each branch sends at most one request with it.
        final String userToken = TradeSessionManager.getInstance().getUserToken(account);

        Request requestHandle = null;
        if (type == 1) {
            requestHandle = requestFirmInfo(userToken, new ExpiredLoginCallback(context) {
                @Override
                protected void onSuccess(Object resp) {
                    onFirmInfo((MEBSFirmInfoResp) resp);
                }
                protected void onFirmInfo(MEBSFirmInfoResp resp) {
                    if (ExchangeRegistry.isSuccess(resp)) {
                        // Uses the enabled balance from a freshly converted FundInfoVo and does
                        // not touch the login vo.
                        double balance = resp.toVo().getEnableBalance();
                        MaximumBuyVo vo = new MaximumBuyVo();
                        // The balance reported back is passed through ParseUtils.scale2RoundDown,
                        // while the amount below is computed from the unrounded balance.
                        vo.setPrevBalance(ParseUtils.scale2RoundDown(balance));
                        if (price > 0) {
                            // The cast truncates toward zero: a balance of 1000.5 at price 3 gives
                            // 333.5, reported as 333. The price > 0 guard avoids dividing by zero
                            // or a negative price.
                            vo.setEnableAmount((int) (balance / price));
                        } else {
                            vo.setEnableAmount(0L);
                        }
                        DataResponse response = DataResponse.buildSuccess(vo);
                        callback.onResponse(response);
                    } else {
                        DataResponse response = DataResponse.buildError(String.valueOf(resp.getRetCode()), resp.getMessage());
                        callback.onResponse(response);
                    }
                }
            });
        } else if (type == 2) {
            // thirdPart is needed only here, to convert holdings, so it is computed only for type
            // 2.
            final String thirdPart = ExchangeRegistry.getThirdPart(userToken);
            requestHandle = requestHoldings(userToken, new ExpiredLoginCallback(context) {
                @Override
                protected void onSuccess(Object resp) {
                    onHoldings((MEBSHoldingQueryResp) resp);
                }
                // A failed holdings response is reported as an error. Otherwise the amount is read
                // from the converted positions.
                protected void onHoldings(MEBSHoldingQueryResp resp) {
                    if (!ExchangeRegistry.isSuccess(resp)) {
                        DataResponse response = DataResponse.buildError(String.valueOf(resp.getRetCode()), resp.getMessage());
                        callback.onResponse(response);
                        return;
                    }
                    List<BizOpenPositionVo> openPositionVos = resp.toVos(thirdPart);
                    // Stays 0 when no position has this otcCode; the break means the first
                    // matching position wins if several share a code.
                    int availableNum = 0;
                    for (BizOpenPositionVo vo : openPositionVos) {
                        if (vo.getOtcCode().equals(otcCode)) {
                            availableNum = vo.getEnableAmount();
                            break;
                        }
                    }
                    MaximumBuyVo vo = new MaximumBuyVo();
                    vo.setEnableAmount(availableNum);

                    DataResponse response = DataResponse.buildSuccess(vo);
                    callback.onResponse(response);
                }
            });
        }

        // For any type other than 1 or 2, no request is sent, the callback is never invoked, and
        // null is returned.
        return requestHandle;
    }

    public static void submitOrder(final Context context, BisAccount account, String otcCode,
                                   double entrustPrice, long entrustNum, int entrustType, final ExpiredLoginCallback<DataResponse<NormalEntrustVo>> callback) {
        String userToken = TradeSessionManager.getInstance().getUserToken(account);

        // The price goes through ParseUtils.scale2RoundUp before it is turned into text; the
        // entrust number and entrust type are sent as their decimal strings.
        String price = String.valueOf(ParseUtils.scale2RoundUp(entrustPrice));
        String num = String.valueOf(entrustNum);

        MEBSOrderSubmitRequest orderSubmitRequest = new MEBSOrderSubmitRequest(userToken, String.valueOf(entrustType), otcCode, price, num);
        String url = orderSubmitRequest.getURL();
        VolleyClient.getInstance().get(url, orderSubmitRequest, new ExpiredLoginCallback(context) {
            { ResponseCallback.setType(this, new TypeToken<MEBSSimpleRep>() {}); }
            @Override
            protected void onSuccess(Object resp) {
                onSubmit((MEBSSimpleRep) resp);
            }
            protected void onSubmit(MEBSSimpleRep resp) {
                NormalEntrustVo vo = new NormalEntrustVo();
                // The entrust number is taken from the response's return code; the vo is sent only
                // on success, and failures carry just the code and message.
                vo.setEntrustNo(String.valueOf(resp.getRetCode()));

                if (ExchangeRegistry.isSuccess(resp)) {
                    DataResponse response = DataResponse.buildSuccess(vo);
                    callback.onResponse(response);
                } else {
                    DataResponse response = DataResponse.buildError(String.valueOf(resp.getRetCode()), resp.getMessage());
                    callback.onResponse(response);
                }
            }
        });
    }

    /**
     * Sends nothing and returns null when the account has no token. Unlike the other methods, this
     * one does not call ResponseCallback.setType, so the callback keeps whatever type the caller
     * registered.
     */
    public static Request querySysTime(BisAccount account, ResponseCallback<MEBSSimpleRep> callback) {
        String userToken = TradeSessionManager.getInstance().getUserToken(account);

        Request requestHandle = null;
        boolean isAuth = !StringUtils.isEmpty(userToken);
        if (isAuth) {
            MEBSSysTimeQueryReq sysTimeQueryReq = new MEBSSysTimeQueryReq(userToken);
            String url = sysTimeQueryReq.getURL();
            requestHandle = VolleyClient.getInstance().get(url, sysTimeQueryReq, callback);
        }

        return requestHandle;
    }
}
