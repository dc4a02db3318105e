package com.telverix.isg.pos.api;

/**
 * Simple Class to invoke external ID generator and get an ID in return.
 *
 */
class ExternalIdGenerator
{
	String mobile = null;
	String tillId = null;
	String tillPwd = null;

	String externalId = null;

    ExternalIdGenerator(String mobile, String tillId, String tillPwd)
    {
    	this.mobile = mobile;
    	this.tillId = tillId;
    	this.tillPwd = tillPwd;
    }

    /**
     * Invokes external ID generator with POST <i>(URI configured under the <b>external_id_gen_url</b> key)</i>
	 * passing the mobile number, and reads the response. Upon success,
     * <b>Customer ID</b>(external_id) will be returned in the response.
     *
     * @return Boolean value indicating whether this operation was successful or not.
     */
    boolean generate()
    {
    	boolean status = false;
    	String url = Config.get("external_id_gen_url");
    	// Without a configured URL no call is made and generate returns false.
    	if (url != null && url.trim().length() > 0)
    	{
    		// The mobile is appended with "&", so the configured URL must already carry a query
    		// string. The mobile is also sent as the post body.
    		url = new StringBuffer().append(url).append("&mobile=").append(mobile).toString();
    		// The post result is ignored, and success depends only on the response parsing to a
    		// customer.
    		CapillaryHelper.doPost(url, tillId, tillPwd, new StringBuffer().append("mobile=").append(mobile).toString());
            String responseStr = CapillaryHelper.getResponse();

            Response response = JSONHelper.getExternalIDGeneratorResponse(responseStr);
            if(response != null)
            {
            	CustomerDetails customer = response.getCustomer();
            	if (customer != null)
            	{
            		externalId = customer.getExternal_id();
            		status = true;
            	}
            }
    	}
    	return status;
    }

    /**
     * Gets the generated External ID, if generated successfully.
     *
     * @return External ID
     */
    String getGeneratedExternalId()
    {
    	return externalId;
    }
}
