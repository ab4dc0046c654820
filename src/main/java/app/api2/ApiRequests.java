/*
 * Builds and sends the client's server calls, one static method per endpoint. Each method first
 * registers a Gson TypeToken on the callback for the response shape it expects, then fills a
 * request body from its arguments, then hands the body, a relative path, the context, a cache mode
 * or null, and the callback to the inherited sendRequest. List methods set the page position with
 * setPaging before sending. Most of them send the cache mode, plus extra values passed through
 * join, only when pageIndex is 0. The class keeps no state, so the methods are independent of each
 * other, and each must register the type before it sends.
 */
package app.api2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import api.ApiHelper;
import app.callback.ResponseCallback;
import com.google.gson.reflect.TypeToken;
import com.android.volley.Request;

import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.common.query.ZxSearchResultWithOrder;
import com.zx.datamodels.common.request.DateRangeRequest;
import com.zx.datamodels.common.request.IDIDRequest;
import com.zx.datamodels.common.request.IDPagingRequest;
import com.zx.datamodels.common.request.IDRequest;
import com.zx.datamodels.common.request.IDsDateRangeRequest;
import com.zx.datamodels.common.request.PagingRequest;
import com.zx.datamodels.common.request.RegionSearchRequest;
import com.zx.datamodels.common.request.SearchRequest;
import com.zx.datamodels.common.request.TypeIDPagingRequest;
import com.zx.datamodels.common.request.TypeIDRequest;
import com.zx.datamodels.common.request.TypePagingRequest;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.content.bean.BizComment;
import com.zx.datamodels.content.bean.BizFeed;
import com.zx.datamodels.content.bean.BizTopic;
import com.zx.datamodels.content.bean.entity.Blog;
import com.zx.datamodels.content.bean.entity.Notice;
import com.zx.datamodels.content.bean.entity.ScreenAd;
import com.zx.datamodels.content.bean.entity.SystemConfig;
import com.zx.datamodels.content.bean.entity.Term;
import com.zx.datamodels.content.bean.entity.TermItem;
import com.zx.datamodels.content.bean.entity.Topic;
import com.zx.datamodels.content.request.CreateTopicRequest;
import com.zx.datamodels.content.request.PostRequest;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;
import com.zx.datamodels.goods.bean.entity.GoodsMeta;
import com.zx.datamodels.goods.bean.entity.RecommendGoods;
import com.zx.datamodels.market.bean.BizFund;
import com.zx.datamodels.market.bean.BizStockInfo;
import com.zx.datamodels.market.bean.BizStockSubscription;
import com.zx.datamodels.market.bean.NoticeStockSubscription;
import com.zx.datamodels.market.bean.StockBasicInfo;
import com.zx.datamodels.market.bean.entity.Fund;
import com.zx.datamodels.market.bean.entity.MarketPriceDT;
import com.zx.datamodels.market.bean.entity.PriceAlert;
import com.zx.datamodels.market.bean.entity.SimpleStock;
import com.zx.datamodels.market.request.CalculationRequest;
import com.zx.datamodels.market.request.FundApplyRequest;
import com.zx.datamodels.market.request.PriceAlertRequest;
import com.zx.datamodels.market.request.StockFollowRequest;

import java.util.List;

/**
 * sendRequest, setPaging and join are called unqualified and there are no static imports, so they
 * are inherited through ApiHelper. Methods that return Request pass back whatever that sendRequest
 * overload returns, so callers can hold the Volley request, for example to cancel it. The void
 * methods discard it.
 */
public class ApiRequests extends ApiHelper {
    public static void fetchTerms(Context context, String cacheMode, ResponseCallback<DataResponse<List<Term>>> callback) {
        // The anonymous TypeToken subclass keeps the full generic type, here a DataResponse of a
        // List of Term, at runtime. A plain class literal cannot do this, because Java erases
        // generic arguments. It must be registered before sendRequest so the callback already
        // carries it when the call goes out.
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<Term>>>() {});
        // No request body is sent. The caller's cache mode is passed, but no joined values are.
        sendRequest(null, "home/terms", context, cacheMode, callback);
    }

    /**
     * This is the only call in this group that returns the Request. It passes null as the cache
     * mode on every call.
     */
    public static Request fetchScreenAd(Context context, ResponseCallback<DataResponse<ScreenAd>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<ScreenAd>>() {});
        return sendRequest(null, "screen_ad/pull", context, null, callback);
    }

    public static void fetchSystemConfig(Context context, ResponseCallback<DataResponse<SystemConfig>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<SystemConfig>>() {});
        // A null cache mode is passed, unlike fetchTerms, which forwards the caller's mode.
        sendRequest(null, "home/config", context, null, callback);
    }

    public static void fetchCustomerServices(Context context, String cacheMode, ResponseCallback<DataResponse<List<TermItem>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<TermItem>>>() {});
        sendRequest(null, "customer/service/query", context, cacheMode, callback);
    }

    /**
     * The exchange string goes into the idText of a plain IDRequest, and the response is typed as
     * a bare Response with no data payload.
     */
    public static void followExchange(Context context, String exchange, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest idRequest = new IDRequest();
        idRequest.setIdText(exchange);
        sendRequest(idRequest, "exchange/follow", context, null, callback);
    }

    /**
     * Same body as followExchange; only the path differs. The same exchange text is sent to
     * market/follow.
     */
    public static void followMarket(Context context, String exchange, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest idRequest = new IDRequest();
        idRequest.setIdText(exchange);
        sendRequest(idRequest, "market/follow", context, null, callback);
    }

    public static void fetchNotices(Context context, int exchangeId, int type, int pageIndex, String startPos, String cacheMode, ResponseCallback<DataResponse<List<Notice>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<Notice>>>() {});
        TypeIDPagingRequest req = new TypeIDPagingRequest();
        // The numeric exchange id is sent as text, so exchangeId 5 becomes idText "5".
        req.setIdText(String.valueOf(exchangeId));
        req.setType(type);
        // Paging is set before the branch, so both page 0 and later pages carry the page index and
        // start position.
        setPaging(req, pageIndex, startPos);
        // Only the first page passes the cache mode and the joined exchange id and type to the
        // six-argument overload. Later pages send the bare request with a null fourth argument.
        // The same pattern repeats in the other paged fetches below.
        if (pageIndex == 0) {
            // Example: exchangeId 5 and type 2 pass join("5", "2") along with the cache mode.
            sendRequest(req, "notice/pull", context, cacheMode, callback, join(String.valueOf(exchangeId), String.valueOf(type)));
        } else {
            sendRequest(req, "notice/pull", context, null, callback);
        }
    }

    public static void fetchNoticeDetail(Context context, long id, String cacheMode, ResponseCallback<DataResponse<Notice>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<Notice>>() {});
        IDRequest idRequest = new IDRequest();
        idRequest.setIdText(String.valueOf(id));
        // Not paged, so every call passes the cache mode and the id joined on its own. Id 42 gives
        // join("42").
        sendRequest(idRequest, "notice/detail", context, cacheMode, callback, join(String.valueOf(id)));
    }

    public static void fetchNewestStock(Context context, int type, String exchangeCode, String cacheMode, ResponseCallback<DataResponse<BizStockInfo>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<BizStockInfo>>() {});
        TypeIDRequest idRequest = new TypeIDRequest();
        // The exchange code is used twice: as idText in the body, and first in the joined values,
        // followed by the type.
        idRequest.setIdText(exchangeCode);
        idRequest.setType(type);
        sendRequest(idRequest, "stock/newest", context, cacheMode, callback, join(exchangeCode, String.valueOf(type)));
    }

    public static void fetchMyNewestStockPrices(Context context, int orderBy, int orderDirection, int pageIndex, String startPos, String cacheMode, ResponseCallback<DataResponse<List<MarketPriceDT>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<MarketPriceDT>>>() {});
        PagingRequest req = new PagingRequest();
        setPaging(req, pageIndex, startPos);
        req.setOrderBy(orderBy);
        req.setOrderDir(orderDirection);
        // Ordering goes into the body on every page, but only page 0 passes it to join. For
        // orderBy 1 and direction 0 that is join("1", "0").
        if (pageIndex == 0) {
            sendRequest(req, "stock/price/newest/mine", context, cacheMode, callback, join(String.valueOf(orderBy), String.valueOf(orderDirection)));
        } else {
            sendRequest(req, "stock/price/newest/mine", context, null, callback);
        }
    }

    public static void fetchStockBasicInfo(Context context, int type, String exchangeCode, String cacheMode, ResponseCallback<DataResponse<StockBasicInfo>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<StockBasicInfo>>() {});
        TypeIDRequest idRequest = new TypeIDRequest();
        idRequest.setIdText(exchangeCode);
        idRequest.setType(type);
        // The cache mode is passed, but with the five-argument overload, so no joined values go
        // with it. This differs from fetchNewestStock, which builds the same body.
        sendRequest(idRequest, "stock/basic_info", context, cacheMode, callback);
    }

    public static void followStock(Context context, String id, int type, ResponseCallback<DataResponse<Response>> callback) {
        // The response is typed as a DataResponse wrapping a Response, unlike followExchange's
        // bare Response.
        ResponseCallback.setType(callback, new TypeToken<DataResponse<Response>>() {});
        TypeIDRequest idRequest = new TypeIDRequest();
        idRequest.setType(type);
        idRequest.setIdText(id);
        sendRequest(idRequest, "stock/follow", context, null, callback);
    }

    public static void unfollowStock(Context context, String id, int type, ResponseCallback<DataResponse<Response>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<Response>>() {});
        TypeIDRequest idRequest = new TypeIDRequest();
        idRequest.setType(type);
        idRequest.setIdText(id);
        // Same body as followStock; only the path, stock/deFollow, differs.
        sendRequest(idRequest, "stock/deFollow", context, null, callback);
    }

    public static void updateStockFollows(Context context, List<SimpleStock> simpleStocks, ResponseCallback<DataResponse<Response>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<Response>>() {});
        StockFollowRequest idRequestList = new StockFollowRequest();
        // The whole list goes in one request, so the follow state of many stocks is sent in a
        // single call.
        idRequestList.setSimpleStocks(simpleStocks);
        sendRequest(idRequestList, "stock/follow/update", context, null, callback);
    }

    public static void removePriceAlert(Context context, long id, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest idRequest = new IDRequest();
        // The long id is converted to text for idText, as in the other IDRequest calls.
        idRequest.setIdText(String.valueOf(id));
        sendRequest(idRequest, "alert/remove", context, null, callback);
    }

    public static void addPriceAlert(Context context, PriceAlert priceAlert, ResponseCallback<DataResponse<Response>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<Response>>() {});
        PriceAlertRequest priceAlertRequest = new PriceAlertRequest();
        // addPriceAlert and updatePriceAlert send the same wrapper around the caller's PriceAlert;
        // only the path decides between add and update.
        priceAlertRequest.setPriceAlert(priceAlert);
        sendRequest(priceAlertRequest, "alert/add", context, null, callback);
    }

    public static void updatePriceAlert(Context context, PriceAlert priceAlert, ResponseCallback<DataResponse<Response>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<Response>>() {});
        PriceAlertRequest priceAlertRequest = new PriceAlertRequest();
        priceAlertRequest.setPriceAlert(priceAlert);
        sendRequest(priceAlertRequest, "alert/update", context, null, callback);
    }

    public static void fetchMyPriceAlerts(Context context, int pageIndex, String startPos, String cacheMode, ResponseCallback<DataResponse<List<PriceAlert>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<PriceAlert>>>() {});
        // Page 0 differs from later pages only in passing the cache mode. No joined values are
        // given here, unlike the other paged fetches.
        PagingRequest req = new PagingRequest();
        setPaging(req, pageIndex, startPos);
        if (pageIndex == 0) {
            sendRequest(req, "alert/mine/all", context, cacheMode, callback);
        } else {
            sendRequest(req, "alert/mine/all", context, null, callback);
        }
    }

    public static void fetchMyStockPriceAlerts(Context context, String code, int type, ResponseCallback<DataResponse<List<PriceAlert>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<PriceAlert>>>() {});
        TypeIDRequest idRequest = new TypeIDRequest();
        idRequest.setIdText(code);
        idRequest.setType(type);
        // Always sent with a null cache mode, while checkMyStockPriceAlert below builds the same
        // body and forwards a cache mode.
        sendRequest(idRequest, "alert/mine/stock", context, null, callback);
    }

    public static void checkMyStockPriceAlert(Context context, String code, int type, String cacheMode, ResponseCallback<DataResponse<Boolean>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<Boolean>>() {});
        TypeIDRequest idRequest = new TypeIDRequest();
        idRequest.setIdText(code);
        idRequest.setType(type);
        // The code and type are joined in that order. Code "600000" with type 1 gives
        // join("600000", "1").
        sendRequest(idRequest, "alert/mine/stock/check", context, cacheMode, callback, join(code, String.valueOf(type)));
    }

    public static void fetchHotTopics(Context context, String cacheMode, ResponseCallback<DataResponse<List<Topic>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<Topic>>>() {});
        // No body is sent. The cache mode is forwarded on every call, and there are no joined
        // values.
        sendRequest(null, "topic/pull/hot", context, cacheMode, callback);
    }

    /**
     * Takes an Activity rather than a Context and passes it where the other methods pass a
     * context.
     */
    public static void fetchFeeds(Activity activity, int pageIndex, String startPos, long id, int type, int feedsType, String cacheMode, ResponseCallback<DataResponse<List<BizFeed>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<BizFeed>>>() {});
        TypeIDPagingRequest req = new TypeIDPagingRequest();
        // A zero or negative type, id or feedsType leaves that field unset, so the server sees the
        // request's default for it.
        if (type > 0) {
            req.setType(type);
        }
        if (id > 0) {
            req.setIdText(String.valueOf(id));
        }
        if (feedsType > 0) {
            // feedsType is carried in the orderBy field of the paging request.
            req.setOrderBy(feedsType);
        }
        setPaging(req, pageIndex, startPos);
        if (pageIndex == 0) {
            // The joined values use the raw arguments even when a field was left unset. With id 0,
            // type 4 and feedsType 0, the body holds only type 4, yet join("0", "4", "0") is
            // passed.
            sendRequest(req, "feed/pull", activity, cacheMode, callback, join(String.valueOf(id), String.valueOf(type), String.valueOf(feedsType)));
        } else {
            sendRequest(req, "feed/pull", activity, null, callback);
        }
    }

    public static void fetchDiscussionFeeds(Activity activity, int pageIndex, String startPos, long id, int type, int feedsType, String cacheMode, ResponseCallback<DataResponse<List<BizFeed>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<BizFeed>>>() {});
        TypeIDPagingRequest req = new TypeIDPagingRequest();
        // Unlike fetchFeeds, the type is set unconditionally, even when it is zero or negative.
        req.setType(type);
        if (id > 0) {
            req.setIdText(String.valueOf(id));
        }
        if (feedsType > 0) {
            req.setOrderBy(feedsType);
        }
        setPaging(req, pageIndex, startPos);
        // Every page, page 0 included, goes out with a null fourth argument and no joined values.
        // The caller's cache mode is not passed on.
        sendRequest(req, "feed/pull/discussion_type", activity, null, callback);
    }

    public static void fetchTopicFeeds(Activity activity, long id, int pageIndex, String startPos, String cacheMode, ResponseCallback<DataResponse<List<BizFeed>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<BizFeed>>>() {});
        IDPagingRequest req = new IDPagingRequest();
        req.setIdText(String.valueOf(id));
        setPaging(req, pageIndex, startPos);
        if (pageIndex == 0) {
            // For topic id 9, page 0 passes join("9"); later pages carry only the paged body.
            sendRequest(req, "feed/pull/topic_id", activity, cacheMode, callback, join(String.valueOf(id)));
        } else {
            sendRequest(req, "feed/pull/topic_id", activity, null, callback);
        }
    }

    public static void fetchTopicTypeFeeds(Activity activity, int type, int pageIndex, String startPos, String cacheMode, ResponseCallback<DataResponse<List<BizFeed>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<BizFeed>>>() {});
        TypePagingRequest req = new TypePagingRequest();
        req.setType(type);
        setPaging(req, pageIndex, startPos);
        if (pageIndex == 0) {
            // Page 0 joins just the type. Type 3 gives join("3").
            sendRequest(req, "feed/pull/topic_type", activity, cacheMode, callback, join(String.valueOf(type)));
        } else {
            sendRequest(req, "feed/pull/topic_type", activity, null, callback);
        }
    }

    /**
     * Same page-0 rule as fetchMyPriceAlerts: only the cache mode differs between the two
     * branches.
     */
    public static void fetchFollowedFeeds(Activity activity, int pageIndex, String startPos, String cacheMode, ResponseCallback<DataResponse<List<BizFeed>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<BizFeed>>>() {});
        PagingRequest req = new PagingRequest();
        setPaging(req, pageIndex, startPos);
        if (pageIndex == 0) {
            sendRequest(req, "feed/followed", activity, cacheMode, callback);
        } else {
            sendRequest(req, "feed/followed", activity, null, callback);
        }
    }

    public static void fetchFeedDetail(Context context, long id, String cacheMode, ResponseCallback<DataResponse<BizFeed>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<BizFeed>>() {});
        IDRequest idRequest = new IDRequest();
        idRequest.setIdText(String.valueOf(id));
        // Not paged, so the cache mode and joined id go with every call.
        sendRequest(idRequest, "feed/detail", context, cacheMode, callback, join(String.valueOf(id)));
    }

    public static void likeFeed(Context context, long id, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest idRequest = new IDRequest();
        idRequest.setIdText(String.valueOf(id));
        // Same IDRequest as unlikeFeed and deleteFeed; the path alone selects like, deLike or
        // delete.
        sendRequest(idRequest, "feed/like", context, null, callback);
    }

    public static void unlikeFeed(Context context, long id, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest idRequest = new IDRequest();
        idRequest.setIdText(String.valueOf(id));
        sendRequest(idRequest, "feed/deLike", context, null, callback);
    }

    public static void deleteFeed(Context context, long feedId, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest idRequest = new IDRequest();
        idRequest.setIdText(String.valueOf(feedId));
        sendRequest(idRequest, "feed/delete", context, null, callback);
    }

    public static void postFeed(Context context, PostRequest feedRequest, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        // The caller builds the PostRequest, and it is sent unchanged.
        sendRequest(feedRequest, "feed/post", context, null, callback);
    }

    public static void postComment(Context context, PostRequest request, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        // This sets a flag on the caller's own PostRequest object before it is sent, so the caller
        // sees feedNeeded set to true afterwards.
        request.setFeedNeeded(true);
        sendRequest(request, "comment/post", context, null, callback);
    }

    public static void fetchComments(Context context, int type, String id, int pageIndex, String startPos, String cacheMode, ResponseCallback<DataResponse<List<BizComment>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<BizComment>>>() {});
        TypeIDPagingRequest req = new TypeIDPagingRequest();
        req.setType(type);
        // The id arrives as a String and is placed directly in idText without conversion.
        req.setIdText(id);
        setPaging(req, pageIndex, startPos);
        if (pageIndex == 0) {
            // The order here is type then id, the reverse of fetchNotices. Because id is already a
            // String, String.valueOf returns it unchanged, or the text "null" if it is null.
            sendRequest(req, "comment/pull", context, cacheMode, callback, join(String.valueOf(type), String.valueOf(id)));
        } else {
            sendRequest(req, "comment/pull", context, null, callback);
        }
    }

    public static void likeComment(Context context, long id, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest idRequest = new IDRequest();
        idRequest.setIdText(String.valueOf(id));
        // Comment likes, unlikes and deletes each send the same IDRequest shape; only the path
        // differs.
        sendRequest(idRequest, "comment/like", context, null, callback);
    }

    public static void unlikeComment(Context context, long id, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest idRequest = new IDRequest();
        idRequest.setIdText(String.valueOf(id));
        sendRequest(idRequest, "comment/deLike", context, null, callback);
    }

    public static void deleteComment(Context context, long id, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDRequest idRequest = new IDRequest();
        idRequest.setIdText(String.valueOf(id));
        sendRequest(idRequest, "comment/delete", context, null, callback);
    }

    public static void fetchBlogs(Context context, int type, int pageIndex, String startPos, String cacheMode, ResponseCallback<DataResponse<List<Blog>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<Blog>>>() {});
        TypePagingRequest req = new TypePagingRequest();
        req.setType(type);
        setPaging(req, pageIndex, startPos);
        if (pageIndex == 0) {
            // Page 0 passes the cache mode and the type joined on its own.
            sendRequest(req, "blog/pull", context, cacheMode, callback, join(String.valueOf(type)));
        } else {
            sendRequest(req, "blog/pull", context, null, callback);
        }
    }

    public static void fetchTopBlog(Context context, int type, String cacheMode, ResponseCallback<DataResponse<Blog>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<Blog>>() {});
        IDRequest idRequest = new IDRequest();
        // The blog type is sent in the idText field, not a type field. Type 2 becomes idText "2"
        // and join("2").
        idRequest.setIdText(String.valueOf(type));
        sendRequest(idRequest, "blog/pull/top", context, cacheMode, callback, join(String.valueOf(type)));
    }

    public static void fetchBlogDetail(Context context, long id, String cacheMode, ResponseCallback<DataResponse<Blog>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<Blog>>() {});
        IDRequest idRequest = new IDRequest();
        idRequest.setIdText(String.valueOf(id));
        sendRequest(idRequest, "blog/detail", context, cacheMode, callback, join(String.valueOf(id)));
    }

    public static void fetchFunds(Context context, int pageIndex, String startPos, String cacheMode, ResponseCallback<DataResponse<List<Fund>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<Fund>>>() {});
        PagingRequest req = new PagingRequest();
        setPaging(req, pageIndex, startPos);
        if (pageIndex == 0) {
            // Page 0 forwards the cache mode but no joined values, as in fetchMyPriceAlerts.
            sendRequest(req, "funds", context, cacheMode, callback);
        } else {
            sendRequest(req, "funds", context, null, callback);
        }
    }

    public static void fetchTopFund(Context context, String cacheMode, ResponseCallback<DataResponse<Fund>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<Fund>>() {});
        // No body is sent; the cache mode is forwarded on every call.
        sendRequest(null, "funds/top", context, cacheMode, callback);
    }

    public static void fetchFundDetail(Context context, long id, ResponseCallback<DataResponse<BizFund>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<BizFund>>() {});
        IDRequest idRequest = new IDRequest();
        idRequest.setIdText(String.valueOf(id));
        // Always sent with a null cache mode, while fetchBlogDetail forwards one for the same kind
        // of lookup.
        sendRequest(idRequest, "funds/detail", context, null, callback);
    }

    public static void applyFund(Context context, String code, String vCode, String userName, long fundId, ResponseCallback<DataResponse<Response>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<Response>>() {});
        FundApplyRequest req = new FundApplyRequest();
        req.setUserName(userName);
        req.setFundId(fundId);
        req.setIdText(code);
        req.setVCode(vCode);
        // Every call sends type 3; callers cannot choose the type. The code goes into idText and
        // the verification code into its own field.
        req.setType(3);
        sendRequest(req, "funds/apply", context, null, callback);
    }

    public static Request fetchStockSubscriptions(Context context, List<Long> ids, long date, ResponseCallback<DataResponse<List<BizStockSubscription>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<BizStockSubscription>>>() {});
        IDsDateRangeRequest req = new IDsDateRangeRequest();
        // The ids are set only when the collection utility reports the list non-empty. Otherwise
        // the request keeps whatever default ids it was built with.
        if (!CollectionUtils.isEmpty(ids)) {
            req.setIds(ids);
        }
        // Only the start of the range is set here. fetchSubscriptionOpenDates sets both ends on
        // the same request type.
        req.setStartTime(date);
        return sendRequest(req, "subscription/pull", context, null, callback);
    }

    public static void openSubscriptionAlert(Context context, long subscriptionId, long subjectId, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDIDRequest req = new IDIDRequest();
        req.setIdText(String.valueOf(subscriptionId));
        // Both ids are sent as text. The subscription id goes in idText and the subject id in
        // otherId.
        req.setOtherId(String.valueOf(subjectId));
        sendRequest(req, "subscription/alert/open", context, null, callback);
    }

    public static void closeSubscriptionAlert(Context context, long subscriptionId, long subjectId, ResponseCallback<Response> callback) {
        ResponseCallback.setType(callback, new TypeToken<Response>() {});
        IDIDRequest req = new IDIDRequest();
        req.setIdText(String.valueOf(subscriptionId));
        req.setOtherId(String.valueOf(subjectId));
        sendRequest(req, "subscription/alert/close", context, null, callback);
    }

    public static void fetchSubscriptionOpenDates(Context context, List<Long> ids, long start, long end, ResponseCallback<DataResponse<List<Long>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<Long>>>() {});
        IDsDateRangeRequest req = new IDsDateRangeRequest();
        if (!CollectionUtils.isEmpty(ids)) {
            req.setIds(ids);
        }
        req.setStartTime(start);
        // The start and end are passed as given; no ordering between them is checked here.
        req.setEndTime(end);
        sendRequest(req, "subscription/pull/open_dates", context, null, callback);
    }

    public static void fetchSubscriptionDetail(Context context, long id, long date, ResponseCallback<DataResponse<NoticeStockSubscription>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<NoticeStockSubscription>>() {});
        DateRangeRequest req = new DateRangeRequest();
        req.setIdText(String.valueOf(id));
        // A single date is carried as the start time of a DateRangeRequest, next to the
        // subscription id as idText.
        req.setStartTime(date);
        sendRequest(req, "subscription/pull/detail", context, null, callback);
    }

    public static void calculateSubscription(Context context, CalculationRequest req, ResponseCallback<DataResponse<NoticeStockSubscription>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<NoticeStockSubscription>>() {});
        // The caller builds the CalculationRequest, and it is sent unchanged.
        sendRequest(req, "subscription/pull/cal", context, null, callback);
    }

    public static Request fetchTopics(Context context, String uid, int type, int pageIndex, String startPos, ResponseCallback<DataResponse<List<Topic>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<Topic>>>() {});
        TypeIDPagingRequest req = new TypeIDPagingRequest();
        req.setType(type);
        // TextUtils.isEmpty is true for both null and "", so either leaves idText unset.
        if (!TextUtils.isEmpty(uid)) {
            req.setIdText(uid);
        }
        setPaging(req, pageIndex, startPos);
        return sendRequest(req, "topic/pull", context, null, callback);
    }

    public static Request fetchTopicDetail(Context context, int type, long id, String cacheMode, ResponseCallback<DataResponse<BizTopic>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<BizTopic>>() {});
        TypeIDRequest req = new TypeIDRequest();
        // A non-zero id wins, and the type is then not set at all. The type is used only when the
        // id is 0 and the type is not -1. If the id is 0 and the type is -1, the body carries
        // neither.
        if (id != 0) {
            req.setIdText(String.valueOf(id));
        } else if (type != -1) {
            req.setType(type);
        }
        // The joined values always hold both raw arguments, whichever of them reached the body.
        // Type -1 with id 7 sends only idText "7", but still passes join("-1", "7").
        return sendRequest(req, "topic/pull/detail", context, cacheMode, callback, join(String.valueOf(type), String.valueOf(id)));
    }

    public static Request createTopic(Context context, int type, String content, ResponseCallback<DataResponse<Topic>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<Topic>>() {});
        CreateTopicRequest req = new CreateTopicRequest();
        // A new Topic holding only the type and content is wrapped in the create request. Any
        // other Topic fields keep their defaults.
        Topic topic = new Topic();
        topic.setTopicType(type);
        topic.setTopicContent(content);
        req.setTopic(topic);
        return sendRequest(req, "topic/create", context, null, callback);
    }

    public static Request fuzzySearch(Context context, String keyword, ResponseCallback<DataResponse<ZxSearchResultWithOrder>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<ZxSearchResultWithOrder>>() {});
        SearchRequest req = new SearchRequest();
        // Only the keyword is set: no type and no paging, unlike specificSearch.
        req.setSearchKey(keyword);
        return sendRequest(req, "search/fuzzy", context, null, callback);
    }

    public static Request specificSearch(Context context, int type, String keyword, int pageIndex, String startPos, ResponseCallback<DataResponse<ZxSearchResultWithOrder>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<ZxSearchResultWithOrder>>() {});
        SearchRequest req = new SearchRequest();
        req.setType(type);
        req.setSearchKey(keyword);
        // Paging is applied, but no branch on page 0 follows. Every page is sent with a null cache
        // mode.
        setPaging(req, pageIndex, startPos);
        return sendRequest(req, "search/specific", context, null, callback);
    }

    public static void fetchBaikeGoods(Context context, int type, long id, String cateLocate, int pageIndex, String startPos, String cacheMode, ResponseCallback<DataResponse<List<GoodsMeta>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<GoodsMeta>>>() {});
        RegionSearchRequest req = new RegionSearchRequest();
        req.setType(type);
        req.setIdText(String.valueOf(id));
        req.setCateLocate(cateLocate);
        setPaging(req, pageIndex, startPos);
        if (pageIndex == 0) {
            // Page 0 joins type, id and category location in that order. Type 1, id 15 and
            // location "a" give join("1", "15", "a").
            sendRequest(req, "baike/pull", context, cacheMode, callback, join(String.valueOf(type), String.valueOf(id), cateLocate));
        } else {
            sendRequest(req, "baike/pull", context, null, callback);
        }
    }

    public static void fetchGoodsCategories(Context context, String cacheMode, ResponseCallback<DataResponse<List<GoodsCategory>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<GoodsCategory>>>() {});
        // No body is sent; the cache mode is forwarded on every call.
        sendRequest(null, "baike/pull/categories", context, cacheMode, callback);
    }

    public static void fetchRecommendGoods(Context context, ResponseCallback<DataResponse<List<RecommendGoods>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<RecommendGoods>>>() {});
        // No body and no cache mode are sent, unlike fetchGoodsCategories.
        sendRequest(null, "baike/pull/recommend", context, null, callback);
    }

    public static void fetchMyAlertCodes(Context context, ResponseCallback<DataResponse<List<SimpleStock>>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<List<SimpleStock>>>() {});
        // No body and a null cache mode are sent. The response lists stocks as SimpleStock
        // entries, the same type that updateStockFollows sends.
        sendRequest(null, "alert/mine/all/codes", context, null, callback);
    }
}
