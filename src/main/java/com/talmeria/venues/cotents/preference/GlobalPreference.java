/*
 * Declares the keys of the preference group with id 1. Each constant carries a storage index,
 * unique from 1 to 9 here, and a default given together with its Java type.
 */
package com.talmeria.venues.cotents.preference;

import com.talmeria.venues.contents.annotation.DefaultValue;
import com.talmeria.venues.contents.annotation.Preference;
import com.talmeria.venues.contents.annotation.PreferenceKey;

@Preference(id = 1)
public enum GlobalPreference {
	/*是否第一次进入app*/
	@DefaultValue(booleanValue = true, clazz = boolean.class)
	@PreferenceKey(index = 1)
	IS_FIRST_ENTER_APP,
	
	/*判断是否支持LCS*/
	@DefaultValue(booleanValue = true, clazz = boolean.class)
	@PreferenceKey(index = 2)
	IS_LCS_OPEN,
	
	/*是否打开日志*/
	@DefaultValue(booleanValue = true, clazz = boolean.class)
	@PreferenceKey(index = 3)
	IS_LOG_OPEN,
	
	/*是否已添加桌面快捷方式*/
	@DefaultValue(booleanValue = false, clazz = boolean.class)
	@PreferenceKey(index = 4)
	IS_ADD_SHORTCUT,
	
	/*主页底部作业banner显示标志*/
	@DefaultValue(booleanValue = false, clazz = boolean.class)
	@PreferenceKey(index = 5)
	HAS_HOMEWORK_ADVERT,
	
	/*新功能引导界面显示标识*/
	@DefaultValue(booleanValue = true, clazz = boolean.class)
	@PreferenceKey(index = 6)
	HAS_NEW_FUNCTION,
	
	@DefaultValue(clazz = String.class, stringValue = "")
	@PreferenceKey(index = 7)
	ACTIVITY_CONTENT,
	
	/**
	 * Token string with an empty default; its expiry is kept under the next key.
	 */
	@DefaultValue(clazz = String.class, stringValue = "")
	@PreferenceKey(index = 8)
	SINA_ACCESS_TOKEN, 
	
	/**
	 * Typed as long, unlike the boolean keys above, with 0 as its default.
	 */
	@DefaultValue(clazz = long.class, longValue = 0)
	@PreferenceKey(index = 9)
	SINA_TOKEN_EXPIRES_TIME,
	
}
