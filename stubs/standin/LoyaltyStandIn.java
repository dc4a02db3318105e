/*
 * STAND-IN, not part of the library: a small working replacement for the loyalty platform
 * (REST API v1.1), its external ID generator and the store center, which can't be had here.
 * One HTTP server on localhost. It takes the platform calls as the HTTP proxy that
 * config.properties names (routed by path, whatever the host), and serves the external ID
 * generator (/idgen/generate) and the store center (/storecenter/customer/...) directly.
 * JSON bodies are read only when sent as application/json. State is kept in memory, seeded
 * from loyalty-data.json beside this file. It does not check till credentials (sign-in is not
 * rebuilt); it keeps the last call's, for the tests to read.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class LoyaltyStandIn implements HttpHandler {

	private final HttpServer server;
	private final List customers = new ArrayList();
	private final Map series = new HashMap();
	private final Map generatedIds = new HashMap();
	private int nextId = 1;
	private String lastCredentials;

	/**
	 * Seeds the state from loyalty-data.json and starts serving on localhost at the given port.
	 */
	public LoyaltyStandIn(int port) throws Exception {
		JSONObject data = (JSONObject) new JSONParser().parse(new InputStreamReader(LoyaltyStandIn.class.getResourceAsStream("loyalty-data.json"), "UTF-8"));
		JSONArray seriesArray = (JSONArray) data.get("series");
		for (int i = 0; i < seriesArray.size(); i++) {
			JSONObject seriesInfo = (JSONObject) seriesArray.get(i);
			series.put(seriesInfo.get("series_code"), seriesInfo);
		}
		JSONArray seeded = (JSONArray) data.get("customers");
		for (int i = 0; i < seeded.size(); i++) {
			JSONObject customer = (JSONObject) seeded.get(i);
			customer.put("updated_on", date(customer.get("updated_on")));
			dates(customer, "transactions", "transaction", "created_date");
			dates(customer, "expiry_schedule", "schedule", "expiry_date");
			dates(customer, "coupons", "coupon", "valid_till");
			customers.add(customer);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The Basic credentials of the last call, as "user:password".
	 */
	public synchronized String lastCredentials() {
		return lastCredentials;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		new LoyaltyStandIn(port);
		System.out.println("Loyalty stand-in listening on localhost:" + port + " (Ctrl-C stops it)");
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String op = path.replaceFirst("^/(v1\\.1|storecenter)/", "");
		Map query = query(exchange.getRequestURI().getRawQuery());
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		lastCredentials = authorization != null ? new String(Base64.decodeBase64(authorization.substring("Basic ".length())), "UTF-8") : null;
		int code = 200;
		JSONObject answer = null;
		try {
			String body = read(exchange.getRequestBody());
			JSONObject root = "application/json".equals(exchange.getRequestHeaders().getFirst("Content-Type")) && body.startsWith("{") ? (JSONObject) ((JSONObject) new JSONParser().parse(body)).get("root") : null;
			if (op.equals("customer/add")) {
				answer = answer(addCustomer((JSONObject) root.get("customer")), "customers", "customer", true);
			} else if (op.equals("customer/get")) {
				Map identifier = root != null ? (Map) root.get("customer_identifier") : query;
				answer = answer(getCustomer(identifier), "customers", "customer", true);
			} else if (op.equals("points/isredeemable")) {
				answer = answer(points(query, query.get("points"), false), "points", "redeemable", false);
			} else if (op.equals("points/redeem")) {
				JSONObject redeem = (JSONObject) ((JSONArray) root.get("redeem")).get(0);
				answer = answer(points((Map) redeem.get("customer"), redeem.get("points_redeemed"), true), "responses", "points", false);
			} else if (op.equals("coupon/isredeemable")) {
				answer = answer(coupon(query, query.get("code"), false), "coupons", "redeemable", false);
			} else if (op.equals("coupon/redeem")) {
				JSONObject coupon = (JSONObject) ((JSONArray) root.get("coupon")).get(0);
				answer = answer(coupon((Map) coupon.get("customer"), coupon.get("code"), true), "coupons", "coupon", false);
			} else if (path.equals("/idgen/generate")) {
				answer = answer(generateId((String) query.get("mobile")), "customers", "customer", true);
			} else {
				code = 404;
			}
		} catch (Exception exp) {
			code = 400;
		}
		byte[] bytes = answer != null ? answer.toJSONString().getBytes("UTF-8") : new byte[0];
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(code, bytes.length > 0 ? bytes.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * customer/add: registers root.customer unless its mobile or external_id is taken.
	 * A mobile that the ID generator served is registered under the generated external_id.
	 */
	private JSONObject addCustomer(JSONObject request) {
		String mobile = (String) request.get("mobile");
		String externalId = (String) request.get("external_id");
		if (externalId == null && mobile != null) {
			externalId = (String) generatedIds.get(mobile);
		}
		JSONObject customer = new JSONObject();
		customer.put("firstname", request.get("firstname"));
		customer.put("lastname", request.get("lastname"));
		customer.put("email", request.get("email"));
		customer.put("mobile", mobile);
		customer.put("external_id", externalId);
		JSONObject item = new JSONObject(customer);
		if (mobile == null && externalId == null) {
			return status(item, false, "1001", "Mobile or external id is required");
		}
		if ((mobile != null && find("mobile", mobile) != null) || (externalId != null && find("external_id", externalId) != null)) {
			return status(item, false, "1012", "Customer is already registered");
		}
		customer.put("loyalty_points", Long.valueOf(0));
		customer.put("current_slab", "Base");
		customer.put("updated_on", date(Long.valueOf(0)));
		customer.put("custom_fields", request.get("custom_fields") != null ? request.get("custom_fields") : list("field"));
		customer.put("transactions", list("transaction"));
		customer.put("expiry_schedule", list("schedule"));
		customer.put("coupons", list("coupon"));
		customers.add(customer);
		return status(item, true, "1000", "Customer successfully added");
	}

	/**
	 * customer/get: the customer found by external_id or mobile, with its points, coupons,
	 * transactions, expiry schedule and custom fields.
	 */
	private JSONObject getCustomer(Map identifier) {
		JSONObject customer = find(identifier);
		if (customer == null) {
			return status(new JSONObject(), false, "1004", "Customer not found");
		}
		return status(new JSONObject(customer), true, "1000", "Customer successfully retrieved");
	}

	/**
	 * points/isredeemable and points/redeem: redeemable when the customer holds that many points;
	 * a redemption deducts them from the balance.
	 */
	private JSONObject points(Map identifier, Object points, boolean redeem) {
		JSONObject item = new JSONObject();
		item.put("points", points);
		JSONObject customer = find(identifier);
		if (customer == null) {
			return status(item, false, "816", "Customer not found");
		}
		long wanted = -1;
		try {
			wanted = Long.parseLong(points.toString().trim());
		} catch (Exception exp) {
		}
		long balance = ((Number) customer.get("loyalty_points")).longValue();
		boolean redeemable = wanted > 0 && wanted <= balance;
		item.put("is_redeemable", Boolean.valueOf(redeemable));
		if (!redeemable) {
			return status(item, false, "811", "Points cannot be redeemed: the balance is " + balance);
		}
		if (redeem) {
			customer.put("loyalty_points", Long.valueOf(balance - wanted));
			customer.put("updated_on", date(Long.valueOf(0)));
			return status(item, true, "800", "Points successfully redeemed");
		}
		return status(item, true, "800", "Points can be redeemed");
	}

	/**
	 * coupon/isredeemable and coupon/redeem: 701 when the customer is not registered; refused
	 * when the coupon is unknown or already redeemed; a redemption marks it redeemed.
	 */
	private JSONObject coupon(Map identifier, Object code, boolean redeem) {
		JSONObject item = new JSONObject();
		item.put("code", code);
		item.put("is_redeemable", Boolean.FALSE);
		JSONObject coupon = null;
		for (int i = 0; i < customers.size() && coupon == null; i++) {
			JSONArray coupons = (JSONArray) ((JSONObject) ((JSONObject) customers.get(i)).get("coupons")).get("coupon");
			for (int j = 0; j < coupons.size(); j++) {
				if (((JSONObject) coupons.get(j)).get("code").equals(code)) {
					coupon = (JSONObject) coupons.get(j);
				}
			}
		}
		if (find(identifier) == null) {
			return status(item, false, "701", "Customer is not registered");
		}
		if (coupon == null) {
			return status(item, false, "702", "Invalid coupon code");
		}
		if (!redeem) {
			item.put("series_info", series.get(coupon.get("series_code")));
		}
		if (Boolean.TRUE.equals(coupon.get("redeemed"))) {
			return status(item, false, "703", "Coupon is already redeemed");
		}
		if (redeem) {
			coupon.put("redeemed", Boolean.TRUE);
			return status(item, true, "700", "Coupon successfully redeemed");
		}
		item.put("is_redeemable", Boolean.TRUE);
		return status(item, true, "700", "Coupon is redeemable");
	}

	/**
	 * External ID generator: a new external_id for the mobile (the same one if asked again).
	 */
	private JSONObject generateId(String mobile) {
		if (generatedIds.get(mobile) == null) {
			generatedIds.put(mobile, "GEN" + (100000 + nextId++));
		}
		JSONObject item = new JSONObject();
		item.put("mobile", mobile);
		item.put("external_id", generatedIds.get(mobile));
		return status(item, true, "1000", "External id generated");
	}

	private JSONObject find(Map identifier) {
		if (identifier.get("external_id") != null) {
			return find("external_id", identifier.get("external_id"));
		}
		return find("mobile", identifier.get("mobile"));
	}

	private JSONObject find(String key, Object value) {
		for (int i = 0; i < customers.size(); i++) {
			JSONObject customer = (JSONObject) customers.get(i);
			if (value != null && value.toString().equals(customer.get(key))) {
				return customer;
			}
		}
		return null;
	}

	private static JSONObject status(boolean success, String code, String message) {
		JSONObject status = new JSONObject();
		status.put("success", Boolean.valueOf(success));
		status.put("code", code);
		status.put("message", message);
		return status;
	}

	private static JSONObject status(JSONObject item, boolean success, String code, String message) {
		item.put("item_status", status(success, code, message));
		return item;
	}

	/**
	 * Wraps an item as {"response": {"status": ..., outer: {inner: item or [item]}}}; the
	 * status follows the item's.
	 */
	private static JSONObject answer(JSONObject item, String outer, String inner, boolean asList) {
		JSONObject container = new JSONObject();
		if (asList) {
			JSONArray array = new JSONArray();
			array.add(item);
			container.put(inner, array);
		} else {
			container.put(inner, item);
		}
		boolean success = ((Boolean) ((JSONObject) item.get("item_status")).get("success")).booleanValue();
		JSONObject response = new JSONObject();
		response.put("status", status(success, success ? "200" : "500", success ? "SUCCESS" : "All the requests have failed"));
		response.put(outer, container);
		JSONObject main = new JSONObject();
		main.put("response", response);
		return main;
	}

	private static JSONObject list(String name) {
		JSONObject object = new JSONObject();
		object.put(name, new JSONArray());
		return object;
	}

	/**
	 * Turns the days-from-today numbers of the seed's entries into dates.
	 */
	private static void dates(JSONObject customer, String outer, String inner, String key) {
		JSONArray array = (JSONArray) ((JSONObject) customer.get(outer)).get(inner);
		for (int i = 0; i < array.size(); i++) {
			JSONObject entry = (JSONObject) array.get(i);
			entry.put(key, date(entry.get(key)));
		}
	}

	private static String date(Object daysFromToday) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, ((Number) daysFromToday).intValue());
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
	}

	private static Map query(String rawQuery) throws IOException {
		Map params = new HashMap();
		if (rawQuery != null) {
			String[] pairs = rawQuery.split("&");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (eq > 0) {
					params.put(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return new String(bytes.toByteArray(), "UTF-8");
	}
}
