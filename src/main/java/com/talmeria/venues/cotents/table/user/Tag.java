/*
 * ORMLite-mapped tag row with a generated id, a word, its count, a sync state, an index and a
 * targetUid defaulting to 0.
 */
package com.talmeria.venues.cotents.table.user;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Tag implements Serializable {
	/**
	 * Codes stored in state; being non-final, they are not compile-time constants and cannot serve
	 * as switch case labels.
	 */
	public static int STATE_SYNCED = 0;
	public static int STATE_DELETE = 1;
	public static int STATE_ADD = 2;

	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public String word;
	@DatabaseField
	public int count;
	@DatabaseField
	public int state;// 0 同步，1 删除，2 新增

	@DatabaseField
	public long index;
	
	@DatabaseField
	public long targetUid = 0L;

	/**
	 * Returns only the word, so any string conversion of a Tag shows just that text.
	 */
	@Override
	public String toString() {
		return word;
	}

}
