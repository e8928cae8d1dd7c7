// Stand-in for the Flutter engine's JSONUtil: org.json values to the plain maps and lists a channel
// carries (unwrap) and back (wrap).
package io.flutter.plugin.common;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONUtil {
    private JSONUtil() {
    }

    /** JSONObject to Map, JSONArray to List, JSONObject.NULL to null; plain values stay, others give null. */
    public static Object unwrap(Object o) {
        if (o == null || JSONObject.NULL.equals(o)) {
            return null;
        }
        if (o instanceof Boolean || o instanceof Number || o instanceof Character || o instanceof String) {
            return o;
        }
        try {
            if (o instanceof JSONArray) {
                JSONArray array = (JSONArray) o;
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(unwrap(array.get(i)));
                }
                return list;
            }
            if (o instanceof JSONObject) {
                JSONObject object = (JSONObject) o;
                Map<String, Object> map = new HashMap<>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, unwrap(object.get(key)));
                }
                return map;
            }
        } catch (JSONException ignored) {
        }
        return null;
    }

    /** Map to JSONObject, Collection or array to JSONArray, null to JSONObject.NULL; plain values stay. */
    public static Object wrap(Object o) {
        if (o == null) {
            return JSONObject.NULL;
        }
        if (o instanceof JSONArray || o instanceof JSONObject || o.equals(JSONObject.NULL)) {
            return o;
        }
        try {
            if (o instanceof Collection) {
                JSONArray result = new JSONArray();
                for (Object e : (Collection<?>) o) {
                    result.put(wrap(e));
                }
                return result;
            }
            if (o.getClass().isArray()) {
                JSONArray result = new JSONArray();
                for (int i = 0; i < Array.getLength(o); i++) {
                    result.put(wrap(Array.get(o, i)));
                }
                return result;
            }
            if (o instanceof Map) {
                JSONObject result = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                    // A key that is not a String throws ClassCastException, which escapes here
                    // since only JSONException is caught; the engine's JSONUtil catches any
                    // exception and returns null.
                    result.put((String) entry.getKey(), wrap(entry.getValue()));
                }
                return result;
            }
            if (o instanceof Boolean || o instanceof Number || o instanceof Character || o instanceof String) {
                return o;
            }
            if (o.getClass().getPackage() != null && o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }
        } catch (JSONException ignored) {
        }
        return null;
    }
}
