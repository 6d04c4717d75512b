/*
 * Gives Gson an index-based adapter for each enum type, built over its constants in declaration
 * order; returning null for other types makes Gson use its other adapters.
 */
package com.talmeria.venues.common.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

class EnumIndexTypeAdapterFactory implements TypeAdapterFactory {
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> tTypeToken) {

		Class<? super T> rawType = tTypeToken.getRawType();
		if (!rawType.isEnum()) {
            return null;
        }else{
        	Object[] types = rawType.getEnumConstants();
        	return (TypeAdapter<T>) (new EnumIndexTypeAdapter(this,types));
        }
	}
}
