/*
 * Runs the fund operations of an exchange account as chains of asynchronous GET requests through
 * the VolleyClient singleton. Each request is answered by an ExpiredLoginCallback subclass whose
 * instance initializer registers the response type when the callback is built, before the request
 * is sent. Each raw response becomes a DataResponse handed to the caller's callback: a success
 * only when ExchangeRegistry.isSuccess accepts it, otherwise an error carrying the server's return
 * code. Order matters: checkFundUser feeds initMoneyPassword, and queryBanks and queryFundRecords
 * send their own request only after initMoneyPassword reports hasPwd equal to 2.
 */
package app.exchange;

import android.content.Context;

import app.account.ExpiredLoginCallback;
import app.account.TradeSessionManager;
import app.callback.ResponseCallback;
import app.callback.VolleyClient;

import com.google.gson.reflect.TypeToken;
import com.velnorel.trade.mebs.request.MEBSChangeFundPasswordRequest;
import com.velnorel.trade.mebs.request.MEBSFirmBanksQuery;
import com.velnorel.trade.mebs.request.MEBSFundsRecordsRequest;
import com.velnorel.trade.mebs.request.MEBSInOutFundsRequest;
import com.velnorel.trade.mebs.request.MEBSInitMoneyPwdRequest;
import com.velnorel.trade.mebs.request.MEBSMoneyCheckUserRequest;
import com.velnorel.trade.mebs.response.MEBSFirmBanksQueryResponse;
import com.velnorel.trade.mebs.response.MEBSFundsRecordsResponse;
import com.velnorel.trade.mebs.response.MEBSInitMoneyPwdResponse;
import com.velnorel.trade.mebs.response.MEBSMoneyCheckUserResponse;
import com.velnorel.trade.mebs.response.MEBSSimpleRep;
import com.velnorel.trade.model.BisAccount;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.trade.common.vo.BankCodeVo;
import com.zx.datamodels.trade.common.vo.BankTransferWaterVo;
import com.zx.datamodels.trade.common.vo.FundPwdVo;
import com.zx.datamodels.utils.StringUtils;

import java.util.List;

public class FundService {
	
	/**
	 * Two-step chain: checkFundUser runs first, and the init request is sent only when it reports
	 * true; the caller's callback receives one DataResponse either way, holding a FundPwdVo on
	 * success.
	 */
	public static void initMoneyPassword(final Context context, final String userToken, final ExpiredLoginCallback<DataResponse<FundPwdVo>> callback) {
		checkFundUser(context, userToken, new ExpiredLoginCallback(context) {
			@Override
			protected void onSuccess(Object responseObj) {
				onResult((DataResponse<Boolean>) responseObj);
			}
			
			protected void onResult(DataResponse<Boolean> response) {
				// checkFundUser fills data on both of its branches (TRUE or false), so this
				// unboxing always has a value to read.
				boolean newFundUser = response.getData();
				if (newFundUser) {
					MEBSInitMoneyPwdRequest request = new MEBSInitMoneyPwdRequest(userToken);
					String api = request.getURL();
					VolleyClient.getInstance().get(api, request, new ExpiredLoginCallback(context) {
						{ ResponseCallback.setType(this, new TypeToken<MEBSInitMoneyPwdResponse>() {}); }

						@Override
						protected void onSuccess(Object responseObj) {
							onResult((MEBSInitMoneyPwdResponse) responseObj);
						}

						protected void onResult(MEBSInitMoneyPwdResponse response) {
							// The FundPwdVo comes from response.toVo() only when the init call
							// succeeds; on failure the numeric return code is turned into the
							// error code string.
							DataResponse<FundPwdVo> result = ExchangeRegistry.isSuccess(response) ? DataResponse.buildSuccess(response
									.toVo()) : DataResponse.buildError(String.valueOf(response.getRetCode()), response.getMessage());
							callback.onResponse(result);
						}
					});
				} else {
					// Passes the check's own error number and message through unchanged, with no
					// FundPwdVo data, so the caller sees why the account was not treated as a fund
					// user.
					DataResponse<FundPwdVo> cachedRes = DataResponse.buildError(response.getErrorNo(), response.getMsg());
					callback.onResponse(cachedRes);
				}
			}
		});
	}

	/**
	 * Maps the check request to a Boolean result: TRUE on success, and on failure an error whose
	 * data is still set to false, so callers reading getData get a value rather than null.
	 */
	public static void checkFundUser(final Context context, String userToken, final ExpiredLoginCallback<DataResponse<Boolean>> callback) {
		MEBSMoneyCheckUserRequest request = new MEBSMoneyCheckUserRequest(userToken);
		String api = request.getURL();

		// The cast in onSuccess relies on the MEBSMoneyCheckUserResponse type registered in this
		// callback's initializer.
		VolleyClient.getInstance().get(api, request, new ExpiredLoginCallback(context) {
			{ ResponseCallback.setType(this, new TypeToken<MEBSMoneyCheckUserResponse>() {}); }

			@Override
			protected void onSuccess(Object responseObj) {
				onResult((MEBSMoneyCheckUserResponse) responseObj);
			}

			protected void onResult(MEBSMoneyCheckUserResponse response) {
				if (ExchangeRegistry.isSuccess(response)) {
					callback.onResponse(DataResponse.buildSuccess(Boolean.TRUE));
				} else {
					DataResponse<Boolean> result = DataResponse.buildError(String.valueOf(response.getRetCode()), response
							.getMessage());
					result.setData(false);
					callback.onResponse(result);
				}
			}
		});
	}

	/**
	 * Resolves the user token for the account through TradeSessionManager, then runs
	 * initMoneyPassword as a gate before the bank list query; the token is final because the
	 * nested callbacks read it later.
	 */
	public static void queryBanks(final Context context, final BisAccount account, final ExpiredLoginCallback<DataResponse<List<BankCodeVo>>> callback) {
		final String userToken = TradeSessionManager.getInstance().getUserToken(account);
		initMoneyPassword(context, userToken, new ExpiredLoginCallback(context) {
			@Override
			protected void onSuccess(Object responseObj) {
				onResult((DataResponse) responseObj);
			}
			
			protected void onResult(DataResponse<FundPwdVo> response) {
				FundPwdVo fundPwd = response.getData();
				// Only a FundPwdVo whose hasPwd is 2 lets the bank query run; a null FundPwdVo, as
				// on any initMoneyPassword error, or any other hasPwd value goes to the else
				// branch.
				if (fundPwd != null && fundPwd.getHasPwd() == 2) {//初始化完成
					MEBSFirmBanksQuery request = new MEBSFirmBanksQuery(userToken);
					String api = request.getURL();
					VolleyClient.getInstance().get(api, request, new ExpiredLoginCallback(context) {
						{ ResponseCallback.setType(this, new TypeToken<MEBSFirmBanksQueryResponse>() {}); }

						@Override
						protected void onSuccess(Object responseObj) {
							onResult((MEBSFirmBanksQueryResponse) responseObj);
						}

						protected void onResult(MEBSFirmBanksQueryResponse response) {
							// toVos runs before the success check, and an empty list counts as
							// failure even when the server reports success, so callers never
							// receive a successful empty bank list.
							List<BankCodeVo> banks = response.toVos();
							if (ExchangeRegistry.isSuccess(response)
									&& !banks.isEmpty()) {
								DataResponse<List<BankCodeVo>> data = DataResponse.buildSuccess(banks);
								callback.onResponse(data);
							} else {
								// Falls back to a generic try-again-later message when the server
								// sends none, keeping the server return code as the error number.
								String errMsg = StringUtils.defaultIfEmpty(response.getMessage(), "未知错误，请稍后再试");
								DataResponse<List<BankCodeVo>> data = DataResponse.buildError(String.valueOf(response.getRetCode()), errMsg);
								callback.onResponse(data);
							}
						}
					});
					
				} else {
					// Keeps the error number from initMoneyPassword but replaces the message with
					// a prompt to set up the fund password first.
					DataResponse<List<BankCodeVo>> cachedRes = DataResponse.buildError(response.getErrorNo(), "请先初始化资金密码");
					callback.onResponse(cachedRes);
				}
			}
		});
	}

	/**
	 * Sends one transfer request between bank and fund account with no password gate first,
	 * mapping inOutType onto the direction code the request takes.
	 */
	public static void transferFunds(final Context context, final BisAccount account, String bankPwd, String bankNo, String fundPwd, int inOutType, double amount, final ExpiredLoginCallback<DataResponse> callback) {
		String userToken = TradeSessionManager.getInstance().getUserToken(account);
		ExchangeRegistry.getThirdPart(userToken);
		// inOutType 1 maps to code "0" and 2 to code "1"; any other value, say 3, keeps the
		// default "0", the same as type 1.
		String code = "0";
		if (inOutType == 1) {
			code = String.valueOf(0);
		} else if (inOutType == 2) {
			code = String.valueOf(1);
		}
		MEBSInOutFundsRequest request = new MEBSInOutFundsRequest(userToken, code, fundPwd, amount, bankPwd, bankNo);
		String api = request.getURL();
		VolleyClient.getInstance().get(api, request, new ExpiredLoginCallback(context) {
			{ ResponseCallback.setType(this, new TypeToken<MEBSSimpleRep>() {}); }

			@Override
			protected void onSuccess(Object responseObj) {
				onResult((MEBSSimpleRep) responseObj);
			}

			protected void onResult(MEBSSimpleRep response) {
				if (ExchangeRegistry.isSuccess(response)) {
					// On success the server's message string, not a value object, becomes the data
					// of the result.
					DataResponse<String> result = DataResponse.buildSuccess(response.getMessage());
					callback.onResponse(result);
				} else {
					DataResponse<List<BankCodeVo>> result = DataResponse.buildError(String.valueOf(response.getRetCode()), response.getMessage());
					callback.onResponse(result);
				}
			}
		});
	}
	
	/**
	 * Uses the same password gate as queryBanks, but takes the user token directly and passes
	 * pageNo and pageSize unchanged into the records request.
	 */
	public static void queryFundRecords(final Context context, final String userToken, final int pageNo, final int pageSize, final ExpiredLoginCallback<DataResponse<List<BankTransferWaterVo>>> callback) {
		initMoneyPassword(context, userToken, new ExpiredLoginCallback(context) {
			@Override
			protected void onSuccess(Object responseObj) {
				onResult((DataResponse) responseObj);
			}
			
			protected void onResult(DataResponse<FundPwdVo> response) {
				FundPwdVo fundPwd = response.getData();
				if (fundPwd != null && fundPwd.getHasPwd() == 2) {//初始化完成
					MEBSFundsRecordsRequest request = new MEBSFundsRecordsRequest(userToken, pageNo, pageSize);
					String api = request.getURL();
					VolleyClient.getInstance().get(api, request, new ExpiredLoginCallback(context) {
						{ ResponseCallback.setType(this, new TypeToken<MEBSFundsRecordsResponse>() {}); }

						@Override
						protected void onSuccess(Object responseObj) {
							onResult((MEBSFundsRecordsResponse) responseObj);
						}

						protected void onResult(MEBSFundsRecordsResponse response) {
							if (ExchangeRegistry.isSuccess(response)) {
								// Unlike queryBanks, a success is returned even when toVos gives
								// an empty list, so an empty page is a normal result here.
								DataResponse<List<BankTransferWaterVo>> result = DataResponse.buildSuccess(response.toVos());
								callback.onResponse(result);
							} else {
								DataResponse<List<BankTransferWaterVo>> result = DataResponse.buildError(String.valueOf(response.getRetCode()), response.getMessage());
								callback.onResponse(result);
							}
						}
					});
					
				} else {
					DataResponse<List<BankTransferWaterVo>> cachedRes = DataResponse.buildError(response.getErrorNo(), "请先初始化资金密码");
					callback.onResponse(cachedRes);
				}
			}
		});
	}
	
	/**
	 * Sends the old and new fund passwords in one request with no checkFundUser or
	 * initMoneyPassword step first, reporting TRUE on success or the server's return code and
	 * message on failure.
	 */
	public static void changeFundPassword(final Context context, final BisAccount account, String oldFundPwd, String newFundPwd, final ExpiredLoginCallback<DataResponse> callback) {
		String userToken = TradeSessionManager.getInstance().getUserToken(account);
		MEBSChangeFundPasswordRequest request = new MEBSChangeFundPasswordRequest(userToken, oldFundPwd, newFundPwd);
		String api = request.getURL();
		VolleyClient.getInstance().get(api, request, new ExpiredLoginCallback(context) {
			{ ResponseCallback.setType(this, new TypeToken<MEBSSimpleRep>() {}); }

			@Override
			protected void onSuccess(Object responseObj) {
				onResult((MEBSSimpleRep) responseObj);
			}

			protected void onResult(MEBSSimpleRep response) {
				DataResponse<Boolean> result = ExchangeRegistry.isSuccess(response) ? DataResponse.buildSuccess(Boolean.TRUE) : DataResponse.buildError(String.valueOf(response.getRetCode()), response.getMessage());
				callback.onResponse(result);
			}
		});
	}
}
