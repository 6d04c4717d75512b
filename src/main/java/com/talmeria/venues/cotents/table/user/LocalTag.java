/*
 * ORMLite-mapped row pairing a word with its count, keyed by a database-generated id;
 * Serializable.
 */
package com.talmeria.venues.cotents.table.user;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class LocalTag implements Serializable {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String word;
	@DatabaseField
	public int count;

}
