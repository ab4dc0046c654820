package app.callback;

import android.text.TextUtils;

import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class CharsetStringRequest extends HttpHeaderParser {

	/**
	 * Returns the charset named in the Content-Type header.
	 * 
	 * @param headers
	 *            The headers to inspect for charset specifications. Fall back to <code>UTF-8</code> if no charset is specified
	 * @return the charset name
	 */
	public static String parseCharset(Map<String, String> headers) {
		String charset = null;

		String contentType = headers.get("Content-Type");
		if (contentType != null) {
			// The first segment is the media type, so the scan starts at index 1. "text/html;
			// charset=GBK" yields "GBK".
			String[] params = contentType.split(";");
			for (int i = 1; i < params.length; i++) {
				String[] pair = params[i].trim().split("=");
				if (pair.length == 2) {
					// The name match is case-sensitive and the value is kept as written;
					// "charset=" with no value is skipped, and UTF-8 is used.
					if (pair[0].equals("charset")) {
						charset = pair[1];
						break;
					}
				}
			}
		}

		if (TextUtils.isEmpty(charset)) {
			charset = "UTF-8";
		}
		return charset;
	}
}
