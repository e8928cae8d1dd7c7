/*
 * Base of map-backed operation arguments. Subclasses put string values under their own keys, and
 * toString shows the class name followed by the map.
 */
package com.galdarix.uhome.uplus.foundation.operator.args;

import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import java.util.HashMap;
import java.util.Map;

/**
 * Arguments kept in a map under "arg-..." keys.
 */
public class BaseArgs implements OperatorArgs {
    protected final Map<String, String> argMap = new HashMap<>();

    public Map<String, String> getArgMap() {
        return argMap;
    }

    /**
     * Turns null into an empty string, so values set through it are never null.
     */
    protected static String makeNoneNull(String value) {
        return value == null ? "" : value;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + argMap;
    }
}
