/*
 * Plain holder for one verification result: day, time, mobile, owner, success and is_member values
 * plus a VerifyCode list that starts empty.
 */
package com.talmeria.venues.cotents.table.user;

import java.util.ArrayList;
import java.util.List;

public class ConfirmVerifyData {
	public String day = null;
	public int time = 0;
	public String mobile = null;
	public int owner = 0;
	public int success = 0;
	public List<VerifyCode> list = new ArrayList<VerifyCode>();
	public int is_member = 0;
}
