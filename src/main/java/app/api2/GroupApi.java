/*
 * Static wrappers that turn group operations into request beans and pass each one, with a relative
 * path such as "group/create", to the inherited sendRequest. Each method first attaches a
 * TypeToken to the caller's callback so the reply can be typed as the matching DataResponse or
 * bare Response, then fills the request, then sends it. Paged pulls use setPaging for the start
 * offset and next value, and only some first pages pass a cache mode plus a join(...) key, while
 * every write passes a null cache mode. Only pullGroups, pullMyGroups and searchInvitableMembers
 * return the Volley Request to the caller.
 */
package app.api2;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ResponseCallback;
import com.google.gson.reflect.TypeToken;

import api.ApiHelper;

import com.zx.datamodels.common.request.IDPagingRequest;
import com.zx.datamodels.common.request.IDRequest;
import com.zx.datamodels.common.request.SearchRequest;
import com.zx.datamodels.common.request.TypePagingRequest;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.user.bean.BizUserGroup;
import com.zx.datamodels.user.bean.entity.Groupuser;
import com.zx.datamodels.user.bean.entity.User;
import com.zx.datamodels.user.bean.entity.Usergroup;
import com.zx.datamodels.user.request.CreateGroupRequest;
import com.zx.datamodels.user.request.MemberRequest;
import com.zx.datamodels.user.request.UpdateGroupRequest;

import java.util.ArrayList;
import java.util.List;

import com.android.volley.Request;

public class GroupApi extends ApiHelper {

	protected final static String baseUrl = "https://api.cn.ronghub.com/";

	public static void createGroup(Context context, String name, String desc,
			String portraitUri, boolean inviteFans,
			ResponseCallback<DataResponse<Usergroup>> callback) {
		// The anonymous TypeToken subclass keeps the full generic type DataResponse<Usergroup> at
		// runtime, which a class literal would erase; every method here registers it on the
		// callback before sending.
		ResponseCallback.setType(callback, new TypeToken<DataResponse<Usergroup>>() {});
		CreateGroupRequest request = new CreateGroupRequest();
		request.setGroupName(name);
		request.setGroupDesc(desc);

		// A null or empty portrait leaves the avatar unset instead of sending an empty string.
		if (!TextUtils.isEmpty(portraitUri)) {
			request.setAvatarUrl(portraitUri);
		}
		request.setInviteFans(inviteFans);

		sendRequest(request, "group/create", context, null, callback);
	}

	public static void updateGroup(Context context, long groupId,
			String groupName, String portraitUri, String groupDesc,
			ResponseCallback<DataResponse<Usergroup>> callback) {
		ResponseCallback.setType(callback, new TypeToken<DataResponse<Usergroup>>() {});
		UpdateGroupRequest request = new UpdateGroupRequest();
		request.setGroupId(groupId);
		// The new values travel in a Usergroup bean whose id repeats groupId; all three fields are
		// set even when null, unlike createGroup, which skips an empty portrait.
		Usergroup ug = new Usergroup();
		ug.setUsergroupid(groupId);
		ug.setGroupname(groupName);
		ug.setIntroduce(groupDesc);
		ug.setPortraituri(portraitUri);
		request.setUsergroup(ug);

		sendRequest(request, "group/update", context, null, callback);
	}

	public static Request pullGroups(Context context, String searchKey,
			int start, String next, String cacheMode,
			ResponseCallback<DataResponse<List<BizUserGroup>>> callback) {
		ResponseCallback.setType(callback, new TypeToken<DataResponse<List<BizUserGroup>>>() {});
		IDPagingRequest request = new IDPagingRequest();

		// The key goes in idText, not in a search field as in searchInvitableMembers, and an empty
		// key means an unfiltered pull.
		if (!TextUtils.isEmpty(searchKey)) {
			request.setIdText(searchKey);
		}

		setPaging(request, start, next);

		String url = "group/pull";

		// Only the first page of an unfiltered pull gets the cacheMode and the extra
		// join(searchKey) argument. Later pages and searches send a null cache mode. For example,
		// start=0 with key "" is cached, while start=20 or key "abc" is not.
		if (start == 0 && TextUtils.isEmpty(searchKey)) {
			// Inside this branch searchKey is always null or empty, so join always receives that
			// empty value here.
			return sendRequest(request, url, context, cacheMode, callback,
					join(searchKey));
		} else {
			return sendRequest(request, url, context, null, callback);
		}
	}

	public static Request pullMyGroups(Context context, int type,
			int start, String next, String cacheMode,
			ResponseCallback<DataResponse<List<Usergroup>>> callback) {
		ResponseCallback.setType(callback, new TypeToken<DataResponse<List<Usergroup>>>() {});
		TypePagingRequest request = new TypePagingRequest();
		request.setType(type);
		setPaging(request, start, next);

		// The first page is cached and keyed by type through join. Later pages are not cached.
		if (start == 0) {
			return sendRequest(request, "group/mine", context, cacheMode,
					callback, join(String.valueOf(type)));
		} else {
			return sendRequest(request, "group/mine", context, null, callback);
		}
	}

	public static void getGroupDetail(Context context, long groupId,
			String cacheMode,
			ResponseCallback<DataResponse<BizUserGroup>> callback) {
		ResponseCallback.setType(callback, new TypeToken<DataResponse<BizUserGroup>>() {});
		IDRequest request = new IDRequest();
		// The numeric id is sent as text, so 42 becomes "42", and the same string is passed to
		// join.
		request.setIdText(String.valueOf(groupId));

		String url = "group/detail";

		// Always sent with the cache mode, with groupId passed through join.
		sendRequest(request, url, context, cacheMode, callback,
				join(String.valueOf(groupId)));
	}

	public static void pullMembers(Context context, long groupId, int start,
			String next, String cacheMode,
			ResponseCallback<DataResponse<List<Groupuser>>> callback) {
		ResponseCallback.setType(callback, new TypeToken<DataResponse<List<Groupuser>>>() {});
		IDPagingRequest request = new IDPagingRequest();
		request.setIdText(String.valueOf(groupId));
		setPaging(request, start, next);

		String url = "group/member/pull";

		// As in pullMyGroups, only page zero carries the cache mode and the join key; start=20
		// sends null. Unlike the other two paged pulls, this returns nothing to the caller.
		if (start == 0) {
			sendRequest(request, url, context, cacheMode, callback,
					join(String.valueOf(groupId)));
		} else {
			sendRequest(request, url, context, null, callback);
		}
	}

	/**
	 * joinGroup, quitGroup and dismissGroup differ only in path: each sends the group id as text
	 * and expects a bare Response with no data payload.
	 */
	public static void joinGroup(Context context, long groupId,
			ResponseCallback<Response> callback) {
		ResponseCallback.setType(callback, new TypeToken<Response>() {});
		IDRequest request = new IDRequest();
		request.setIdText(String.valueOf(groupId));

		String url = "group/join";

		sendRequest(request, url, context, null, callback);
	}

	public static void quitGroup(Context context, long groupId,
			ResponseCallback<Response> callback) {
		ResponseCallback.setType(callback, new TypeToken<Response>() {});
		IDRequest request = new IDRequest();
		request.setIdText(String.valueOf(groupId));

		String url = "group/quit";

		sendRequest(request, url, context, null, callback);
	}

	public static void dismissGroup(Context context, long groupId,
			ResponseCallback<Response> callback) {
		ResponseCallback.setType(callback, new TypeToken<Response>() {});
		IDRequest request = new IDRequest();
		request.setIdText(String.valueOf(groupId));

		String url = "group/dismiss";

		sendRequest(request, url, context, null, callback);
	}

	public static void removeMember(Context context, long groupId,
			long memberId, ResponseCallback<Response> callback) {
		ResponseCallback.setType(callback, new TypeToken<Response>() {});
		// MemberRequest holds the group in groupId and the member to remove, as text, in idText.
		MemberRequest request = new MemberRequest();
		request.setGroupId(groupId);
		request.setIdText(String.valueOf(memberId));

		String url = "group/member/remove";

		sendRequest(request, url, context, null, callback);
	}

	public static Request searchInvitableMembers(Context context,
			long groupId, String searchKey, int start, String next,
			ResponseCallback<DataResponse<List<User>>> callback) {
		ResponseCallback.setType(callback, new TypeToken<DataResponse<List<User>>>() {});
		SearchRequest request = new SearchRequest();
		request.setIdText(String.valueOf(groupId));

		// Without a key, only the group id and paging are sent; results are never cached.
		if (!TextUtils.isEmpty(searchKey)) {
			request.setSearchKey(searchKey);
		}

		setPaging(request, start, next);

		String url = "group/member/pull/to_invite";

		return sendRequest(request, url, context, null, callback);
	}

	public static void inviteMember(Context context, long memberId,
			long groupId, ResponseCallback<Response> callback) {
		ResponseCallback.setType(callback, new TypeToken<Response>() {});
		// Reuses UpdateGroupRequest with a one-element members list, so member 7 is sent as [7]
		// together with the group id.
		UpdateGroupRequest request = new UpdateGroupRequest();
		List<Long> members = new ArrayList<Long>();
		members.add(memberId);
		request.setMembers(members);
		request.setGroupId(groupId);

		String url = "group/member/invite";

		sendRequest(request, url, context, null, callback);

	}

	public static void pullGroupsByCreator(Context context, long userId,
			String cacheMode, ResponseCallback<DataResponse<List<BizUserGroup>>> callback) {
		ResponseCallback.setType(callback, new TypeToken<DataResponse<List<BizUserGroup>>>() {});
		// setPaging is not called, so the request carries only the creator id. It is always
		// sent with the cache mode.
		IDPagingRequest request = new IDPagingRequest();
		request.setIdText(String.valueOf(userId));
		
		sendRequest(request, "group/pull/by_creator", context, cacheMode, callback);
	}
	
	public static void inviteFans(Context context, long groupId, ResponseCallback<Response> callback) {
		// Only the group id is sent; no member list, unlike inviteMember.
		ResponseCallback.setType(callback, new TypeToken<Response>() {});
		IDRequest request = new IDRequest();
		request.setIdText(String.valueOf(groupId));
		
		sendRequest(request, "group/member/invite_fans", context, null, callback);
	}
}
