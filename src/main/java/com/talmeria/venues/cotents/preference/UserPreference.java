package com.talmeria.venues.cotents.preference;

import com.talmeria.venues.contents.annotation.DefaultValue;
import com.talmeria.venues.contents.annotation.Preference;
import com.talmeria.venues.contents.annotation.PreferenceKey;

/**记录当前登录的用户
 */
@Preference(id = 3)
public enum UserPreference {
	/*当前登录用户的id 默认为0*/
	@DefaultValue(clazz = int.class, intValue = 0)
	@PreferenceKey(index = 1)
	CURRENT_LOGIN_USER_ID,
	
}
