package com.zx.datamodels.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void emptyAndBlank() {
		assertTrue(StringUtils.isEmpty(null));
		assertTrue(StringUtils.isEmpty(""));
		assertFalse(StringUtils.isEmpty(" "));
		assertTrue(StringUtils.isBlank(" \t"));
		assertEquals("x", StringUtils.defaultIfEmpty("", "x"));
	}

	@Test
	public void numbersAreDigitsOnly() {
		assertTrue(StringUtils.isNumber("0123"));
		assertFalse(StringUtils.isNumber("-1"));
		assertFalse(StringUtils.isNumber("1.5"));
		assertFalse(StringUtils.isNumber(""));
		assertFalse(StringUtils.isNumber(null));
	}

	@Test
	public void commaListDropsEmptyParts() {
		assertEquals(Arrays.asList("a.jpg", "b.jpg", "c"), StringUtils.splitToListByComma(" a.jpg,b.jpg,, c "));
		assertEquals(Collections.emptyList(), StringUtils.splitToListByComma(null));
	}

	@Test
	public void htmlTagsAreRemoved() {
		assertEquals("标题 正文", StringUtils.delHTMLTag("<p>标题 <b>正文</b><img src=\"x.png\"/></p>"));
		assertNull(StringUtils.delHTMLTag(null));
	}
}
