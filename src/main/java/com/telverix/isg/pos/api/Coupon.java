/*
 * Checks and redeems loyalty coupons through a remote JSON API and copies the reply into a
 * caller-supplied response map. isRedeem and redeem both lowercase the request keys, pick till
 * credentials with readCredentials, and send a GET or POST through the shared HTTP helper. They
 * then pass the stored reply text to a builder that parses it with JSONHelper. When the
 * redeemability check reports item code 701 for a mobile number, isRedeem enrols the customer and
 * repeats the check once.
 */
package com.telverix.isg.pos.api;

import java.util.HashMap;
import java.util.Map;

public class Coupon implements Redemption{

	private static final String COUPON_IS_REDEEMABLE = "http://apac2.api.loyalty.example/v1.1/coupon/isredeemable?format=json&details=extended";
	private static final String COUPON_REDEEM = "http://apac2.api.loyalty.example/v1.1/coupon/redeem?format=json";
	
	/**
	 * Set by readCredentials on every call and used as the Basic credential for the request that
	 * follows.
	 */
	private String tillIUN = null;
	private String tillPwd = null;

	/**
	 * The till id comes from the till_id setting first, then from the request's till id. The
	 * password is looked up by the part of the id before its first dot, e.g. store7.till2 uses
	 * store7. The request's password is used only when the id or the looked-up password is still
	 * null.
	 */
	private void readCredentials(Map requestMap){
		tillIUN = Config.get("till_id");

		if(tillIUN == null && requestMap.get("till id") != null){
			tillIUN = requestMap.get("till id").toString();
		}
		if(tillIUN != null){
			tillPwd = Config.getAuth(tillIUN.split("\\.")[0]);
		}

		if((tillIUN == null || tillPwd == null) && requestMap.get("password") != null){
			tillPwd = requestMap.get("password").toString();
		}
	}

	@Override
	public boolean isRedeem(Map requestMap, Map responseMap) {

		boolean status = false;
		String response = null;
		requestMap = CapillaryHelper.formatMap(requestMap);
		// Keys are lowercase here because of formatMap, so callers may send Coupon Number or
		// Mobile Number in any case.
		if(requestMap != null && requestMap.get("coupon number") != null && (requestMap.containsKey("customer id") || requestMap.containsKey("mobile number"))){
			readCredentials(requestMap);
			String couponCode = requestMap.get("coupon number").toString();
			try{
				String param = null;
				String value = null;
				// The mobile number takes precedence over the customer id when both are present.
				if(requestMap.get("mobile number") != null){
					param = "mobile";
					value = requestMap.get("mobile number").toString();
				}
				else if(requestMap.get("customer id") != null){
					param = "external_id";
					value = requestMap.get("customer id").toString();
				}

				String url = new StringBuffer().append(COUPON_IS_REDEEMABLE).append("&code=").append(couponCode).append("&").append(param).append("=").append(value).toString();
				// A true status means a reply body was read, not that the coupon is redeemable;
				// that is reported through the response map codes.
				status = CapillaryHelper.doGet(url,tillIUN,tillPwd);
				response = CapillaryHelper.getResponse();
			}
			catch (Exception exp) {
				response = JSONHelper.getErrorResponse("400","false","Error building request for Is Redeem.");
			}
		}
		else{
			response = JSONHelper.getErrorResponse("400","false","Insufficient data in Request Map");
		}

		buildIsRedeemResponseMap(requestMap, response, responseMap);

		return status;
	}

	/**
	 * Parses the reply and writes item status, status and coupon fields into responseMap under
	 * fixed keys; the error JSON built for failures goes through the same parsing.
	 */
	private void buildIsRedeemResponseMap(Map requestMap, Object objResponse, Map responseMap) {

		if(objResponse != null){
			if(responseMap == null)
				responseMap = new HashMap();

			Response response = JSONHelper.getCouponIsRedeemResponse(objResponse.toString());
			if(response != null){
				ItemStatus itemStatus = response.getItem_status();
				if(itemStatus != null){
					// Enrol once: a 701 on the check after enrolment is reported.
					if(itemStatus.getCode().equals("701") && requestMap.containsKey("mobile number") && !requestMap.containsKey("from coupon")){
						// The marker is stored in the lowercased copy that is passed down, so the
						// repeated check sees it. responseMap is cleared before that check fills
						// it, and the outer isRedeem still returns the status of the first check.
						Customer customer = new Customer();
						requestMap.put("from coupon", "");
						customer.enroll(requestMap, responseMap);
						responseMap.clear();
						isRedeem(requestMap, responseMap);
						return;
					}
					else{
						responseMap.put("ItemStatusCode", itemStatus.getCode());
						responseMap.put("ItemStatusMessage", itemStatus.getMessage());
					}					
				}

				Status status = response.getStatus();
				if(status != null){
					responseMap.put("Response Code", status.getCode());
					responseMap.put("Response Message", status.getMessage());
				}

				CouponDetails coupon = response.getCoupon();
				if(coupon != null){
					responseMap.put("COUPON_NO",coupon.getCode());
					responseMap.put("IS_REDEEMABLE",coupon.getIs_redeemable());
					responseMap.put("COUPON_SERIES_CODE",coupon.getSeries_code());
					responseMap.put("COUPON_DISC_ON",coupon.getDiscount_on());
					responseMap.put("COUPON_DISC_TYPE",coupon.getDiscount_type());
					responseMap.put("COUPON_DISC_VALUE",coupon.getDiscount_value());
					responseMap.put("COUPON_MIN_BILL_AMNT",coupon.getMin_bill_amount());
					responseMap.put("VALID_WITH_DISCOUNTED",coupon.getValid_with_discounted());
					responseMap.put("COUPON_ITEM_HRCHY_CMPNY",coupon.getCompanyHierarchy());
					responseMap.put("COUPON_ITEM_HRCHY_DIV",coupon.getDivisionHierarchy());
					responseMap.put("COUPON_ITEM_HRCHY_GRP",coupon.getGroupHierarchy());
					responseMap.put("COUPON_ITEM_HRCHY_DEP",coupon.getDepartmentHierarchy());
					responseMap.put("COUPON_ITEM_HRCHY_CLS",coupon.getClassHierarchy());
					responseMap.put("COUPON_ITEM_HRCHY_SBCLS",coupon.getSubClassHierarchy());
					responseMap.put("COUPON_BRND_NAME",coupon.getBrandName());
				}
			}
		}
	}

	/**
	 * Sends the body that JSONHelper builds from the request map; a null body means required
	 * fields are missing, and no call is made.
	 */
	public boolean redeem(Map requestMap, Map responseMap) {

		boolean status = false;
		String response = null;
		requestMap = CapillaryHelper.formatMap(requestMap);
		if(requestMap != null){
			readCredentials(requestMap);
			String jsonString = JSONHelper.getCouponRedeemRequest(requestMap);
			if(jsonString != null){
				try{
					status = CapillaryHelper.doPost(COUPON_REDEEM, tillIUN, tillPwd, jsonString);
					response = CapillaryHelper.getResponse();
				}
				catch(Exception exp){
					response = JSONHelper.getErrorResponse("400","false","Error redeeming the coupon");
				}
			}
			else{
				response = JSONHelper.getErrorResponse("400","false","Insufficient data in Request Map");
			}
		}
		else{
			response = JSONHelper.getErrorResponse("400","false","Request Map is NULL");
		}

		buildRedeemResponseMap(response,responseMap);

		return status;
	}

	/**
	 * Copies only the status and item status codes and messages; no coupon detail keys are written
	 * for a redeem reply.
	 */
	private void buildRedeemResponseMap(Object objResponse, Map responseMap) {
		if(objResponse != null){
			if(responseMap == null)
				responseMap = new HashMap();

			Response response = JSONHelper.getCouponRedeemResponse(objResponse.toString());
			if(response != null){
				Status status = response.getStatus();
				if(status != null){
					responseMap.put("Response Code",status.getCode());
					responseMap.put("Response Message",status.getMessage());
				}
				ItemStatus itemStatus = response.getItem_status();
				if(itemStatus != null){
					responseMap.put("ItemStatusCode",itemStatus.getCode());
					responseMap.put("ItemStatusMessage",itemStatus.getMessage());
				}
			}
		}
	}
}
