/*
 * Holds one entry of an order history list with order, contact and timing fields.
 */
package com.talmeria.venues.cotents.table.user;

public class OrderHistoryDetail {
	public String name;
	public String card_no;
	public String phone;
	/**
	 * Defaults to ITEM and can be set to SECTION; sectionDayStr and sectionTotal have no
	 * initializer, so they start as null and 0.
	 */
	public int type = ITEM;
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	public int price = 0;
	public String mobile = null;
	public String time = null;
	public int num = 0;
	public int state = 0;
	public String day = null;
	public int recv_time = 0;
	public int pay_time = 0;
	public String sectionDayStr;

	public int sectionTotal;

	public int is_member = 0;

}
