/*
 * ORMLite-mapped order row keyed by an id the caller assigns (id = true, not generated), storing
 * order identity, contact, price, timing, state, code and push fields.
 */
package com.talmeria.venues.cotents.table.user;

import com.j256.ormlite.field.DatabaseField;

public class OrderMessage {
	/**
	 * ORMLite needs this value set before insert, since the database does not generate it; rows
	 * sharing an id map to the same record.
	 */
	@DatabaseField(id = true)
	public int id = 0;
	@DatabaseField
	public String order_id = null;
	@DatabaseField
	public String mobile = null;
	@DatabaseField
	public int price = 0;
	@DatabaseField
	public int owner = 0;
	@DatabaseField
	public int recv_time = 0;
	@DatabaseField
	public int pay_time = 0;
	@DatabaseField
	public String day = null;
	@DatabaseField
	public String date = null;
	@DatabaseField
	public String time = null;
	@DatabaseField
	public int num = 0;
	@DatabaseField
	public int order_state = 0;
	@DatabaseField
	public String week = null;
	@DatabaseField
	public String code = null;
	@DatabaseField
	public int consume_time = 0;
	@DatabaseField
	public int expire_time = 0;
	@DatabaseField
	public long insertTime = 0;// 插入时间
	@DatabaseField
	public int is_member = 0;
	@DatabaseField
	public int is_push = 0;
	@DatabaseField
	public String name;
	@DatabaseField
	public String card_no;
	@DatabaseField
	public String phone;

	/**
	 * Not annotated, so ORMLite never stores it: each object loaded from the database starts with
	 * false, and the flag lives only on the in-memory instance, read and written through the
	 * accessor pair below.
	 */
	private boolean isStartCountDownForPaytime = false;

	public boolean isStartCountDownForPaytime() {
		return isStartCountDownForPaytime;
	}

	public void setStartCountDownForPaytime(boolean isStartCountDownForPaytime) {
		this.isStartCountDownForPaytime = isStartCountDownForPaytime;
	}

}
