package com.galdarix.library.common.util;

import java.util.Map;

public class MapUtil {

    private MapUtil() {
    }

    public static boolean isNullOrBlank(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
