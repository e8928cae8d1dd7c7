/*
 * Static helpers for the Nebula bridge code: converting between fastjson and org.json objects,
 * building retCode/retInfo/retData result objects, reading typed values out of fastjson objects,
 * and taking URLs apart. Most opt* readers catch exceptions from missing, mistyped or null input
 * and return a fallback, while optLong, optFloat and optDouble delegate directly to fastjson. The
 * URL helpers strip queries and fragments, extract parameters and rewrite virtual-domain URLs;
 * parseUrl builds on getMainPartWithOutFragment.
 */
package com.galdarix.uhome.nebula.util;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.nebula.base.NebulaLog;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NebulaHelper {

    public static String getUserAgent() {
        // Read from the in-memory store with an empty-string default.
        return UpStorageInjection.INSTANCE.getStorage().getMemoryString("hainer_user_agent", "");
    }

    private static final String NATIVE_HOST = "native.vendor.example";

    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        } else {
            int strLen = cs.length();
            if (strLen == 0) {
                return true;
            } else {
                // Character.isWhitespace decides blankness, so " \t" is blank, and null or empty
                // input is blank too.
                for (int i = 0; i < strLen; ++i) {
                    if (!Character.isWhitespace(cs.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    public static JSONObject convertJsonObject(org.json.JSONObject obj) {
        // Converts by serialising to a JSON string and reparsing it with fastjson; null input goes
        // through parseObject with an empty string instead of building a new object.
        return obj != null ? JSONObject.parseObject(obj.toString()) : JSONObject.parseObject("");
    }

    public static org.json.JSONObject convertOrgJsonObject(JSONObject obj) {
        // fastjson's JSONObject is a Map, so this uses org.json's Map constructor.
        return obj != null ? new org.json.JSONObject(obj) : new org.json.JSONObject();
    }

    public static JSONObject createJsonResult(String retCode, String retInfo, Object retData) {
        JSONObject result = new JSONObject();

        try {
            result.put("retCode", retCode);
            result.put("retInfo", retInfo);
            // retData is omitted entirely when null, whereas createJsonResultWithDefaultData
            // writes an empty string instead.
            if (retData != null) {
                result.put("retData", retData);
            }
        } catch (JSONException e) {
            NebulaLog.logger().warn(e.getMessage(), e);
        }

        return result;
    }

    public static JSONObject createJsonResultWithDefaultData(String retCode, String retInfo, org.json.JSONObject retData) {
        JSONObject result = new JSONObject();
        try {
            result.put("retCode", retCode);
            result.put("retInfo", retInfo);
            if (retData != null) {
                // The org.json value is reparsed so the result holds only fastjson types.
                result.put("retData", convertJsonObject(retData));
            } else {
                result.put("retData", "");
            }
        } catch (JSONException e) {
            NebulaLog.logger().warn(e.getMessage(), e);
        }
        return result;
    }

    public static List<String> convertToList(JSONArray array) {
        if (array == null) {
            return null;
        } else {
            // Non-string elements are skipped, so the list can be shorter than the array, e.g.
            // ["a", 1, "b"] gives [a, b].
            ArrayList list = new ArrayList();

            for (int i = 0; i < array.size(); ++i) {
                Object obj = array.get(i);
                if (obj instanceof String) {
                    list.add(obj);
                }
            }

            return list;
        }
    }

    public static String[] convertToStringArray(JSONArray array) {
        if (array != null && array.size() != 0) {
            // Unlike convertToList, positions are kept: a non-string element leaves null at its
            // index, e.g. ["a", 1] gives {"a", null}.
            String[] arr = new String[array.size()];

            for (int i = 0; i < array.size(); ++i) {
                Object obj = array.get(i);
                if (obj instanceof String) {
                    arr[i] = (String) obj;
                }
            }
            return arr;
        } else {
            return null;
        }
    }

    public static int optInteger(JSONObject jsonObject, String key, int defaultValue) {
        int value;
        try {
            // getInteger returns an Integer, so a missing key yields null and auto-unboxing
            // throws; the catch turns that, a null object or an uncastable value into
            // defaultValue.
            value = jsonObject.getInteger(key);
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }

    public static long optLong(JSONObject jsonObject, String key) {
        return jsonObject.getLongValue(key);
    }

    public static float optFloat(JSONObject jsonObject, String key) {
        return jsonObject.getFloatValue(key);
    }

    public static double optDouble(JSONObject jsonObject, String key) {
        return jsonObject.getDoubleValue(key);
    }

    public static String optString(JSONObject object, String key) {
        String value;
        try {
            // A missing key gives null, mapped to ""; the catch also covers a null object.
            value = object.getString(key);
            if (value == null) {
                value = "";
            }
        } catch (Exception e) {
            value = "";
        }

        return value;
    }

    public static String optString(JSONObject object, String key, String defaultValue) {
        String value;
        try {
            value = object.getString(key);
            if (value == null) {
                value = defaultValue;
            }
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }

    public static boolean optBoolean(JSONObject object, String key, boolean defaultValue) {
        boolean value;
        try {
            // As in optInteger, a missing key unboxes a null Boolean and throws, so the default is
            // returned.
            value = object.getBoolean(key);
        } catch (Exception e) {
            value = defaultValue;
        }

        return value;
    }

    public static JSONArray optJsonArray(JSONObject jsonObject, String key) {
        JSONArray value;
        try {
            // A missing key makes getJSONArray return null, which is passed through; only a thrown
            // exception, such as from a null object or an uncastable value, yields an empty array.
            value = jsonObject.getJSONArray(key);
        } catch (Exception e) {
            value = new JSONArray();
        }
        return value;
    }

    public static JSONObject optJsonObject(JSONObject jsonObject, String key) {
        JSONObject value;
        try {
            value = jsonObject.getJSONObject(key);
        } catch (Exception e) {
            value = new JSONObject();
        }
        return value;
    }

    public static JSONObject handleJsonObject(String jsonString) {
        JSONObject jsonObject;
        try {
            // Malformed text falls back to parsing an empty string rather than propagating the
            // parse error.
            jsonObject = JSONObject.parseObject(jsonString);
        } catch (Exception e) {
            jsonObject = JSONObject.parseObject("");
        }
        return jsonObject;
    }

    public static String convertPageUrl(String url) {
        if (url != null && url.contains("https://virtual.vendor.example/")) {
            return url.replace("https://virtual.vendor.example/", "");
        } else {
            return url;
        }
    }

    private static boolean isUserCenter(String url) {
        // Needs a string starting with "http" that contains the authorize path anywhere.
        return url.startsWith("http") && url.contains("account.vendor.example/oauth/authorize");
    }

    private static boolean isNativePage(String url) {
        try {
            URL uri = new URL(url);
            // Lowercasing makes the host compare case-insensitive; a malformed URL throws in the
            // constructor and returns false.
            if (TextUtils.equals(uri.getHost().toLowerCase(), NATIVE_HOST)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否是文件夹路径
     *
     * @param filePath 文件路径
     * @return 是否是文件夹路径
     */
    public static boolean isDirectory(final String filePath) {
        // An empty path returns false before any File is created.
        return !TextUtils.isEmpty(filePath) && new File(filePath).isDirectory();
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath 文件路径
     * @return 文件是否存在
     */
    public static boolean exists(final String filePath) {
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    public static String getUrlParams(String url, String key) {
        // Empty input returns "" while the other misses below return null, so callers must handle
        // both.
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        try {
            // Uri.getQueryParameter handles a standard query first; an empty or missing value, or
            // an exception such as one from an opaque URI, falls through to the manual scan.
            Uri uri = Uri.parse(url);
            String result = uri.getQueryParameter(key);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        } catch (Exception e) {
            NebulaLog.logger().warn("error " + e);
        }
        // A '?' at index 0 is not treated as the start of a query.
        if (url.indexOf("?") > 0) {
            String paramsStr = url.substring(url.indexOf("?") + 1);
            if (TextUtils.isEmpty(paramsStr)) {
                return null;
            }

            // Splitting on ?, &, # and / also finds parameters after a fragment or inside a hash
            // route, e.g. "x?a=1#/p?k=v" with key k gives "v".
            String[] params = paramsStr.split("[?&#/]");

            for (String param : params) {
                String[] kv = param.split("=");
                // A pair must split into exactly two parts, so "k=" and "k=a=b" never match.
                if (kv != null && kv.length == 2 && kv[0].equals(key)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    public static String getUrlPath(String url) {
        Uri uri = Uri.parse(url);
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(uri.getScheme())) {
            sb.append(uri.getScheme()).append("://");
        }
        if (!TextUtils.isEmpty(uri.getHost())) {
            sb.append(uri.getHost());
        }
        if (!TextUtils.isEmpty(uri.getPath())) {
            sb.append(uri.getPath());
        }
        String returnUrl = sb.toString().toLowerCase();
        NebulaLog.logger().error("getUrlPath origin={}, return url={}", url, returnUrl);
        return returnUrl;
    }

    public static String getMainPart(String url) {
        if (url == null) {
            return "";
        }
        Uri uri = Uri.parse(url);
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(uri.getScheme())) {
            sb.append(uri.getScheme()).append("://");
        }
        if (!TextUtils.isEmpty(uri.getHost())) {
            sb.append(uri.getHost());
        }
        if (!TextUtils.isEmpty(uri.getPath())) {
            sb.append(uri.getPath());
        }
        // Unlike getUrlPath, the fragment and original case are kept.
        if (!TextUtils.isEmpty(uri.getFragment())) {
            sb.append("#").append(uri.getFragment());
        }
        return sb.toString();
    }

    /**
     * 去掉url的param和fragment
     */
    public static String getMainPartWithOutFragment(String url) {
        if (url == null) {
            return "";
        }

        String mainUrl = url;
        // Whichever of '?' or '#' comes first ends the result, e.g. "p?x=1#f" and "p#/r?x=1" both
        // give "p".
        if (mainUrl.contains("?")) {
            mainUrl = mainUrl.split("\\?")[0];
        }
        if (mainUrl.contains("#")) {
            mainUrl = url.split("#")[0];
        }
        return mainUrl;
    }

    /**
     * url如果以虚拟域名开头，则转为 "mpaas://" 形式
     */
    public static String parseUrl(String url) {
        // 去掉?参数
        String mainUrl = getMainPartWithOutFragment(url);
        // Other URLs are returned stripped but not URL-decoded.
        if (!mainUrl.startsWith("https://virtual.vendor.example")) {
            return mainUrl;
        }
        try {
            mainUrl = URLDecoder.decode(mainUrl, "UTF-8");
            Matcher mainMatcher = Pattern.compile("/([^/]*)@").matcher(mainUrl);
            if (mainMatcher.find()) {
                mainUrl = "mpaas://" + mainMatcher.group(1);
            }
        } catch (Exception e) {
            NebulaLog.logger().error("parseUrl ERROR", e);
        }
        return mainUrl;
    }

}
