/*
 * Plain holder for one code entry: type, start, end, num, price, code, mobile, time and state,
 * plus the inner fields.
 */
package com.talmeria.venues.cotents.table.user;

public class VerifyCode {
	public int type = 0;
	// 内部验证码
	public int innersuccess = 0;
	public String innerdate = null;

	public int start = 0;
	public int end = 0;
	public int num = 0;
	public int price = 0;
	public String code = null;
	public String mobile = null;
	public String time;
	public int state;
	
}
