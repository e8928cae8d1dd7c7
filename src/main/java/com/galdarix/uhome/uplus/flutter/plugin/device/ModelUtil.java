/*
 * Converts device-plugin results and Flutter method-call arguments between plugin model types and
 * the plain maps, lists and strings a channel carries. Each result converter builds a map with
 * "retData", "retCode" and "retInfo", turning the payload into maps or lists through the private
 * helpers or the models' toMap methods. The argument readers first check that the call arguments
 * are a Map and then pull typed values by key. convertChannelJsonToMap turns org.json objects into
 * nested maps and arrays. The class holds no state.
 */
package com.galdarix.uhome.uplus.flutter.plugin.device;

import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDevicePluginResult;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.Command;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceAttributeModel;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceInfoModel;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.StringsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelUtil {

    /**
     * convert UpDevicePluginResult to Map
     */
    public static Map<String, Object> boolMapResultToMap(UpDevicePluginResult<Map<String, Boolean>> result) {
        Map<String, Object> retMap = new HashMap<>();
        // retData goes in unchanged, so the Boolean map and its nulls reach the channel as they
        // are.
        retMap.put("retData", result.getRetData());
        retMap.put("retCode", result.getRetCode());
        retMap.put("retInfo", result.getRetInfo());
        return retMap;
    }

    /**
     * convert UpDevicePluginResult to Map
     */
    public static Map<String, Object> resultToMap(UpDevicePluginResult<String> result) {
        Map<String, Object> retMap = new HashMap<>();
        retMap.put("retData", result.getRetData());
        retMap.put("retCode", result.getRetCode());
        retMap.put("retInfo", result.getRetInfo());
        return retMap;
    }

    /**
     * convert UpDevicePluginResult to Map
     */
    public static Map<String, Object> convertDevInfoListResultToMap(
            UpDevicePluginResult<List<DeviceInfoModel>> result) {
        Map<String, Object> retMap = new HashMap<>();
        // A null device list becomes an empty list, so the channel receives [] rather than null.
        retMap.put("retData", devInfoListToMap(result.getRetData()));
        retMap.put("retCode", result.getRetCode());
        retMap.put("retInfo", result.getRetInfo());
        return retMap;
    }

    /**
     * convert devInfoListToMap
     */
    private static List<Map<String, Object>> devInfoListToMap(List<DeviceInfoModel> devList) {
        List<Map<String, Object>> devListForMap = new ArrayList<>();
        // Null entries in the list are dropped, so the output can be shorter than the input.
        if (devList == null) {
            return devListForMap;
        }
        for (DeviceInfoModel devInfo : devList) {
            if (devInfo == null) {
                continue;
            }
            devListForMap.add(DeviceInfoModel.toMap(devInfo));
        }
        return devListForMap;
    }

    /**
     * convert UpDevicePluginResult to Map
     */
    public static Map<String, Object> convertCautionListResultToMap(UpDevicePluginResult<List<Caution>> result) {
        Map<String, Object> retMap = new HashMap<>();
        retMap.put("retData", cautionListToMap(result.getRetData()));
        retMap.put("retCode", result.getRetCode());
        retMap.put("retInfo", result.getRetInfo());
        return retMap;
    }

    /**
     * convert UpDevicePluginResult to Map
     */
    public static Map<String, Object> convertAttrModelResultToMap(
            UpDevicePluginResult<DeviceAttributeModel> result) {
        Map<String, Object> retMap = new HashMap<>();
        retMap.put("retData", DeviceAttributeModel.toMap(result.getRetData()));
        retMap.put("retCode", result.getRetCode());
        retMap.put("retInfo", result.getRetInfo());
        return retMap;
    }

    /**
     * convert UpDevicePluginResult to Map
     */
    public static Map<String, Object> convertDevInfoMapResultToMap(
            UpDevicePluginResult<Map<String, DeviceInfoModel>> result) {
        Map<String, Object> retMap = new HashMap<>();
        // Unlike the other converters, a null payload leaves the "retData" key absent rather than
        // mapping it to an empty value.
        if (result.getRetData() != null) {
            retMap.put("retData", devInfoMapToMap(result.getRetData()));
        }
        retMap.put("retCode", result.getRetCode());
        retMap.put("retInfo", result.getRetInfo());
        return retMap;
    }

    /**
     * convert UpDevicePluginResult to Map
     */
    public static Map<String, Object> convertAttrModelMapResultToMap(
            UpDevicePluginResult<Map<String, DeviceAttributeModel>> result) {
        Map<String, Object> retMap = new HashMap<>();
        // A null attribute map becomes an empty map through attrModelMapToMap.
        retMap.put("retData", attrModelMapToMap(result.getRetData()));
        retMap.put("retCode", result.getRetCode());
        retMap.put("retInfo", result.getRetInfo());
        return retMap;
    }

    /**
     * convert cautionToMap
     */
    private static List<Map<String, Object>> cautionListToMap(List<Caution> cautionList) {
        // Each caution becomes a map with name, code, time, desc and clear; null cautions are
        // skipped.
        List<Map<String, Object>> cautionsForMap = new ArrayList<>();
        if (cautionList == null) {
            return cautionsForMap;
        }
        for (Caution caution : cautionList) {
            if (caution == null) {
                continue;
            }
            Map<String, Object> cautionMap = new HashMap<>();
            cautionMap.put("name", caution.getName());
            cautionMap.put("code", caution.getCode());
            cautionMap.put("time", caution.getTime());
            cautionMap.put("desc", caution.getDesc());
            cautionMap.put("clear", caution.isClear());
            cautionsForMap.add(cautionMap);
        }
        return cautionsForMap;
    }

    /**
     * convert UpDevicePluginResult to Map
     */
    public static Map<String, Object> convertDevInfoResultToMap(UpDevicePluginResult<DeviceInfoModel> result) {
        Map<String, Object> retMap = new HashMap<>();
        retMap.put("retData", devInfoToMap(result.getRetData()));
        retMap.put("retCode", result.getRetCode());
        retMap.put("retInfo", result.getRetInfo());
        return retMap;
    }

    /**
     * convert map to map
     */
    public static Map<String, Map<String, Object>> devInfoMapToMap(Map<String, DeviceInfoModel> devMap) {
        Map<String, Map<String, Object>> retMap = new HashMap<>();
        if (devMap == null) {
            return retMap;
        }
        // Keys are kept as they are, and a null value is still passed to DeviceInfoModel.toMap
        // rather than skipped as in the list version.
        for (String key : devMap.keySet()) {
            retMap.put(key, DeviceInfoModel.toMap(devMap.get(key)));
        }
        return retMap;
    }

    /**
     * convert devInfoToMap
     */
    private static Map<String, Object> devInfoToMap(DeviceInfoModel devInfo) {
        Map<String, Object> retMap = new HashMap<>();
        return DeviceInfoModel.toMap(devInfo);
    }

    /**
     * convert map to map
     */
    static Map<String, Map<String, Object>> attrModelMapToMap(Map<String, DeviceAttributeModel> attrMap) {
        Map<String, Map<String, Object>> retMap = new HashMap<>();
        if (attrMap == null) {
            return retMap;
        }
        for (String key : attrMap.keySet()) {
            retMap.put(key, DeviceAttributeModel.toMap(attrMap.get(key)));
        }
        return retMap;
    }

    /**
     * Builds a debug string without calling toString on the result. For example, retCode "000000",
     * retInfo "ok" and retData 5 produce
     * UpDevicePluginResult{retCode='000000',retInfo='ok',retData=5'}.
     */
    public static <T> String resultToString(UpDevicePluginResult<T> result) {
        if (result == null) {
            return "null";
        }
        StringBuffer resultString = new StringBuffer();
        resultString.append("UpDevicePluginResult{");
        resultString.append("retCode='");
        resultString.append(result.getRetCode());
        resultString.append("',retInfo='");
        resultString.append(result.getRetInfo());
        resultString.append("',retData=");
        resultString.append(result.getRetData());
        resultString.append("'}");
        return resultString.toString();
    }

    /**
     * A non-Map argument returns null, while a Map whose key is missing or not a List returns an
     * empty list, so callers can tell bad arguments from no commands.
     */
    public static List<Command> getCommandList(Object callArguments, String commandKey) {
        List<Command> commands = null;
        if (!checkCallArguments(callArguments)) {
            DevicePluginLog.logger().error("callArguments is not a map or is null, callArguments = {}", callArguments);
            return commands;
        }
        final Object commandObj = ((Map) callArguments).get(commandKey);

        if (commandObj instanceof List) {
            commands = convertCommands((List) commandObj);
        } else {
            commands = convertCommands(null);
        }
        return commands;
    }

    public static List<Command> convertCommands(List<Map> mapCommands) {
        List<Command> commands = new ArrayList<>();
        if (mapCommands == null) {
            DevicePluginLog.logger().warn("convertCommands list commands is null.");
            return commands;
        }
        // Null entries are skipped with a warning; a name or value that is not a String becomes
        // null instead of failing.
        for (Map map : mapCommands) {
            if (map == null) {
                DevicePluginLog.logger().warn("convertCommands map is null.");
                continue;
            }
            String commandName = getStringFromMap(map, "name");
            String commandValue = getStringFromMap(map, "value");
            DevicePluginLog.logger().info("convertCommands name {}, value {} ", commandName, commandValue);
            commands.add(new Command(commandName, commandValue));
        }
        return commands;
    }

    public static Map<String, Object> convertChannelJsonToMap(JSONObject jsonObject) {
        DevicePluginLog.logger().info("convertChannelJsonToMap1 jsonObject = {}", jsonObject);
        Map<String, Object> retMap = new HashMap<>();
        Iterator<String> ites;
        // A null object yields an empty map. A key whose value cannot be read is left out, and the
        // remaining keys still convert.
        if (jsonObject != null) {
            ites = jsonObject.keys();
            while (ites.hasNext()) {
                String key = ites.next();
                try {
                    retMap.put(key, convertValue(jsonObject.get(key)));
                } catch (Exception e) {
                    DevicePluginLog.logger().info("convertChannelJsonToMap1 result retMap = {}", retMap);
                }

            }
        }
        DevicePluginLog.logger().info("convertChannelJsonToMap1 result retMap = {}", retMap);
        return retMap;
    }

    private static Object convertValue(Object value) throws JSONException {
        // Nested objects become maps through mutual recursion, and arrays become Object[]; for
        // example {"a":[1,{"b":2}]} gives a -> [1, {b=2}]. Any other value, JSONObject.NULL
        // included, passes through unchanged.
        if (value instanceof JSONObject) {
            // 递归转换
            return convertChannelJsonToMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            Object[] targetArray = new Object[array.length()];
            for (int i = 0; i < array.length(); i++) {
                targetArray[i] = convertValue(array.get(i));
            }
            return targetArray;
        }
        return value;
    }

    private static String getStringFromMap(Map map, String key) {
        String value = null;
        // A null map or a blank key gives null before any lookup.
        if (map == null || StringsUtil.isNullOrBlank(key)) {
            return value;
        }
        final Object valueObj = map.get(key);
        if (valueObj instanceof String) {
            value = (String) valueObj;
        }
        return value;
    }

    public static boolean getBooleanFromCallArguments(Object callArguments, String key) {
        if (!checkCallArguments(callArguments)) {
            DevicePluginLog.logger().error("callArguments is not a map or is null, callArguments = {}", callArguments);
            return false;
        }
        // The unboxing cast throws NullPointerException when the key is missing and
        // ClassCastException when the value is not a Boolean; only a non-Map argument returns
        // false.
        return (boolean) ((Map) callArguments).get(key);
    }

    public static String getStringFromCallArguments(Object callArguments, String key) {
        if (!checkCallArguments(callArguments)) {
            DevicePluginLog.logger().error("callArguments is not a map or is null, callArguments = {}", callArguments);
            return null;
        }
        // A missing key returns null, and a non-String value throws ClassCastException.
        return (String) ((Map) callArguments).get(key);
    }

    public static List<String> getArrayFromCallArguments(Object callArguments, String key) {
        if (!checkCallArguments(callArguments)) {
            DevicePluginLog.logger().error("callArguments is not a map or is null, callArguments = {}", callArguments);
            return null;
        }
        Map paramMap = (Map) callArguments;
        DevicePluginLog.logger().info("getArrayFromCallArguments paramMap = {}, paramMap.get(key) = {}", paramMap.toString(), paramMap.get(key));
        Object keyValue = paramMap.get(key);
        if (keyValue instanceof List) {
            DevicePluginLog.logger().info("paramMap.get(key) is List");
            // The cast is unchecked, so the list elements are not verified to be Strings until a
            // caller reads them.
            return (List<String>) keyValue;
        } else {
            return null;
        }
    }

    private static boolean checkCallArguments(Object callArguments) {
        // instanceof is false for null, so null arguments fail this check too.
        if (!(callArguments instanceof Map)) {
            return false;
        }
        return true;
    }
}
