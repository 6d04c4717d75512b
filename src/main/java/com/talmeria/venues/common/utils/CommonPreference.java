/*
 * Lists typed preference keys: each constant carries a default value and the class that value must
 * have, and returns both through the two interface methods.
 */
package com.talmeria.venues.common.utils;

/**
 * 设置的设置项
 *
 */
public enum CommonPreference implements PreferenceUtils.DefaultValueInterface {
    IS_FIRST_LOGIN(false, Boolean.class),
    /**
     * The default's runtime type matches the declared class: 0L boxes to Long, just as false boxes
     * to Boolean above.
     */
    LAST_REFUSE_UPDATE_TIME(0L, Long.class);

    private Object defaultValue;
    private Class valueClass;

    CommonPreference(Object defaultVal, Class valClass) {
        this.defaultValue = defaultVal;
        this.valueClass = valClass;
    }

    @Override
    public Object getDefaultValue() {
        return this.defaultValue;
    }

    @Override
    public Class getValueClass() {
        return this.valueClass;
    }
}
