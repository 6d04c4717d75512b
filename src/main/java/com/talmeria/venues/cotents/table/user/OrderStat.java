/*
 * ORMLite-mapped per-day tally of receive, refuse and total counts, keyed by an id the caller
 * assigns.
 */
package com.talmeria.venues.cotents.table.user;

import com.j256.ormlite.field.DatabaseField;

public class OrderStat {
	@DatabaseField(id = true)
	public int id = 0;
	@DatabaseField
	public String day = null;
	@DatabaseField
	public int receive = 0;
	@DatabaseField
	public int refuse = 0;
	@DatabaseField
	public int total = 0;

	/**
	 * The text labels the day field as "date", so log output shows date= followed by the day
	 * value.
	 */
	@Override
	public String toString() {
		return "OrderStat [id=" + id + ", date=" + day + ", receive=" + receive
				+ ", refuse=" + refuse + ", total=" + total + "]";
	}
}
