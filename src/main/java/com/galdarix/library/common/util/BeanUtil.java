/*
 * Provides static reflection and debugging helpers: setting a named field, rendering a stack trace
 * to text, picking a non-null value, reading a public static field as text, and finding the first
 * type argument of a superclass or interface.
 */
package com.galdarix.library.common.util;

import com.galdarix.library.common.logger.uSDKLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class BeanUtil {
    private BeanUtil() {
    }

    /**
     * set target object's field value.
     * @param targetObj set target object.
     * @param fieldName set field name.
     * @param value set value.
     */
    public static void setValue(Object targetObj, String fieldName, Object value) {
        Field field = null;
        try {
            // Looks only at fields declared by the runtime class itself, not its superclasses; a
            // missing field is logged and the call does nothing.
            field = targetObj.getClass().getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            uSDKLogger.e(e);
        }
        if (field == null) {
            return;
        }
        if (!field.isAccessible()) {
            field.setAccessible(true);
        }
        try {
            field.set(targetObj, value);
        } catch (IllegalAccessException e) {
            uSDKLogger.e(e);
        }
    }

    /**
     * Convert exception to string.
     * @param e exception.
     * @return exception string.
     */
    public static String exception2String(Throwable e) {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
             PrintWriter printWriter = new PrintWriter(outputStream)) {
            e.printStackTrace(printWriter);
            // PrintWriter buffers, so it must be flushed before the byte stream is read; the bytes
            // are decoded with the platform default charset.
            printWriter.flush();
            return outputStream.toString();
        } catch (IOException ex) {
            uSDKLogger.e("BeanUtil: exception2String excp -> %s", ex);
        }
        return "";
    }

    public static <T> T firstNonNull(T first, T second) {
        if (first != null) {
            return first;
        }
        if (second != null) {
            return second;
        }
        throw new NullPointerException("Both parameters are null");
    }

    public static String getStaticFieldValue(String className, String fieldName) {
        String fieldValue = "";
        try {
            Class<?> clazz = Class.forName(className);
            // getField finds only public fields, and the object argument is ignored for a static
            // field; a null value or any lookup failure leaves the result as an empty string.
            fieldValue = clazz.getField(fieldName).get(clazz).toString();
        } catch (Exception e) {
            uSDKLogger.e("BeanUtil: Inflect static field error!", e);
        }
        return fieldValue;
    }

    @SuppressWarnings("unchecked")
    public static <T> Class<T> getSuperParameterizedType(Class<?> clazz) {
        Type type = clazz.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) type).getActualTypeArguments();
            if (params.length > 0) {
                // For class Foo extends Base<String> this returns String.class; the cast is
                // unchecked, so a real Class comes back only when the argument is a plain class.
                return (Class<T>) params[0];
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> Class<T> getParameterizedType(Class<?> clazz) {
        // Reads only the first directly implemented interface, and throws
        // ArrayIndexOutOfBoundsException when the class implements none.
        Type type = clazz.getGenericInterfaces()[0];
        if (type instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) type).getActualTypeArguments();
            if (params.length > 0) {
                return (Class<T>) params[0];
            }
        }
        return null;
    }
}
