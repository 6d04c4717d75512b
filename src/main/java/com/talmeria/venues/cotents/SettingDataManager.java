/*
 * Stores typed per-user settings in an ORMLite Setting table, keyed by an int id built from
 * annotations on enum constants. Getters go through preGet: getFieldInfo works out the id and
 * default, getByKey checks the in-memory SparseArray and then the DAO, and if no row exists the
 * value is copied from the old preferences through sUpdateSetting. Setters go through preSet,
 * which loads or creates a Setting, and then setByKey, which writes it to the cache and the
 * database. init must run before any accessor, and login or logout points the DAO at another
 * user's database and clears the cache. Objects and string sets are kept as JSON in the string
 * column.
 */
package com.talmeria.venues.cotents;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import com.talmeria.venues.common.log.CommonLog;
import com.talmeria.venues.common.utils.GsonUtil;
import com.talmeria.venues.common.utils.PreferenceUtils;
import com.talmeria.venues.common.utils.TextUtil;
import com.talmeria.venues.contents.annotation.DefaultValue;
import com.talmeria.venues.contents.annotation.Preference;
import com.talmeria.venues.contents.annotation.PreferenceKey;
import com.talmeria.venues.cotents.helper.SettingDatabaseHelper;
import com.talmeria.venues.db.table.Setting;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 个人信息和APP配置信息。
 * 数据库中ID分配的有规则，需要注意
 * <P>
 * 在Setting定义的preference，Preference注解的id和PreferenceKey注解的index共同组成数据库id
 */

public class SettingDataManager extends BaseDataManager {

    // TODO 临时解决方案，老用户升级程序，需要把老数据拷贝到新的数据库，所以必须保证老的preference没有被删除
    /**
     * 之前的Setting。
     */
    static HashMap<Enum, Enum> sUpdateSetting = new HashMap<Enum, Enum>();

    /**
     * Static memo of each enum constant's composite id and DefaultValue, shared by all instances.
     * It is never cleared on login or logout because the id depends only on the annotations, not
     * on the user.
     */
    private static final Map<Object, Pair<Integer, DefaultValue>> fieldInfoCache = new HashMap<Object, Pair<Integer, DefaultValue>>();

    private static final CommonLog log = CommonLog.getLog("setting");

    /**
     * Per-user row cache keyed by composite id. getByKey also stores null results here, but
     * SparseArray.get then returns null again, so a missing row is re-queried on every read.
     */
    private SparseArray<Setting> cache = new SparseArray<Setting>();

    private PreferenceUtils.Preference mPreference;

    private Dao<Setting, Long> mSettingDao;

    private Context mContext;

    @Override
    void init(Context context, long currentUid) {
        this.mContext = context;
        // The preference handle is only read by moveOldDataToDatabase when it copies old values.
        this.mPreference = PreferenceUtils.getPreference(mContext);

        resetDataBase(currentUid);
    }

    private void resetDataBase(long uid) {
        /* 清空缓存 */
        this.cache.clear();

        SettingDatabaseHelper helper = SettingDatabaseHelper.getHelper(mContext, uid);
        try {
            this.mSettingDao = helper.getSettingDao();
        } catch (SQLException e) {
            log.e(e, "数据库获取失败");
        } catch (IllegalStateException e) {
            log.w(e, "database swap error!");
        }
    }

    @Override
    void onLogin(long loginUid) {
        resetDataBase(loginUid);
    }

    @Override
    void onLogout(long logoutUid) {
        // Always switches to the uid 0 database, whatever logoutUid is.
        resetDataBase(0);
    }

    private void setByKey(int key, Setting entity) {
        if (entity != null) {
            // The cache is written before the database, so a failed createOrUpdate still leaves
            // the new value visible for the rest of this session.
            cache.put(key, entity);
            // The id is forced to the key so createOrUpdate updates the row for this setting
            // instead of inserting another one.
            entity.id = key;
            try {
                // 创建或更新对象
                mSettingDao.createOrUpdate(entity);
            } catch (SQLException e) {
                log.e(e, "创建数据库对象失败");
            } catch (IllegalStateException e) {
                log.w(e, "database swap error!");
            }
        }
    }

    /**
     * A SQLException from the query propagates to the caller, while an IllegalStateException is
     * logged and leaves result null.
     */
    private Setting getByKey(int key) throws SQLException {
        Setting result = cache.get(key);
        if (result == null) {
            QueryBuilder<Setting, Long> builder = mSettingDao.queryBuilder();
            builder.where().eq("id", key);
            try {
                result = builder.queryForFirst();
            } catch (IllegalStateException e) {
                log.w(e, "database swap error!");
            }
            cache.put(key, result);     //添加进缓存，供下次使用
        }

        return result;
    }

    /**
     * 把老数据库用户的配置情况拷贝到新的setting数据库。
     * 不是必要情况下，不要修改这里，不需要改造已有的preference
     *
     * @param clazz     数值类型
     * @param settingKey 要设置到数据库里面的settings
     * @throws SQLException 操作维护数据库出错
     */
    private <T extends Enum> Setting moveOldDataToDatabase(Class clazz, T settingKey, Pair<Integer, DefaultValue> fieldInfo) throws SQLException {
        // Migration only happens when the new key has an old counterpart that implements
        // DefaultValueInterface and declares the same value class as the one being read; otherwise
        // null is returned and the caller falls back to the default.
        Enum oldKey = sUpdateSetting.get(settingKey);
        if (oldKey instanceof PreferenceUtils.DefaultValueInterface) {
            PreferenceUtils.DefaultValueInterface defaultValueInterface = (PreferenceUtils.DefaultValueInterface) oldKey;

            if (defaultValueInterface.getValueClass() == clazz) {
                if (clazz == boolean.class) {
                    boolean value = mPreference.getBoolean(oldKey);

                    // The setters go through preSet and setByKey, which create the row and cache
                    // it, and not through preGet, so this call does not loop back into migration.
                    setBoolean(settingKey, value);
                } else if (clazz == int.class) {
                    int value = mPreference.getInt(oldKey);

                    setInt(settingKey, value);
                } else if (clazz == long.class) {
                    long value = mPreference.getLong(oldKey);

                    setLong(settingKey, value);
                } else if (clazz == String.class) {
                    String value = mPreference.getString(oldKey);

                    setString(settingKey, value);
                } else if (clazz == float.class) {
                    float value = mPreference.getFloat(oldKey);

                    setFloat(settingKey, value);
                }

                // Reads back the entry the setter just put in the cache. If clazz is none of the
                // five handled types, nothing was written and this is normally null.
                return getByKey(fieldInfo.first);
            }
        }
        return null;
    }

    /**
     * 通过反射，获取定义在Preference的id，PreferenceKey的index，DefaultValue注解，在setting中，id和index的计算方法是
     * 为id的值向左移动24位或上index的值。
     * <p>
     * 计算规则如下：
     * <pre>
     *     first = id << 24 | index
     * </pre>
     *
     * @param key 枚举类型，通过反射获得field的注解内容
     * @param valueClazz 要读写的数值类型，必须与DefaultValue的clazz一致
     * @param <T> 枚举类型，
     */
    private static <T extends Enum> Pair<Integer, DefaultValue> getFieldInfo(T key, Class valueClazz) {
        // A cache hit returns the stored pair directly.
        Pair<Integer, DefaultValue> cache = fieldInfoCache.get(key);
        if (cache != null) {
            return cache;
        }
        final Class settingClass = key.getClass();
        Preference preferenceAnnotation = (Preference) settingClass.getAnnotation(Preference.class);
        if (preferenceAnnotation == null) {
            // The enum class itself must carry @Preference, and its id becomes the high byte of
            // every key of that enum.
            throw new IllegalArgumentException("Preference: " + settingClass.getSimpleName() + " must define Preference annotation");
        }
        final int prefId = preferenceAnnotation.id();

        // 判断enum几个各项是否可以使用
        Field field;
        try {
            // Enum constants are public static fields, so the constant's name finds its field.
            // Null is returned only when no public field has that name.
            field = settingClass.getField(key.name());
        } catch (NoSuchFieldException e) {
            return null;
        }

        PreferenceKey preferenceKeyAnnotation = field.getAnnotation(PreferenceKey.class);
        if (preferenceKeyAnnotation == null) {
            throw new IllegalArgumentException("Preference: " + key.name() + " must define PreferenceKey annotation");
        }
        int keyIndex = preferenceKeyAnnotation.index();

        DefaultValue defaultValueAnnotation = field.getAnnotation(DefaultValue.class);
        if (defaultValueAnnotation == null) {
            throw new IllegalArgumentException("Preference: " + key.name() + " must define DefaultValue annotation");
        }
        // The accessor type must match the declared one; for example getInt on a key declared with
        // clazz String throws here.
        if (defaultValueAnnotation.clazz() != valueClazz) {
            throw new IllegalArgumentException("Preference: " + key.name() + " can't be access as " + valueClazz.getSimpleName());
        }
        // Example: Preference id 3 and index 5 give 3 << 24 | 5 = 50331648 + 5 = 50331653. An
        // index must stay below 2^24 or its bits overlap the id, and an id of 128 or more shifts
        // into the sign bit and gives a negative key.
        final Pair<Integer, DefaultValue> result = new Pair<Integer, DefaultValue>(prefId << 24 | keyIndex, defaultValueAnnotation);
        fieldInfoCache.put(key, result);

        return result;
    }

    /**
     * Returns the declared default together with the stored row. The row is null when neither the
     * database nor the migration has a value, or when the lookup throws a SQLException.
     */
    private <T extends Enum> Pair<DefaultValue, Setting> preGet(Class clazz, T settingKey) {
        // 根据key，通过反射获取preference里面值
        Pair<Integer, DefaultValue> fieldInfo = getFieldInfo(settingKey, clazz);
        int id = fieldInfo.first;
        DefaultValue defaultValue = fieldInfo.second;

        Setting setting = null;
        try {
            // 获取数据库中的configuration对象
            setting = getByKey(id);
            if (setting == null) {
                // 没有从数据库中获取到Configuration，就从老的Preferences中迁移数据
                setting = moveOldDataToDatabase(clazz, settingKey, fieldInfo);
            }
        } catch (SQLException e) {
            log.e(e, "数据获取失败");
        }

        return new Pair<DefaultValue, Setting>(defaultValue, setting);
    }

    /**
     * Always returns a non-null Setting: the existing row if one can be read, otherwise a new one
     * with the id set. The caller then fills one value column and saves it.
     */
    private <T extends Enum> Pair<Integer, Setting> preSet(T settingKey, Class clazz) {
        int id = getFieldInfo(settingKey, clazz).first; // 返回 preId, keyIndex

        //根据获取的Id到数据库查询, 查询不到则新建对象
        Setting setting = null;
        try {
            setting = getByKey(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (setting == null) {
            setting = new Setting();
            setting.id = id;
        }

        return new Pair<Integer, Setting>(id, setting);
    }

    public <T extends Enum> boolean getBoolean(T settingKey) {
        Pair<DefaultValue, Setting> pair = preGet(boolean.class, settingKey);
        // The annotation default is used only while no row exists; after any setter has run for
        // this key, the stored value wins.
        return pair.second == null ? pair.first.booleanValue() : pair.second.booleanValue;
    }

    public <T extends Enum> void setBoolean(T settingKey, boolean value) {
        Pair<Integer, Setting> pair = preSet(settingKey, boolean.class);

        pair.second.booleanValue = value;
        setByKey(pair.first, pair.second);
    }

    public <T extends Enum> long getLong(T settingKey) {
        Pair<DefaultValue, Setting> pair = preGet(long.class, settingKey);

        return pair.second == null ? pair.first.longValue() : pair.second.longValue;

    }

    public <T extends Enum> void setLong(T settingKey, long value) {
        Pair<Integer, Setting> pair = preSet(settingKey, long.class);

        pair.second.longValue = value;

        setByKey(pair.first, pair.second);
    }

    public <T extends Enum> int getInt(T settingKey) {
        Pair<DefaultValue, Setting> pair = preGet(int.class, settingKey);

        /* 如果没有数据，就取默认值 */
        return pair.second == null ? pair.first.intValue() : pair.second.intValue;
    }

    public <T extends Enum> void setInt(T settingKey, int value) {
        Pair<Integer, Setting> pair = preSet(settingKey, int.class);

        pair.second.intValue = value;
        setByKey(pair.first, pair.second);
    }

    public <T extends Enum> float getFloat(T settingKey) {
        Pair<DefaultValue, Setting> pair = preGet(float.class, settingKey);

        /* 如果没有数据，就取默认值 */
        return pair.second == null ? pair.first.floatValue() : pair.second.floatValue;
    }

    public <T extends Enum> void setFloat(T settingKey, float value) {
        Pair<Integer, Setting> pair = preSet(settingKey, float.class);

        pair.second.floatValue = value;
        setByKey(pair.first, pair.second);
    }

    public <T extends Enum> String getString(T settingKey) {
        Pair<DefaultValue, Setting> pair = preGet(String.class, settingKey);

        return pair.second == null ? pair.first.stringValue() : pair.second.stringValue;
    }

    public <T extends Enum> void setString(T settingKey, String value) {
        Pair<Integer, Setting> pair = preSet(settingKey, String.class);

        pair.second.stringValue = value;
        setByKey(pair.first, pair.second);
    }

    public <T extends Enum> void setObject(T settingKey, Object value) {
        // Objects are stored in the string column, so the key's DefaultValue must declare
        // String.class. A null value is stored as an empty string.
        Pair<Integer, Setting> pair = preSet(settingKey, String.class);
        pair.second.stringValue = objectToJsonString(value);
        setByKey(pair.first, pair.second);
    }

    /**
     * Ignores the declared default. The result is null when no row exists, the stored string is
     * empty, or JSON parsing fails.
     */
    public <E, T extends Enum<T>> E getObject(T settingKey, Class<E> valueClazz) {
        Pair<DefaultValue, Setting> pair = preGet(String.class, settingKey);
        E result = null;
        if (pair.second != null) {
            result = jsonStringToObject(pair.second.stringValue, valueClazz);
        }
        return result;
    }

    public <T extends Enum> void setStringSet(T settingKey, Collection<String> value) {
        // A null collection is stored as an empty string, and getStringSet then reads it back as
        // null.
        Pair<Integer, Setting> pair = preSet(settingKey, String.class);
        pair.second.stringValue = stringSetToJsonString(value);
        setByKey(pair.first, pair.second);
    }

    /**
     * Returns null when no row exists; the DefaultValue is not consulted.
     */
    public <T extends Enum> Set<String> getStringSet(T settingKey) {
        Pair<DefaultValue, Setting> pair = preGet(String.class, settingKey);
        Set<String> result = null;
        if (pair.second != null) {
            result = jsonStringToStringSet(pair.second.stringValue);
        }
        return result;
    }

    private String objectToJsonString(Object value) {
        // Any serialisation failure is logged and gives an empty string, which jsonStringToObject
        // later treats as no value.
        String result = "";
        if (value != null) {
            Gson gson = GsonUtil.createBuilder();
            try {
                result = gson.toJson(value);
            } catch (Exception e) {
                log.e(e, "object to jsonstring error");
            }
        }
        return result;
    }

    private <E> E jsonStringToObject(String stringValue, Class<E> clazz) {
        E result = null;
        if (!TextUtil.isEmpty(stringValue)) {
            Gson gson = GsonUtil.createBuilder();
            try {
                result = gson.fromJson(stringValue, clazz);
            } catch (Exception e) {
                log.e(e, "jsonstring to object error");
            }
        }
        return result;
    }

    private String stringSetToJsonString(Collection<String> value) {
        if (value != null) {
            // Copying into a LinkedHashSet drops duplicates but keeps first-seen order, so ["a",
            // "b", "a"] is saved as ["a","b"].
            Set<String> saveValue = new LinkedHashSet<String>(value);
            Gson gson = GsonUtil.createBuilder();
            try {
                return gson.toJson(saveValue);
            } catch (Exception e) {
                log.e(e, "stringSet to jsonstring error");
            }
        }
        return "";
    }

    private Set<String> jsonStringToStringSet(String stringValue) {
        Set<String> result = null;
        if (!TextUtil.isEmpty(stringValue)) {
            Gson gson = GsonUtil.createBuilder();
            try {
                // The anonymous TypeToken subclass keeps the generic Set<String> type at runtime
                // so Gson can rebuild the set from a JSON array.
                result = gson.fromJson(stringValue, new TypeToken<Set<String>>() {
                }.getType());
            } catch (Exception e) {
                log.e(e, "jsonstring to stringset error");
            }
        }
        return result;
    }
}
