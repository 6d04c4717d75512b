/*
 * Builds one shared Gson on first use that writes booleans as 1 or 0 and enums as constant
 * indexes, and reads both forms back. Callers get it through createBuilder, which builds it once
 * under a class lock.
 */
package com.talmeria.venues.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class GsonUtil {
	
	private static Gson gson = null;
	static TypeAdapterFactory factory = new EnumIndexTypeAdapterFactory();
	
	public static Gson createBuilder(){
		if(gson == null){
			synchronized (GsonUtil.class) {
				// The second null check inside the lock stops two threads that both saw null from
				// each building an instance.
				if (gson == null){
					GsonBuilder gsonBuilder = new GsonBuilder();
		            gsonBuilder.registerTypeAdapter(Boolean.class, booleanAsIntAdapter);
		            gsonBuilder.registerTypeAdapter(boolean.class, booleanAsIntAdapter);
		            gsonBuilder.registerTypeAdapterFactory(factory);
		            gson = gsonBuilder.create();
				}
			}
		}
		return gson;
	}
	
	  private static final TypeAdapter<Boolean> booleanAsIntAdapter = new TypeAdapter<Boolean>() {
          @Override public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
              out.nullValue();
            } else {
              out.value(value ? 1 : 0);
            }
          }
          // Accepts JSON booleans, numbers where any nonzero value is true, and strings read with
          // Boolean.parseBoolean, so "1" gives false. JSON null becomes false, not null. Any other
          // token throws.
          @Override public Boolean read(JsonReader in) throws IOException {
            JsonToken peek = in.peek();
            switch (peek) {
              case BOOLEAN:
                return in.nextBoolean();
              case NULL:
                in.nextNull();
                return false;
              case NUMBER:
                return in.nextInt() != 0;
              case STRING:
                return Boolean.parseBoolean(in.nextString());
              default:
                throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
          }
        };
}
