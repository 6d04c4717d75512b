/*
 * Serializable holder pairing a day with a list of OrderHour entries, which starts empty and
 * non-null, plus name, card_no and phone.
 */
package com.talmeria.venues.cotents.table.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderInfo implements Serializable {

	private static final long serialVersionUID = -3045254137481695093L;
	public String day = null;
	public List<OrderHour> list = new ArrayList<OrderHour>();
	public String name;
	public String card_no;
	public String phone;

}
