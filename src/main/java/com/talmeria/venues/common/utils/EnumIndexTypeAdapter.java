/*
 * Turns enum constants into their position in the constant array given by the factory, and turns
 * such positions back into constants. Writing matches a constant by its toString text; reading
 * indexes the array directly.
 */
package com.talmeria.venues.common.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 解析adapter
 */
 class EnumIndexTypeAdapter extends TypeAdapter {
    final EnumIndexTypeAdapterFactory enumFactory;
 	private final Object[] types;
 	
 	EnumIndexTypeAdapter (EnumIndexTypeAdapterFactory factory,Object[] types) {
         this.enumFactory = factory;
         this.types = types;
     }

 	public void write(JsonWriter out, Object value) throws IOException {
 		if (value != null) {
 			int index = 0;
 			for(int i=0;i<types.length;i++){
 				// A value whose text matches no constant keeps index 0, so it reads back as the
 				// first constant.
 				if(types[i].toString().equals(value.toString())){
 					index = i;
 					break;
 				}
 			}
 			out.value(index);
 		} else {
 			out.nullValue();
 		}
 	}

 	public Object read(JsonReader reader) throws IOException {
 		Object result = null;
 		if (reader.peek() == JsonToken.NULL) {
 			reader.nextNull();
 			result = null;
 		}else{
 			// An index outside the array throws ArrayIndexOutOfBoundsException.
 			Integer indexNum = reader.nextInt();
 			result = types[indexNum];
 		}
 		return result;
 	}
 }
