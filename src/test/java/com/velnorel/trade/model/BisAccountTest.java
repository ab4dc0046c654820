package com.velnorel.trade.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BisAccountTest {

	@Test
	public void sameExchangeAndAccountIsOneMapKey() {
		Map<BisAccount, String> tokens = new HashMap<BisAccount, String>();
		tokens.put(new BisAccount(3, "8001"), "token");
		assertEquals("token", tokens.get(new BisAccount(3, "8001")));
		assertNull(tokens.get(new BisAccount(4, "8001")));
		assertNull(tokens.get(new BisAccount(3, "8002")));
		assertFalse(new BisAccount(3, null).equals(new BisAccount(3, "8001")));
	}
}
