/*
 * Lists the notification keys of preference group 2: on/off flags, last seen ids and times, and
 * counters of new items. Each constant gets a storage index and a default typed as boolean, long
 * or int. The indices run from 1 to 9 and then from 16 to 20, so 10 to 15 are not used in this
 * enum.
 */
package com.talmeria.venues.cotents.preference;

import com.talmeria.venues.contents.annotation.DefaultValue;
import com.talmeria.venues.contents.annotation.Preference;
import com.talmeria.venues.contents.annotation.PreferenceKey;

/**
 * Differs from the ids 1 and 3 used by GlobalPreference and UserPreference, whose key indices also
 * start at 1 and so overlap with the indices here.
 */
@Preference(id = 2)
public enum NoticePreference {
	/*每日学习是否打开*/
	@DefaultValue(booleanValue = true, clazz = boolean.class)
	@PreferenceKey(index = 1)
	DAILY_OPEN_FLAG,
	
	/*电台消息推送是否打开*/
	@DefaultValue(booleanValue = true, clazz = boolean.class)
	@PreferenceKey(index = 2)
	RADIO_OPEN_FLAG,
	
	/*消息推送是否打开*/
	@DefaultValue(booleanValue = true, clazz = boolean.class)
	@PreferenceKey(index = 3)
	MESSAGE_OPEN_FLAG,
	
	/*最后收到的每日学习id*/
	@DefaultValue(clazz = long.class, longValue = 0)
	@PreferenceKey(index = 4)
	LAST_DAILY_ID,
	
	/*最后拉取通知的时间*/
	@DefaultValue(clazz = long.class, longValue = 0)
	@PreferenceKey(index = 5)
	LAST_NOTICE_PULL_TIME,
	
	/*最后收到的系统消息id*/
	@DefaultValue(clazz = long.class, longValue = 0)
	@PreferenceKey(index = 6)
	LAST_SYSTEM_NOTICE_ID,
	
	/*最后收到的退出消息id*/
	@DefaultValue(clazz = long.class, longValue = 0)
	@PreferenceKey(index = 7)
	LAST_QUIT_NOTICE_ID,
	
	/*新系统消息数*/
	@DefaultValue(clazz = int.class, intValue = 0)
	@PreferenceKey(index = 8)
	NEW_SYSTEM_NOTICE_COUNT,
	
	/*新回答数*/
	@DefaultValue(clazz = int.class, intValue = 0)
	@PreferenceKey(index = 9)
	NEW_ANSWER_NOTICE_COUNT,
	/*新提问数*/
	@DefaultValue(clazz = int.class, intValue = 0)
	@PreferenceKey(index = 16)
	NEW_QUESTION_NOTICE_COUNT,
	
	/*最后收到的消息类型*/
	@DefaultValue(clazz = int.class, intValue = 0)
	@PreferenceKey(index = 17)
	LAST_RECEIVED_MESSAGE_TYPE,
	
	/*最后清理消息的时间*/
	@DefaultValue(clazz = long.class, longValue = 0)
	@PreferenceKey(index = 18)
	LAST_CLEAN_MESSAGE_TIME,
	
	/*私信是否打开*/
	@DefaultValue(booleanValue = true, clazz = boolean.class)
	@PreferenceKey(index = 19)
	PRIVATE_MESSAGE_OPEN_FLAG,
	/*私信数*/
	@DefaultValue(clazz = int.class, intValue = 0)
	@PreferenceKey(index = 20)
	PRIVATE_MESSAGE_COUNT,
	
}
