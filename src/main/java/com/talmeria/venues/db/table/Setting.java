/*
 * ORMLite-mapped row holding one setting as typed value columns, keyed by an int id that the
 * caller assigns, because id = true marks a non-generated identifier.
 */
package com.talmeria.venues.db.table;

import com.j256.ormlite.field.DatabaseField;

public class Setting {
    @DatabaseField
    public boolean booleanValue;
    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    public int intValue;
    @DatabaseField
    public long longValue;
    @DatabaseField
    public float floatValue;
    @DatabaseField
    public float charValue;
    @DatabaseField
    public float byteValue;
    @DatabaseField
    public float doubleValue;
    @DatabaseField
    public String stringValue;
}
