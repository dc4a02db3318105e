package com.telverix.isg.pos.api;

/**
 * POJO class to hold the item status JSON: the same fields as the response status.
 *
 */
class ItemStatus extends Status
{
}
