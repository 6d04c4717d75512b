/*
 * Runtime field annotation carrying an int index that reflection can read.
 */
package com.talmeria.venues.contents.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PreferenceKey {

	int index();
}
