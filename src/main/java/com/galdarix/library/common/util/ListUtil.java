package com.galdarix.library.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * List helpers of the SDK.
 */
public class ListUtil {

    private ListUtil() {
    }

    public static boolean isNullOrBlank(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Collection<?> list) {
        return isNullOrBlank(list);
    }

    public static boolean isNotBlank(Collection<?> list) {
        return !isNullOrBlank(list);
    }

    /**
     * Converts every element; a null source gives an empty list.
     */
    public static <S, T> ArrayList<T> transform(List<S> source, Converter<S, T> converter) {
        ArrayList<T> out = new ArrayList<>();
        if (source == null) {
            return out;
        }
        for (S s : source) {
            out.add(converter.transform(s));
        }
        return out;
    }

    /**
     * Converts the elements that pass the filter; a null source gives an empty list.
     */
    public static <S, T> ArrayList<T> transform(List<S> source, Predicate<S> filter, Converter<S, T> converter) {
        ArrayList<T> out = new ArrayList<>();
        if (source == null) {
            return out;
        }
        for (S s : source) {
            if (filter.test(s)) {
                out.add(converter.transform(s));
            }
        }
        return out;
    }

    /**
     * Converts every value under its key; a null source gives an empty map.
     */
    public static <K, S, T> HashMap<K, T> transform(Map<K, S> source, Converter<S, T> converter) {
        HashMap<K, T> out = new HashMap<>();
        if (source == null) {
            return out;
        }
        for (Map.Entry<K, S> entry : source.entrySet()) {
            out.put(entry.getKey(), converter.transform(entry.getValue()));
        }
        return out;
    }

    public static <S, T> List<T> map(List<S> source, Converter<S, T> converter) {
        return transform(source, converter);
    }

    /**
     * The elements that pass the filter, in order; a null source gives an empty list.
     */
    public static <T> List<T> filter(List<T> source, Predicate<T> filter) {
        List<T> out = new ArrayList<>();
        if (source == null) {
            return out;
        }
        for (T t : source) {
            if (filter.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * A copy without the null elements; a null source gives an empty list.
     */
    public static <T> List<T> trim(List<T> source) {
        List<T> out = new ArrayList<>();
        if (source == null) {
            return out;
        }
        for (T t : source) {
            if (t != null) {
                out.add(t);
            }
        }
        return out;
    }
}
