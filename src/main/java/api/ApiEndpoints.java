/*
 * Wraps each server call of the app in one static method that builds a request model from its
 * arguments, tells the callback which response type to expect, and hands the model, a relative
 * path, the context and an optional tag to the inherited sendRequest. Each method first calls
 * ResponseCallback.setType and only then sends, so the callback knows the generic response type
 * before any reply can arrive. A few list pulls also pass a string built by join, and only for
 * their first page. Six methods return the Volley Request, and the rest return nothing. No state
 * is kept between calls.
 */
package api;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ResponseCallback;
import com.google.gson.reflect.TypeToken;

import com.android.volley.Request;

import com.velnorel.base.model.BisDictModel;
import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.common.request.IDRequest;
import com.zx.datamodels.common.request.IDsRequest;
import com.zx.datamodels.common.request.QiNiuTokenRequest;
import com.zx.datamodels.common.request.SearchRequest;
import com.zx.datamodels.common.request.TypeIDPagingRequest;
import com.zx.datamodels.common.request.TypeIDRequest;
import com.zx.datamodels.common.request.TypePagingRequest;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.content.bean.entity.Term;
import com.zx.datamodels.content.request.PostRequest;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.market.bean.entity.Market;
import com.zx.datamodels.store.entity.Areas;
import com.zx.datamodels.store.entity.Cities;
import com.zx.datamodels.store.entity.PropsGroupBo;
import com.zx.datamodels.store.entity.PropsOrder;
import com.zx.datamodels.store.entity.Provinces;
import com.zx.datamodels.store.request.PutPropOrderRequst;
import com.zx.datamodels.user.bean.BizUser;
import com.zx.datamodels.user.bean.LoginResult;
import com.zx.datamodels.user.bean.entity.UserReport;
import com.zx.datamodels.user.request.PhoneLoginRequest;
import com.zx.datamodels.user.request.RegisterRequest;
import com.zx.datamodels.user.request.ResetPasswordRequest;
import com.zx.datamodels.user.request.ThirdPartyLoginRequest;
import com.zx.datamodels.user.request.UpdateUserInfoRequest;
import com.zx.datamodels.user.request.VCodeCheckRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, and every member is static and relies on the inherited sendRequest, setPaging and
 * join, so nothing here keeps state between calls.
 */
public class ApiEndpoints extends ApiHelper {


    /**
     * 请求七牛上传token
     *
     * @param context
     * @param bucket
     * @param keys
     * @param responseCallback
     */
    public static void fetchQiniuTokens(Context context, String bucket, List<String> keys, ResponseCallback<DataResponse<List<String>>> responseCallback) {
        // The trailing {} creates an anonymous TypeToken subclass, which is how Gson keeps the
        // full DataResponse<List<String>> type that erasure would otherwise drop; registering it
        // before sending means the callback has the type ready for the reply.
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<String>>>() {});
        // A null or empty key list sends nothing: no request is built and sendRequest is never
        // reached, so the callback gets no reply from this call. For keys ["a", "b"], one request
        // carries both keys with the same bucket.
        if (!CollectionUtils.isEmpty(keys)) {
            QiNiuTokenRequest request = new QiNiuTokenRequest();
            request.setBucket(bucket);
            request.setKeys(keys);

            // A null tag is passed, so the request goes out untagged, and bucket is forwarded
            // unchecked even when it is null or empty.
            sendRequest(request, "7niu/token", context, null, responseCallback);
        }
    }

    /**
     * 请求七牛上传token
     *
     * @param context
     * @param responseCallback
     */
    public static void fetchQiniuToken(Context context, String bucket, String key, ResponseCallback<DataResponse<List<String>>> responseCallback) {
        // fetchQiniuTokens registers the identical TypeToken again, so the callback ends up with
        // the same type whichever path is taken.
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<String>>>() {});

        // An empty or null key returns without sending anything. Otherwise the key is wrapped in a
        // one-element list, e.g. "avatar.jpg" becomes ["avatar.jpg"], and the multi-key method
        // does the rest, so both methods share one request format and one response type.
        if (!TextUtils.isEmpty(key)) {
            List<String> keys = new ArrayList<>();
            keys.add(key);
            fetchQiniuTokens(context, bucket, keys, responseCallback);
        }

    }


    /**
     * The phone number travels as the id text of a plain IDRequest, and the reply is typed as a
     * bare Response with no typed data payload.
     */
    public static void checkPhoneRegistered(Context context, String phone, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});

        IDRequest request = new IDRequest();
        request.setIdText(phone);
        sendRequest(request, "register/check/phone", context, null, responseCallback);

    }

    /**
     * Has the same shape as checkPhoneRegistered and differs only in the path; the username is not
     * validated here, so empty or null values reach sendRequest as they are.
     */
    public static void checkUsernameAvailable(Context context, String username, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});

        IDRequest request = new IDRequest();
        request.setIdText(username);
        sendRequest(request, "account/check/username", context, null, responseCallback);

    }


    /**
     * 发送校验码
     *
     * @param context
     * @param phone
     * @param type
     * @param responseCallback
     */
    public static void sendVerificationCode(Context context, String phone, int type, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});

        // The caller's type is copied into the request unchanged, while checkVerificationCode,
        // resetPassword and bindPhone each hard-code their own type value (0, 1 and 2).
        TypeIDRequest request = new TypeIDRequest();
        request.setIdText(phone);
        request.setType(type);
        sendRequest(request, "verification/send", context, null, responseCallback);

    }

    /**
     * 检测校验码
     *
     * @param context
     * @param phone
     * @param verificationCode
     * @param responseCallback
     */
    public static void checkVerificationCode(Context context, String phone, String verificationCode, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});

        VCodeCheckRequest request = new VCodeCheckRequest();

        request.setIdText(phone);
        request.setVCode(verificationCode);
        // The type is fixed at 0 here no matter which type was used when the code was sent;
        // resetPassword sets 1 and bindPhone sets 2 on the same kind of field.
        request.setType(0);
        sendRequest(request, "register/check/vcode", context, null, responseCallback);

    }

    /**
     * 通过手机号注册
     *
     * @param context
     * @param request
     * @param responseCallback
     */
    public static void registerByPhone(Context context, RegisterRequest request, ResponseCallback<DataResponse<LoginResult>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<LoginResult>>() {});

        // The caller builds and fills the RegisterRequest, which is forwarded untouched; the reply
        // is typed as DataResponse<LoginResult>, the same result type the login methods use.
        sendRequest(request, "register/phone", context, null, responseCallback);

    }

    /**
     * 用户专享号登录
     * @param context
     * @param userBh
     * @param password
     * @param callback
     */
    public static void loginByUserBh(Context context, String userBh, String password, ResponseCallback<DataResponse<LoginResult>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<LoginResult>>() {});

        PhoneLoginRequest request = new PhoneLoginRequest();

        // PhoneLoginRequest is reused for the user_bh login, with userBh stored in the phone
        // field, so loginByUserBh and loginByPhone build identical bodies and differ only in the
        // path they call.
        request.setPhone(userBh);
        request.setPwd(password);
        sendRequest(request, "login/user_bh", context, null, callback);

    }

    /**
     * 通过手机号登录
     *
     * @param context
     * @param phone
     * @param password
     * @param responseCallback
     */
    public static void loginByPhone(Context context, String phone, String password, ResponseCallback<DataResponse<LoginResult>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<LoginResult>>() {});

        PhoneLoginRequest request = new PhoneLoginRequest();

        request.setPhone(phone);
        request.setPwd(password);
        sendRequest(request, "login/phone", context, null, responseCallback);

    }

    /**
     * 重置密码
     *
     * @param context
     * @param phone
     * @param verificationCode
     * @param password
     * @param responseCallback
     */
    public static void resetPassword(Context context, String phone, String verificationCode, String password, ResponseCallback<DataResponse<LoginResult>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<LoginResult>>() {});

        ResetPasswordRequest request = new ResetPasswordRequest();

        request.setIdText(phone);
        request.setVCode(verificationCode);
        request.setPassword(password);
        // The type is set to 1 on this ResetPasswordRequest. bindPhone builds the same class with
        // type 2, and the reply here is typed as DataResponse<LoginResult> while bindPhone expects
        // only a bare Response.
        request.setType(1);
        sendRequest(request, "account/reset/password", context, null, responseCallback);

    }


    /**
     * 绑定手机号
     *
     * @param context
     * @param phone
     * @param verificationCode
     * @param password
     * @param responseCallback
     */
    public static void bindPhone(Context context, String phone, String verificationCode, String password, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});

        ResetPasswordRequest request = new ResetPasswordRequest();

        request.setIdText(phone);
        request.setVCode(verificationCode);
        request.setPassword(password);
        // Uses the same request class and fields as resetPassword, but with type 2 and a different
        // path. The result type is a bare Response, so no LoginResult reaches this callback.
        request.setType(2);
        sendRequest(request, "account/bind/phone", context, null, responseCallback);

    }

    /**
     * 登出
     *
     * @param context
     * @param responseCallback
     */
    public static void logout(Context context, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});

        // Sends a null request model. logout, signIn, getTags, pullMarkets, pullExchanges and
        // pullProvinces all pass null in place of a body.
        sendRequest(null, "account/logout", context, null, responseCallback);

    }

    /**
     * 第三方登录
     *
     * @param context
     * @param thirdPartyLoginRequest
     * @param responseCallback
     */
    public static void loginThirdParty(Context context, ThirdPartyLoginRequest thirdPartyLoginRequest, ResponseCallback<DataResponse<LoginResult>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<LoginResult>>() {});

        // The ThirdPartyLoginRequest is forwarded exactly as the caller built it;
        // registerThirdParty uses the same class and result type and differs only in the path.
        sendRequest(thirdPartyLoginRequest, "login/third_party", context, null, responseCallback);

    }

    /**
     * 第三方注册
     *
     * @param context
     * @param thirdPartyLoginRequest
     * @param responseCallback
     */
    public static void registerThirdParty(Context context, ThirdPartyLoginRequest thirdPartyLoginRequest, ResponseCallback<DataResponse<LoginResult>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<LoginResult>>() {});

        sendRequest(thirdPartyLoginRequest, "register/third_party", context, null, responseCallback);

    }

    /**
     * 获取用户基本信息
     *
     * @param context
     * @param userId
     * @param tag
     * @param responseCallback
     */
    public static Request getUserInfo(Context context, long userId, String tag, ResponseCallback<DataResponse<BizUser>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<BizUser>>() {});

        IDRequest request = new IDRequest();

        // The long id is turned into text with String.valueOf, e.g. 1024L becomes "1024".
        request.setIdText(String.valueOf(userId));
        // The same id string is both the request's id text and the sole join argument, passed
        // along with the caller's tag to the six-argument sendRequest. Returning the Volley
        // Request gives the caller a handle on this call, which the void methods do not.
        return sendRequest(request, "account/user_info", context, tag, responseCallback, join(String.valueOf(userId)));

    }


    /**
     * 更新用户基本信息
     *
     * @param context
     * @param request
     * @param responseCallback
     */
    public static void updateProfile(Context context, UpdateUserInfoRequest request, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});

        // The caller fills UpdateUserInfoRequest, and nothing is checked or added here.
        sendRequest(request, "account/update/profile", context, null, responseCallback);

    }


    /**
     * 一键关注
     *
     * @param context
     * @param ids
     * @param responseCallback
     */
    public static void followAll(Context context, List<String> ids, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});
        IDsRequest request = new IDsRequest();
        // The ids list goes into the request as given. An empty or null list is not filtered out,
        // unlike fetchQiniuTokens, which skips sending when its key list is empty.
        request.setIds(ids);
        sendRequest(request, "follow/all", context, null, responseCallback);
    }


    /**
     * 关注某人
     *
     * @param context
     * @param userId
     * @param responseCallback
     */
    public static void follow(Context context, long userId, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});

        IDRequest request = new IDRequest();

        // follow and unfollow build the same IDRequest from the decimal form of userId and differ
        // only in the path.
        request.setIdText(String.valueOf(userId));
        sendRequest(request, "follow", context, null, responseCallback);

    }

    /**
     * 取消关注
     *
     * @param context
     * @param userId
     * @param responseCallback
     */
    public static void unfollow(Context context, long userId, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});

        IDRequest request = new IDRequest();

        request.setIdText(String.valueOf(userId));
        sendRequest(request, "follow/defollow", context, null, responseCallback);

    }

    /**
     * 签到
     *
     * @param context
     * @param responseCallback
     */
    public static void signIn(Context context, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});

        // Passes a null request model, so the call carries no arguments of its own beyond the
        // context.
        sendRequest(null, "credit/sign_in", context, null, responseCallback);

    }

    /**
     * 分享
     *
     * @param context
     * @param type
     * @param responseCallback
     */
    public static void shareCredit(Context context, int type, ResponseCallback<DataResponse<Integer>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<Integer>>() {});

        // Only the type is set on this TypeIDRequest and its id text stays unset; the reply is
        // typed as DataResponse<Integer>.
        TypeIDRequest request = new TypeIDRequest();
        request.setType(type);
        sendRequest(request, "credit/share", context, null, responseCallback);

    }


    /**
     * 获取用户标签
     * @param context
     * @param responseCallback
     */
    public static void getTags(Context context, ResponseCallback<DataResponse<List<String>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<String>>>() {});

        // Sends no body and expects the reply as a plain list of strings inside DataResponse.
        sendRequest(null, "account/tags", context, null, responseCallback);

    }

    /**
     * 拉关注者
     *
     * @param context
     * @param type
     * @param idText
     * @param page
     * @param cursor
     * @param userId
     * @param tag
     * @param responseCallback
     */
    public static void pullFollowers(Context context, int type, String idText, int page, String cursor, long userId, String tag, ResponseCallback<DataResponse<List<BizUser>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<BizUser>>>() {});

        SearchRequest request = new SearchRequest();
        request.setType(type);
        // idText starts as the decimal userId and is replaced only when the caller passes a
        // non-empty idText. For example, userId 7 with idText null sends "7", while idText "abc"
        // sends "abc".
        request.setIdText(String.valueOf(userId));
        if (!TextUtils.isEmpty(idText)) {
            request.setIdText(idText);
        }
        // setPaging fills the paging fields from page and cursor before the branch, so both
        // branches send the same paged body.
        setPaging(request, page, cursor);

        // Only the first page (page == 0) passes the caller's tag and a join of userId and type,
        // e.g. userId 7 and type 2 give join("7", "2"). Later pages pass a null tag and no joined
        // value. The join always uses userId, even when idText replaced the id sent in the body.
        if (page == 0) {
            sendRequest(request, "follow/pull", context, tag, responseCallback, join(String.valueOf(userId), String.valueOf(type)));
        } else {
            sendRequest(request, "follow/pull", context, null, responseCallback);
        }

    }

    /**
     * 拉我关注的人
     *
     * @param context
     * @param type
     * @param page
     * @param cursor
     * @param tag
     * @param responseCallback
     */
    public static void pullMyFollows(Context context, int type, int page, String cursor, String tag, ResponseCallback<DataResponse<List<BizUser>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<BizUser>>>() {});

        TypeIDPagingRequest request = new TypeIDPagingRequest();

        request.setType(type);
        setPaging(request, page, cursor);
        // Follows the same first-page rule as pullFollowers. Page 0 sends the tag and a join of
        // the type alone, because this request carries no user id, and any other page sends no
        // tag.
        if (page == 0) {
            sendRequest(request, "follow/mine", context, tag, responseCallback, join(String.valueOf(type)));
        } else {
            sendRequest(request, "follow/mine", context, null, responseCallback);
        }

    }

    /**
     * 获取推荐的账号
     *
     * @param context
     * @param page
     * @param cursor
     * @param responseCallback
     */
    public static Request pullRecommendedAccounts(Context context, int page, String cursor, ResponseCallback<DataResponse<List<BizUser>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<BizUser>>>() {});

        TypePagingRequest request = new TypePagingRequest();

        // Only paging is set and the request's type is left unset. No tag is passed for any page,
        // and the Volley Request is returned to the caller.
        setPaging(request, page, cursor);
        return sendRequest(request, "account/recommended", context, null, responseCallback);

    }

    /**
     * 删除内容
     *
     * @param context
     * @param type
     * @param contentId
     * @param responseCallback
     */
    public static void removeContent(Context context, int type, long contentId, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});

        TypeIDRequest request = new TypeIDRequest();
        // The content kind travels in type and the content id in its decimal text form; the reply
        // carries no typed payload.
        request.setType(type);
        request.setIdText(String.valueOf(contentId));
        sendRequest(request, "admin/content/remove", context, null, responseCallback);

    }


    /**
     * 禁言某人
     *
     * @param context
     * @param userId
     * @param duration
     * @param responseCallback
     */
    public static void silenceUser(Context context, long userId, int duration, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});

        TypeIDRequest request = new TypeIDRequest();
        request.setIdText(String.valueOf(userId));
        // The silence duration is carried in the request's type field as a plain int, and no unit
        // or range is checked here.
        request.setType(duration);
        sendRequest(request, "admin/user/silence", context, null, responseCallback);

    }


    /**
     * 解除禁言
     *
     * @param context
     * @param userId
     * @param responseCallback
     */
    public static void unsilenceUser(Context context, long userId, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});

        // Lifting a silence needs no duration, so a plain IDRequest with only the user id text is
        // sent.
        IDRequest request = new IDRequest();
        request.setIdText(String.valueOf(userId));
        sendRequest(request, "admin/user/un_silence", context, null, responseCallback);

    }

    /**
     * 创建举报
     * @param context
     * @param objType
     * @param objId
     * @param type
     * @param callback
     */
    public static void createReport(Context context, int objType, String objId, int type, ResponseCallback<DataResponse<UserReport>> callback) {
        ResponseCallback.setType(callback, new TypeToken<DataResponse<UserReport>>() {});
        PostRequest request = new PostRequest();
        // objId is already a string and is passed as is, while objType and type are ints. The
        // reply is typed to carry the created UserReport.
        request.setObjType(objType);
        request.setObjId(objId);
        request.setType(type);
        sendRequest(request, "report/create", context, null, callback);
    }


    /**
     * 拉取市场列表
     *
     * @param context
     * @param tag
     * @param responseCallback
     */
    public static void pullMarkets(Context context, String tag, ResponseCallback<DataResponse<List<Market>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<Market>>>() {});

        // The call is tagged but sends no request model and no joined value, so pullMarkets and
        // pullExchanges differ only in path and list element type.
        sendRequest(null, "market/pull", context, tag, responseCallback);

    }

    /**
     * 拉取交易所列表
     *
     * @param context
     * @param tag
     * @param responseCallback
     */
    public static void pullExchanges(Context context, String tag, ResponseCallback<DataResponse<List<Exchange>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<Exchange>>>() {});

        sendRequest(null, "exchange/pull", context, tag, responseCallback);

    }


    /**
     * 查询字典数据
     *
     * @param context
     * @param type
     * @param tag
     * @param responseCallback
     */
    public static void queryDictionary(Context context, String type, String tag, ResponseCallback<DataResponse<List<BisDictModel>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<BisDictModel>>>() {});


        IDRequest request = new IDRequest();

        // The dictionary type string serves as both the id text and the single join argument, and
        // a null or empty type is not rejected here.
        request.setIdText(type);
        sendRequest(request, "dict/query", context, tag, responseCallback, join(type));

    }

    /**
     * 通过Id拉取价格组合
     *
     * @param context
     * @param id
     * @param tag
     * @param responseCallback
     */
    public static void pullPropsGroupById(Context context, long id, String tag, ResponseCallback<DataResponse<PropsGroupBo>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<PropsGroupBo>>() {});


        TypeIDRequest request = new TypeIDRequest();

        // Only the id text is set, so type stays at its default. The tag is passed without a
        // joined value, unlike pullPropsGroups.
        request.setIdText(String.valueOf(id));
        sendRequest(request, "props_group/pull_by_id", context, tag, responseCallback);

    }

    /**
     * 拉取价格组合
     *
     * @param context
     * @param type
     * @param tag
     * @param responseCallback
     */
    public static void pullPropsGroups(Context context, int type, String tag, ResponseCallback<DataResponse<List<PropsGroupBo>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<PropsGroupBo>>>() {});


        TypeIDRequest request = new TypeIDRequest();
        // The int type is sent as type and its decimal text is joined together with the caller's
        // tag, e.g. type 3 gives join("3").
        request.setType(type);
        sendRequest(request, "props_group/pull", context, tag, responseCallback, join(String.valueOf(type)));

    }

    /**
     * 创建道具订单
     *
     * @param context
     * @param groupId
     * @param type
     * @param objId
     * @param responseCallback
     */
    public static void putPropOrder(Context context, long groupId, int type, long objId, ResponseCallback<DataResponse<PropsOrder>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<PropsOrder>>() {});


        PutPropOrderRequst request = new PutPropOrderRequst();

        // groupId goes into the id text, and the target is described by targetObjType and the
        // decimal text of objId. For example, groupId 5, type 1 and objId 900 send idText "5",
        // targetObjType 1 and targetObjId "900".
        request.setIdText(String.valueOf(groupId));
        request.setTargetObjType(type);
        request.setTargetObjId(String.valueOf(objId));
        sendRequest(request, "props/orders/put", context, null, responseCallback);

    }

    /**
     * 取消道具订单
     *
     * @param context
     * @param orderId
     * @param responseCallback
     */
    public static void cancelPropOrder(Context context, String orderId, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});


        IDRequest request = new IDRequest();
        // cancelPropOrder and payPropOrderByCredit send the same IDRequest with the order id
        // string used as given, and they differ only in the path.
        request.setIdText(orderId);
        sendRequest(request, "props/orders/cancel", context, null, responseCallback);

    }


    public static void payPropOrderByCredit(Context context, String orderId, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});


        IDRequest request = new IDRequest();

        request.setIdText(orderId);
        // Payment by credit expects only a bare Response, so no updated PropsOrder comes back to
        // this callback.
        sendRequest(request, "props/orders/pay/by_credit", context, null, responseCallback);

    }


    /**
     * 拉取省份列表
     *
     * @param context
     * @param tag
     * @param responseCallback
     */
    public static Request pullProvinces(Context context, String tag, ResponseCallback<DataResponse<List<Provinces>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<Provinces>>>() {});

        // Returns the Volley Request. pullCities takes a province id and pullAreas a city id as id
        // text, so the three lookups can be called level by level, each tagged and returning its
        // Request.
        return sendRequest(null, "province/pull", context, tag, responseCallback);


    }

    /**
     * 拉取城市列表
     *
     * @param context
     * @param tag
     * @param responseCallback
     */
    public static Request pullCities(Context context, String provinceId, String tag, ResponseCallback<DataResponse<List<Cities>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<Cities>>>() {});


        IDRequest request = new IDRequest();
        request.setIdText(provinceId);
        // provinceId is sent unvalidated as id text, and the tag is passed without a joined value.
        return sendRequest(request, "province/pull/cities", context, tag, responseCallback);


    }


    /**
     * 拉取区域列表
     *
     * @param context
     * @param tag
     * @param responseCallback
     */
    public static Request pullAreas(Context context, String cityId, String tag, ResponseCallback<DataResponse<List<Areas>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<Areas>>>() {});


        IDRequest request = new IDRequest();
        request.setIdText(cityId);
        // cityId is sent unvalidated as id text, following the same pattern as pullCities.
        return sendRequest(request, "province/pull/areas", context, tag, responseCallback);


    }

    public static Request pullTerm(Context context, String tag, int type, ResponseCallback<DataResponse<Term>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<Term>>() {});

        // Only type is set, and the reply is expected as a single Term rather than the list that
        // pullTerms returns.
        TypeIDRequest request = new TypeIDRequest();
        request.setType(type);
        // Unlike every other method here, this uses the wider sendRequest overload. The path
        // argument is null, a full absolute URL is given in a separate argument, the tag comes
        // before the context, and explicit trailing values (-1L, null, 0) are passed that the
        // shorter calls never supply.
        return sendRequest(request, null, "https://www.service.example/", tag, context, null, responseCallback, -1L, null, 0);
    }


    /**
     * 拉取条款列表
     *
     * @param context
     * @param tag
     * @param responseCallback
     */
    public static void pullTerms(Context context, String type, String tag, ResponseCallback<DataResponse<List<Term>>> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<DataResponse<List<Term>>>() {});

        IDRequest request = new IDRequest();

        // The type string is sent as id text and also joined with the tag, the same pattern as
        // queryDictionary.
        request.setIdText(type);
        sendRequest(request, "term/pull", context, tag, responseCallback, join(type));

    }

    /**
     * 置顶产品
     * @param context
     * @param productId
     * @param responseCallback
     */
    public static void stickProduct(Context context, long productId, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});

        IDRequest request = new IDRequest();
        // stickProduct and unstickProduct send the same IDRequest holding the decimal product id
        // and differ only in the path.
        request.setIdText(String.valueOf(productId));
        sendRequest(request, "admin/product/stick", context, null, responseCallback);

    }

    /**
     * 取消产品置顶
     * @param context
     * @param productId
     * @param responseCallback
     */
    public static void unstickProduct(Context context, long productId, ResponseCallback<Response> responseCallback) {
        ResponseCallback.setType(responseCallback, new TypeToken<Response>() {});

        IDRequest request = new IDRequest();
        // Mirrors stickProduct with the unstick path, and the reply is a bare Response with no
        // typed payload.
        request.setIdText(String.valueOf(productId));
        sendRequest(request, "admin/product/unstick", context, null, responseCallback);

    }

}
