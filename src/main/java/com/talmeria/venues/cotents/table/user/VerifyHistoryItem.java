/*
 * ORMLite-mapped history row keyed by its order_id string, persisting date, code, mobile and
 * state.
 */
package com.talmeria.venues.cotents.table.user;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class VerifyHistoryItem implements Serializable {
	public static final int CELL = 0;
	public static final int SECTION = 1;
	private static final long serialVersionUID = -8500351398265454108L;

	@DatabaseField(id = true)
	public String order_id = null;
	@DatabaseField
	public int date = 0;
	@DatabaseField
	public String code = null;
	@DatabaseField
	public String mobile = null;
	@DatabaseField
	public int state = 0;
	/**
	 * These three fields are not annotated, so they are never stored; objects loaded from the
	 * database come back as CELL, an empty string and 0.
	 */
	public int type = CELL;
	public String sectionDateStr = "";
	public int sectionSuccessNumber = 0;

}
