package com.zx.datamodels.common.request;

import java.util.Collections;
import java.util.Map;

public class  XmlRequest {


	/**
	 * Uses the runtime class's simple name, so all instances of one class share a single key.
	 */
	public String getCacheKey() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Returns a Map of HTTP headers for this request.
	 */
	public Map<String, String> getHeaders() {
		return Collections.emptyMap();
	}
}
