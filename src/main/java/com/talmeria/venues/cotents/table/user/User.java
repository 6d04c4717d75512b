/*
 * ORMLite-mapped user row keyed by bid, holding photo, pwd_mod, stadium, cookie and a lastTime
 * value.
 */
package com.talmeria.venues.cotents.table.user;

import com.j256.ormlite.field.DatabaseField;

public class User {
	@DatabaseField(id = true)
	public int bid = 0;

	@DatabaseField
	public String photo = null;

	@DatabaseField
	public int pwd_mod = 0;

	@DatabaseField
	public String stadium = null;

	@DatabaseField
	public String cookie = null;

	@DatabaseField
	public long lastTime = 0;

}
