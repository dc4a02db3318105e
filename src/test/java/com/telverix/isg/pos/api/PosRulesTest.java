package com.telverix.isg.pos.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The rules and error paths that the calls rest on, against the stand-in.
 */
public class PosRulesTest extends StandInTest {

	/**
	 * A refusal has two parts: the call returns false, and the message lands under
	 * "ItemStatusMessage".
	 */
	private static void assertRefused(boolean result, Map response, String message) {
		assertFalse(result);
		assertEquals(message, response.get("ItemStatusMessage"));
	}

	/**
	 * Each request lacks a key that the call needs; the calls test shows which keys are enough.
	 * Lookup refuses "mobile number" because it identifies by "customer mobile" or "customer card
	 * number", and its message differs from the rest.
	 */
	@Test
	public void callsWithoutTheirRequiredKeysAreRefused() {
		Map response = new HashMap();
		assertRefused(new Customer().enroll(request(new String[] { "first name", "Kiran" }), response), response, "Insufficient data in Request Map");
		response = new HashMap();
		assertRefused(new Customer().lookup(request(new String[] { "mobile number", "9000000001" }), response), response, "Insufficient input available.");
		response = new HashMap();
		assertRefused(new Loyalty().isRedeem(request(new String[] { "mobile number", "9000000001" }), response), response, "Insufficient data in Request Map");
		response = new HashMap();
		assertRefused(new Loyalty().redeem(request(new String[] { "mobile number", "9000000001", "redeem amount", "10" }), response), response, "Insufficient data in Request Map");
		response = new HashMap();
		assertRefused(new Coupon().isRedeem(request(new String[] { "coupon number", "TEN4ASHA" }), response), response, "Insufficient data in Request Map");
		response = new HashMap();
		assertRefused(new Coupon().redeem(request(new String[] { "mobile number", "9000000001" }), response), response, "Insufficient data in Request Map");
	}

	@Test
	public void enrolmentByMobileAloneTakesTheGeneratedCardNumber() {
		Map response = new HashMap();
		// With no customer id, the server's /idgen/generate hands out a new external_id for this
		// mobile. customer/add then registers the mobile under that id, so the returned card
		// number finds it again.
		assertTrue(new Customer().enroll(request(new String[] { "mobile number", "9000000201" }), response));
		String cardNumber = (String) response.get("Card Number");
		assertNotNull(cardNumber);
		assertEquals("9000000201", lookup("customer card number", cardNumber).get("Customer Mobile"));
	}

	@Test
	public void couponCheckEnrolsAnUnregisteredMobileAndChecksAgain() {
		Map response = new HashMap();
		// The server checks the customer before the coupon, so an unknown id gives 701 even for a
		// known code.
		new Coupon().isRedeem(request(new String[] { "coupon number", "WELCOME10", "customer id", "CARD7777" }), response);
		assertEquals("701", response.get("ItemStatusCode"));

		response = new HashMap();
		// The mobile is not registered yet. The expected 700 and the later lookup by "customer
		// mobile" show the call enrolled it and then checked again.
		assertTrue(new Coupon().isRedeem(request(new String[] { "coupon number", "WELCOME10", "mobile number", "9000000333" }), response));
		assertEquals("700", response.get("ItemStatusCode"));
		assertEquals("WELCOME10", response.get("COUPON_NO"));
		assertEquals("1000", lookup("customer mobile", "9000000333").get("ItemStatusCode"));

		// The customer id is registered under another mobile: enrolment fails once and 701 is reported.
		response = new HashMap();
		new Coupon().isRedeem(request(new String[] { "coupon number", "WELCOME10", "mobile number", "9000000444", "customer id", "CARD1001" }), response);
		assertEquals("701", response.get("ItemStatusCode"));
	}

	@Test
	public void couponRedeemedTwiceIsRefusedTheSecondTime() {
		Map request = request(new String[] { "coupon number", "TEN4ASHA", "customer id", "CARD1001" });
		Map response = new HashMap();
		// The first redemption sets the coupon's redeemed flag in server memory; the identical
		// second request then hits the 703 branch.
		new Coupon().redeem(request, response);
		assertEquals("700", response.get("ItemStatusCode"));
		response = new HashMap();
		new Coupon().redeem(request, response);
		assertEquals("703", response.get("ItemStatusCode"));
		// Response Code follows the item: a failed item makes the server's top status 500 rather
		// than 200.
		assertEquals("500", response.get("Response Code"));
	}

	@Test
	public void pointsBeyondTheBalanceAreNotRedeemable() {
		Map response = new HashMap();
		// The server needs 0 < points <= balance, so 81 failing means CARD1002 holds at most 80
		// points.
		new Loyalty().isRedeem(request(new String[] { "customer id", "CARD1002", "redeem amount", "81" }), response);
		assertEquals("811", response.get("ItemStatusCode"));
		assertEquals("500", response.get("Response Code"));
	}

	@Test
	public void lookupDerivesVisitsExpiringPointsCouponsAndName() {
		// The seed stores transaction, expiry and coupon dates as days from today, and the server
		// turns them into real dates at startup. These counts therefore do not depend on the run
		// date.
		Map response = lookup("customer card number", "CARD1001");
		assertEquals("2", response.get("Visit in last 3 months"));
		assertEquals("3", response.get("Visit in last 12 months"));
		assertEquals("150", response.get("Points Expiring in 1 month"));
		assertEquals(Arrays.asList(new String[] { "Rs 200 off Acme footwear", "10% off on the bill" }), response.get("Discription of all the coupons"));
		assertEquals("true", response.get("Co-branded"));
		assertEquals("Asha Rao", response.get("Customer Name"));
		assertEquals("Platinum", response.get("Card Type"));

		response = lookup("customer mobile", "9000000002");
		assertEquals("0", response.get("Visit in last 12 months"));
		assertEquals("0", response.get("Points Expiring in 1 month"));
		assertEquals("false", response.get("Co-branded"));
		assertEquals(Arrays.asList(new String[] { "Welcome 10% off", "Free gift wrap" }), response.get("Discription of all the coupons"));
	}

	@Test
	public void tillPasswordIsDerivedFromTheOuCodeElseTakenFromTheRequest() {
		lookup("customer card number", "CARD1001");
		// The server keeps the last Basic credentials as "user:password". Removing the
		// "demo.till1:" prefix leaves the password derived for that till.
		String derived = standIn.lastCredentials().substring("demo.till1:".length());
		new Customer().lookup(request(new String[] { "Till Id", "DEMO.till1", "customer card number", "CARD1001" }), new HashMap());
		// An upper-cased till id must yield the same derived password.
		assertEquals("DEMO.till1:" + derived, standIn.lastCredentials());

		// "other.till1" is expected not to derive a password, so the request's "password" is sent
		// as is. The next two calls check that points and coupons do the same.
		new Customer().lookup(request(new String[] { "Till Id", "other.till1", "password", "secret", "customer card number", "CARD1001" }), new HashMap());
		assertEquals("other.till1:secret", standIn.lastCredentials());
		new Loyalty().isRedeem(request(new String[] { "Till Id", "other.till1", "password", "secret", "customer id", "CARD1001", "redeem amount", "10" }), new HashMap());
		assertEquals("other.till1:secret", standIn.lastCredentials());
		new Coupon().isRedeem(request(new String[] { "Till Id", "other.till1", "password", "secret", "customer id", "CARD1001", "coupon number", "TEN4ASHA" }), new HashMap());
		assertEquals("other.till1:secret", standIn.lastCredentials());
	}

	@Test
	public void unreachableApiIsReported() {
		// With the server stopped, every call fails to connect.
		standIn.stop();
		Map response = new HashMap();
		assertRefused(new Customer().lookup(request(new String[] { "customer mobile", "9000000001" }), response), response, "Error calling API. Check proxy settings.");
		response = new HashMap();
		assertRefused(new Coupon().redeem(request(new String[] { "coupon number", "TEN4ASHA", "customer id", "CARD1001" }), response), response, "Error calling API. Check proxy settings.");
		response = new HashMap();
		assertRefused(new Loyalty().redeem(request(new String[] { "customer card number", "CARD1001", "redeem amount", "10", "transaction id", "T-2" }), response), response, "Error calling API. Check proxy settings.");
		response = new HashMap();
		// Enrolment by mobile alone expects a message about generating the Customer ID, not about
		// calling the API.
		assertRefused(new Customer().enroll(request(new String[] { "mobile number", "9000000201" }), response), response, "Error generating Customer ID");
	}
}
