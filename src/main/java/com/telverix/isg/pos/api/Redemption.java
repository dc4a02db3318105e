package com.telverix.isg.pos.api;

import java.util.Map;

public interface Redemption
{
	/*
	 * Checks whether the requested amount can be redeemed
	 * */
	boolean isRedeem(Map requestMap, Map responseMap);
	
	/*
	 * Redeems the requested amount
	 * */
	boolean redeem(Map requestMap, Map responseMap);
}
