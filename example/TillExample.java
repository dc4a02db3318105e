/*
 * Example: makes one public call of the POS API library as a till would, and prints the
 * returned boolean and the response map. It reads config.properties as the library does.
 *
 * Usage: TillExample <call> ["key=value" ...]
 * call: enroll, lookup, points-isredeem, points-redeem, coupon-isredeem, coupon-redeem
 */
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import com.telverix.isg.pos.api.Coupon;
import com.telverix.isg.pos.api.Customer;
import com.telverix.isg.pos.api.Loyalty;

public class TillExample {

	public static void main(String[] args) {
		String call = args.length > 0 ? args[0] : "";
		Map request = new HashMap();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq < 0) {
				call = "";
				break;
			}
			request.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}

		Map response = new HashMap();
		boolean result;
		if (call.equals("enroll")) {
			result = new Customer().enroll(request, response);
		} else if (call.equals("lookup")) {
			result = new Customer().lookup(request, response);
		} else if (call.equals("points-isredeem")) {
			result = new Loyalty().isRedeem(request, response);
		} else if (call.equals("points-redeem")) {
			result = new Loyalty().redeem(request, response);
		} else if (call.equals("coupon-isredeem")) {
			result = new Coupon().isRedeem(request, response);
		} else if (call.equals("coupon-redeem")) {
			result = new Coupon().redeem(request, response);
		} else {
			System.out.println("Usage: TillExample enroll|lookup|points-isredeem|points-redeem|coupon-isredeem|coupon-redeem [\"key=value\" ...]");
			return;
		}
		System.out.println(result);
		System.out.println(new TreeMap(response));
	}
}
