/*
 * Runtime-retained field annotation carrying a name and a refer flag that code can read by
 * reflection.
 */
package com.talmeria.venues.activity.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Parameter {

	/**
	 * 参数名称
	 */
	String name() default "";

	/**
	 * 引用定义
	 */
	boolean refer() default false;
}
