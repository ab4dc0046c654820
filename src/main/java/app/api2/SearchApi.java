/*
 * Keyword searches over accounts, stocks and group members, each built as a paging request and
 * sent through the inherited sendRequest with a null cache mode, so no result here is cached.
 * Every method registers its list type on the callback before sending and returns the Volley
 * Request to the caller.
 */
package app.api2;

import android.content.Context;

import com.android.volley.Request;

import app.callback.ResponseCallback;
import com.google.gson.reflect.TypeToken;

import api.ApiHelper;

import com.zx.datamodels.common.request.IDPagingRequest;
import com.zx.datamodels.common.request.SearchRequest;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.MarketPriceDT;
import com.zx.datamodels.user.bean.BizUser;
import com.zx.datamodels.user.bean.entity.Groupuser;

import java.util.List;

public class SearchApi extends ApiHelper {

	public static Request searchAccounts(Context context, String keyword, int start, String next,
			ResponseCallback<DataResponse<List<BizUser>>> callback) {
		ResponseCallback.setType(callback, new TypeToken<DataResponse<List<BizUser>>>() {});
		IDPagingRequest request = new IDPagingRequest();
		// The keyword goes into idText unchanged, with no empty check as in GroupApi.pullGroups,
		// so a null or empty keyword is sent as is.
		request.setIdText(keyword);
		setPaging(request, start, next);
		
		return sendRequest(request, "account/search", context, null, callback);
	}
	
	public static Request searchStocks(Context context, String keyword, int start, String next,
			ResponseCallback<DataResponse<List<MarketPriceDT>>> callback) {
		ResponseCallback.setType(callback, new TypeToken<DataResponse<List<MarketPriceDT>>>() {});
		IDPagingRequest request = new IDPagingRequest();
		request.setIdText(keyword);
		setPaging(request, start, next);
		
		return sendRequest(request, "stock/search", context, null, callback);
	}
	
	public static Request searchGroupMembers(Context context, long groupId, String keyword, int start, String next,
			ResponseCallback<DataResponse<List<Groupuser>>> callback) {
		ResponseCallback.setType(callback, new TypeToken<DataResponse<List<Groupuser>>>() {});
		// Group member search needs two values, so SearchRequest is used: the group id as text in
		// idText and the keyword in searchKey.
		SearchRequest request = new SearchRequest();
		request.setIdText(String.valueOf(groupId));
		request.setSearchKey(keyword);
		setPaging(request, start, next);
		
		return sendRequest(request, "group/member/search", context, null, callback);
	}
}
