/*
 * Unpersisted order record with money, timing, state and contact fields.
 */
package com.talmeria.venues.cotents.table.user;

public class OrderNetInfo {
	public int id = 0;
	public String order_id = null;
	public int money = 0;
	public int recv_time = 0;
	public int pay_time = 0;
	public int order_state = 0;
	public int owner = 0;
	public int is_push = 0;
	/**
	 * Created up front, so order_info is non-null unless a caller reassigns it.
	 */
	public OrderInfo order_info = new OrderInfo();
	public String date = null;
	public String week = null;
	public int is_member = 0;
	public String code = null;
	public int consume_time = 0;
	public int expire_time = 0;
	public String mobile = null;
}
