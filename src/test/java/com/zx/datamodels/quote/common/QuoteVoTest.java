package com.zx.datamodels.quote.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zx.datamodels.quote.entity.QuoteSnap;

import java.util.Arrays;

import org.junit.Test;

public class QuoteVoTest {

	@Test
	public void priceSettersRoundHalfUpToTwoDecimals() {
		QuoteSnap snap = new QuoteSnap();
		snap.setCurrentPrice(1.005);
		assertEquals(1.01, snap.getCurrentPrice(), 0);
		snap.setCurrentPrice(2.344);
		assertEquals(2.34, snap.getCurrentPrice(), 0);
		snap.setCurrentPrice(-2.345);
		assertEquals(-2.35, snap.getCurrentPrice(), 0);
		snap.setAmountRate(0.125F);
		assertEquals(0.13F, snap.getAmountRate(), 0);
	}

	@Test
	public void priceListsAreRoundedIntoANewList() {
		QuoteSnap snap = new QuoteSnap();
		snap.setBuyPrices(Arrays.asList(10.126, null, 3.0));
		assertEquals(Arrays.asList(10.13, null, 3.0), snap.getBuyPrices());
		snap.setBuyPrices(null);
		assertNull(snap.getBuyPrices());
	}

	@Test
	public void notANumberIsKept() {
		QuoteSnap snap = new QuoteSnap();
		snap.setCurrentPrice(Double.NaN);
		assertEquals(Double.NaN, snap.getCurrentPrice(), 0);
	}
}
