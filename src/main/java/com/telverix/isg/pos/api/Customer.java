package com.telverix.isg.pos.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Customer APIs.
 *
 */
public class Customer
{
    /**
     * Main platform endpoint for adding a customer. The coupon path uses it directly, and the
     * other path falls back to it when the store center is off or its post fails.
     */
    private static final String CUSTOMER_ADD = "http://apac2.api.loyalty-platform.example/v1.1/customer/add?format=json";

    /**
     * Lookup parameters are appended to this URL with "&", so it must keep its existing query
     * string.
     */
    private static final String CUSTOMER_GET = "http://apac2.api.loyalty-platform.example/v1.1/customer/get?format=json";

    private String tillIUN = null;
    private String tillPwd = null;

    /**
     * Fills tillIUN and tillPwd from config first and from the request second. A configured
     * till_id wins over the request's till id.
     */
    private void readCredentials(Map requestMap)
    {
    	tillIUN = Config.get("till_id");
    	if(tillIUN == null && requestMap.get("till id") != null)
		{
			tillIUN = requestMap.get("till id").toString();
		}      
        if(tillIUN != null)
		{
			// The password is looked up by the part of the till id before the first dot, so
			// "s1.t2" and "s1.t9" share the entry for "s1". An id with no dot is used whole.
			tillPwd = Config.getAuth(tillIUN.split("\\.")[0]); 
		}
		// The request password is used only when no till id was found or no password is configured
		// for it.
		if((tillIUN == null || tillPwd == null) && requestMap.get("password") != null)
		{
			tillPwd = requestMap.get("password").toString();	
		}
    }

    /**
     * Enrolls a customer and provides a Card number for the customer to use any loyalty solution.
     * If no customer ID is supplied, an external ID generator is invoked to generate and return an ID.
     *
     * @param requestMap Map containing the input data. This should at least have either the Customer ID or Customer mobile.
     * ######Sample Request data:######
     * <PRE>
     * *till id*= till id
     * *customer id*= customer id
     * *mobile number*= Mobile number
     * </PRE>
     * @param responseMap Map containing the result data. Result values for ENROLLMENT API are as below:
     * ######Sample Response f enrollment API:######
     * <PRE>
     * *Response Code*= 200 on Success
     * *Response Message*= success message string
     * *ItemStatusCode*= status code
     * *ItemStatusMessage*= status message
     * *Card Number*= Customer Card Number
     * *First Name*= FirstName
     * *Last Name*= LastName
     * *Mobile Number*= Mobile Number
     * *E-mail*= EmailID
     * </PRE>
     *
     * @return Boolean value indicating whether this operation was successful or not.
     */
	public boolean enroll(Map requestMap, Map responseMap)
	{
		boolean status = false;
		String response = null;
		String externalId = null;

		// All key checks below run against the map returned here, not the caller's map.
		requestMap = CapillaryHelper.formatMap(requestMap);

		// Only key presence is tested, so a key mapped to null still passes this check.
		if (requestMap != null && (requestMap.containsKey("customer id") || requestMap.containsKey("mobile number")))
		{
			readCredentials(requestMap);

			// Coupon enrollment posts straight to the main endpoint, with no ID generation, no
			// store center and no catch. externalId stays null, so the card number comes from the
			// response.
			if(requestMap.containsKey("from coupon"))
			{
				String jsonString = JSONHelper.getAddCustomerRequest(requestMap, tillIUN, tillPwd);
				status = CapillaryHelper.doPost(CUSTOMER_ADD, tillIUN, tillPwd, jsonString);
				response = CapillaryHelper.getResponse();
			}
			else
			{
				// Invoke external ID generator only if there is
				// no external ID supplied
				ExternalIdGenerator generator = null;
				if(!requestMap.containsKey("customer id"))
				{
					// The check above ensures the mobile key exists here, and its value must also
					// be non-null.
					generator = new ExternalIdGenerator(requestMap.get("mobile number").toString(), tillIUN, tillPwd);
					status = generator.generate();
				}
				else
				{
					status = true;
				}

				if (status)
				{
					// Reset so the result reflects the add post, not the ID generation.
					status = false;
					String jsonString = JSONHelper.getAddCustomerRequest(requestMap, tillIUN, tillPwd);

					try
					{
						String sUrl = null;

						// The store center is tried first only when its flag reads true, ignoring
						// case and surrounding spaces, and a non-blank URL is configured. The path
						// is appended with no separator, so the configured URL has to end with
						// one.
						if(Config.get("store_center_enabled") != null && (Config.get("store_center_enabled").trim()).equalsIgnoreCase("true"))
						{
							sUrl = Config.get("store_center_url");
							if (sUrl != null && sUrl.trim().length() > 0)
							{
								sUrl = new StringBuffer().append(sUrl).append("customer/add?format=json").toString();

								status = CapillaryHelper.doPost(sUrl, tillIUN, tillPwd, jsonString);
							}
						}

						// Falls back to the main endpoint when the store center is off or
						// unconfigured, or when its post returned false.
						if(!status)
						{
							status = CapillaryHelper.doPost(CUSTOMER_ADD, tillIUN, tillPwd, jsonString);
						}

						// Holds the body of whichever post ran last.
						response = CapillaryHelper.getResponse();

						if (generator != null)
						{
							externalId = generator.getGeneratedExternalId();
						}
					}
					catch (Exception exp)
					{
						response = JSONHelper.getErrorResponse("400", "false", "Error registering the customer");
					}
				}
				else
				{
					response = JSONHelper.getErrorResponse("400", "false", "Error generating Customer ID");
				}
			}
		}
		else
		{
			response = JSONHelper.getErrorResponse("400", "false", "Insufficient data in Request Map");
		}

		// Runs on every path, so error cases also fill the map from the error JSON.
		buildEnrollResponseMap(response, responseMap, externalId);
		return status;
	}

	/**
     * Builds the result map containing all values as described in the Javadoc for <b>enroll</b> method.
     *
     * @param externalId Optional generated external ID to include in result map
     */
	private void buildEnrollResponseMap(Object objResponse, Map responseMap, String externalId)
	{
		if (objResponse != null)
		{
			if (responseMap == null)
			{
				responseMap = new HashMap();
			}

			Response response = JSONHelper.getAddCustomerResponse(objResponse.toString());
			if (response != null)
			{
				Status status = response.getStatus();
				if (status != null)
				{
					responseMap.put("Response Code", status.getCode());
					responseMap.put("Response Message", status.getMessage());
				}
				// map for item status present
				ItemStatus itemStatus = response.getItem_status();
				// item_status is copied when present. Otherwise it is derived from the top-level
				// status: code 200 becomes item code 1000, and any other code is copied into the
				// item fields while Response Code is forced to 500.
				if (itemStatus != null)
				{
					responseMap.put("ItemStatusCode", itemStatus.getCode());
					responseMap.put("ItemStatusMessage", itemStatus.getMessage());

				}
				else if(status != null)
				{
					if (status.getCode().equalsIgnoreCase("200"))
					{
						responseMap.put("ItemStatusCode", "1000");
						responseMap.put("ItemStatusMessage", "Customer registration successful");
					}
					else
					{
						responseMap.put("ItemStatusCode", status.getCode());
						responseMap.put("ItemStatusMessage", status.getMessage());

						// change the status to failure
						responseMap.put("Response Code", "500");
						responseMap.put("Response Message", "All the requests have failed due to errors.");
					}
				}

				CustomerDetails customer = response.getCustomer();
				if (customer != null)
				{
					// A freshly generated ID takes precedence over the external_id echoed in the
					// response.
					if (externalId != null)
					{
						responseMap.put("Card Number", externalId);
					}
					else
					{
						responseMap.put("Card Number", customer.getExternal_id());
					}

					responseMap.put("First Name", customer.getFirstname());
					responseMap.put("Last Name", customer.getLastname());

					responseMap.put("Mobile Number", customer.getMobile());
					responseMap.put("E-mail", customer.getEmail());
				}
			}
		}
	}

	/**
     * Gets the customer details for a given customer.
     *
     * @param requestMap Map containing the input data. This should have at least the Customer Card Number or the Customer Mobile.
     * ######Sample Request Data:######
     * <PRE>
     * *till id*= Till ID
     * *customer card number*= Customer Card Number
     * OR
     * *customer mobile*= Customer Mobile
     * </PRE>
     * @param responseMap Map containing the result data. Result values for lookup are as below:
     * ######Sample Response Data:######
     * <PRE>
     * *Response Code*= 200 on Success
     * *Response Message*= success message string
     * *ItemStatusCode*= status code
     * *ItemStatusMessage*= status message
     * *Customer Card Number*= Customer Card Number
     * *Customer Mobile*= Customer Mobile
     * </PRE>
     * Additional optional parameters:
     * <PRE>
     * Co-branded: Co-branded data
     * Total Points: Current loyalty point balance of the customer
     * Tier: Current tier of the customer
     * Points Expiring in 1 month: Points expiring in next 1 month
     * Customer Last visit: Last Visit of the customer
     * Visit in last 3 months: Number of visits in last 3 months
     * Visit in last 12 months: Number of visits in last 12 months
     * Card Type: Type of Loyalty Card
     * Discription of all the coupons: Descriptions of all the coupons
     * Customer Birth Date and Month: Birth Date and Month
     * Gender: Gender of the customer
     * Pin Code: Pin Code associated to the customer
     * E-mail: Email associated to the customer
     * Customer Name: Customer Name
     * </PRE>
     *
     * @return Boolean value indicating whether this operation was successful or not.
     */
	public boolean lookup(Map requestMap, Map responseMap)
	{
		boolean status = false;
		String response = null;

		// sample input
		// { “till id”, “customer card number” }
		// { “till id”, “customer mobile” }

		requestMap = CapillaryHelper.formatMap(requestMap);

		// Needs a card number or mobile key, and as in enroll only key presence is tested.
		if (requestMap != null && (requestMap.containsKey("customer card number") || requestMap.containsKey("customer mobile")))
		{
			try
			{
				readCredentials(requestMap);

				String param = null;
				String value = null;

				// The card number wins when both are present.
				if (requestMap.get("customer card number") != null)
				{
					param = "external_id";
					value = requestMap.get("customer card number").toString();
				}
				else if (requestMap.get("customer mobile") != null)
				{
					param = "mobile";
					value = requestMap.get("customer mobile").toString();
				}

				// Built up front for the GET fallback, and it also asks for the expiry schedule.
				String url = new StringBuffer().append(CUSTOMER_GET).append("&expiry_schedule=true&").append(param).append("=").append(value).toString();
				String jsonString = JSONHelper.getCustomerRequest(param, value,tillIUN, tillPwd);
				String sUrl = null;

				if(Config.get("store_center_enabled") != null && (Config.get("store_center_enabled").trim()).equalsIgnoreCase("true"))
				{
					sUrl = Config.get("store_center_url");
					if (sUrl != null && sUrl.trim().length() > 0)
					{
						sUrl = new StringBuffer().append(sUrl).append("customer/get?format=json").toString();

						status = CapillaryHelper.doPost(sUrl, tillIUN, tillPwd, jsonString);

						response = CapillaryHelper.getResponse();

                        // Store center success is judged by the body, not by the post result, so a
                        // post that returns true with an invalid body still falls back.
                        status = JSONHelper.hasValidResponse(response);
					}
				}

				if(!status)
				{
					status = CapillaryHelper.doGet(url, tillIUN, tillPwd);
				}

				// Read again so the map is built from the body of the last request, whether store
				// center or fallback.
				response = CapillaryHelper.getResponse();
			}
			catch (Exception exp)
			{
				response = JSONHelper.getErrorResponse("400", "false", "Error retrieving Customer.");
			}
		}
		else
		{
			response = JSONHelper.getErrorResponse("400", "false", "Insufficient input available.");
		}

		buildCustomerResponseMap(response, responseMap);
		return status;
	}

	/**
     * Builds the result map containing all values as described in the Javadoc for <b>lookup</b> method.
     */
	private void buildCustomerResponseMap(Object objResponse, Map responseMap)
	{
		if (objResponse != null)
		{
			if (responseMap == null)
			{
				responseMap = new HashMap();
			}

			Response response = JSONHelper.getCustomerResponse(objResponse.toString());
			if (response != null)
			{
				Status status = response.getStatus();
				if (status != null)
				{
					responseMap.put("Response Code", status.getCode());
					responseMap.put("Response Message", status.getMessage());
				}

				// map for item status present
				ItemStatus itemStatus = response.getItem_status();
				if (itemStatus != null)
				{
					responseMap.put("ItemStatusCode", itemStatus.getCode());
					responseMap.put("ItemStatusMessage", itemStatus.getMessage());
				}
				else if(status != null)
                {
                    if (status.getCode().equalsIgnoreCase("200"))
                    {
                        responseMap.put("ItemStatusCode", "1000");
                        responseMap.put("ItemStatusMessage", "Customer successfully retrieved");
                    }
                    else
                    {
                        responseMap.put("ItemStatusCode", status.getCode());
                        responseMap.put("ItemStatusMessage", status.getMessage());

                        // change the status to failure
                        responseMap.put("Response Code", "500");
                        responseMap.put("Response Message", "All the requests have failed due to errors.");
                    }
                }

				CustomerDetails customer = response.getCustomer();
				if (customer != null)
				{
					responseMap.put("Customer Card Number", customer.getExternal_id());
					responseMap.put("Customer Mobile", customer.getMobile());
					responseMap.put("Co-branded",customer.getCoBranded());
                    responseMap.put("Total Points",customer.getLoyalty_points());
                    responseMap.put("Tier", customer.getCurrent_slab());

                    // Missing expiring points are reported as "0" rather than null.
                    if (customer.getPoints_expiring() != null)
                    {
                        responseMap.put("Points Expiring in 1 month", customer.getPoints_expiring());
                    }
                    else
                    {
                        responseMap.put("Points Expiring in 1 month", "0");
                    }
                    responseMap.put("Customer Last visit", customer.getLastVisit());
                    responseMap.put("Visit in last 3 months", customer.getVisitsInThreeMonths());
                    responseMap.put("Visit in last 12 months", customer.getVisitsInTwelveMonths());
                    responseMap.put("Card Type", customer.getCardType());
                    responseMap.put("Discription of all the coupons",customer.getCouponDescriptions());
                    responseMap.put("Customer Birth Date and Month",customer.getDateMonth());
                    responseMap.put("Gender",customer.getGender());
                    responseMap.put("Pin Code",customer.getPincode());
					responseMap.put("E-mail", customer.getEmail());

					// Joins first and last name with one space. Either one alone is used as is,
					// and the value is null when both are missing.
					String customerName = null;
					if(customer.getFirstname() != null)
						customerName = customer.getFirstname();
					if(customer.getLastname() != null)
					{
						if(customerName != null)
							customerName = new StringBuffer().append(customerName).append(" ").append(customer.getLastname()).toString();
						else
							customerName = customer.getLastname();
					}
					responseMap.put("Customer Name", customerName);
				}
			}
		}
	}
}
