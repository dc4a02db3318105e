/*
 * Builds JSON request strings for adding and looking up customers and for redeeming points and
 * coupons, and parses JSON response strings into Response objects carrying a Status, an ItemStatus
 * and customer or coupon details. Every parser follows one path: parse the text, read
 * response.status, locate the customer, coupon or points object, then read that object's
 * item_status, or fall back to an item_status at the response level when the object is absent. Any
 * exception ends parsing silently, so callers get a partly filled Response. All methods are static
 * and share no state; the two private helpers serve only getCustomerResponse.
 */
package com.telverix.isg.pos.api;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The Class JSONHelper. Contains all methods related to json.
 */
class JSONHelper {

	/**
	 * Gets the adds the customer request.
	 *
	 * @param requestMap
	 *            the request map
	 * @param tillId
	 *            the till id
	 * @param tillPwd
	 *            the till pwd
	 * @return the adds the customer request
	 */
	@SuppressWarnings("unchecked")
	static String getAddCustomerRequest(Map requestMap, String tillId, String tillPwd) {
		// main wraps root, which holds customer and credentials, giving
		// {"root":{"customer":{...},"credentials":{"username":...,"password":...}}}; the till id
		// and password are copied unchanged.
		JSONObject main = new JSONObject();
		JSONObject root = new JSONObject();
		JSONObject customer = new JSONObject();

		// Each core field is sent only when it is non-blank after trimming, and the trimmed text
		// is what goes out: " Ann " becomes "Ann", while "   " leaves firstname out. Map keys are
		// labels with spaces, and "customer id" is renamed to external_id.
		Object fName = requestMap.get("first name");
		if (fName != null && fName.toString().trim().length() > 0) {
			customer.put("firstname", fName.toString().trim());
		}
		Object lName = requestMap.get("last name");
		if (lName != null && lName.toString().trim().length() > 0) {
			customer.put("lastname", lName.toString().trim());
		}
		Object mobile = requestMap.get("mobile number");
		if (mobile != null && mobile.toString().trim().length() > 0) {
			customer.put("mobile", mobile.toString().trim());
		}
		Object customerId = requestMap.get("customer id");
		if (customerId != null && customerId.toString().trim().length() > 0) {
			customer.put("external_id", customerId.toString().trim());
		}
		Object email = requestMap.get("e-mail");
		if (email != null && email.toString().trim().length() > 0) {
			customer.put("email", email.toString().trim());
		}

		JSONObject customFields = new JSONObject();
		JSONArray fields = new JSONArray();
		JSONObject field;
		// Gender must be non-blank after trimming to be sent, but the value put into the field is
		// the original map value, untrimmed.
		Object gender = requestMap.get("gender");
		if (gender != null && gender.toString().trim().length() > 0) {
			field = new JSONObject();
			field.put("name", "gender");
			field.put("value", requestMap.get("gender"));
			fields.add(field);
		}

		// The remaining custom fields are tested only against null, so an empty or blank string is
		// still sent; each becomes a name/value pair appended in this fixed order.
		if (requestMap.get("pin code") != null) {
			field = new JSONObject();
			field.put("name", "pincode");
			field.put("value", requestMap.get("pin code"));
			fields.add(field);
		}

		if (requestMap.get("date of birth") != null) {
			field = new JSONObject();
			field.put("name", "birthday");
			field.put("value", requestMap.get("date of birth"));
			fields.add(field);
		}

		if (requestMap.get("cashier id") != null) {
			field = new JSONObject();
			field.put("name", "cashier_id");
			field.put("value", requestMap.get("cashier id"));
			fields.add(field);
		}

		if (requestMap.get("invoice number") != null) {
			field = new JSONObject();
			field.put("name", "invoice_number");
			field.put("value", requestMap.get("invoice number"));
			fields.add(field);
		}

		// custom_fields is attached only when at least one field was collected, so a map with none
		// of the five custom keys produces a customer object without it.
		if (fields.size() > 0) {
			customFields.put("field", fields);
			customer.put("custom_fields", customFields);
		}

		root.put("customer", customer);

		JSONObject credentials = new JSONObject();
		credentials.put("username", tillId);
		credentials.put("password", tillPwd);
		root.put("credentials", credentials);
		main.put("root", root);
		return main.toJSONString();
	}

	/**
	 * Gets the customer request based on the passed identifier and value
	 *
	 * @param param
	 *            the param
	 * @param value
	 *            the value
	 * @param tillId
	 *            the till id
	 * @param tillPwd
	 *            the till pwd
	 * @return the customer request
	 */
	@SuppressWarnings("unchecked")
	static String getCustomerRequest(String param, String value, String tillId, String tillPwd) {
		// param becomes the key inside customer_identifier, so param "mobile" with value "123"
		// yields {"root":{"customer_identifier":{"mobile":"123"},"credentials":{...}}}. Neither
		// argument is checked for null or blank.
		JSONObject main = new JSONObject();
		JSONObject root = new JSONObject();
		JSONObject customer = new JSONObject();
		customer.put(param, value);
		JSONObject credentials = new JSONObject();
		credentials.put("username", tillId);
		credentials.put("password", tillPwd);
		root.put("customer_identifier", customer);
		root.put("credentials", credentials);
		main.put("root", root);
		return main.toJSONString();
	}

	/**
	 * Gets the external id generator response.
	 *
	 * @param responseStr
	 *            the response str
	 * @return the external id generator response
	 */
	static Response getExternalIDGeneratorResponse(String responseStr) {
		// The Response is created before the try so it is returned even when parsing fails; an
		// exception anywhere below stops filling at that point and keeps only what was already
		// set.
		Response response = new Response();

		try {
			JSONParser parser = new JSONParser();
			JSONObject main = (JSONObject) parser.parse(responseStr);
			// A missing "response" key leaves jresponse null, and the next lookup throws into the
			// catch, returning an empty Response.
			JSONObject jresponse = (JSONObject) main.get("response");

			Status status = new Status();
			// success, code and message must all be present: a missing one makes toString throw,
			// the catch absorbs it, and the Response ends with no status and nothing else.
			JSONObject jstatus = (JSONObject) jresponse.get("status");
			status.setSuccess(jstatus.get("success").toString());
			status.setCode(jstatus.get("code").toString());
			status.setMessage(jstatus.get("message").toString());
			response.setStatus(status);

			CustomerDetails customer = new CustomerDetails();
			JSONObject jcustomer = null;
			// Only the first element of response.customers.customer is read; an empty array leaves
			// jcustomer null so the response-level item_status branch runs. A "customers" value
			// that is not an object, or a "customer" that is not an array, throws
			// ClassCastException and ends parsing.
			if (jresponse.get("customers") != null) {
				JSONObject jcustomers = (JSONObject) jresponse.get("customers");
				JSONArray jarray = (JSONArray) jcustomers.get("customer");
				if (jarray.size() > 0) {
					jcustomer = (JSONObject) jarray.get(0);
				}
			}
			// Only external_id is copied from the customer here; the customer object is attached
			// even when external_id is absent, leaving it at its default.
			if (jcustomer != null) {
				if (jcustomer.get("external_id") != null) {
					customer.setExternal_id(jcustomer.get("external_id").toString());
				}
				response.setCustomer(customer);

				// item status
				Object itemStatusObj = jcustomer.get("item_status");
				if (itemStatusObj != null) {
					ItemStatus itemStatus = new ItemStatus();
					JSONObject jitemstatus = (JSONObject) itemStatusObj;
					itemStatus.setSuccess(jitemstatus.get("success").toString());
					itemStatus.setCode(jitemstatus.get("code").toString());
					itemStatus.setMessage(jitemstatus.get("message").toString());
					response.setItem_status(itemStatus);
				}

			} else {

				// With no customer found, the item status is read from the response level, which
				// is where getErrorResponse writes it.
				if (jresponse.get("item_status") != null) {
					ItemStatus itemStatus = new ItemStatus();
					JSONObject jitemstatus = (JSONObject) jresponse.get("item_status");
					itemStatus.setSuccess(jitemstatus.get("success").toString());
					itemStatus.setCode(jitemstatus.get("code").toString());
					itemStatus.setMessage(jitemstatus.get("message").toString());
					response.setItem_status(itemStatus);
				}

			}
		} catch (Exception ex) {

		}

		return response;
	}

	/**
	 * Gets the adds the customer response.
	 *
	 * @param responseStr
	 *            the response str
	 * @return the adds the customer response
	 */
	static Response getAddCustomerResponse(String responseStr) {
		Response response = new Response();
		try {
			JSONParser parser = new JSONParser();
			JSONObject main = (JSONObject) parser.parse(responseStr);
			JSONObject jresponse = (JSONObject) main.get("response");

			Status status = new Status();
			JSONObject jstatus = (JSONObject) jresponse.get("status");
			status.setSuccess(jstatus.get("success").toString());
			status.setCode(jstatus.get("code").toString());
			status.setMessage(jstatus.get("message").toString());
			response.setStatus(status);

			CustomerDetails customer = new CustomerDetails();
			JSONObject jcustomer = null;
			if (jresponse.get("customers") != null) {
				JSONObject jcustomers = (JSONObject) jresponse.get("customers");
				JSONArray jarray = (JSONArray) jcustomers.get("customer");
				if (jarray.size() > 0) {
					jcustomer = (JSONObject) jarray.get(0);
				}
			} else {
				// Without a "customers" wrapper the single "customer" object is used directly; if
				// that is absent too, jcustomer stays null and the item status comes from the
				// response level.
				jcustomer = (JSONObject) jresponse.get("customer");
			}
			if (jcustomer != null) {
				// customer
				if (jcustomer.get("firstname") != null) {
					customer.setFirstname(jcustomer.get("firstname").toString());
				}
				if (jcustomer.get("lastname") != null) {
					customer.setLastname(jcustomer.get("lastname").toString());
				}
				if (jcustomer.get("external_id") != null) {
					customer.setExternal_id(jcustomer.get("external_id").toString());
				}
				if (jcustomer.get("mobile") != null) {
					customer.setMobile(jcustomer.get("mobile").toString());
				}
				if (jcustomer.get("email") != null) {
					customer.setEmail(jcustomer.get("email").toString());
				}
				response.setCustomer(customer);

				// item status
				Object itemStatusObj = jcustomer.get("item_status");
				if (itemStatusObj != null) {
					ItemStatus itemStatus = new ItemStatus();
					JSONObject jitemstatus = (JSONObject) itemStatusObj;
					itemStatus.setSuccess(jitemstatus.get("success").toString());
					itemStatus.setCode(jitemstatus.get("code").toString());
					itemStatus.setMessage(jitemstatus.get("message").toString());
					response.setItem_status(itemStatus);
				}
			} else {
				if (jresponse.get("item_status") != null) {
					ItemStatus itemStatus = new ItemStatus();
					JSONObject jitemstatus = (JSONObject) jresponse.get("item_status");
					itemStatus.setSuccess(jitemstatus.get("success").toString());
					itemStatus.setCode(jitemstatus.get("code").toString());
					itemStatus.setMessage(jitemstatus.get("message").toString());
					response.setItem_status(itemStatus);
				}
			}
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * Checks for valid response.
	 *
	 * @param responseObj
	 *            the response obj
	 * @return true, if successful
	 */
	static boolean hasValidResponse(Object responseObj) {
		String responseStr = null;
		boolean isValid = false;
		// A null argument leaves responseStr null; parsing then fails inside the try and the
		// method returns false, the same outcome as for malformed text or an unexpected structure.
		if (responseObj != null) {
			responseStr = responseObj.toString();
		}
		try {
			JSONParser parser = new JSONParser();
			JSONObject main = (JSONObject) parser.parse(responseStr);
			JSONObject jresponse = (JSONObject) main.get("response");
			JSONObject jcustomer = null;
			// Same lookup order as getCustomerResponse: first element of customers.customer,
			// otherwise the single customer object.
			if (jresponse.get("customers") != null) {
				JSONObject jcustomers = (JSONObject) jresponse.get("customers");
				JSONArray jarray = (JSONArray) jcustomers.get("customer");
				if (jarray.size() > 0) {
					jcustomer = (JSONObject) jarray.get(0);
				}
			} else if (jresponse.get("customer") != null) {
				jcustomer = (JSONObject) jresponse.get("customer");
			}
			// Valid means the customer found carries both a transactions and an expiry_schedule
			// key, the blocks getCustomerResponse turns into visit counts and expiring points;
			// their contents are not inspected here, only their presence.
			isValid = jcustomer != null && jcustomer.get("transactions") != null
					&& jcustomer.get("expiry_schedule") != null;
		} catch (Exception ex) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Gets the customer response.
	 *
	 * @param responseStr
	 *            the response str
	 * @return the customer response
	 */
	static Response getCustomerResponse(String responseStr) {
		Response response = new Response();
		try {
			JSONParser parser = new JSONParser();
			JSONObject main = (JSONObject) parser.parse(responseStr);
			JSONObject jresponse = (JSONObject) main.get("response");

			Status status = new Status();
			JSONObject jstatus = (JSONObject) jresponse.get("status");
			status.setSuccess(jstatus.get("success").toString());
			status.setCode(jstatus.get("code").toString());
			status.setMessage(jstatus.get("message").toString());
			response.setStatus(status);

			CustomerDetails customer = new CustomerDetails();
			JSONObject jcustomer = null;
			if (jresponse.get("customers") != null) {
				JSONObject jcustomers = (JSONObject) jresponse.get("customers");
				JSONArray jarray = (JSONArray) jcustomers.get("customer");
				if (jarray.size() > 0) {
					jcustomer = (JSONObject) jarray.get(0);
				}
			} else if (jresponse.get("customer") != null) {
				jcustomer = (JSONObject) jresponse.get("customer");
			}
			if (jcustomer != null) {
				// customer
				if (jcustomer.get("firstname") != null) {
					customer.setFirstname(jcustomer.get("firstname").toString());
				}
				if (jcustomer.get("lastname") != null) {
					customer.setLastname(jcustomer.get("lastname").toString());
				}
				if (jcustomer.get("external_id") != null) {
					customer.setExternal_id(jcustomer.get("external_id").toString());
				}
				if (jcustomer.get("mobile") != null) {
					customer.setMobile(jcustomer.get("mobile").toString());
				}
				if (jcustomer.get("email") != null) {
					customer.setEmail(jcustomer.get("email").toString());
				}
				if (jcustomer.get("loyalty_points") != null) {
					customer.setLoyalty_points(jcustomer.get("loyalty_points").toString());
				}
				if (jcustomer.get("current_slab") != null) {
					customer.setCurrent_slab(jcustomer.get("current_slab").toString());
				}
				// Gender from the top level is set first; a "gender" custom field handled further
				// down overwrites it.
				if (jcustomer.get("gender") != null) {
					customer.setGender(jcustomer.get("gender").toString());
				}
				if (jcustomer.get("coupons") != null) {
					// coupons arrives in two shapes: an object wrapping a "coupon" array, or the
					// array itself. The cast to JSONObject throws ClassCastException for the array
					// shape, and the catch re-reads the value as an array. An object without
					// "coupon" leaves couponArray null, which getCouponsForCustomer turns into an
					// empty list.
					JSONArray couponArray = null;
					try {
						JSONObject coupons = (JSONObject) jcustomer.get("coupons");
						if (coupons.get("coupon") != null) {
							couponArray = (JSONArray) coupons.get("coupon");
						}
					} catch (ClassCastException cce) {
						couponArray = (JSONArray) jcustomer.get("coupons");
					}
					customer.setCouponDescriptions(getCouponsForCustomer(couponArray));
				}
				if (jcustomer.get("updated_on") != null) {
					// updated_on is read as yyyy-MM-dd and rewritten as dd/MM/yyyy.
					// DateFormat.parse(String) need not consume the whole text, so a value with a
					// trailing time still parses on its date part; text not starting with a date
					// throws and lastVisit stays unset.
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
					try {
						Date updatedOn = sdf1.parse(jcustomer.get("updated_on").toString());
						String lastVisit = sdf2.format(updatedOn);
						customer.setLastVisit(lastVisit);
					} catch (Exception e) {
					}
				}
				// getNumberOfVisits writes both visit counters onto customer and returns nothing;
				// a transactions value that is not an object throws, skipping every step below.
				if (jcustomer.get("transactions") != null) {
					getNumberOfVisits((JSONObject) jcustomer.get("transactions"), customer);
				}

				if (jcustomer.get("expiry_schedule") != null) {
					// expiry_schedule has the same two shapes as coupons: an object holding a
					// "schedule" array, or a bare array. A value that is neither leaves
					// scheduleArray null and nothing is set.
					JSONArray scheduleArray = null;
					try {
						JSONObject expirySchedule = (JSONObject) jcustomer.get("expiry_schedule");
						if (expirySchedule.get("schedule") != null) {
							scheduleArray = (JSONArray) expirySchedule.get("schedule");
						}
					} catch (ClassCastException cce) {
						try {
							scheduleArray = (JSONArray) jcustomer.get("expiry_schedule");
						} catch (Exception ee) {
							scheduleArray = null;
						}
					}
					// Only the first schedule entry is used, giving the points expiring and their
					// expiry date as the strings sent.
					if (scheduleArray != null && scheduleArray.size() > 0) {
						JSONObject schedule1 = (JSONObject) scheduleArray.get(0);
						if (schedule1.get("points") != null) {
							customer.setPoints_expiring(schedule1.get("points").toString());
						}
						if (schedule1.get("expiry_date") != null) {
							customer.setPoints_expire_by(schedule1.get("expiry_date").toString());
						}
					}
				}

				if (jcustomer.get("custom_fields") != null) {
					JSONObject customFields = (JSONObject) jcustomer.get("custom_fields");
					if (customFields.get("field") != null) {
						JSONArray fields = (JSONArray) customFields.get("field");
						// Fields are matched by name ignoring case; names other than gender,
						// pincode, card_type, scb_cust_flg and birthday are skipped, as is any
						// field lacking a name or a value.
						for (int i = 0; i < fields.size(); i++) {
							JSONObject field = (JSONObject) fields.get(i);
							if (field.get("name") != null && field.get("value") != null) {
								String name = field.get("name").toString();
								String value = field.get("value").toString();
								if (name.equalsIgnoreCase("gender")) {
									customer.setGender(value);
								} else if (name.equalsIgnoreCase("pincode")) {
									customer.setPincode(value);
								} else if (name.equalsIgnoreCase("card_type")) {
									customer.setCardType(value);
								} else if (name.equalsIgnoreCase("scb_cust_flg")) {
									// "Y" or "y" maps to "true"; every other value, including "N"
									// or an empty string, maps to "false".
									if (value.equalsIgnoreCase("Y")) {
										customer.setCoBranded("true");
									} else {
										customer.setCoBranded("false");
									}
								} else if (name.equalsIgnoreCase("birthday")) {
									try {
										customer.setDateMonth(value);
									} catch (Exception e) {
									}
								}
							}
						}
					}
				}

				// The customer is attached only after every block above completes; an exception
				// earlier, such as a bad cast inside custom_fields, skips this line and the item
				// status below.
				response.setCustomer(customer);

				// item status
				Object itemStatusObj = jcustomer.get("item_status");
				if (itemStatusObj != null) {
					ItemStatus itemStatus = new ItemStatus();
					JSONObject jitemstatus = (JSONObject) itemStatusObj;
					itemStatus.setSuccess(jitemstatus.get("success").toString());
					itemStatus.setCode(jitemstatus.get("code").toString());
					itemStatus.setMessage(jitemstatus.get("message").toString());
					response.setItem_status(itemStatus);
				}
			} else {
				if (jresponse.get("item_status") != null) {
					ItemStatus itemStatus = new ItemStatus();
					JSONObject jitemstatus = (JSONObject) jresponse.get("item_status");
					itemStatus.setSuccess(jitemstatus.get("success").toString());
					itemStatus.setCode(jitemstatus.get("code").toString());
					itemStatus.setMessage(jitemstatus.get("message").toString());
					response.setItem_status(itemStatus);
				}
			}
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * Gets the loyalty is redeem response.
	 *
	 * @param responseStr
	 *            the response str
	 * @return the loyalty is redeem response
	 */
	static Response getLoyaltyIsRedeemResponse(String responseStr) {
		Response response = new Response();
		try {
			JSONParser parser = new JSONParser();
			JSONObject main = (JSONObject) parser.parse(responseStr);
			JSONObject jresponse = (JSONObject) main.get("response");

			Status status = new Status();
			JSONObject jstatus = (JSONObject) jresponse.get("status");
			status.setSuccess(jstatus.get("success").toString());
			status.setCode(jstatus.get("code").toString());
			status.setMessage(jstatus.get("message").toString());
			response.setStatus(status);

			JSONObject jpoints = null;
			if (jresponse.get("points") != null) {
				// The item status sits at response.points.redeemable.item_status; when points
				// exists but redeemable does not, no item status is set and there is no fallback
				// to the response level.
				jpoints = (JSONObject) jresponse.get("points");
				JSONObject jredeemable = null;
				if (jpoints.get("redeemable") != null) {
					jredeemable = (JSONObject) jpoints.get("redeemable");
					Object itemStatusObj = jredeemable.get("item_status");
					if (itemStatusObj != null) {
						ItemStatus itemStatus = new ItemStatus();
						JSONObject jitemstatus = (JSONObject) itemStatusObj;
						itemStatus.setSuccess(jitemstatus.get("success").toString());
						itemStatus.setCode(jitemstatus.get("code").toString());
						itemStatus.setMessage(jitemstatus.get("message").toString());
						response.setItem_status(itemStatus);
					}
				}

			} else {
				if (jresponse.get("item_status") != null) {
					ItemStatus itemStatus = new ItemStatus();
					JSONObject jitemstatus = (JSONObject) jresponse.get("item_status");
					itemStatus.setSuccess(jitemstatus.get("success").toString());
					itemStatus.setCode(jitemstatus.get("code").toString());
					itemStatus.setMessage(jitemstatus.get("message").toString());
					response.setItem_status(itemStatus);
				}
			}
		} catch (Exception exp) {

		}
		return response;
	}

	/**
	 * Gets the loyalty redeem request.
	 *
	 * @param requestMap
	 *            the request map
	 * @return the loyalty redeem request
	 */
	@SuppressWarnings("unchecked")
	static String getLoyaltyRedeemRequest(Map requestMap) {
		// Returns null unless "redeem amount" and "transaction id" are present together with a
		// card number or a mobile number. containsKey is used, so a key mapped to null still
		// passes and is sent as null.
		String jsonString = null;
		if (requestMap.containsKey("redeem amount") && requestMap.containsKey("transaction id")
				&& (requestMap.containsKey("customer card number") || requestMap.containsKey("mobile number"))) {
			JSONObject main = new JSONObject();
			JSONObject root = new JSONObject();
			JSONObject redeem = new JSONObject();
			// Values are copied as they are, with no trimming or conversion, so the amount keeps
			// whatever type the caller stored.
			redeem.put("points_redeemed", requestMap.get("redeem amount"));
			redeem.put("transaction_number", requestMap.get("transaction id"));

			JSONObject customerIdentifier = new JSONObject();

			// The card number wins when both identifiers are present; mobile is used only without
			// it.
			if (requestMap.containsKey("customer card number")) {
				customerIdentifier.put("external_id", requestMap.get("customer card number"));
			} else if (requestMap.containsKey("mobile number")) {
				customerIdentifier.put("mobile", requestMap.get("mobile number"));
			}

			redeem.put("customer", customerIdentifier);
			// The single redeem entry is wrapped in an array under root.redeem:
			// {"root":{"redeem":[{"points_redeemed":...,"transaction_number":...,"customer":{"external_id":...}}]}}.
			// No credentials block is added, unlike the customer requests.
			JSONArray redeemArray = new JSONArray();
			redeemArray.add(redeem);

			root.put("redeem", redeemArray);
			main.put("root", root);

			jsonString = main.toJSONString();
		}

		return jsonString;
	}

	/**
	 * Gets the loyalty redeem response.
	 *
	 * @param responseStr
	 *            the response str
	 * @return the loyalty redeem response
	 */
	static Response getLoyaltyRedeemResponse(String responseStr) {
		Response response = new Response();
		try {
			JSONParser parser = new JSONParser();
			JSONObject main = (JSONObject) parser.parse(responseStr);
			JSONObject jresponse = (JSONObject) main.get("response");

			Status status = new Status();
			JSONObject jstatus = (JSONObject) jresponse.get("status");
			status.setSuccess(jstatus.get("success").toString());
			status.setCode(jstatus.get("code").toString());
			status.setMessage(jstatus.get("message").toString());
			response.setStatus(status);

			JSONObject jresponses = null;
			// For a points redemption the item status is nested at
			// response.responses.points.item_status; a responses object without points sets none
			// and does not fall back.
			if (jresponse.get("responses") != null) {
				jresponses = (JSONObject) jresponse.get("responses");
				JSONObject jpoints = null;
				if (jresponses.get("points") != null) {
					jpoints = (JSONObject) jresponses.get("points");
					Object itemStatusObj = jpoints.get("item_status");
					if (itemStatusObj != null) {
						ItemStatus itemStatus = new ItemStatus();
						JSONObject jitemstatus = (JSONObject) itemStatusObj;
						itemStatus.setSuccess(jitemstatus.get("success").toString());
						itemStatus.setCode(jitemstatus.get("code").toString());
						itemStatus.setMessage(jitemstatus.get("message").toString());
						response.setItem_status(itemStatus);
					}
				}
			} else {
				if (jresponse.get("item_status") != null) {
					ItemStatus itemStatus = new ItemStatus();
					JSONObject jitemstatus = (JSONObject) jresponse.get("item_status");
					itemStatus.setSuccess(jitemstatus.get("success").toString());
					itemStatus.setCode(jitemstatus.get("code").toString());
					itemStatus.setMessage(jitemstatus.get("message").toString());
					response.setItem_status(itemStatus);
				}
			}
		} catch (Exception exp) {

		}
		return response;
	}

	/**
	 * Gets the coupon is redeem response.
	 *
	 * @param responseStr
	 *            the response str
	 * @return the coupon is redeem response
	 */
	static Response getCouponIsRedeemResponse(String responseStr) {
		Response response = new Response();
		try {
			JSONParser parser = new JSONParser();
			JSONObject main = (JSONObject) parser.parse(responseStr);
			JSONObject jresponse = (JSONObject) main.get("response");

			Status status = new Status();
			JSONObject jstatus = (JSONObject) jresponse.get("status");
			status.setSuccess(jstatus.get("success").toString());
			status.setCode(jstatus.get("code").toString());
			status.setMessage(jstatus.get("message").toString());
			response.setStatus(status);

			JSONObject jcoupons = null;
			if (jresponse.get("coupons") != null) {
				jcoupons = (JSONObject) jresponse.get("coupons");
				if (jcoupons.get("redeemable") != null) {
					// redeemable is one coupon object; its series_info supplies the discount terms
					// and the category and brand lists.
					JSONObject jredeemable = (JSONObject) jcoupons.get("redeemable");
					CouponDetails coupon = new CouponDetails();
					if (jredeemable.get("code") != null) {
						coupon.setCode(jredeemable.get("code").toString());
					}
					if (jredeemable.get("is_redeemable") != null) {
						coupon.setIs_redeemable(jredeemable.get("is_redeemable").toString());
					}

					// Each list collects the category labels of one hierarchy level, numbered by
					// its trailing tag comment; brandName collects brand labels.
					List companyList = new ArrayList();// tag - 0
					List divisionList = new ArrayList();// tag - 1
					List groupList = new ArrayList();// tag - 2
					List departmentList = new ArrayList();// tag - 3
					List classList = new ArrayList();// tag - 4
					List subClassList = new ArrayList();// tag - 5
					List brandName = new ArrayList();

					if (jredeemable.get("series_info") != null) {
						JSONObject jseriesInfo = (JSONObject) jredeemable.get("series_info");
						if (jseriesInfo.get("series_code") != null) {
							coupon.setSeries_code(jseriesInfo.get("series_code").toString());
						}

						if (jseriesInfo.get("valid_with_discounted_item") != null) {
							coupon.setValid_with_discounted(jseriesInfo.get("valid_with_discounted_item").toString());
						}

						if (jseriesInfo.get("discount_on") != null) {
							coupon.setDiscount_on(jseriesInfo.get("discount_on").toString());
						}

						if (jseriesInfo.get("discount_type") != null) {
							coupon.setDiscount_type(jseriesInfo.get("discount_type").toString());
						}

						if (jseriesInfo.get("discount_value") != null) {
							coupon.setDiscount_value(jseriesInfo.get("discount_value").toString());
						}

						if (jseriesInfo.get("min_bill_amount") != null) {
							coupon.setMin_bill_amount(jseriesInfo.get("min_bill_amount").toString());
						}

						if (jseriesInfo.get("categories") != null) {
							JSONObject jcategories = (JSONObject) jseriesInfo.get("categories");
							if (jcategories.get("category") != null) {
								JSONArray jcategory = (JSONArray) jcategories.get("category");
								for (int i = 0; i < jcategory.size(); i++) {
									if (jcategory.get(i) != null) {
										JSONObject category = (JSONObject) jcategory.get(i);
										// Level is compared as a string, so only "0" to "5" are
										// kept and a level such as "6" or "01" is dropped. A
										// category without a label still adds an empty string to
										// its level's list.
										if (category.get("level") != null) {
											String level = category.get("level").toString();
											String label = "";
											if (category.get("label") != null) {
												label = category.get("label").toString();
											}

											if (level.equalsIgnoreCase("0")) {
												companyList.add(label);
											} else if (level.equalsIgnoreCase("1")) {
												divisionList.add(label);
											} else if (level.equalsIgnoreCase("2")) {
												groupList.add(label);
											} else if (level.equalsIgnoreCase("3")) {
												departmentList.add(label);
											} else if (level.equalsIgnoreCase("4")) {
												classList.add(label);
											} else if (level.equalsIgnoreCase("5")) {
												subClassList.add(label);
											}
										}

									}
								}
							}
						}

						if (jseriesInfo.get("brands") != null) {
							JSONObject jbrands = (JSONObject) jseriesInfo.get("brands");
							if (jbrands.get("brand") != null) {
								JSONArray jbrand = (JSONArray) jbrands.get("brand");
								for (int i = 0; i < jbrand.size(); i++) {
									if (jbrand.get(i) != null) {
										JSONObject brand = (JSONObject) jbrand.get(i);
										if (brand.get("label") != null) {
											// Brands without a label are skipped, unlike
											// categories, so brandName holds only real labels.
											brandName.add(brand.get("label").toString());
										}
									}
								}
							}
						}
					}
					// The lists are set even when series_info is absent, so whenever redeemable is
					// present and parsing reaches here, the coupon carries all seven lists,
					// possibly empty.
					coupon.setCompanyHierarchy(companyList);
					coupon.setDivisionHierarchy(divisionList);
					coupon.setGroupHierarchy(groupList);
					coupon.setDepartmentHierarchy(departmentList);
					coupon.setClassHierarchy(classList);
					coupon.setSubClassHierarchy(subClassList);
					coupon.setBrandName(brandName);
					response.setCoupon(coupon);

					// item status
					Object itemStatusObj = jredeemable.get("item_status");
					if (itemStatusObj != null) {
						ItemStatus itemStatus = new ItemStatus();
						JSONObject jitemstatus = (JSONObject) itemStatusObj;
						itemStatus.setSuccess(jitemstatus.get("success").toString());
						itemStatus.setCode(jitemstatus.get("code").toString());
						itemStatus.setMessage(jitemstatus.get("message").toString());
						response.setItem_status(itemStatus);
					}
				}

			} else {
				if (jresponse.get("item_status") != null) {
					ItemStatus itemStatus = new ItemStatus();
					JSONObject jitemstatus = (JSONObject) jresponse.get("item_status");
					itemStatus.setSuccess(jitemstatus.get("success").toString());
					itemStatus.setCode(jitemstatus.get("code").toString());
					itemStatus.setMessage(jitemstatus.get("message").toString());
					response.setItem_status(itemStatus);
				}
			}
		} catch (Exception exp) {

		}
		return response;
	}

	/**
	 * Gets the coupon redeem request.
	 *
	 * @param requestMap
	 *            the request map
	 * @return the coupon redeem request
	 */
	@SuppressWarnings("unchecked")
	static String getCouponRedeemRequest(Map requestMap) {
		String jsonString = null;
		// Returns null unless "coupon number" and either "customer id" or "mobile number" are
		// present; customer id wins over mobile number when both are given.
		if (requestMap.containsKey("coupon number")
				&& (requestMap.containsKey("customer id") || requestMap.containsKey("mobile number"))) {
			JSONObject main = new JSONObject();
			JSONObject root = new JSONObject();
			JSONArray coupons = new JSONArray();
			JSONObject coupon = new JSONObject();
			coupon.put("code", requestMap.get("coupon number"));
			// A transaction block is added only with "bill number"; the amount goes inside it only
			// when also given, so an amount without a bill number is dropped.
			if (requestMap.containsKey("bill number")) {
				JSONObject transaction = new JSONObject();
				transaction.put("number", requestMap.get("bill number"));
				if (requestMap.containsKey("transaction amount")) {
					transaction.put("amount", requestMap.get("transaction amount"));
				}
				coupon.put("transaction", transaction);
			}

			JSONObject customer = new JSONObject();
			if (requestMap.containsKey("customer id")) {
				customer.put("external_id", requestMap.get("customer id"));
			} else if (requestMap.containsKey("mobile number")) {
				customer.put("mobile", requestMap.get("mobile number"));
			}
			coupon.put("customer", customer);
			coupons.add(coupon);

			// Output shape:
			// {"root":{"coupon":[{"code":...,"transaction":{...},"customer":{...}}]}}, again
			// without credentials.
			root.put("coupon", coupons);
			main.put("root", root);

			jsonString = main.toJSONString();
		}

		return jsonString;
	}

	/**
	 * Gets the coupon redeem response.
	 *
	 * @param responseStr
	 *            the response str
	 * @return the coupon redeem response
	 */
	static Response getCouponRedeemResponse(String responseStr) {
		Response response = new Response();
		try {
			JSONParser parser = new JSONParser();
			JSONObject main = (JSONObject) parser.parse(responseStr);
			JSONObject jresponse = (JSONObject) main.get("response");

			Status status = new Status();
			JSONObject jstatus = (JSONObject) jresponse.get("status");
			status.setSuccess(jstatus.get("success").toString());
			status.setCode(jstatus.get("code").toString());
			status.setMessage(jstatus.get("message").toString());
			response.setStatus(status);

			JSONObject jcoupons = null;
			if (jresponse.get("coupons") != null) {
				jcoupons = (JSONObject) jresponse.get("coupons");
				JSONObject jcoupon = null;
				if (jcoupons.get("coupon") != null) {
					// coupons.coupon is read as a single object here; an array value throws
					// ClassCastException and leaves the Response with only its status.
					jcoupon = (JSONObject) jcoupons.get("coupon");

					// item status
					Object itemStatusObj = jcoupon.get("item_status");
					if (itemStatusObj != null) {
						ItemStatus itemStatus = new ItemStatus();
						JSONObject jitemstatus = (JSONObject) itemStatusObj;
						itemStatus.setSuccess(jitemstatus.get("success").toString());
						itemStatus.setCode(jitemstatus.get("code").toString());
						itemStatus.setMessage(jitemstatus.get("message").toString());
						response.setItem_status(itemStatus);
					}
				}
			} else {
				if (jresponse.get("item_status") != null) {
					ItemStatus itemStatus = new ItemStatus();
					JSONObject jitemstatus = (JSONObject) jresponse.get("item_status");
					itemStatus.setSuccess(jitemstatus.get("success").toString());
					itemStatus.setCode(jitemstatus.get("code").toString());
					itemStatus.setMessage(jitemstatus.get("message").toString());
					response.setItem_status(itemStatus);
				}
			}
		} catch (Exception exp) {

		}
		return response;
	}

	/**
	 * Gets the coupons for customer.
	 *
	 * @param couponArray
	 *            the coupon array
	 * @return the coupons for customer
	 */
	private static List getCouponsForCustomer(JSONArray couponArray) {
		// The TreeMap orders keys as strings; with the dashes removed from a yyyy-MM-dd date,
		// string order equals date order, so descriptions come out soonest-expiring first.
		Map map = new TreeMap();
		List couponDescriptions = new ArrayList();
		String validTill, description;
		if (couponArray != null && couponArray.size() > 0) {
			JSONObject coupon;
			for (int i = 0; i < couponArray.size(); i++) {
				coupon = (JSONObject) couponArray.get(i);
				// A coupon is kept only when its redeemed flag reads "false" in any case and
				// valid_till is present; a missing redeemed flag excludes it, as does a missing
				// description below.
				if (coupon.get("redeemed") != null && coupon.get("redeemed").toString().equalsIgnoreCase("false")
						&& coupon.get("valid_till") != null) {

					validTill = coupon.get("valid_till").toString().replaceAll("-", "");
					if (coupon.get("description") != null) {
						description = coupon.get("description").toString();
						// Coupons valid till the same date are all kept: a trailing space sorts the later one just after.
						while (map.containsKey(validTill)) {
							validTill = validTill + " ";
						}
						map.put(validTill, description);
					}
				}
			}
		}
		// Walking the sorted key set yields descriptions in key order; a null or empty input gives
		// an empty list, not null.
		if (map.size() > 0) {
			Set set = map.keySet();
			Iterator iterator = set.iterator();
			while (iterator.hasNext()) {
				couponDescriptions.add(map.get(iterator.next()));
			}
		}
		return couponDescriptions;
	}

	/**
	 * Gets the number of visits.
	 *
	 * @param transactions
	 *            the transactions
	 * @param customer
	 *            the customer
	 */
	private static void getNumberOfVisits(JSONObject transactions, CustomerDetails customer) {
		// A missing transaction array skips counting and both counters stay at zero.
		Object array = transactions.get("transaction");
		int threeCount = 0;
		int twelveCount = 0;
		if (array != null) {
			JSONArray transactionsArray = (JSONArray) array;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The cutoffs are now minus three months and now minus twelve months, at the current
			// time of day.
			Calendar cal1 = Calendar.getInstance();
			cal1.add(Calendar.MONTH, -3);
			Date three = cal1.getTime();
			Calendar cal2 = Calendar.getInstance();
			cal2.add(Calendar.MONTH, -12);
			Date twelve = cal2.getTime();
			JSONObject transaction;
			for (int i = 0; i < transactionsArray.size(); i++) {
				// An entry that is not an object throws ClassCastException outside the inner try,
				// leaving this method and ending parsing in the caller's catch.
				transaction = (JSONObject) transactionsArray.get(i);
				if (transaction.get("created_date") != null) {
					try {
						Date d = sdf.parse(transaction.get("created_date").toString());
						// The comparison is strict, so a date equal to a cutoff is not counted. A
						// visit two months ago passes the first test and raises both counters; one
						// eight months ago raises only twelveCount; one fourteen months ago raises
						// neither.
						if (d.compareTo(three) > 0) {
							threeCount++;
							twelveCount++;
						} else if (d.compareTo(twelve) > 0) {
							twelveCount++;
						}
					} catch (Exception ex) {

					}
				}
			}
		}
		// Counts are stored as decimal strings, "0" when nothing matched.
		customer.setVisitsInThreeMonths(threeCount + "");
		customer.setVisitsInTwelveMonths(twelveCount + "");

	}

	/**
	 * code, success and message fill only item_status; the top-level status is fixed to success
	 * "false", code "500" and a fixed message. The shape matches what the parsers read, and with
	 * no customer, points or coupons present, they take the item status from the response level.
	 */
	static String getErrorResponse(String code, String success, String message) {
		JSONObject main = new JSONObject();
		JSONObject response = new JSONObject();

		JSONObject status = new JSONObject();
		status.put("success", "false");
		status.put("code", "500");
		status.put("message", "All the requests have failed.");
		response.put("status", status);

		JSONObject itemStatus = new JSONObject();
		itemStatus.put("success", success);
		itemStatus.put("code", code);
		itemStatus.put("message", message);
		response.put("item_status", itemStatus);

		main.put("response", response);
		return main.toJSONString();
	}

}
