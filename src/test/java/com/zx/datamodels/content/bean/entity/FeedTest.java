/*
 * Unit tests for Feed, which turns its resource JSON text into FeedResource objects or null when
 * the text is empty, and for the minute index that DateUtil computes from a date.
 */
package com.zx.datamodels.content.bean.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zx.datamodels.content.bean.FeedResource;
import com.zx.datamodels.utils.DateUtil;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class FeedTest {

	@Test
	public void resourceTextIsParsedIntoResources() {
		Feed feed = new Feed();
		// The JSON array is parsed in order, so index 0 is the first object.
		feed.setResource("[{\"objType\":40,\"objId\":\"12\",\"content\":\"@张三\"},{\"objType\":30,\"objId\":\"7\",\"content\":\"#话题#\"}]");
		List<FeedResource> resources = feed.getResourceList();
		assertEquals(2, resources.size());
		assertEquals(40, resources.get(0).getObjType());
		assertEquals("12", resources.get(0).getObjId());
		assertEquals("#话题#", resources.get(1).getContent());
	}

	@Test
	public void emptyResourceGivesNoList() {
		Feed feed = new Feed();
		feed.setResource("");
		// An empty string gives null rather than an empty list.
		assertNull(feed.getResourceList());
	}

	@Test
	public void minuteIndexOfADateFrom2022On() {
		Calendar at = Calendar.getInstance();
		// Calendar months count from 0, so MARCH is passed as a constant.
		at.set(2024, Calendar.MARCH, 5, 14, 37);
		assertEquals(2403051403L, DateUtil.toMinuteIndex(at.getTime()));
	}
}
