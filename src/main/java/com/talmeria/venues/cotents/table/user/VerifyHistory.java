/*
 * Groups VerifyHistoryItem entries under a date and success count; the list starts empty, and ITEM
 * and SECTION are 0 and 1.
 */
package com.talmeria.venues.cotents.table.user;

import java.util.ArrayList;
import java.util.List;

public class VerifyHistory {
	public String date = null;
	public int success = 0;
	public List<VerifyHistoryItem> list = new ArrayList<VerifyHistoryItem>();
	public static final int ITEM = 0;
	public static final int SECTION = 1;
}
