/*
 * Splits a raw payment result string of the form key={value};key={value} into its resultStatus,
 * memo and result parts as soon as it is constructed. A key that is missing, or an empty raw
 * string, leaves the matching field null.
 */
package app.pay;

import android.text.TextUtils;

/**
 * 功能：解析支付宝返回的结果串 resultStatus={..};memo={..};result={..}
 */
public class AlipayResult {

	private String rawResult;

	private String resultStatus;
	private String memo;
	private String result;

	public AlipayResult(String rawResult) {
		this.rawResult = rawResult;
		parse();
	}

	/**
	 * 从结果串中取出各项的值
	 */
	public void parse() {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
		result = getValue(rawResult, "result");
	}

	private static String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// 值以 "};" 或串尾的 "}" 结束
		int end = content.indexOf("};", start);
		if (end < 0) {
			// With no "};" after the value, the last "}" in the whole string ends it. Example:
			// "result={ok}" gives "ok".
			end = content.lastIndexOf("}");
		}
		if (end < start) {
			return null;
		}
		return content.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
