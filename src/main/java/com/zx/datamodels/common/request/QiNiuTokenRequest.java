/*
 * Extends Request with a bucket name and a list of key strings. The list reference is stored
 * without copying, and both fields stay null until set.
 */
package com.zx.datamodels.common.request;

import java.util.List;

public class QiNiuTokenRequest extends Request {

	private static final long serialVersionUID = 69119052069417395L;

	private String bucket;
	private List<String> keys;

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public List<String> getKeys() {
		return keys;
	}

	public void setKeys(List<String> keys) {
		this.keys = keys;
	}
}
