package com.telverix.isg.pos.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Loyalty Redemption IS-Redeemable APIs.
 *
 */
public class Loyalty implements Redemption
{
    /**
     * Query parameters are appended to this URL with "&", so it must keep its format query.
     */
    private static final String POINTS_IS_REDEEMABLE = "http://apac2.api.loyalty-platform.example/v1.1/points/isredeemable?format=json";

    private static final String POINTS_REDEEM = "http://apac2.api.loyalty-platform.example/v1.1/points/redeem?format=json";

    private String tillIUN = null;
    private String tillPwd = null;

    /**
     * Same credential rules as in Customer: the configured till_id comes first, the password is
     * keyed by the till id up to its first dot, and the request password is a last resort.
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
            tillPwd = Config.getAuth(tillIUN.split("\\.")[0]);
        }
        if((tillIUN == null || tillPwd == null) && requestMap.get("password") != null)
        {
            tillPwd = requestMap.get("password").toString();
        }
    }

	/**
     * Validates whether the given redeem amount is in the limits of system so that it can be redeemed.
     *
     * @param requestMap Map containing the input data. This should have the Redeem Amount and either the Customer ID or Customer Mobile.
     * ######Sample Request Data:######
     * <PRE>
     * *till id*= till id
     * *customer id*= customer id
     * *mobile number*= mobile number
     * *redeem amount*= redeem amount
     * </PRE>
     * @param responseMap Map containing the result data. Result values of IS-REDEEM API are as below:
     * ######Sample Response Data:######
     * <PRE>
     * *Response Code*= Response Code
     * *Response Message*= success message string
     * *ItemStatusCode*= status
     * *ItemStatusMessage*= status
     * </PRE>
     * @return Boolean value indicating whether this operation was successful or not.
     */
    public boolean isRedeem(Map requestMap, Map responseMap)
    {
        boolean status = false;
        String response = null;

        requestMap = CapillaryHelper.formatMap(requestMap);
        // Needs a non-null redeem amount plus a customer id or mobile key. For the identifier keys
        // only presence is tested.
        if (requestMap != null && (requestMap.get("redeem amount") != null) && (requestMap.containsKey("customer id") || requestMap.containsKey("mobile number")))
        {
            readCredentials(requestMap);
            try
            {
                String param = null;
                String value = null;

                // Here the mobile number wins when both identifiers are present.
                if (requestMap.get("mobile number") != null)
                {
                    param = "mobile";
                    value = requestMap.get("mobile number").toString();
                }
                else if (requestMap.get("customer id") != null)
                {
                    param = "external_id";
                    value = requestMap.get("customer id").toString();
                }

                // The redeem amount is sent as the points parameter, so a redeem amount of 250
                // adds "&points=250" before the identifier.
                String url = new StringBuffer().append(POINTS_IS_REDEEMABLE).append("&points=").append(requestMap.get("redeem amount").toString()).append("&").append(param).append("=").append(value).toString();
                status = CapillaryHelper.doGet(url, tillIUN, tillPwd);
                response = CapillaryHelper.getResponse();
            }
            catch (Exception exp)
            {
                response = JSONHelper.getErrorResponse("400", "false", "Error getting coupon details");
            }
        }
        else
        {
            response = JSONHelper.getErrorResponse("400", "false", "Insufficient data in Request Map");
        }

        // Runs on every path, including the error ones.
        buildIsRedeemResponseMap(response, responseMap);
        return status;
    }

    /**
     * Builds the result map containing all values for <b>ISREDEEM</b> API.
     */
    private void buildIsRedeemResponseMap(Object objResponse, Map responseMap)
    {
        if (objResponse != null)
        {
            if (responseMap == null)
            {
                responseMap = new HashMap();
            }

            Response response = JSONHelper.getLoyaltyIsRedeemResponse(objResponse.toString());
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
                // Unlike the customer builders, nothing is derived when item_status is absent, and
                // the item keys are simply left out.
                if (itemStatus != null)
                {
                    responseMap.put("ItemStatusCode", itemStatus.getCode());
                    responseMap.put("ItemStatusMessage", itemStatus.getMessage());
                }
            }
        }
    }

    /**
     * Redeems the requested points.
     *
     * @param requestMap Map containing the input data.
     * ######Sample Request Data:######
     * <PRE>
     * *till id*= till id
     * *customer id*= customer id
     * *mobile number*= mobile number
     * *redeem amount*= redeem amount
     * </PRE>
     * @param responseMap Map containing the result data. Result values for redeem are as below:
     * ######Sample Response Data:######
     * <PRE>
     * *Response Code*= Response Code
     * *Response Message*= success message string
     * *ItemStatusCode*= status
     * *ItemStatusMessage*= status
     * </PRE>
     * @return Boolean value indicating whether this operation was successful or not.
     */
    public boolean redeem(Map requestMap, Map responseMap)
    {
        boolean status = false;
        String response = null;

        requestMap = CapillaryHelper.formatMap(requestMap);
        // Unlike isRedeem, no fields are checked here. The request builder decides, and a null
        // request body is reported as insufficient data.
        if (requestMap != null)
        {
            readCredentials(requestMap);
            String jsonString = JSONHelper.getLoyaltyRedeemRequest(requestMap);
            if (jsonString != null)
            {
                try
                {
                    // Posts only to the main endpoint, with no store center path for redemption.
                    status = CapillaryHelper.doPost(POINTS_REDEEM, tillIUN, tillPwd, jsonString);
                    response = CapillaryHelper.getResponse();
                }
                catch (Exception exp)
                {
                    response = JSONHelper.getErrorResponse("400", "false", "Error redeeming the points");
                }
            }
            else
            {
                response = JSONHelper.getErrorResponse("400", "false", "Insufficient data in Request Map");
            }
        }
        else
        {
            response = JSONHelper.getErrorResponse("400", "false", "Request Map is NULL");
        }

        buildRedeemResponseMap(response, responseMap);
        return status;
    }

    /**
     * Builds the result map containing all values for <b>REDEEM</b> API.
     */
    private void buildRedeemResponseMap(Object objResponse, Map responseMap)
    {
        if (objResponse != null)
        {
            if (responseMap == null)
            {
                responseMap = new HashMap();
            }

            Response response = JSONHelper.getLoyaltyRedeemResponse(objResponse.toString());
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
                // As with the redeemable check, item keys are set only when item_status is
                // present.
                if (itemStatus != null)
                {
                    responseMap.put("ItemStatusCode", itemStatus.getCode());
                    responseMap.put("ItemStatusMessage", itemStatus.getMessage());
                }
            }
        }
    }
}
