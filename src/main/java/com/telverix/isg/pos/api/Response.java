/*
 * Bundles the customer, coupon, status and item-status parts of one response. Each part is held
 * privately and reached only through its getter and setter, and any part that is never set stays
 * null.
 */
package com.telverix.isg.pos.api;

/**
 * POJO class to hold Response JSON.
 *
 */
class Response
{
	private CustomerDetails customer;
	private CouponDetails coupon;
	private Status status;
	/**
	 * getItem_status keeps the underscore, giving the bean property item_status, the same as this
	 * field name.
	 */
	private ItemStatus item_status;

	public CustomerDetails getCustomer()
	{
		return customer;
	}

	public void setCustomer(CustomerDetails customer)
	{
		this.customer = customer;
	}

	public CouponDetails getCoupon()
	{
		return coupon;
	}

	public void setCoupon(CouponDetails coupon)
	{
		this.coupon = coupon;
	}

	public Status getStatus()
	{
		return status;
	}

	public void setStatus(Status status)
	{
		this.status = status;
	}

	public ItemStatus getItem_status()
	{
		return item_status;
	}

	public void setItem_status(ItemStatus item_status)
	{
		this.item_status = item_status;
	}
}
