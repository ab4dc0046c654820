/*
 * Builds and sends client requests to a store backend for consignment and resale products,
 * merchants, orders, refunds, reviews, rating summaries, trade statistics and clearing logs. Every
 * endpoint method starts the same way: it registers a Gson TypeToken for the expected response on
 * the caller's callback through ResponseCallback.setType. It then fills one of the shared request
 * models and hands it to one of four thin wrappers, and each wrapper forwards to sendRequest.
 * Three of the wrappers use SERVER_URL, while sendToUrl takes the base URL from its caller. Paged
 * pulls set paging through setPaging, and several of them pass a cache mode and a key suffix built
 * by join only for page index 0. The class keeps no state between calls beyond its constant base
 * URL.
 */
package app.store;

import android.content.Context;
import android.text.TextUtils;

import api.ApiHelper;
import app.callback.ResponseCallback;
import com.google.gson.reflect.TypeToken;

import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.common.entity.OrderBy;
import com.zx.datamodels.common.request.IDPagingRequest;
import com.zx.datamodels.common.request.IDRequest;
import com.zx.datamodels.common.request.IDsRequest;
import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.common.request.TypeIDPagingRequest;
import com.zx.datamodels.common.request.TypeIDRequest;
import com.zx.datamodels.common.request.TypeIDsRequest;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.store.entity.AttributeOption;
import com.zx.datamodels.store.entity.BizOrder;
import com.zx.datamodels.store.entity.HostStockProductMeta;
import com.zx.datamodels.store.entity.MarketHostStockProduct;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.OrderStatusHistory;
import com.zx.datamodels.store.entity.OrderStatusSummary;
import com.zx.datamodels.store.entity.Product;
import com.zx.datamodels.store.entity.ProductReview;
import com.zx.datamodels.store.entity.RatingSummary;
import com.zx.datamodels.store.entity.RecommendMerchant;
import com.zx.datamodels.store.entity.RefundOrderBo;
import com.zx.datamodels.store.entity.TradeClearingAccountLog;
import com.zx.datamodels.store.entity.TradeStatistics;
import com.zx.datamodels.store.entity.UserReview;
import com.zx.datamodels.store.request.HostProductPricesRequest;
import com.zx.datamodels.store.request.MerchantIdentificationRequest;
import com.zx.datamodels.store.request.ModifyOrderRequest;
import com.zx.datamodels.store.request.PullOrderRequest;
import com.zx.datamodels.store.request.PullProductRequest;
import com.zx.datamodels.store.request.PutOrderRequest;
import com.zx.datamodels.store.request.ReviewRequest;
import com.zx.datamodels.user.request.VCodeCheckRequest;

import java.util.List;

/**
 * The class has only static members. It reaches sendRequest, setPaging and join unqualified
 * through ApiHelper, so any change to those signatures ripples through every method here.
 */
public class StoreApi2 extends ApiHelper {

    /**
     * Base URL for every endpoint in this class except the exchange pull, which supplies its own
     * base through sendToUrl. The value ends in a slash, and each path argument below is written
     * without a leading one.
     */
    public static final String SERVER_URL = "https://api.example/store-frontend/";

    /**
     * Returns the Volley request handle that sendRequest produces, so a caller can keep it. None
     * of the endpoint methods in this class route through this wrapper.
     */
    public static <T> com.android.volley.Request sendWithTimeout(Request request, String path, Context context, int timeout, final ResponseCallback<T> responseCallback) {

        // Neither a cache mode nor a key suffix is set. The timeout comes from the caller, while
        // every other wrapper fixes it at 0.
        return sendRequest(request, null, SERVER_URL, path, context, null, responseCallback, -1L, null, timeout);
    }

    /**
     * The second argument and the -1L argument are the same in all four wrappers. Callers
     * therefore vary only the request, base URL, path, cache mode, key suffix and timeout,
     * depending on which wrapper they pick.
     */
    public static <T> com.android.volley.Request sendWithCacheMode(Request request, String path, Context context, String cacheMode, final ResponseCallback<T> responseCallback) {

        // Timeout is 0 and no key suffix is set. Most callers pass a null cacheMode through this
        // wrapper.
        return sendRequest(request, null, SERVER_URL, path, context, cacheMode, responseCallback, -1L, null, 0);
    }

    /**
     * keySuffix is handed over untouched. The callers in this class build it with join from an id
     * or type, so two calls with equal ids produce the same suffix.
     */
    public static <T> com.android.volley.Request sendWithCacheModeAndKey(Request request, String path, Context context, String cacheMode, final ResponseCallback<T> responseCallback, String keySuffix) {

        // Same as sendWithCacheMode, plus a key suffix. The paged pulls use it only for page 0.
        return sendRequest(request, null, SERVER_URL, path, context, cacheMode, responseCallback, -1L, keySuffix, 0);
    }

    public static <T> com.android.volley.Request sendToUrl(Request request, String serverUrl, String path, Context context, String cacheMode, final ResponseCallback<T> responseCallback) {

        // Passes the caller's serverUrl in the slot where the other wrappers pass SERVER_URL.
        // Everything else matches sendWithCacheMode.
        return sendRequest(request, null, serverUrl, path, context, cacheMode, responseCallback, -1L, null, 0);
    }

    /**
     * 拉取所有寄售品
     *
     * @param ids
     *            库存量产品id可选
     */
    public static com.android.volley.Request pullAllHostStockProducts(Context context, List<String> ids, ResponseCallback<DataResponse<List<MarketHostStockProduct>>> callback) {
        // The TypeToken is an anonymous subclass, so the full generic type
        // DataResponse<List<MarketHostStockProduct>> survives erasure. The type given here has to
        // match the listener's declared type parameter, and the same rule holds for every endpoint
        // method below.
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<MarketHostStockProduct>>>() {});

        IDsRequest request = new IDsRequest();
        // A null ids list leaves the request's ids at whatever IDsRequest starts with, instead of
        // sending an explicit list.
        if (ids != null) {
            request.setIds(ids);
        }
        // Unlike most endpoints here, which return void, this one returns the Volley request
        // handle from the wrapper.
        return sendWithCacheMode(request, "host_stock_products/pull/all", context, null, callback);
    }

    /**
     * 拉取寄售品
     *
     * @param exchanges
     *            交易所可选
     */
    public static com.android.volley.Request pullHostStockProducts(Context context, int buyOrSale, List<String> exchanges, String searchKey,
            ResponseCallback<DataResponse<List<MarketHostStockProduct>>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<List<MarketHostStockProduct>>>() {});

        // The exchanges list goes into the generic ids field, and buyOrSale goes into the type
        // field of the same request.
        TypeIDsRequest request = new TypeIDsRequest();
        if (exchanges != null) {
            request.setIds(exchanges);
        }
        request.setType(buyOrSale);

        // TextUtils.isEmpty counts both null and a zero-length string as empty. A missing search
        // key therefore leaves the field unset instead of sending it.
        if (!TextUtils.isEmpty(searchKey)) {
            request.setSearchKey(searchKey);
        }
        return sendWithCacheMode(request, "host_stock_products/pull", context, null, listener);
    }

    /**
     * 取消寄售品的Alert
     *
     * @param hostStockProductMetaId
     */
    public static void closeHostStockAlert(Context context, int buyOrSale, long hostStockProductMetaId, ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});

        TypeIDRequest request = new TypeIDRequest();
        // The numeric meta id travels as text, so 42 becomes "42". The open method below builds
        // the exact same request and differs only in its path.
        request.setIdText(String.valueOf(hostStockProductMetaId));
        request.setType(buyOrSale);
        sendWithCacheMode(request, "host_stock_products/alert/close", context, null, listener);
    }

    /**
     * 开启寄售品Alert
     *
     * @param hostStockProductMetaId
     *            必传
     */
    public static void openHostStockAlert(Context context, int buyOrSale, long hostStockProductMetaId, ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});

        TypeIDRequest request = new TypeIDRequest();
        // This request has the same shape as in closeHostStockAlert, so the server can tell open
        // from close only by the URL path.
        request.setIdText(String.valueOf(hostStockProductMetaId));
        request.setType(buyOrSale);
        sendWithCacheMode(request, "host_stock_products/alert/open", context, null, listener);
    }

    /**
     * 拉取某公告下的寄售品
     *
     * @param hostStockProductNoticeId
     *            必传
     */
    public static void pullHostStockProductsByNotice(Context context, long hostStockProductNoticeId, String cacheMode,
            int indexPage, String pagingToken, ResponseCallback<DataResponse<List<HostStockProductMeta>>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<List<HostStockProductMeta>>>() {});

        IDPagingRequest request = new IDPagingRequest();
        // The notice id is sent as text, and the same String.valueOf result is reused below to
        // build the cache key suffix for the first page.
        request.setIdText(String.valueOf(hostStockProductNoticeId));
        // setPaging receives the caller's page index and paging token together. An index of 0 also
        // selects the cached branch that follows.
        setPaging(request, indexPage, pagingToken);
        // Only the first page carries the caller's cache mode and a key suffix built from the notice
        // id. Later pages pass a null mode, so only page 0 is stored and reused under cacheMode.
        if (indexPage == 0) {
            sendWithCacheModeAndKey(request, "host_stock_products/pull/by_notice", context, cacheMode, listener,
                    join(String.valueOf(hostStockProductNoticeId)));
        } else {
            sendWithCacheMode(request, "host_stock_products/pull/by_notice", context, null, listener);
        }
    }

    /**
     * 拉取转售品,分页拉取（/product/pull/by_meta）
     */
    public static void pullProductsByMeta(Context context, long productMetaId, List<OrderBy> sorts,
            List<AttributeOption> options, Boolean buyOrSale, int type, int indexPage, String pagingToken, String cacheMode,
            ResponseCallback<DataResponse<List<Product>>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<List<Product>>>() {});
        PullProductRequest request = new PullProductRequest();
        // The meta id fills the id field as text, for example 7 becomes "7", and that same text
        // becomes the key suffix for page 0.
        request.setIdText(String.valueOf(productMetaId));

        // buyOrSale is passed to the setter as given, with no null check. pullProducts, by
        // contrast, skips the setter when the flag is null.
        request.setSaleBuyFlag(buyOrSale);
        request.setType(type);
        // Sorts and options are set only when CollectionUtils.isEmpty reports them non-empty.
        // Otherwise the request keeps its own defaults.
        if (!CollectionUtils.isEmpty(sorts)) {
            request.setSorts(sorts);
        }
        if (!CollectionUtils.isEmpty(options)) {
            request.setAttributeOptions(options);
        }
        setPaging(request, indexPage, pagingToken);
        // This follows the same split as the notice pull: page 0 is cached under cacheMode and
        // keyed by the meta id, and later pages go out with no cache mode.
        if (indexPage == 0) {
            sendWithCacheModeAndKey(request, "product/pull/by_meta", context, cacheMode, listener, join(String.valueOf(productMetaId)));
        } else {
            sendWithCacheMode(request, "product/pull/by_meta", context, null, listener);
        }
    }

    /**
     * 拉取某商家转售品,分页拉取（/product/pull/by_merchant）
     */
    public static void pullProductsByMerchant(Context context, long merchantId, Boolean buyOrSale, int type, int indexPage,
            String pagingToken, String cacheMode, ResponseCallback<DataResponse<List<Product>>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<List<Product>>>() {});

        PullProductRequest request = new PullProductRequest();
        // This uses the same request type as pullProductsByMeta, but the id field holds the
        // merchant id, and no sorts or attribute options are set.
        request.setIdText(String.valueOf(merchantId));

        request.setSaleBuyFlag(buyOrSale);
        request.setType(type);

        // Paging is applied before the cache branch. Page 0 and later pages therefore differ only
        // in cache mode and key suffix, not in request content.
        setPaging(request, indexPage, pagingToken);

        // Page 0 alone is cached and keyed by merchant id. Pages after it are sent with a null
        // cache mode.
        if (indexPage == 0) {
            sendWithCacheModeAndKey(request, "product/pull/by_merchant", context, cacheMode, listener, join(String.valueOf(merchantId)));
        } else {
            sendWithCacheMode(request, "product/pull/by_merchant", context, null, listener);
        }
    }

    /**
     * 拉取转售品详情(/product/pull/detail)
     */
    public static void pullProductDetail(Context context, long productId, String cacheMode, ResponseCallback<DataResponse<Product>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<Product>>() {});

        IDRequest request = new IDRequest();
        // The product id is sent as text, and its String.valueOf form also feeds the key suffix.
        request.setIdText(String.valueOf(productId));
        // Every call is cached under cacheMode and keyed by the product id. There is no paging
        // here.
        sendWithCacheModeAndKey(request, "product/pull/detail", context, cacheMode, listener, join(String.valueOf(productId)));
    }

    /**
     * 按用户id拉取商家信息(/merchant/pull/by_user_id)
     */
    public static void pullMerchantByUserId(Context context, long userId, String cacheMode, ResponseCallback<DataResponse<Merchant>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<Merchant>>() {});

        IDRequest request = new IDRequest();
        // The user id is converted to text once for the request field and again, identically, for
        // the key suffix.
        request.setIdText(String.valueOf(userId));
        // The cache entry is keyed by the user id, so the key suffix changes whenever the looked-up
        // user does.
        sendWithCacheModeAndKey(request, "merchant/pull/by_user_id", context, cacheMode, listener, join(String.valueOf(userId)));
    }

    /**
     * 拉取订单状态的汇总信息
     *
     * @param buyOrSale
     * @param listener
     */
    public static void pullOrderStatusSummary(Context context, int buyOrSale, ResponseCallback<DataResponse<OrderStatusSummary>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<OrderStatusSummary>>() {});
        TypeIDRequest request = new TypeIDRequest();
        // Only the type field is filled, so the request carries buyOrSale and no id. No cache mode
        // is passed, so this summary is requested without caching.
        request.setType(buyOrSale);
        sendWithCacheMode(request, "order/status/summary", context, null, listener);
    }

    /**
     * 拉取商家申请说明(/merchant/pull/application_desc)
     */
    public static void pullMerchantApplicationDesc(Context context, int type, String cacheMode,
            ResponseCallback<DataResponse<String>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<String>>() {});
        TypeIDRequest request = new TypeIDRequest();
        // The type value fills both the request's type field and the key suffix.
        request.setType(type);
        // The key suffix comes from the type, so each type value keeps its own cache entry.
        sendWithCacheModeAndKey(request, "merchant/pull/application_desc", context, cacheMode, listener, join(String.valueOf(type)));
    }

    /**
     * 申请成为商家(/merchant/apply)
     */
    public static void applyMerchant(Context context, MerchantIdentificationRequest request, ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});
        // The caller builds the whole identification request. This method only fixes the response
        // type and the path, and it sends with no cache mode.
        sendWithCacheMode(request, "merchant/apply", context, null, listener);
    }

    /**
     * 发布寄售品
     */
    public static void publishHostProduct(Context context, HostProductPricesRequest request, ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});

        // As with applyMerchant, the request arrives fully built. Only the response type, the path
        // and a null cache mode are chosen here.
        sendWithCacheMode(request, "host_stock_products/publish", context, null, listener);
    }

    /**
     * 申请保证金
     *
     * @param targetUserId
     * @param buyOrSale
     */
    public static void applyMargin(Context context, String targetUserId, int buyOrSale, ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});

        TypeIDRequest request = new TypeIDRequest();
        // buyOrSale rides in the type field. targetUserId is already a String, so it goes to
        // setIdText without conversion, null included.
        request.setType(buyOrSale);
        request.setIdText(targetUserId);
        sendWithCacheMode(request, "margins/apply", context, null, listener);
    }

    /**
     * 修改转售品(/product/edit)
     */
    public static void editProduct(Context context, HostProductPricesRequest request, ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});

        // This sends the same request class as publishHostProduct, but to the edit path.
        sendWithCacheMode(request, "product/edit", context, null, listener);
    }

    /**
     * 下架转售品(/product/remove)
     */
    public static void removeProduct(Context context, long productId, ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});

        IDRequest request = new IDRequest();
        // Only the product id is sent, as text. The response carries no data beyond the base
        // Response.
        request.setIdText(String.valueOf(productId));
        sendWithCacheMode(request, "product/remove", context, null, listener);
    }

    // ========================转售品==========================//
    /**
     * 拉取转售品,分页拉取（/product/pull）
     *
     * @param buyOrSale
     * @param category
     * @param exchanges
     * @param attributeOptions
     * @param listener
     */
    public static void pullProducts(Context context, Boolean buyOrSale, Long category, int type, List<String> exchanges,
            List<AttributeOption> attributeOptions, int indexPage, String pagingToken, String cacheMode,
            ResponseCallback<DataResponse<List<Product>>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<List<Product>>>() {});

        PullProductRequest request = new PullProductRequest();

        // A null buyOrSale leaves the flag unset, and the request then has no buy or sale filter
        // of its own. The two lists are likewise set only when non-null.
        if (buyOrSale != null) {
            request.setSaleBuyFlag(buyOrSale);
        }

        if (exchanges != null) {
            request.setExchanges(exchanges);
        }
        if (attributeOptions != null) {
            request.setAttributeOptions(attributeOptions);
        }
        // category is a Long and is set even when null, while type is a primitive int and is set
        // unconditionally.
        request.setCategory(category);
        request.setType(type);

        setPaging(request, indexPage, pagingToken);

        // Unlike the by_meta and by_merchant pulls, this passes cacheMode for every page index and
        // adds no key suffix.
        sendWithCacheMode(request, "product/pull", context, cacheMode, listener);
    }

    /**
     * 获得买家的权限
     *
     * @param targetUserId
     * @param vCode
     * @param listener
     */
    public static void applyBuyer(Context context, String targetUserId, String vCode, ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});

        // This request pairs the target user id with the verification code entered by the user.
        // Both strings are passed as given, without any emptiness check.
        VCodeCheckRequest request = new VCodeCheckRequest();
        request.setIdText(targetUserId);
        request.setVCode(vCode);
        sendWithCacheMode(request, "buyer/apply", context, null, listener);
    }

    /**
     * 寄售品的成交历史
     *
     * @param maxHistoryCount
     * @param exchanges
     * @param indexPage
     *            分页定位参数
     * @param pagingToken
     *            分页定位参数
     * @param listener
     */
    public static void pullHostStockProductHistory(Context context, String hostStockProductIdText, int maxHistoryCount,
            List<String> exchanges, int indexPage, String pagingToken,
            ResponseCallback<DataResponse<List<HostStockProductMeta>>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<List<HostStockProductMeta>>>() {});

        PullProductRequest request = new PullProductRequest();
        // maxHistoryCount is placed in the request's type field. This request class has no
        // dedicated count field in use here.
        request.setType(maxHistoryCount);

        // The product id text is set only when non-empty, so an empty or null value leaves the id
        // unset on the request.
        if (!TextUtils.isEmpty(hostStockProductIdText)) {
            request.setIdText(hostStockProductIdText);
        }
        if (exchanges != null) {
            request.setExchanges(exchanges);
        }
        setPaging(request, indexPage, pagingToken);
        sendWithCacheMode(request, "host_stock_products/pull/history", context, null, listener);
    }

    /**
     * 拉取订单列表
     *
     * @param productType
     * @param buyOrSale
     * @param abnormal
     * @param indexPage
     *            分页定位参数
     * @param pagingToken
     *            分页定位参数
     * @param listener
     */
    public static void pullOrders(Context context, int productType, int buyOrSale, Boolean abnormal, Integer abnormalType,
            int indexPage, String pagingToken, ResponseCallback<DataResponse<List<BizOrder>>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<List<BizOrder>>>() {});

        PullOrderRequest request = new PullOrderRequest();
        // Parameters map to request fields as follows: buyOrSale goes to type, abnormal goes to
        // the sale/buy flag, productType goes to productType, and abnormalType goes to orderType.
        // Keep these slots in step with the server contract when changing any of them.
        request.setType(buyOrSale);
        request.setSaleBuyFlag(abnormal);
        request.setProductType(productType);
        request.setOrderType(abnormalType);
        // No caching branch is used for any page index. Every page goes out with a null cache
        // mode.
        setPaging(request, indexPage, pagingToken);
        sendWithCacheMode(request, "order/pull", context, null, listener);
    }

    /**
     * 拉取交易所并做本地缓存
     *
     * @param cacheMode
     */
    public static void pullBaotuoEnabledExchanges(Context context, String cacheMode, ResponseCallback<DataResponse<List<Exchange>>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<List<Exchange>>>() {});

        // This call has no request object and goes to a different base URL than SERVER_URL. The
        // result is cached under the caller's cacheMode.
        sendToUrl(null, "https://api.example/frontend/", "exchange/pull/baotuo_enabled", context, cacheMode, listener);
    }

    /**
     * 拉取订单详情
     *
     * @param orderId
     *            账单id
     * @param listener
     */
    public static void pullOrderDetail(Context context, Long orderId, ResponseCallback<DataResponse<BizOrder>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<BizOrder>>() {});

        IDRequest request = new IDRequest();
        // String.valueOf on a Long object delegates to Object handling, so a null orderId is sent
        // as the text "null".
        request.setIdText(String.valueOf(orderId));
        sendWithCacheMode(request, "order/pull/detail", context, null, listener);
    }

    /**
     * 拉取退款单详情
     *
     * @param orderId
     *            账单id
     * @param listener
     */
    public static void pullRefundDetail(Context context, Long orderId, ResponseCallback<DataResponse<RefundOrderBo>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<RefundOrderBo>>() {});

        IDRequest request = new IDRequest();
        // This request is built the same way as in pullOrderDetail. Only the path and the
        // RefundOrderBo response type differ.
        request.setIdText(String.valueOf(orderId));
        sendWithCacheMode(request, "order/pull/refund/detail", context, null, listener);
    }

    /**
     * 拉取订单状态的变化历史
     *
     * @param orderId
     *            账单id
     * @param listener
     */
    public static void pullOrderStateHistory(Context context, Long orderId, ResponseCallback<DataResponse<List<OrderStatusHistory>>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<List<OrderStatusHistory>>>() {});

        IDRequest request = new IDRequest();
        // The order id is sent as text. The response is a list of status changes rather than a
        // single object.
        request.setIdText(String.valueOf(orderId));
        sendWithCacheMode(request, "order/state/history", context, null, listener);
    }

    /**
     * 卖家标记货品已送出
     *
     * @param order
     * @param listener
     */
    public static void markOrderDelivered(Context context, Order order, ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});

        ModifyOrderRequest request = new ModifyOrderRequest();
        // The caller's Order is wrapped as is. Whatever fields it carries are sent, and the server
        // picks what it needs for the delivery step.
        request.setOrder(order);
        sendWithCacheMode(request, "order/status/delivery", context, null, listener);

    }

    /**
     * 回写结果给后台
     *
     * @param order
     * @param listener
     */
    public static void uploadBaotuoResult(Context context, Order order, ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});

        ModifyOrderRequest request = new ModifyOrderRequest();

        // Like markOrderDelivered, this wraps the caller's Order unchanged. It differs only in the
        // path.
        request.setOrder(order);
        sendWithCacheMode(request, "order/status/upload_baotuo_result", context, null, listener);

    }

    /**
     * 买家更新备注
     *
     * @param order
     * @param listener
     */
    public static void updateBuyerRemark(Context context, Order order, ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});
        ModifyOrderRequest request = new ModifyOrderRequest();
        // Any remark travels inside the caller's Order, and this method adds nothing to it.
        request.setOrder(order);
        sendWithCacheMode(request, "order/status/buyer_remark", context, null, listener);
    }

    /**
     * 卖家拒绝退款
     *
     * @param orderId
     *            账单id
     * @param reason
     * @param listener
     */
    public static void rejectRefund(Context context, Long orderId, String reason, ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});

        ModifyOrderRequest request = new ModifyOrderRequest();
        // A fresh Order is built holding only the order id and the rejection reason, so every
        // other field keeps Order's defaults.
        Order order = new Order();
        order.setOrderId(orderId);
        order.setSellerRejectReason(reason);
        request.setOrder(order);
        sendWithCacheMode(request, "order/refund/seller/reject", context, null, listener);

    }

    /**
     * 买家取消退款申请退货
     *
     * @param order
     * @param listener
     */
    public static void cancelRefund(Context context, Order order, ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});

        ModifyOrderRequest request = new ModifyOrderRequest();
        // The caller's Order is sent whole, and the path alone selects the buyer-cancel action.
        request.setOrder(order);
        sendWithCacheMode(request, "order/refund/buyer/cancel", context, null, listener);
    }

    /**
     * 买家确认收货
     *
     * @param order
     * @param listener
     */
    public static void confirmBuyerReceipt(Context context, Order order, ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});

        ModifyOrderRequest request = new ModifyOrderRequest();
        // This is the same wrapping as the other order status calls. The path marks the buyer's
        // confirmation of receipt.
        request.setOrder(order);
        sendWithCacheMode(request, "order/status/buyer_confirm_success", context, null, listener);
    }

    /**
     * 确认对方已付款
     *
     * @param order
     * @param listener
     */
    public static void confirmBuyerPayment(Context context, Order order, ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});

        ModifyOrderRequest request = new ModifyOrderRequest();
        // The caller's Order is wrapped unchanged. The path marks the seller's confirmation that
        // payment arrived.
        request.setOrder(order);
        sendWithCacheMode(request, "order/status/confirm_buyer_paied", context, null, listener);
    }

    /**
     * 提交评价
     *
     * @param orderId
     *            账单id
     * @param listener
     */
    public static void postReview(Context context, Long orderId, int abnormalOrNot, String comment, float stars,
            ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});
        ReviewRequest request = new ReviewRequest();

        // abnormalOrNot travels in the type field. The order id is sent as text, and a null Long
        // becomes "null".
        request.setType(abnormalOrNot);
        request.setIdText(String.valueOf(orderId));
        request.setReviewComment(comment);
        // The star rating is passed as the float it arrives as, with no rounding or range check
        // here.
        request.setStars(stars);
        sendWithCacheMode(request, "order/review/post", context, null, listener);
    }

    /**
     * 下单
     *
     * @param listener
     */
    public static void putOrder(Context context, PutOrderRequest request, ResponseCallback<DataResponse<BizOrder>> listener) {
        // Unlike the other order writes, which expect a bare Response, this one expects a
        // DataResponse carrying the created BizOrder.
        ResponseCallback.setType(listener, new TypeToken<DataResponse<BizOrder>>() {});
        sendWithCacheMode(request, "order/put", context, null, listener);
    }

    /**
     * 买家申请退款/退货
     *
     * @param order
     * @param listener
     */
    public static void applyRefund(Context context, Order order, ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});
        ModifyOrderRequest request = new ModifyOrderRequest();
        // The refund or return request rides inside the caller's Order, and only the path
        // distinguishes it.
        request.setOrder(order);
        sendWithCacheMode(request, "order/refund/buyer/apply", context, null, listener);

    }

    /**
     * 卖家同意买家的退款申请
     *
     * @param orderId
     *            账单id
     * @param listener
     */
    public static void agreeRefund(Context context, Long orderId, ResponseCallback<Response> listener) {
        ResponseCallback.setType(listener, new TypeToken<Response>() {});

        ModifyOrderRequest request = new ModifyOrderRequest();
        // Only the order id is set on the new Order, since agreeing needs no reason, unlike
        // rejectRefund.
        Order order = new Order();
        order.setOrderId(orderId);
        request.setOrder(order);
        sendWithCacheMode(request, "order/refund/seller/agree", context, null, listener);

    }

    /**
     * 拉取某类商品交易异常的订单
     *
     * @param productType
     * @param indexPage
     * @param pagingToken
     * @param listener
     */
    public static void pullAbnormalOrders(Context context, int productType, int indexPage, String pagingToken,
            ResponseCallback<DataResponse<List<BizOrder>>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<List<BizOrder>>>() {});
        PullOrderRequest request = new PullOrderRequest();
        // Only productType and paging are set, so no buy/sale side or abnormal type narrows this
        // pull.
        request.setProductType(productType);
        setPaging(request, indexPage, pagingToken);
        sendWithCacheMode(request, "order/pull/abnormal", context, null, listener);
    }

    /**
     * 买家评论
     *
     * @param type
     * @param targetUserId
     * @param indexPage
     * @param pagingToken
     * @param listener
     */
    public static void pullBuyerReviews(Context context, int type, long targetUserId, int indexPage, String pagingToken,
            ResponseCallback<DataResponse<List<UserReview>>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<List<UserReview>>>() {});
        TypeIDPagingRequest request = new TypeIDPagingRequest();
        // The review type goes in type and the target user id in the id field as text.
        // pullSellerReviews builds the same request and differs in path and element type.
        request.setType(type);
        request.setIdText(String.valueOf(targetUserId));
        setPaging(request, indexPage, pagingToken);
        sendWithCacheMode(request, "order/review/tobuyer/pull", context, null, listener);
    }

    /**
     * 卖家评论
     *
     * @param type
     * @param targetUserId
     * @param indexPage
     * @param pagingToken
     * @param listener
     */
    public static void pullSellerReviews(Context context, int type, long targetUserId, int indexPage, String pagingToken,
            ResponseCallback<DataResponse<List<ProductReview>>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<List<ProductReview>>>() {});
        TypeIDPagingRequest request = new TypeIDPagingRequest();
        // The request is identical to pullBuyerReviews, but the response elements are
        // ProductReview instead of UserReview.
        request.setType(type);
        request.setIdText(String.valueOf(targetUserId));
        setPaging(request, indexPage, pagingToken);
        sendWithCacheMode(request, "order/review/toseller/pull", context, null, listener);
    }

    /**
     * 拉取买家评价汇总信息
     *
     * @param type
     * @param targetUserId
     * @param listener
     */
    public static void pullBuyerRatingSummary(Context context, int type, long targetUserId,
            ResponseCallback<DataResponse<RatingSummary>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<RatingSummary>>() {});
        TypeIDRequest request = new TypeIDRequest();
        // This request carries only a type and a user id, with no paging. The seller variant below
        // differs only in its path.
        request.setType(type);
        request.setIdText(String.valueOf(targetUserId));
        sendWithCacheMode(request, "order/review/buyer/summary", context, null, listener);
    }

    /**
     * 拉取卖家评价汇总信息
     *
     * @param type
     * @param targetUserId
     * @param listener
     */
    public static void pullSellerRatingSummary(Context context, int type, long targetUserId,
            ResponseCallback<DataResponse<RatingSummary>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<RatingSummary>>() {});
        TypeIDRequest request = new TypeIDRequest();
        // The request is built the same way as in pullBuyerRatingSummary. Only the path selects
        // the seller side.
        request.setType(type);
        request.setIdText(String.valueOf(targetUserId));
        sendWithCacheMode(request, "order/review/seller/summary", context, null, listener);
    }

    /**
     * 拉取交易统计信息（/order/trade/statistics/pull）
     *
     * @param userId
     * @param indexPage
     * @param listener
     */
    public static void pullTradeStatistics(Context context, long userId, int indexPage,
            ResponseCallback<DataResponse<List<TradeStatistics>>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<List<TradeStatistics>>>() {});
        TypeIDPagingRequest request = new TypeIDPagingRequest();
        request.setIdText(String.valueOf(userId));
        // The page index is set directly with setPage instead of setPaging, so no paging token is
        // sent. The type field is fixed at 1 for every call.
        request.setPage(indexPage);
        request.setType(1);
        sendWithCacheMode(request, "order/trade/statistics/pull", context, null, listener);
    }

    /**
     * 拉取清算记录 （/trade/clearing/history/pull）
     *
     * @param userId
     * @param indexPage
     * @param listener
     */
    public static void pullClearingHistory(Context context, long userId, int indexPage,
            ResponseCallback<DataResponse<List<TradeClearingAccountLog>>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<List<TradeClearingAccountLog>>>() {});

        IDPagingRequest request = new IDPagingRequest();
        // Like the trade statistics pull, this sets only the page index and no token. Unlike it,
        // no type is set.
        request.setPage(indexPage);
        request.setIdText(String.valueOf(userId));
        sendWithCacheMode(request, "trade/clearing/history/pull", context, null, listener);
    }

    /**
     * 拉取成交订单历史（/order/pull/success/history）
     *
     * @param buyOrSale
     * @param productIds
     * @param indexPage
     * @param pagingToken
     * @param cacheMode
     * @param listener
     */
    public static void pullSuccessOrderHistory(Context context, int buyOrSale, List<String> productIds, int indexPage,
            String pagingToken, String cacheMode, ResponseCallback<DataResponse<List<Order>>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<List<Order>>>() {});

        TypeIDsRequest request = new TypeIDsRequest();
        // productIds is handed to setIds as given, and buyOrSale rides in the type field.
        request.setIds(productIds);
        request.setType(buyOrSale);
        setPaging(request, indexPage, pagingToken);

        // The key suffix is built from buyOrSale, not from the product ids. First pages for
        // different id lists therefore share one key suffix, while each uses whatever cacheMode the
        // caller gives.
        if (indexPage == 0) {
            sendWithCacheModeAndKey(request, "order/pull/success/history", context, cacheMode, listener,
                    join(String.valueOf(buyOrSale)));
        } else {
            sendWithCacheMode(request, "order/pull/success/history", context, null, listener);
        }
    }

    /**
     * 通过挡位拉取推荐商家
     *
     * @param targetTag
     * @param cacheMode
     * @param listener
     */
    public static void pullRecommendMerchants(Context context, int targetTag, String cacheMode,
            ResponseCallback<DataResponse<List<RecommendMerchant>>> listener) {
        ResponseCallback.setType(listener, new TypeToken<DataResponse<List<RecommendMerchant>>>() {});
        TypeIDRequest request = new TypeIDRequest();
        // targetTag travels in the type field. The result is cached under the caller's cacheMode
        // with no key suffix.
        request.setType(targetTag);
        sendWithCacheMode(request, "recommend/merchant/pull_by_type", context, cacheMode, listener);
    }
}
