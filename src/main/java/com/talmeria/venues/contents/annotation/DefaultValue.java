/*
 * Runtime field annotation holding one default value per primitive type or String, plus a required
 * clazz; each element left out falls back to its declared default.
 */
package com.talmeria.venues.contents.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultValue {
	
	String stringValue() default "";
	
	int intValue() default 0;
	
	float floatValue() default 0;
	
	byte byteValue() default 0;
	
	double doubleValue() default 0;
	
	long longValue() default 0;
	
	boolean booleanValue() default false;
	
	char charValue() default 0;

	Class clazz();
	
}
