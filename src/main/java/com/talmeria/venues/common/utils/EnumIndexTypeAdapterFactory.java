package com.talmeria.venues.common.utils;

import com.google.jtm.Gson;
import com.google.jtm.TypeAdapter;
import com.google.jtm.TypeAdapterFactory;
import com.google.jtm.reflect.TypeToken;

/**
 * Applies the index-based adapter to every enum type and returns null for everything else, so Gson
 * falls back to its other adapters.
 */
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
