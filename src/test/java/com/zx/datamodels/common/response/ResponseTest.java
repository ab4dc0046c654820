package com.zx.datamodels.common.response;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResponseTest {

	@Test
	public void onlyCodeZeroIsSuccess() {
		Response response = new Response();
		assertTrue(response.success());
		response.setCode(1);
		assertFalse(response.success());
		response.setCode(-1);
		assertFalse(response.success());
	}

	@Test
	public void builtDataResponsesFollowTheCode() {
		assertTrue(DataResponse.buildSuccess("data").success());
		assertFalse(DataResponse.<String>buildError("-1", "失败").success());
	}
}
