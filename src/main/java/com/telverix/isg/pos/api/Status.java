/*
 * Holds a response's status as three strings; code and message can be set and read, while success
 * has a setter but no getter.
 */
package com.telverix.isg.pos.api;

/**
 * POJO class to hold the response status JSON.
 *
 */
class Status
{
	private String success;
	private String code;
	private String message;

	public void setSuccess(String success)
	{
		this.success = success;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
