/*
 * Holds the Set<String> type so Gson can parse JSON arrays into it.
 */
package com.talmeria.venues.common.utils;

import com.google.gson.reflect.TypeToken;

import java.util.Set;

class StringSetTypeToken extends TypeToken<Set<String>> { }
