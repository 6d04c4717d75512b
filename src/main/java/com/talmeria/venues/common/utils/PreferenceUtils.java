/*
 * Stores typed settings in one private SharedPreferences file, keyed by enum constants that
 * implement DefaultValueInterface to supply a default and its class. Each getter first looks in a
 * static cache per enum class indexed by ordinal, then in the file, then falls back to the
 * declared default, and caches what it found. Each setter updates the cache and then commits to
 * the file. Outside the ONLINE environment the key and its declared value type are checked before
 * use. One Preference instance is shared, and clearPreferenceTable drops the cache without
 * touching stored data.
 */
package com.talmeria.venues.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.util.SparseArray;

import com.talmeria.venues.base.NapEnvConfig;
import com.talmeria.venues.base.NapEnvType;
import com.google.gson.Gson;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

@SuppressLint("NewApi")
public class PreferenceUtils {

	/**
	 * Implemented by the key enums: getDefaultValue is used when nothing is stored, and
	 * getValueClass must be the exact class of that default and fit the type the key is read as.
	 */
	public interface DefaultValueInterface {
		public Object getDefaultValue();

		public Class getValueClass();
	}

	/**
	 * Every typed getter and setter is synchronized on this instance, so a cache update and its
	 * commit are not interleaved with another accessor call.
	 */
	public static class Preference {
		private SharedPreferences preferences;

		/**
		 * Private, so getPreference is the only way to create it; the file name is fixed.
		 */
		private Preference(Context context) {
			preferences = context.getSharedPreferences("com.talmeria.venues.Preference", Context.MODE_PRIVATE);
		}

		public void clear() {
			// Empties the stored file but not the static cache, so getters keep returning cached
			// values until clearPreferenceTable is called.
			preferences.edit().clear().commit();
		}

		/**
		 * Returns the cache for one enum class, creating and registering it on first use.
		 */
		private SparseArray<Object> loadCache(Class cls) {
			SparseArray<Object> cache = preferenceTable.get(cls);
			if (cache == null) {
				cache = new SparseArray<Object>();
				preferenceTable.put(cls, cache);
			}
			return cache;
		}

		private <T extends Enum<T>> String getStorageKey(T keyIndex) {
			StringBuilder sb = new StringBuilder();
			// A constant KEY in enum Config gives "ConfigKEY"; renaming the enum or the constant
			// changes the key, and data stored under the old key is no longer read.
			sb.append(keyIndex.getDeclaringClass().getSimpleName()).append(keyIndex.name());
			return sb.toString();
		}

		/**
		 * Returns the key's default only if the requested type fits the declared value class: the
		 * same class, Object, an interface it implements directly, or a superclass below Object.
		 * Otherwise it throws. For example, a default 5 declared as Integer.class is accepted for
		 * Integer or Number but not for Long. The cast throws ClassCastException if the enum does
		 * not implement DefaultValueInterface.
		 */
		private <T extends Enum<T>> Object getDefaultValue(T keyIndex, Class intf) {
			DefaultValueInterface defaultEnum = (DefaultValueInterface) keyIndex;
			Object obj = defaultEnum.getDefaultValue();
			Class valuteCls = defaultEnum.getValueClass();
			if (valuteCls == null)
				throw new IllegalArgumentException("Enum:" + keyIndex.getDeclaringClass() + "'s default class can not be null");

			// The class must match exactly, so a default that is an instance of a subclass of the
			// declared class is rejected.
			if (obj != null && valuteCls != obj.getClass())
				throw new IllegalArgumentException("keyIndex:" + keyIndex.name() + " is not the default type's instance");

			if (valuteCls == intf || intf == Object.class)
				return obj;

			Class[] interfaces = valuteCls.getInterfaces();
			if (interfaces != null) {
				int l = interfaces.length;
				for (int i = 0; i < l; ++i) {
					Class temp = interfaces[i];
					if (temp == intf)
						return obj;
				}
			}

			Class superCls = valuteCls.getSuperclass();
			while (superCls != null && superCls != Object.class) {
				if (superCls == intf)
					return obj;
				superCls = superCls.getSuperclass();
			}
			throw new IllegalArgumentException("keyIndex:" + keyIndex.name() + "'s type is not the " + intf.getSimpleName() + " type");
		}

		private <T extends Enum<T>> void argumentCheck(T keyIndex) {
			if (!(keyIndex instanceof DefaultValueInterface)) {
				throw new IllegalArgumentException("Enum:" + keyIndex.getDeclaringClass()
						+ "should inherit DefaultValueInterface");
			}
		}

		/**
		 * Lookup order is cache, then stored value, then default, with -1 when the default is
		 * null. The result is cached even when it came from the default, so a later direct change
		 * to the file is not seen until clearPreferenceTable.
		 */
		public synchronized <T extends Enum<T>> Long getLong(T keyIndex) {
			// Skipped in ONLINE; there a key that does not implement DefaultValueInterface fails
			// instead with ClassCastException inside getDefaultValue on a cache miss.
			if(NapEnvConfig.getInstance().getType() != NapEnvType.ONLINE) {
				argumentCheck(keyIndex);
			}
			SparseArray<Object> values = loadCache(keyIndex.getDeclaringClass());
			// SparseArray.get gives null for a missing ordinal, and that null is what marks a
			// cache miss.
			Object obj = values.get(keyIndex.ordinal());
			Long value = null;
			if (obj == null) {
				Object def = getDefaultValue(keyIndex, Long.class);
				if (def == null)
					def = -1L;
				String key = getStorageKey(keyIndex);
				if (preferences.contains(key)) {
					value = preferences.getLong(key, (Long) def);
				} else {
					value = (Long) def;
				}
				values.put(keyIndex.ordinal(), value);
			} else {
				value = (Long) obj;
			}
			return value;
		}

		/**
		 * Outside ONLINE, getDefaultValue is called only to check that the key is declared as
		 * Long, and its result is discarded. The cache is updated before commit, which writes
		 * synchronously.
		 */
		public synchronized <T extends Enum<T>> void setLong(T keyIndex, long value) {
			if(NapEnvConfig.getInstance().getType() != NapEnvType.ONLINE) {
				argumentCheck(keyIndex);
				getDefaultValue(keyIndex, Long.class);
			}
			SparseArray<Object> values = loadCache(keyIndex.getDeclaringClass());
			values.put(keyIndex.ordinal(), value);
			Editor editor = preferences.edit();
			String key = getStorageKey(keyIndex);
			editor.putLong(key, value);
			editor.commit();
		}

		/**
		 * Same lookup and caching as getLong, with -1 when the default is null.
		 */
		public synchronized <T extends Enum<T>> int getInt(T keyIndex) {
			if(NapEnvConfig.getInstance().getType() != NapEnvType.ONLINE) {
				argumentCheck(keyIndex);
			}
			SparseArray<Object> values = loadCache(keyIndex.getDeclaringClass());
			Object obj = values.get(keyIndex.ordinal());
			Integer value = null;
			if (obj == null) {
				Object def = getDefaultValue(keyIndex, Integer.class);
				if (def == null)
					def = -1;
				String key = getStorageKey(keyIndex);
				if (preferences.contains(key)) {
					value = preferences.getInt(key, (Integer) def);
				} else {
					value = (Integer) def;
				}
				values.put(keyIndex.ordinal(), value);
			} else {
				value = (Integer) obj;
			}
			return value;
		}

		public synchronized <T extends Enum<T>> void setInt(T keyIndex, int value) {
			if(NapEnvConfig.getInstance().getType() != NapEnvType.ONLINE) {
				argumentCheck(keyIndex);
				getDefaultValue(keyIndex, Integer.class);
			}
			SparseArray<Object> values = loadCache(keyIndex.getDeclaringClass());
			values.put(keyIndex.ordinal(), value);
			Editor editor = preferences.edit();
			String key = getStorageKey(keyIndex);
			editor.putInt(key, value);
			editor.commit();
		}

		/**
		 * Same lookup as getLong, with an empty string when the default is null.
		 */
		public synchronized <T extends Enum<T>> String getString(T keyIndex) {
			if(NapEnvConfig.getInstance().getType() != NapEnvType.ONLINE) {
				argumentCheck(keyIndex);
			}
			SparseArray<Object> values = loadCache(keyIndex.getDeclaringClass());
			Object obj = values.get(keyIndex.ordinal());
			String value = null;
			if (obj == null) {
				Object def = getDefaultValue(keyIndex, String.class);
				if (def == null)
					def = "";
				String key = getStorageKey(keyIndex);
				if (preferences.contains(key)) {
					value = preferences.getString(key, (String) def);
				} else {
					value = (String) def;
				}
				values.put(keyIndex.ordinal(), value);
			} else {
				value = (String) obj;
			}
			return value;
		}

		/**
		 * A null value is cached as null, which reads as a cache miss, so the next getString goes
		 * back to the file.
		 */
		public synchronized <T extends Enum<T>> void setString(T keyIndex, String value) {
			if(NapEnvConfig.getInstance().getType() != NapEnvType.ONLINE) {
				argumentCheck(keyIndex);
				getDefaultValue(keyIndex, String.class);
			}
			SparseArray<Object> values = loadCache(keyIndex.getDeclaringClass());
			values.put(keyIndex.ordinal(), value);
			Editor editor = preferences.edit();
			String key = getStorageKey(keyIndex);
			editor.putString(key, value);
			editor.commit();
		}

		/**
		 * Same lookup as getLong, with false when the default is null.
		 */
		public synchronized <T extends Enum<T>> boolean getBoolean(T keyIndex) {
			if(NapEnvConfig.getInstance().getType() != NapEnvType.ONLINE) {
				argumentCheck(keyIndex);
			}
			SparseArray<Object> values = loadCache(keyIndex.getDeclaringClass());
			Object obj = values.get(keyIndex.ordinal());
			Boolean value = null;
			if (obj == null) {
				Object def = getDefaultValue(keyIndex, Boolean.class);
				if (def == null)
					def = false;
				String key = getStorageKey(keyIndex);
				if (preferences.contains(key)) {
					value = preferences.getBoolean(key, (Boolean) def);
				} else {
					value = (Boolean) def;
				}
				values.put(keyIndex.ordinal(), value);
			} else {
				value = (Boolean) obj;
			}
			return value;
		}

		public synchronized <T extends Enum<T>> void setBoolean(T keyIndex, boolean value) {
			if(NapEnvConfig.getInstance().getType() != NapEnvType.ONLINE) {
				argumentCheck(keyIndex);
				getDefaultValue(keyIndex, Boolean.class);
			}
			SparseArray<Object> values = loadCache(keyIndex.getDeclaringClass());
			values.put(keyIndex.ordinal(), value);
			Editor editor = preferences.edit();
			String key = getStorageKey(keyIndex);
			editor.putBoolean(key, value);
			editor.commit();
		}

		/**
		 * Same lookup as getLong, with 0.0f when the default is null.
		 */
		public synchronized <T extends Enum<T>> float getFloat(T keyIndex) {
			if(NapEnvConfig.getInstance().getType() != NapEnvType.ONLINE) {
				argumentCheck(keyIndex);
			}
			SparseArray<Object> values = loadCache(keyIndex.getDeclaringClass());
			Object obj = values.get(keyIndex.ordinal());
			Float value = null;
			if (obj == null) {
				Object def = getDefaultValue(keyIndex, Float.class);
				if (def == null)
					def = 0.0f;
				String key = getStorageKey(keyIndex);
				if (preferences.contains(key)) {
					value = preferences.getFloat(key, (Float) def);
				} else {
					value = (Float) def;
				}
				values.put(keyIndex.ordinal(), value);
			} else {
				value = (Float) obj;
			}
			return value;
		}

		public synchronized <T extends Enum<T>> void setFloat(T keyIndex, float value) {
			if(NapEnvConfig.getInstance().getType() != NapEnvType.ONLINE) {
				argumentCheck(keyIndex);
				getDefaultValue(keyIndex, Float.class);
			}
			SparseArray<Object> values = loadCache(keyIndex.getDeclaringClass());
			values.put(keyIndex.ordinal(), value);
			Editor editor = preferences.edit();
			String key = getStorageKey(keyIndex);
			editor.putFloat(key, value);
			editor.commit();
		}

		@SuppressLint("NewApi")
		public synchronized <T extends Enum<T>> Set<String> getStringSet(T keyIndex) {
			if(NapEnvConfig.getInstance().getType() != NapEnvType.ONLINE) {
				argumentCheck(keyIndex);	
			}
			SparseArray<Object> values = loadCache(keyIndex.getDeclaringClass());
			Object obj = values.get(keyIndex.ordinal());
			Object def;
			if (obj == null) {
				def = getDefaultValue(keyIndex, Set.class);
				String key = getStorageKey(keyIndex);
				if (preferences.contains(key)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						def = preferences.getStringSet(key, null);
					} else {
						// before API 11 the set is stored as a JSON string
						String temp = preferences.getString(key, null);
						if (!TextUtil.isEmpty(temp)) {
							Gson gson = GsonUtil.createBuilder();
							def = gson.fromJson(temp, new StringSetTypeToken().getType());
						}
					}
				}
				// The raw object is cached as found; a null entry counts as a miss, so the file is
				// read again on the next call.
				values.put(keyIndex.ordinal(), def);
			} else {
				def = obj;
			}

			Set<String> value = null;
			// A cached Set is returned as the same object, so a caller who changes it changes the
			// cached value. A collection that is not a set is copied into a new HashSet, and
			// anything else gives null.
			if (def != null) {
				if (def instanceof Set) {
					value = (Set<String>) def;
				} else if (def instanceof Collection) {
					value = new HashSet<String>((Collection<String>) def);
				} else {
					value = null;
				}
			}

			return value;
		}

		/**
		 * Copies the input into a LinkedHashSet, so later changes to the caller's collection do
		 * not reach the cache and duplicates collapse; for example, [a, b, a] is saved as [a, b].
		 * Below API 11 the set is saved as a JSON array string.
		 */
		public synchronized <T extends Enum<T>> void setStringSet(T keyIndex, Collection<String> value) {
			if(NapEnvConfig.getInstance().getType() != NapEnvType.ONLINE) {
				argumentCheck(keyIndex);
				getDefaultValue(keyIndex, Set.class);
			}
			LinkedHashSet<String> saveValue = null;
			if (value != null) {
				saveValue = new LinkedHashSet<String>(value);
			}
			SparseArray<Object> values = loadCache(keyIndex.getDeclaringClass());
			if (values != null)
				values.put(keyIndex.ordinal(), saveValue);
			Editor editor = preferences.edit();
			String key = getStorageKey(keyIndex);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				editor.putStringSet(key, saveValue);
			} else {
				Gson gson = GsonUtil.createBuilder();
				String json = gson.toJson(saveValue);
				editor.putString(key, json);
			}
			editor.commit();
		}

		/**
		 * The check is skipped for a null object because there is no class to compare. The object
		 * is written with the shared Gson, so enums inside become indexes and booleans 1 or 0.
		 * Null is stored as an empty string, which getObject reads as no value.
		 */
		public synchronized <T extends Enum<T>> void setObject(T keyIndex, Object object) {
			if(NapEnvConfig.getInstance().getType() != NapEnvType.ONLINE && object != null) {
				argumentCheck(keyIndex);
				getDefaultValue(keyIndex, object.getClass());
			}
			SparseArray<Object> values = loadCache(keyIndex.getDeclaringClass());
			if (values != null)
				values.put(keyIndex.ordinal(), object);
			String json = "";
			if (object != null) {
				Gson gson = GsonUtil.createBuilder();
				json = gson.toJson(object);
			}
			String key = getStorageKey(keyIndex);
			Editor editor = preferences.edit();
			editor.putString(key, json);
			editor.commit();
		}

		/**
		 * On a cache miss a stored value is parsed from JSON into clazz, and the default is used
		 * only when the key is absent, so a stored empty string gives null rather than the
		 * default. A cache hit is cast to E without a check, so asking with a different class than
		 * was set can fail later in the caller.
		 */
		public synchronized <E, T extends Enum<T>> E getObject(T keyIndex, Class<E> clazz) {
			if(NapEnvConfig.getInstance().getType() != NapEnvType.ONLINE) {
				argumentCheck(keyIndex);
			}
			SparseArray<Object> values = loadCache(keyIndex.getDeclaringClass());
			E value = null;
			Object obj = values.get(keyIndex.ordinal());
			if (obj == null) {
				String key = getStorageKey(keyIndex);
				if (preferences.contains(key)) {
					String preString = preferences.getString(key, null);
					if (!TextUtil.isEmpty(preString)) {
						Gson gson = GsonUtil.createBuilder();
						value = gson.fromJson(preString, clazz);
					}
				} else {
					Object def = getDefaultValue(keyIndex, clazz);
					if (def != null) {
						value = (E) def;
					}
				}
				values.put(keyIndex.ordinal(), value);
			} else {
				value = (E) obj;
			}
			return value;
		}

	}

	/**
	 * Creates the instance with double-checked locking on a volatile field; only the context from
	 * the first call is used to open the file.
	 */
	public static Preference getPreference(Context context) {
		if (instance == null) {
			synchronized (PreferenceUtils.class) {
				if (instance == null)
					instance = new Preference(context);
			}
		}
		return instance;
	}

	/**
	 * Drops every cached value, so the next getters read from the file again.
	 */
	public static void clearPreferenceTable() {
		if (preferenceTable != null && !preferenceTable.isEmpty()) {
			preferenceTable.clear();
		}
	}

	/**
	 * Static, so the cache is shared by all callers; keyed by enum class, then by ordinal.
	 */
	private static Map<Class, SparseArray<Object>> preferenceTable = new LinkedHashMap<Class, SparseArray<Object>>();

	private static volatile Preference instance;

}
