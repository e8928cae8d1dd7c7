/*
 * Copies field values from one object to another by reflection, either pairing fields by position
 * with converters for type mismatches, or matching them by name. An instance is built for one
 * target class and caches its setters by field name; copyByOrder then writes each value through
 * that setter or, when there is none, straight into the field. copyProperties needs no instance
 * and writes fields directly.
 */
package com.galdarix.library.common.util;

import com.galdarix.library.common.logger.uSDKLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 将源实体的属性的值赋给另一实体对应属性
 * {@link #copyByOrder(Object, Object, Converter...)} 源实体与目标实体属性个数和按顺序属性类型应相同或相应，否则需提供Converter进行转换
 * {@link #copyProperties(Object, Object, String...)} 源实体与目标实体属性个数和属性名应相同，可排除不需要的属性
 * @param <S> the class of source object
 * @param <T> the class of target object
 */
public class BeanCopyUtil<S, T> {

    private static final String SET_METHOD_PREFIX = "set";
    /**
     * Maps a target field name to the public method, own or inherited, named set plus that name
     * ignoring case; when several methods match, the last one found is kept.
     */
    private HashMap<String, Method> setMethodMap = new HashMap<>();

    public BeanCopyUtil(Class<T> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("Target class should not be null");
        }
        Field[] fields = clazz.getDeclaredFields();
        Method[] methods = clazz.getMethods();
        for (Method m : methods) {
            for (Field f : fields) {
                // For a field named count, the methods setcount, setCount and SETCOUNT all match.
                if (m.getName().equalsIgnoreCase(SET_METHOD_PREFIX + f.getName())) {
                    setMethodMap.put(f.getName(), m);
                }
            }
        }
    }

    /**
     * Pairs the i-th declared field of each object up to the shorter count, so it relies on the
     * order getDeclaredFields returns. For fields (int, String, long) copied to (int, Date,
     * String), field 0 is copied as is and fields 1 and 2 use converters 0 and 1; with only one
     * converter it throws at field 2 after fields 0 and 1 are already set.
     */
    public void copyByOrder(S srcBean, T destBean, Converter... converters) {
        if (srcBean == null || destBean == null) {
            throw new IllegalArgumentException("Source bean or target bean shouldn't be null");
        }

        Field[] fromFields = srcBean.getClass().getDeclaredFields();
        Field[] targetFields = destBean.getClass().getDeclaredFields();

        int count = Math.min(fromFields.length, targetFields.length);
        Object value = null;
        int ord = 0;
        for (int i = 0; i < count; i++) {
            if (fromFields[i].getType() == targetFields[i].getType()) {
                value = getValue(fromFields[i], srcBean);
            } else {
                if (converters != null && ord < converters.length) {
                    value = converters[ord++].transform(getValue(fromFields[i], srcBean));
                } else {
                    throw new IllegalArgumentException("Converter is null or not enough");
                }
            }
            // A null value, whether read or converted, leaves the target field untouched.
            setValue(targetFields[i], destBean, value);
        }
    }

    /**
     * Source fields holding null are not collected, so a target field without a non-null source
     * field of the same name is set to null, which for a primitive field fails and is only logged.
     * Only the first min(source, target) target fields are visited: with 2 source and 5 target
     * fields, target fields 2 to 4 are left alone.
     */
    public static void copyProperties(Object sourceBean, Object targetBean, String... ignoreProps) {
        if (sourceBean == null || targetBean == null) {
            throw new IllegalArgumentException("Source bean or target bean shouldn't be null");
        }

        Field[] fromFields = sourceBean.getClass().getDeclaredFields();
        Field[] targetFields = targetBean.getClass().getDeclaredFields();

        int count = Math.min(fromFields.length, targetFields.length);
        Map<String, Object> propValueMap = new HashMap<>(fromFields.length);
        for (Field f : fromFields) {
            Object value = getValue(f, sourceBean);
            if (value != null) {
                propValueMap.put(f.getName(), value);
            }
        }
        List<String> ignorePropList;
        if (ignoreProps != null && ignoreProps.length > 0) {
            ignorePropList = Arrays.asList(ignoreProps);
        } else {
            ignorePropList = new ArrayList<>();
        }

        String targetPropName;
        for (int i = 0; i < count; i++) {
            Field field = targetFields[i];
            targetPropName = field.getName();
            // Ignored names must match field names exactly.
            if (!ignorePropList.contains(targetPropName)) {
                setFieldValue(field, targetBean, propValueMap.get(targetPropName));
            }
        }
    }

    private static void setFieldValue(Field targetField, Object targetBean, Object value) {
        try {
            if (!targetField.isAccessible()) {
                targetField.setAccessible(true);
            }
            targetField.set(targetBean, value);
        } catch (Exception e) {
            uSDKLogger.w("Set field value", e);
        }
    }


    /**
     * Uses the cached setter when the field has one and otherwise sets the field directly; any
     * failure is logged and the field may stay unchanged.
     */
    public void setValue(Field targetField, Object targetBean, Object value) {
        if (targetField == null) {
            throw new IllegalArgumentException("field to be set shouldn't be null");
        }
        if (value == null) {
            return;
        }
        Method setMethod = setMethodMap.get(targetField.getName());
        try {
            if (setMethod == null) {
                targetField.setAccessible(true);
                targetField.set(targetBean, value);
            } else {
                setMethod.invoke(targetBean, value);
            }
        } catch (Exception e) {
            uSDKLogger.w("setValue get Excp %s", e);
        }
    }

    /**
     * Leaves the field accessible and returns null if it still cannot be read, so a failed read
     * looks the same as a null field.
     */
    private static Object getValue(Field targetField, Object targetObj) {
        if (targetField == null) {
            throw new IllegalArgumentException("field to be get shouldn't be null");
        }

        if (!targetField.isAccessible()) {
            targetField.setAccessible(true);
        }
        try {
            return targetField.get(targetObj);
        } catch (IllegalAccessException e) {
            uSDKLogger.w("Get field value error", e);
        }
        return null;
    }
}
