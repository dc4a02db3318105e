/*
 * Each test builds a till request through StandInTest.request, which adds "Till Id", makes one
 * library call against the local server started before each test, and checks the boolean plus the
 * response map. Server state is fresh for every test, so enrolments and redemptions made here do
 * not carry over. Some expected codes follow from that server's logic: 1000 for customer calls,
 * 800 for points and 700 for coupons.
 */
package com.telverix.isg.pos.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * One test for each public call, as a till makes it, against the stand-in.
 */
public class PosCallsTest extends StandInTest {

	@Test
	public void enrollsByCustomerId() {
		// The response map starts empty, so every key asserted below was written by the call.
		Map response = new HashMap();
		// Keys are given here in title case and in other tests in lower case, so both spellings
		// are expected to work.
		assertTrue(new Customer().enroll(request(new String[] { "Customer ID", "CARD9001", "Mobile Number", "9000000101", "First Name", "Meera", "Last Name", "Núñez" }), response));
		assertEquals("200", response.get("Response Code"));
		assertEquals("1000", response.get("ItemStatusCode"));
		assertEquals("CARD9001", response.get("Card Number"));
		assertEquals("Meera", response.get("First Name"));
		assertEquals("Núñez", response.get("Last Name"));
	}

	@Test
	public void looksUpAnEnrolledCustomer() {
		// Enrolment goes to a throwaway map. The server stores the new customer with
		// loyalty_points 0, which is why "Total Points" is "0" below.
		new Customer().enroll(request(new String[] { "customer id", "CARD9002", "mobile number", "9000000102", "first name", "Meera", "last name", "Iyer", "gender", "F" }), new HashMap());
		Map response = new HashMap();
		assertTrue(new Customer().lookup(request(new String[] { "customer card number", "CARD9002" }), response));
		assertEquals("1000", response.get("ItemStatusCode"));
		assertEquals("9000000102", response.get("Customer Mobile"));
		// The expected name is first and last name joined by one space: "Meera" and "Iyer" give
		// "Meera Iyer".
		assertEquals("Meera Iyer", response.get("Customer Name"));
		assertEquals("F", response.get("Gender"));
		assertEquals("0", response.get("Total Points"));
	}

	@Test
	public void checksPointsRedeemable() {
		Map response = new HashMap();
		assertTrue(new Loyalty().isRedeem(request(new String[] { "mobile number", "9000000001", "redeem amount", "500" }), response));
		assertEquals("200", response.get("Response Code"));
		assertEquals("800", response.get("ItemStatusCode"));
	}

	@Test
	public void redeemsPointsFromTheBalance() {
		Map response = new HashMap();
		// The balance follows from this test: redeeming 500 leaves 700, so the seeded balance was
		// 1200.
		assertTrue(new Loyalty().redeem(request(new String[] { "customer card number", "CARD1001", "redeem amount", "500", "transaction id", "T-1" }), response));
		assertEquals("800", response.get("ItemStatusCode"));
		assertEquals("700", lookup("customer card number", "CARD1001").get("Total Points"));
	}

	@Test
	public void checksCouponWithItsSeries() {
		Map response = new HashMap();
		// Only the isredeemable path attaches the coupon's series_info. The COUPON_* fields below
		// come from that series, some as lists.
		assertTrue(new Coupon().isRedeem(request(new String[] { "coupon number", "TEN4ASHA", "customer id", "CARD1001" }), response));
		assertEquals("700", response.get("ItemStatusCode"));
		assertEquals("true", response.get("IS_REDEEMABLE"));
		assertEquals("S10", response.get("COUPON_SERIES_CODE"));
		assertEquals("PERC", response.get("COUPON_DISC_TYPE"));
		assertEquals("10", response.get("COUPON_DISC_VALUE"));
		assertEquals("500", response.get("COUPON_MIN_BILL_AMNT"));
		assertEquals(Arrays.asList(new String[] { "Telverix Retail" }), response.get("COUPON_ITEM_HRCHY_CMPNY"));
		assertEquals(Arrays.asList(new String[] { "Menswear" }), response.get("COUPON_ITEM_HRCHY_DEP"));
		assertEquals(Arrays.asList(new String[] { "Acme" }), response.get("COUPON_BRND_NAME"));
	}

	@Test
	public void redeemsCoupon() {
		Map response = new HashMap();
		assertTrue(new Coupon().redeem(request(new String[] { "coupon number", "ACME200", "mobile number", "9000000001", "bill number", "B-7", "transaction amount", "1500" }), response));
		assertEquals("200", response.get("Response Code"));
		assertEquals("700", response.get("ItemStatusCode"));
	}
}
