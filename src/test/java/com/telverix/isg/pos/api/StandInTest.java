package com.telverix.isg.pos.api;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;

import standin.LoyaltyStandIn;

/**
 * Starts a fresh stand-in (stubs/) for each test, on the proxy port that config.properties names.
 */
public abstract class StandInTest {

	protected LoyaltyStandIn standIn;

	@Before
	public void startStandIn() throws Exception {
		// A new server for each test means spent points or redeemed coupons never carry over to
		// another test.
		standIn = new LoyaltyStandIn(Integer.parseInt(Config.get("primary_proxy_port")));
	}

	@After
	public void stopStandIn() {
		standIn.stop();
	}

	/**
	 * A till's request map: "till id" and the given key, value pairs.
	 */
	protected static Map request(String[] keyValues) {
		Map map = new HashMap();
		// Set first, so a "Till Id" pair in keyValues overrides it.
		map.put("Till Id", "demo.till1");
		// keyValues must have even length; an odd length throws.
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	protected static Map lookup(String key, String value) {
		Map response = new HashMap();
		new Customer().lookup(request(new String[] { key, value }), response);
		return response;
	}
}
