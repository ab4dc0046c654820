/*
 * Builds typed request objects for market quote data and sends each one through
 * ApiHelper.sendRequest. The data covers minute bars, day and merged K-lines, stock snapshots,
 * deal details, price lists and code lists. Every public method first registers its expected
 * response type on the callback, then fills a request and passes it with a relative path to one of
 * three wrappers, which share one base URL. Paged lists pass the caller's cache mode only for page
 * 0. For exchanges whose trade type is "client", snapshot lookups skip this HTTP path:
 * getStockSnap goes through TradeApi with the current account's token, and the two trade-snapshot
 * methods answer at once from TradeSnapshotCache. Results always reach the caller through the
 * callback, and some methods also return the Volley request they created.
 */
package app.api;

import android.content.Context;


import app.callback.ResponseCallback;
import com.google.gson.reflect.TypeToken;

import com.velnorel.trade.model.BisAccount;
import com.zx.datamodels.common.request.IDPagingRequest;
import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.common.request.TypePagingRequest;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.market.bean.entity.MarketPriceDT;
import com.zx.datamodels.market.bean.entity.MarketPriceHD;
import com.zx.datamodels.market.bean.entity.SimpleStock;
import com.zx.datamodels.market.request.SpecificStockRequest;
import com.zx.datamodels.quote.entity.DealDetail;
import com.zx.datamodels.quote.entity.KData;
import com.zx.datamodels.quote.entity.MarketInfo;
import com.zx.datamodels.quote.entity.MinK;
import com.zx.datamodels.quote.entity.MinK1Day;
import com.zx.datamodels.quote.entity.QuoteAll;
import com.zx.datamodels.quote.entity.QuoteSnap;
import com.zx.datamodels.quote.entity.QuoteStockInfo;
import com.zx.datamodels.quote.request.DayKRequest;
import com.zx.datamodels.quote.request.DealDetailRequest;
import com.zx.datamodels.quote.request.MarketRequest;
import com.zx.datamodels.quote.request.MergeKRequest;
import com.zx.datamodels.quote.request.MinKRequest;
import com.zx.datamodels.quote.request.StockRequest;
import com.zx.datamodels.quote.request.TradeSnapRequest;
import com.zx.datamodels.trade.common.vo.TradeSnapVo;

import api.ApiHelper;

import app.exchange.ExchangeRegistry;
import app.exchange.TradeApi;
import app.exchange.TradeSnapshotCache;

import app.account.TradeSessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * join and setPaging are called here without qualification and are not declared in this class, so
 * they come from ApiHelper or its supertypes.
 */
public class QuoteApi extends ApiHelper {
    /**
     * All three wrappers send to the same base URL and differ only in the cache mode, key and
     * timeout they pass on. This one sends no cache mode and no key.
     */
    public static <T> com.android.volley.Request sendRequestWithTimeout(Request request, String url, Context context, int timeout, ResponseCallback<T> callback) {
        return ApiHelper.sendRequest(request, null, "https://market.stockquote.example/market-stock-frontend/", url, context, null, callback, -1l, null, timeout);
    }

    /**
     * This wrapper sends no key and a timeout of 0.
     */
    public static <T> com.android.volley.Request sendCachedRequest(Request request, String url, Context context, String cacheMode, ResponseCallback<T> callback) {
        return ApiHelper.sendRequest(request, null, "https://market.stockquote.example/market-stock-frontend/", url, context, cacheMode, callback, -1l, null, 0);
    }

    /**
     * Passes both the caller's cache mode and a key. Every caller in this class builds the key
     * with join from the values that identify the data, such as market id and stock code.
     */
    public static <T> com.android.volley.Request sendRequestWithKey(Request request, String url, Context context, String cacheMode, ResponseCallback<T> callback, String key) {
        return ApiHelper.sendRequest(request, null, "https://market.stockquote.example/market-stock-frontend/", url, context, cacheMode, callback, -1l, key, 0);
    }

    public static com.android.volley.Request getMinK(Context context, int type, String code, int startTimeStamp, ResponseCallback<DataResponse<List<MinK>>> callback) {
        // The anonymous TypeToken subclass keeps the full generic type, which erasure would
        // otherwise lose. It is set on the callback before sending so the response can be parsed
        // into DataResponse of a list of MinK.
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<MinK>>>() {});
        MinKRequest request = new MinKRequest();
        request.setMarketId(type);
        request.setStockCode(code);
        // A start time of zero or below leaves the request's start time at its default, so callers
        // pass 0 to ask without a lower bound.
        if (startTimeStamp > 0) {
            request.setStartTime(startTimeStamp);
        }
        // The minute-bar request always goes with a null cache mode; this method has no cacheMode
        // parameter.
        return sendCachedRequest(request, "quote/stock/mink", context, null, callback);
    }

    public static void getStockInfo(Context context, int type, String code, String cacheMode, ResponseCallback<DataResponse<QuoteStockInfo>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<QuoteStockInfo>>() {});
        StockRequest request = new StockRequest();
        request.setMarketId(type);
        request.setStockCode(code);
        // The key joins market id and code, so for example type 1 with code "600000" gets a
        // different entry from type 2 with the same code.
        sendRequestWithKey(request, "quote/stock/info", context, cacheMode, callback, join(String.valueOf(type), code));
    }

    public static com.android.volley.Request getStockSnap(Context context, boolean supportTrade, int type, String code, String cacheMode, ResponseCallback<DataResponse<QuoteSnap>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<QuoteSnap>>() {});
        // Client-traded exchanges fetch the snapshot through the trade API
        if (supportTrade) {
            // A null exchange, or one whose trade type is not "client", falls through to the HTTP
            // request below.
            Exchange exchange = ExchangeRegistry.findExchangeByMarketId(type);
            if (exchange != null && "client".equals(exchange.getTradeType())) {
                BisAccount account = TradeSessionManager.getInstance().getCurrentAccount();
                // On this path cacheMode is ignored, and the returned request is whatever
                // TradeApi.getQuoteSnap returns.
                return TradeApi.getQuoteSnap(context, TradeSessionManager.getInstance().getUserToken(account), code, callback);
            }
        }

        StockRequest request = new StockRequest();
        request.setMarketId(type);
        request.setStockCode(code);
        return sendRequestWithKey(request, "quote/stock/snap", context, cacheMode, callback, join(String.valueOf(type), code));
    }

    public static void getMarketInfo(Context context, int type, ResponseCallback<DataResponse<MarketInfo>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<MarketInfo>>() {});
        MarketRequest request = new MarketRequest();
        request.setMarketId(type);
        // Market info is always sent with a null cache mode.
        sendCachedRequest(request, "quote/market/info", context, null, callback);
    }


    /**
     * Only the first page (page == 0) is sent with cacheMode. Deeper pages are requested without a
     * cache mode, so scrolling back through history never replaces the cached first page.
     */
    public static void getDayK(Context context, int type, String code, int dayUnit, int page, int size, String cacheMode, ResponseCallback<DataResponse<List<KData>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<KData>>>() {});
        DayKRequest request = new DayKRequest();
        request.setMarketId(type);
        request.setStockCode(code);
        // request.setType carries the K-line unit. It is unrelated to the ResponseCallback.setType
        // call above, and here the market id travels separately as type.
        request.setType(dayUnit);
        request.setPage(page);
        request.setPageSize(size);
        if (page == 0) {
            sendCachedRequest(request, "quote/stock/dayk", context, cacheMode, callback);
        } else {
            sendCachedRequest(request, "quote/stock/dayk", context, null, callback);
        }
    }

    public static void getStockAll(Context context, int type, String code, String cacheMode, ResponseCallback<DataResponse<QuoteAll>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<QuoteAll>>() {});
        StockRequest request = new StockRequest();
        request.setMarketId(type);
        request.setStockCode(code);
        sendRequestWithKey(request, "quote/stock/all", context, cacheMode, callback, join(String.valueOf(type), code));
    }

    /**
     * startTimeStamp is sent as the end timestamp and start as the count. No cache mode is used, and
     * timeout is the request timeout.
     */
    public static com.android.volley.Request getDealDetails(Context context, int type, String code, long startTimeStamp, int start, int timeout, ResponseCallback<DataResponse<List<DealDetail>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<DealDetail>>>() {});
        DealDetailRequest request = new DealDetailRequest();
        request.setMarketId(type);
        request.setStockCode(code);
        request.setEndTimestamp(startTimeStamp);
        request.setCount(start);
        // Returns the Volley request, so a caller that polls deal details can keep a reference to
        // it.
        return sendRequestWithTimeout(request, "quote/stock/dealDetails", context, timeout, callback);
    }

    public static com.android.volley.Request getMinK5Days(Context context, int type, String code, String cacheMode, ResponseCallback<DataResponse<List<MinK1Day>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<MinK1Day>>>() {});
        MinKRequest request = new MinKRequest();
        request.setMarketId(type);
        request.setStockCode(code);
        // There is no paging here, so cacheMode applies to every call.
        return sendCachedRequest(request, "quote/stock/mink5Days", context, cacheMode, callback);
    }

    /**
     * Caching works as in getDayK: page 0 uses cacheMode and every other page passes null.
     */
    public static void getMergeK(Context context, int marketId, String stockCode, int type, int page, int pageSize, String cacheMode, ResponseCallback<DataResponse<List<KData>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<KData>>>() {});
        MergeKRequest request = new MergeKRequest();
        request.setMarketId(marketId);
        request.setStockCode(stockCode);
        // Unlike getDayK, the market arrives as marketId and the parameter named type is the
        // K-line kind.
        request.setType(type);
        request.setPage(page);
        request.setPageSize(pageSize);
        if (page == 0) {
            sendCachedRequest(request, "quote/stock/mergek", context, cacheMode, callback);
        } else {
            sendCachedRequest(request, "quote/stock/mergek", context, null, callback);
        }
    }

    public static com.android.volley.Request getNewestPrices(Context context, int marketId, int orderId, int type, String cacheMode, ResponseCallback<DataResponse<List<MarketPriceHD>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<MarketPriceHD>>>() {});
        TypePagingRequest request = new TypePagingRequest();
        // marketId goes into the request's type field, orderId into order-by and type into order
        // direction. The page is fixed at 0, so this method only ever asks for the first page.
        request.setType(marketId);
        request.setOrderBy(orderId);
        request.setOrderDir(type);
        request.setPage(0);
        // With marketId 2, orderId 1 and type 0, the key is join("2", "1", "0"), so each market
        // and ordering gets its own entry.
        return sendRequestWithKey(request, "market/price/newest", context, cacheMode, callback, join(String.valueOf(marketId), String.valueOf(orderId), String.valueOf(type)));
    }

    /**
     * Only page 0 is sent with cacheMode. Its key combines market, sort type and order, so each
     * ordering keeps its own cached first page. Later pages pass no cache mode and no key.
     */
    public static com.android.volley.Request getNewestPriceDetails(Context context, int marketId, int sortType, int orderId, int page, String timestamp, String cacheMode, ResponseCallback<DataResponse<List<MarketPriceDT>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<MarketPriceDT>>>() {});
        IDPagingRequest request = new IDPagingRequest();
        // The market id is sent as text in the request's id field.
        request.setIdText(String.valueOf(marketId));
        request.setOrderBy(sortType);
        request.setOrderDir(orderId);
        // setPaging receives both the page and the caller's timestamp. Here, unlike getDayK, the
        // page number and page size are not set directly.
        setPaging(request, page, timestamp);
        if (page == 0) {
            return sendRequestWithKey(request, "stock/price/newest", context, cacheMode, callback, join(String.valueOf(marketId), String.valueOf(sortType), String.valueOf(orderId)));
        } else {
            // Pages after the first carry neither cache mode nor key.
            return sendCachedRequest(request, "stock/price/newest", context, null, callback);
        }
    }

    public static com.android.volley.Request getSpecificStockPrices(Context context, List<SimpleStock> stocks, ResponseCallback<DataResponse<List<MarketPriceDT>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<MarketPriceDT>>>() {});
        SpecificStockRequest request = new SpecificStockRequest();
        request.setStocks(stocks);
        // The stock list is set on the request as given, with no paging and a null cache mode.
        return sendCachedRequest(request, "stock/price/newest/specific", context, null, callback);
    }

    public static com.android.volley.Request getFollowedPrices(Context context, long accountId, int sortType, int orderId, int page, String timestamp, String cacheMode, ResponseCallback<DataResponse<List<MarketPriceDT>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<MarketPriceDT>>>() {});
        IDPagingRequest request = new IDPagingRequest();
        // The id field carries the account id here instead of a market id.
        request.setIdText(String.valueOf(accountId));

        setPaging(request, page, timestamp);
        request.setOrderBy(sortType);
        request.setOrderDir(orderId);

        if (page == 0) {
            // The key starts with the account id, so different accounts keep separate first-page
            // entries for the same sort.
            return sendRequestWithKey(request, "stock/price/newest/followed", context, cacheMode, callback, join(String.valueOf(accountId), String.valueOf(sortType), String.valueOf(orderId)));
        } else {
            return sendCachedRequest(request, "stock/price/newest/followed", context, null, callback);
        }
    }

    public static void getTradeSnaps(Context context, int marketId, String searchKey, ResponseCallback<DataResponse<List<TradeSnapVo>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<TradeSnapVo>>>() {});
        // A current account is required: it is dereferenced with no null check before the exchange
        // is looked up.
        BisAccount account = TradeSessionManager.getInstance().getCurrentAccount();
        Exchange exchange = TradeSessionManager.getInstance().getExchange(account.getExchangeId());
        // The exchange is taken from the current account, not from marketId. marketId is only used
        // when the request goes over HTTP.
        if (ExchangeRegistry.isClientExchange(exchange)) {
            // For client exchanges the callback is invoked at once on the calling thread, with
            // matches from TradeSnapshotCache. No request is sent, and context is unused.
            callback.onResponse(DataResponse.buildSuccess(TradeSnapshotCache.searchActiveSnapshots(exchange.getTradeName(), searchKey)));
        } else {
            TradeSnapRequest request = new TradeSnapRequest();
            request.setSearchKey(searchKey);
            request.setExchangeId(marketId);

            sendCachedRequest(request, "quote/trade/market/stocks/all", context, null, callback);
        }
    }

    public static void getTradeSnapsByCodes(Context context, int marketId, String stockCode, List<String> codes, ResponseCallback<DataResponse<List<TradeSnapVo>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<TradeSnapVo>>>() {});
        BisAccount account = TradeSessionManager.getInstance().getCurrentAccount();
        Exchange exchange = TradeSessionManager.getInstance().getExchange(account.getExchangeId());
        if (ExchangeRegistry.isClientExchange(exchange)) {
            // The snapshot map is looked up by the exchange's trade name.
            Map<String, TradeSnapVo> snapVoMap = TradeSnapshotCache.getSnapshots(exchange.getTradeName());
            List<TradeSnapVo> tradeSnapVos = new ArrayList<>();
            // The codes are copied, so appending stockCode never changes the caller's list. A null
            // list becomes an empty copy.
            List<String> contains = codes == null ? new ArrayList<String>() : new ArrayList<>(codes);
            if (stockCode != null) {
                // stockCode is appended after the other codes, so the results follow the order of
                // codes and then stockCode.
                contains.add(stockCode);
            }
            // Codes missing from the map are skipped, and a repeated code yields a repeated entry.
            // For example, codes ["A","B"] with stockCode "C" and a map holding A and C gives [A,
            // C].
            for (String code : contains) {
                TradeSnapVo snapVo = snapVoMap.get(code);
                if (snapVo != null) {
                    tradeSnapVos.add(snapVo);
                }
            }
            callback.onResponse(DataResponse.buildSuccess(tradeSnapVos));
        } else {
            // The HTTP path sends stockCode and codes as separate fields and does not merge them
            // as the cache path does.
            TradeSnapRequest request = new TradeSnapRequest();
            request.setExchangeId(marketId);
            request.setCode(stockCode);
            request.setCodes(codes);

            sendCachedRequest(request, "quote/trade/market/stocks", context, null, callback);
        }
    }

    public static void getNewestCodes(Context context, int marketId, int orderId, int type, ResponseCallback<DataResponse<List<SimpleStock>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<SimpleStock>>>() {});
        IDPagingRequest request = new IDPagingRequest();
        request.setIdText(String.valueOf(marketId));
        request.setOrderBy(orderId);
        request.setOrderDir(type);
        // No paging is set and the cache mode is always null.
        sendCachedRequest(request, "stock/code/newest", context, null, callback);
    }

    public static void getFollowedCodes(Context context, long accountId, int marketId, int orderId, ResponseCallback<DataResponse<List<SimpleStock>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<SimpleStock>>>() {});
        IDPagingRequest request = new IDPagingRequest();
        request.setIdText(String.valueOf(accountId));
        // The parameter named marketId is sent as the order-by value, and orderId as the order
        // direction.
        request.setOrderBy(marketId);
        request.setOrderDir(orderId);
        sendCachedRequest(request, "stock/code/newest/followed", context, null, callback);
    }
}
