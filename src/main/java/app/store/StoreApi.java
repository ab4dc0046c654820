/*
 * Wraps the store backend's endpoints for delivery addresses, payments, spot goods, orders and
 * merchants as static methods that each build a request body and send it to a relative path. Each
 * endpoint method first attaches a Gson TypeToken for its expected response to the callback
 * through ResponseCallback.setType, then sends its body through one of the send helpers above. The
 * body is an IDRequest carrying an id as text, a typed request object, a new empty Request, or
 * null. No state is kept between calls. Only searchProductMeta and createProductMeta hand the
 * Volley request back to the caller; the other methods drop it.
 */
package app.store;

import android.content.Context;
import android.text.TextUtils;

import api.ApiHelper;
import app.callback.ResponseCallback;
import com.google.gson.reflect.TypeToken;

import com.velnorel.priradex.model.ManageSoptGoodsRequest;
import com.velnorel.priradex.model.OwnerPlateInfo;
import com.velnorel.priradex.model.SimpleIdTextRequest;
import com.zx.datamodels.common.request.IDRequest;
import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.common.request.TypeIDRequest;
import com.zx.datamodels.common.request.TypeIDsRequest;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;
import com.zx.datamodels.goods.bean.entity.GoodsOptionItem;
import com.zx.datamodels.store.bo.entity.GoodsSpotProductBo;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.Payment;
import com.zx.datamodels.store.entity.PaymentsBo;
import com.zx.datamodels.store.entity.ProductMeta;
import com.zx.datamodels.store.entity.SupportedPayments;
import com.zx.datamodels.store.entity.UserDelivery;
import com.zx.datamodels.store.request.CreateProductMetaRequest;
import com.zx.datamodels.store.request.HostProductPricesRequest;
import com.zx.datamodels.store.request.ModifyOrderRequest;
import com.zx.datamodels.store.request.SearchProductMetaRequest;
import com.zx.datamodels.store.request.UpdatePaymentRequest;
import com.zx.datamodels.store.request.UpdateUserDeliveryRequest;
import com.zx.datamodels.store.thirdparty.account.entity.ThirdPartyUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrapper over ApiHelper.sendRequest for the store backend. Every call goes to the same base
 * URL with a relative path appended. The three send helpers differ only in cache mode, request
 * key suffix and the trailing timeout argument. All of them pass -1L and a null second argument unchanged.
 */
public class StoreApi extends ApiHelper {
    // Store backend request with no cache mode and an explicit timeout.
    public static <T> com.android.volley.Request sendRequestWithTimeout(final Request request, final String path, final Context context,
                                              final int timeout, final ResponseCallback<T> callback) {
        // Cache mode is always null here; only the timeout varies. Use this helper when the
        // caller needs a non-zero timeout.
        return sendRequest(request, null, "https://www.appserver.example/store-frontend/", path, context, null, callback, -1L, null, timeout);
    }

    // Store backend request with the given cache mode.
    public static <T> com.android.volley.Request sendStoreRequest(final Request request, final String path, final Context context,
                                              final String cacheMode, final ResponseCallback<T> callback) {
        // Main entry point for this class. The key suffix is null and the timeout 0, so a null cacheMode
        // here matches the other call sites that pass null.
        return sendRequest(request, null, "https://www.appserver.example/store-frontend/", path, context, cacheMode, callback, -1L, null, 0);
    }

    // Store backend request with the given cache mode and a cache key suffix.
    public static <T> com.android.volley.Request sendRequestWithKey(final Request request, final String path, final Context context,
                                              final String cacheMode, final ResponseCallback<T> callback,
                                              String cacheKeySuffix) {
        // Same as sendStoreRequest except for the key suffix, which lets the caller cache this
        // request separately from others on the same path.
        return sendRequest(request, null, "https://www.appserver.example/store-frontend/", path, context, cacheMode, callback, -1L, cacheKeySuffix, 0);
    }



    /**
     * Sends a null body, so the only inputs are the path and the caller's cacheMode. cacheMode is
     * forwarded unchanged, whereas most single-item calls below hard-code null.
     */
    public static void listUserDeliveries(Context context, String cacheMode, ResponseCallback<DataResponse<List<UserDelivery>>> callback) {
        // The anonymous TypeToken subclass keeps the full generic type
        // DataResponse<List<UserDelivery>>, which Java erasure would otherwise drop, and it is
        // attached before the request is sent. Every endpoint below repeats this pair with its own
        // response shape.
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<UserDelivery>>>() {});
        sendStoreRequest(null, "user/delivery/pull/by_user", context, cacheMode, callback);
    }

    /**
     * The long id travels as decimal text in IDRequest: 42 becomes "42" and -7 becomes "-7", with
     * no range check here. Cache mode is fixed at null.
     */
    public static void getUserDeliveryById(Context context, long id, ResponseCallback<DataResponse<UserDelivery>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<UserDelivery>>() {});
        IDRequest request = new IDRequest();
        request.setIdText(String.valueOf(id));
        sendStoreRequest(request, "user/delivery/pull_by_id", context, null, callback);
    }


    /**
     * Uses the same path as getDefaultUserDeliveryByEmptyRequest at the end of the class. This one
     * sends a null body, while that one sends a new empty Request.
     */
    public static void getDefaultUserDelivery(Context context, ResponseCallback<DataResponse<UserDelivery>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<UserDelivery>>() {});
        sendStoreRequest(null, "user/delivery/pull/default", context, null,
                callback);
    }


    /**
     * Removal expects a bare Response, so the TypeToken carries no payload type, unlike the pull
     * calls that use DataResponse.
     */
    public static void removeUserDelivery(Context context, long id, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest req = new IDRequest();
        req.setIdText(String.valueOf(id));
        sendStoreRequest(req, "user/delivery/remove", context, null,
                callback);
    }


    /**
     * createUserDelivery and updateUserDelivery differ only in path. Both wrap the caller's
     * UserDelivery in UpdateUserDeliveryRequest without touching it, so whatever fields the caller
     * set are sent as they stand.
     */
    public static void createUserDelivery(Context context, UserDelivery userDelivery, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        UpdateUserDeliveryRequest req = new UpdateUserDeliveryRequest();
        req.setUserDelivery(userDelivery);
        sendStoreRequest(req, "user/delivery/create", context, null, callback);
    }


    public static void updateUserDelivery(Context context, UserDelivery userDelivery,
                                          ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        UpdateUserDeliveryRequest req = new UpdateUserDeliveryRequest();
        req.setUserDelivery(userDelivery);
        sendStoreRequest(req, "user/delivery/update", context, null,
                callback);
    }


    /**
     * Same IDRequest shape and id-to-text conversion as removeUserDelivery; only the path differs.
     */
    public static void setDefaultUserDelivery(Context context, long id, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest req = new IDRequest();
        req.setIdText(String.valueOf(id));
        sendStoreRequest(req, "user/delivery/set_default", context, null,
                callback);
    }



    /**
     * The payment calls mirror the seven delivery calls above, one for one, with user/payment
     * paths. The difference is that this list call expects a single PaymentsBo inside DataResponse
     * rather than a List.
     */
    public static void listUserPayments(Context context, String cacheMode, ResponseCallback<DataResponse<PaymentsBo>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<PaymentsBo>>() {});
        sendStoreRequest(null, "user/payment/pull/by_user", context, cacheMode, callback);
    }

    /**
     * Same conversion as getUserDeliveryById: for id 42 the request carries "42", and the result
     * is typed as DataResponse<Payment>.
     */
    public static void getUserPaymentById(Context context, long id, ResponseCallback<DataResponse<Payment>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<Payment>>() {});
        IDRequest request = new IDRequest();
        request.setIdText(String.valueOf(id));
        sendStoreRequest(request, "user/payment/pull_by_id", context, null, callback);
    }


    /**
     * Null body and null cache mode, like getDefaultUserDelivery.
     */
    public static void getDefaultUserPayment(Context context, ResponseCallback<DataResponse<Payment>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<Payment>>() {});
        sendStoreRequest(null, "user/payment/pull/default", context, null, callback);
    }


    /**
     * Removal by id expects a bare Response; the id becomes decimal text as in the other IDRequest
     * calls.
     */
    public static void removeUserPayment(Context context, long id, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest req = new IDRequest();
        req.setIdText(String.valueOf(id));
        sendStoreRequest(req, "user/payment/remove", context, null, callback);
    }


    /**
     * The caller's Payment goes into UpdatePaymentRequest unchanged; updateUserPayment builds the
     * same body and differs only in path.
     */
    public static void createUserPayment(Context context, Payment userPayment, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        UpdatePaymentRequest request = new UpdatePaymentRequest();
        request.setPayment(userPayment);
        sendStoreRequest(request, "user/payment/create", context, null, callback);
    }


    /**
     * Same body as createUserPayment, so the path alone tells the two operations apart.
     */
    public static void updateUserPayment(Context context, Payment userPayment, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        UpdatePaymentRequest request = new UpdatePaymentRequest();
        request.setPayment(userPayment);
        sendStoreRequest(request, "user/payment/update", context, null, callback);
    }


    /**
     * Same IDRequest pattern as removeUserPayment, with the set_default path.
     */
    public static void setDefaultUserPayment(Context context, long id, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest req = new IDRequest();
        req.setIdText(String.valueOf(id));
        sendStoreRequest(req, "user/payment/set_default", context, null, callback);
    }


    /**
     * One of only two endpoint methods that return the Volley request built by sendStoreRequest,
     * so the caller keeps a handle to it, for example to call Volley's cancel().
     */
    public static com.android.volley.Request searchProductMeta(Context context, int type, String searchKey, String publishYear,
                                            int page, String sortBy,
                                                  ResponseCallback<DataResponse<List<ProductMeta>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<ProductMeta>>>() {});
        SearchProductMetaRequest req = new SearchProductMetaRequest();
        req.setSearchKey(searchKey);
        req.setType(type);
        // TextUtils.isEmpty is true for both null and "", so either one leaves publishYear unset
        // on the request. Any non-empty string is set as given, with no format check.
        if (!TextUtils.isEmpty(publishYear)) {
            req.setPublishYear(publishYear);
        }
        // page and sortBy are not set on the request here. They are passed unchanged to the
        // inherited setPaging after the search fields are filled.
        setPaging(req, page, sortBy);
        return sendStoreRequest(req, "spot_goods/meta/search", context, null, callback);
    }


    /**
     * Also returns the Volley request. The caller's ProductMeta is wrapped in
     * CreateProductMetaRequest unchanged, and the response is typed to carry a ProductMeta back.
     */
    public static com.android.volley.Request createProductMeta(Context context, ProductMeta productMeta,
                                            ResponseCallback<DataResponse<ProductMeta>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<ProductMeta>>() {});
        CreateProductMetaRequest request = new CreateProductMetaRequest();
        request.setProductMeta(productMeta);
        return sendStoreRequest(request, "spot_goods/meta/create", context, null, callback);
    }


    /**
     * Null body and a fixed null cache mode. The caller cannot pick caching here, unlike
     * getFullGoodsCategories.
     */
    public static void getTopGoodsCategories(Context context, ResponseCallback<DataResponse<List<GoodsCategory>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<GoodsCategory>>>() {});
        sendStoreRequest(null, "spot_goods/category/top_class", context, null, callback);
    }


    /**
     * Same response type as getTopGoodsCategories, but the caller's cacheMode is forwarded.
     */
    public static void getFullGoodsCategories(
            Context context, String cacheMode, ResponseCallback<DataResponse<List<GoodsCategory>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<GoodsCategory>>>() {});
        sendStoreRequest(null, "spot_goods/category/full",
                context, cacheMode, callback);
    }


    /**
     * The only call in this class that hard-codes a cache mode, "network_only", instead of passing
     * null or the caller's value. The string catId goes into sub_type, while actionType and
     * productId fill their own fields without validation.
     */
    public static void actionSpotCategoryOwner(Context context, int actionType, String catId, long productId,
                                               ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        ManageSoptGoodsRequest request = new ManageSoptGoodsRequest();
        request.setAction_type(actionType);
        request.setProduct_id(productId);
        request.setSub_type(catId);
        sendStoreRequest(request, "spot_goods/category_owner/action", context, "network_only", callback);
    }


    /**
     * The int catid becomes decimal text in IDRequest, so 7 is sent as "7". getOwnerPlateList
     * instead hands its int straight to SimpleIdTextRequest.
     */
    public static void getSubGoodsCategories(Context context, int catid, ResponseCallback<DataResponse<List<GoodsOptionItem>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<GoodsOptionItem>>>() {});
        IDRequest request = new IDRequest();
        request.setIdText(String.valueOf(catid));
        sendStoreRequest(request, "spot_goods/category/sub_class", context, null, callback);
    }


    /**
     * Null body; the caller's cacheMode is forwarded, as in the other list calls.
     */
    public static void listSpotAgents(Context context, String cacheMode, ResponseCallback<DataResponse<List<Merchant>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<Merchant>>>() {});
        sendStoreRequest(null, "spot_goods/agent/pull",
                context, cacheMode, callback);
    }


    /**
     * The caller builds the whole HostProductPricesRequest, and it is sent as given with no
     * wrapping.
     */
    public static void publishSpotProduct(Context context, HostProductPricesRequest request, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        sendStoreRequest(request, "spot_goods/product/publish",
                context, null, callback);
    }


    /**
     * The caller's cacheMode is forwarded to sendRequestWithKey and used together with the per-id
     * key suffix built below.
     */
    public static void getSpotProductDetail(Context context, long id, String cacheMode,
                                            ResponseCallback<DataResponse<GoodsSpotProductBo>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<GoodsSpotProductBo>>() {});
        IDRequest req = new IDRequest();
        req.setIdText(String.valueOf(id));

        // Unlike the other calls, this one passes a cache key suffix built from the product id. For id
        // 42, join receives "42", so each product detail request gets its own cache entry.
        sendRequestWithKey(req, "spot_goods/product/pull/detail", context, cacheMode,
                callback, join(String.valueOf(id)));
    }

    /**
     * Same IDRequest pattern as the other removals, with the product id as decimal text.
     */
    public static void removeSpotProduct(Context context, long id, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest req = new IDRequest();
        req.setIdText(String.valueOf(id));
        sendStoreRequest(req, "spot_goods/product/remove",
                context, null, callback);
    }

    /**
     * Builds a new Order holding only the order id and, as its shipping module code, the delivery
     * string. Every other field keeps whatever a new Order holds, unlike agentCheckOrder, which
     * sends the caller's whole Order.
     */
    public static void deliverOrder(Context context, long orderId, String delivery, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        ModifyOrderRequest request = new ModifyOrderRequest();
        Order order = new Order();
        order.setOrderId(orderId);
        order.setShippingModuleCode(delivery);
        request.setOrder(order);
        sendStoreRequest(request, "order/status/delivery", context, null, callback);
    }

    /**
     * Wraps the caller's Order in ModifyOrderRequest unchanged. buyerCheckOrder,
     * rejectCheckResultBySeller, cancelBeforePaidByBuyer, applyOrderArbitration and
     * uploadPaymentProof follow the same pattern and differ only in path.
     */
    public static void agentCheckOrder(Context context, Order order, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        ModifyOrderRequest request = new ModifyOrderRequest();
        request.setOrder(order);
        sendStoreRequest(request, "order/status/agent_check", context, null, callback);
    }

    public static void buyerCheckOrder(Context context, Order order, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        ModifyOrderRequest request = new ModifyOrderRequest();
        request.setOrder(order);
        sendStoreRequest(request, "order/status/buyer_check", context, null, callback);
    }

    /**
     * Sends just the order id as text in IDRequest rather than a ModifyOrderRequest.
     * confirmCheckResultBySeller, deleteOrder, recoverOrder and pullSupportedPayments take the
     * same form.
     */
    public static void confirmDeliveryByBuyer(Context context, long orderId, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest req = new IDRequest();
        req.setIdText(String.valueOf(orderId));
        sendStoreRequest(req, "order/status/buyer_confirm_delivery", context, null,
                callback);
    }

    /**
     * Same shape as confirmDeliveryByBuyer: an order id of 42 is sent as "42" on the
     * seller_confirm_check_result path.
     */
    public static void confirmCheckResultBySeller(Context context, long orderId, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest request = new IDRequest();
        request.setIdText(String.valueOf(orderId));
        sendStoreRequest(request, "order/status/seller_confirm_check_result",
                context, null, callback);
    }


    /**
     * Unlike the confirm call above, this takes the caller's Order object, so every field the
     * caller set on it is sent, not just the id.
     */
    public static void rejectCheckResultBySeller(Context context, Order order, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        ModifyOrderRequest request = new ModifyOrderRequest();
        request.setOrder(order);
        sendStoreRequest(request, "order/status/seller_reject_check_result",
                context, null, callback);
    }

    /**
     * The caller's Order is sent as given; nothing here checks whether it has already been paid.
     */
    public static void cancelBeforePaidByBuyer(Context context, Order order, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        ModifyOrderRequest request = new ModifyOrderRequest();
        request.setOrder(order);
        sendStoreRequest(request, "order/status/buyer_cancel_before_paid",
                context, null, callback);
    }

    /**
     * Same ModifyOrderRequest wrapping as the other order calls, on the arbitration path.
     */
    public static void applyOrderArbitration(Context context, Order order, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        ModifyOrderRequest request = new ModifyOrderRequest();
        request.setOrder(order);
        sendStoreRequest(request, "order/arbitration/apply",
                context, null, callback);
    }

    /**
     * Keyed by order id, not by user. The response is typed as a list of SupportedPayments for
     * that order.
     */
    public static void pullSupportedPayments(Context context, long orderId, ResponseCallback<DataResponse<List<SupportedPayments>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<SupportedPayments>>>() {});
        IDRequest request = new IDRequest();
        request.setIdText(String.valueOf(orderId));
        sendStoreRequest(request, "supported_payment/pull", context, null,
                callback);
    }


    /**
     * The payment proof travels on the caller's Order object inside ModifyOrderRequest; no
     * separate upload body is built here.
     */
    public static void uploadPaymentProof(Context context, Order order, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        ModifyOrderRequest request = new ModifyOrderRequest();
        request.setOrder(order);
        sendStoreRequest(request, "order/status/upload_payment_proof", context, null, callback);
    }

    /**
     * Always sends exactly two ids, phone1 then phone2, in that order, alongside type. ArrayList
     * accepts null and duplicate elements, so a null or repeated phone is sent as given.
     */
    public static void findMerchantByPhone(Context context, int type, String phone1, String phone2,
                                           ResponseCallback<DataResponse<ThirdPartyUserInfo>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<ThirdPartyUserInfo>>() {});
        TypeIDsRequest request = new TypeIDsRequest();
        request.setType(type);
        List<String> ids = new ArrayList<>();
        ids.add(phone1);
        ids.add(phone2);
        request.setIds(ids);
        sendStoreRequest(request, "merchant/pull/by_phone", context, null, callback);
    }

    /**
     * The merchant id becomes decimal text in IDRequest, and the result is typed as
     * ThirdPartyUserInfo, as in findMerchantByPhone.
     */
    public static void getMerchantById(Context context, long id, ResponseCallback<DataResponse<ThirdPartyUserInfo>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<ThirdPartyUserInfo>>() {});
        IDRequest request = new IDRequest();
        request.setIdText(String.valueOf(id));
        sendStoreRequest(request, "merchant/pull/by_id", context, null, callback);
    }

    /**
     * TypeIDRequest pairs the merchant type with the id as text. For type 2 and id 42, the request
     * carries type 2 and idText "42".
     */
    public static void replyMerchantRmd(Context context, int merchantType, long merchantId,
                                        ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        TypeIDRequest req = new TypeIDRequest();
        req.setType(merchantType);
        req.setIdText(String.valueOf(merchantId));
        sendStoreRequest(req, "merchant/reply_rmd", context, null, callback);
    }

    /**
     * The phone string goes into idText directly with no conversion, unlike the numeric ids
     * elsewhere, so an empty or null phone is sent as it is.
     */
    public static void askMerchantRmd(Context context, String phone,
                                      ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest req = new IDRequest();
        req.setIdText(phone);
        sendStoreRequest(req, "merchant/ask_rmd", context, null, callback);
    }


    /**
     * Takes a boxed Long, where most order calls take a primitive long. Builds a new Order
     * carrying only that id.
     */
    public static void agreeSellerCancel(Context context, Long orderId, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        ModifyOrderRequest req = new ModifyOrderRequest();
        Order order = new Order();
        order.setOrderId(orderId);
        req.setOrder(order);
        sendStoreRequest(req, "order/status/seller_agree_cancel", context, null, callback);
    }


    /**
     * Same shape as agreeSellerCancel, plus the reason string, which is stored as
     * sellerRejectReason on the new Order.
     */
    public static void rejectSellerCancel(Context context, Long orderId, String reason, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        ModifyOrderRequest req = new ModifyOrderRequest();
        Order order = new Order();
        order.setOrderId(orderId);
        order.setSellerRejectReason(reason);
        req.setOrder(order);
        sendStoreRequest(req, "order/status/seller_reject_cancel", context, null, callback);
    }

    /**
     * Same body as agreeSellerCancel, a new Order with only the id, but sent on the
     * buyer_cancel_cancel path.
     */
    public static void cancelBuyerCancel(Context context, Long orderId, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        ModifyOrderRequest req = new ModifyOrderRequest();
        Order order = new Order();
        order.setOrderId(orderId);
        req.setOrder(order);
        sendStoreRequest(req, "order/status/buyer_cancel_cancel", context, null, callback);
    }

    /**
     * deleteOrder and recoverOrder build identical IDRequest bodies; only the path separates them.
     */
    public static void deleteOrder(Context context, long orderId, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest request = new IDRequest();
        request.setIdText(String.valueOf(orderId));
        sendStoreRequest(request, "order/delete", context, null, callback);
    }

    /**
     * Mirror of deleteOrder on the recover path: for order 42 the body carries "42".
     */
    public static void recoverOrder(Context context, long orderId, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest request = new IDRequest();
        request.setIdText(String.valueOf(orderId));
        sendStoreRequest(request, "order/recover", context, null, callback);
    }

    /**
     * Sends a new empty Request instead of null, unlike other argument-free calls such as
     * getTopGoodsCategories.
     */
    public static void getGlobalOwnerPlates(Context context, ResponseCallback<DataResponse<List<OwnerPlateInfo>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<OwnerPlateInfo>>>() {});
        sendStoreRequest(new Request(), "spot_goods/category_owner/global",
                context, null, callback);
    }

    /**
     * SimpleIdTextRequest.setIdText receives the int catId directly, with no String.valueOf step
     * as in the IDRequest calls.
     */
    public static void getOwnerPlateList(Context context, int catId, ResponseCallback<DataResponse<List<OwnerPlateInfo>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<OwnerPlateInfo>>>() {});
        SimpleIdTextRequest request = new SimpleIdTextRequest();
        request.setIdText(catId);
        sendStoreRequest(request, "spot_goods/category_owner/list",
                context, null, callback);
    }

    /**
     * Same path and response type as getDefaultUserDelivery; the only difference is a new empty
     * Request body in place of null.
     */
    public static void getDefaultUserDeliveryByEmptyRequest(Context context, ResponseCallback<DataResponse<UserDelivery>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<UserDelivery>>() {});
        sendStoreRequest(new Request(), "user/delivery/pull/default", context,
                null, callback);
    }

}
