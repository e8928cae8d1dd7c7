/*
 * Converts resource records between the rust-layer model and UpResourceInfo, and serialises
 * UpResourceInfo lists and preload entries into JSON arrays with snake_case keys. On the way in,
 * fromRustResourceInfo turns byte type and priority codes into types and priorities, reads null
 * booleans as false, parses the rules JSON into an object and attaches the file delegate. On the
 * way out, convertResourceInfoToJsonObject maps types and priorities back to fixed names.
 * List-level null or empty inputs give an empty list or "[]" rather than null.
 */
package com.galdarix.uhome.uplus.resource.utils;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpPreloadResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourcePriority;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.rust.resource.model.ResourceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RustDataConvertHelper {

    /**
     * 将rust资源信息列表转换为资源信息列表
     */
    public static List<UpResourceInfo> fromRustResourceInfoList(List<ResourceInfo> list, FileDelegate fileDelegate) {
        // The empty case returns the immutable shared empty list, so callers must not add to it.
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        } else {
            List<UpResourceInfo> upResourceInfoList = new ArrayList<>(list.size());
            for (ResourceInfo rustResourceInfo : list) {
                // A null element converts to null, so the output keeps one entry per input, nulls
                // included.
                upResourceInfoList.add(fromRustResourceInfo(rustResourceInfo, fileDelegate));
            }
            return upResourceInfoList;
        }
    }

    /**
     * 将rust资源信息转换为资源信息
     */
    public static UpResourceInfo fromRustResourceInfo(ResourceInfo rustResourceInfo, FileDelegate fileDelegate) {
        if (rustResourceInfo == null) {
            return null;
        }

        UpResourceInfo upResourceinfo = new UpResourceInfo();
        upResourceinfo.setName(rustResourceInfo.getName());
        if (TextUtils.isEmpty(rustResourceInfo.getPath())) {
            upResourceinfo.setPath(rustResourceInfo.getPath());
        } else {
            upResourceinfo.setPath("file://" + rustResourceInfo.getPath());
        }
        // path stays a plain file path: isActive and the readers of getPath open it as a File.
        upResourceinfo.setPath(rustResourceInfo.getPath());
        upResourceinfo.setId(rustResourceInfo.getId());
        upResourceinfo.setVersion(rustResourceInfo.getVersion());
        // The same converted text goes into both resourceType and type. type is the field that
        // convertResourceInfoToJsonObject and ResourceHelper's grouping read.
        upResourceinfo.setResourceType(fromRustResourceType(rustResourceInfo.getResourceType()));
        upResourceinfo.setType(fromRustResourceType(rustResourceInfo.getResourceType()));
        upResourceinfo.setCreateTime(rustResourceInfo.getCreateTime());
        upResourceinfo.setUpdateTime(rustResourceInfo.getUpdateTime());
        upResourceinfo.setLink(rustResourceInfo.getDownloadUrl());
        if (TextUtils.isEmpty(rustResourceInfo.getIndexPath())) {
            upResourceinfo.setIndexPath(rustResourceInfo.getIndexPath());
        } else {
            upResourceinfo.setIndexPath("file://" + rustResourceInfo.getIndexPath());
        }
        // Boolean.TRUE.equals turns a null flag into false, and preset and serverLatest are stored
        // as 1 or 0.
        upResourceinfo.setPreset(Boolean.TRUE.equals(rustResourceInfo.isPreset()) ? 1 : 0);
        upResourceinfo.setServerLatest(Boolean.TRUE.equals(rustResourceInfo.isServerLatest()) ? 1 : 0);
        upResourceinfo.setHideStatusBar(Boolean.TRUE.equals(rustResourceInfo.getHideStatusBar()));
        upResourceinfo.setForceUpgrade(Boolean.TRUE.equals(rustResourceInfo.isForceUpgrade()));
        // Rules always end up as a JsonObject, empty when the string is missing or unparsable.
        upResourceinfo.setResRules(parseJsonString(rustResourceInfo.getRulesJson()));
        upResourceinfo.setRemoteUrl(rustResourceInfo.getRemotePageUrl());
        upResourceinfo.setResStatus(String.valueOf(rustResourceInfo.getStatus()));
        upResourceinfo.setHashStr(rustResourceInfo.getHash());
        // Only code 1 becomes HIGH; null, 0 or any other code becomes LOW.
        upResourceinfo.setUpResourcePriority(fromRustResourcePriority(rustResourceInfo.getDownloadPriority()));
        // The delegate is attached last, after all the fields above are set.
        initFileDelegate(upResourceinfo, fileDelegate);

        return upResourceinfo;
    }

    /**
     * 将 rust 资源类型转换为OMS资源MetaBody中的类型
     */
    public static String fromRustResourceType(Byte rustResType) {
        // A null code and an unknown code (the default branch) both give "", so callers cannot
        // tell them apart.
        if (rustResType == null) {
            return "";
        }

        // Codes 0 to 10 each map to one UpResourceType text, e.g. 6 gives HTML's text.
        switch (rustResType) {
            case 0:
                return UpResourceType.DEVICE_CONFIG.getText();
            case 1:
                return UpResourceType.MPAAS.getText();
            case 2:
                return UpResourceType.CONFIG_APP.getText();
            case 3:
                return UpResourceType.APP_FUNC_MODEL.getText();
            case 4:
                return UpResourceType.CONFIG_FILE.getText();
            case 5:
                return UpResourceType.OTHER.getText();
            case 6:
                return UpResourceType.HTML.getText();
            case 7:
                return UpResourceType.API_CLOUD.getText();
            case 8:
                return UpResourceType.SHADOW.getText();
            case 9:
                return UpResourceType.ALL_RES.getText();
            case 10:
                return UpResourceType.LUA_DEVICE.getText();
            default:
                return "";
        }
    }


    /**
     * 将 rust 资源优先级转换为oms资源优先级
     * priority: 1=high(优先下载), 其他=low
     */
    public static UpResourcePriority fromRustResourcePriority(Byte rustPriority) {
        if (rustPriority != null && rustPriority == 1) {
            return UpResourcePriority.HIGH;
        } else {
            return UpResourcePriority.LOW;
        }
    }


    /**
     * 将APP待预加载资源信息列表转换为JSON字符串格式
     *
     * @param keepResInoList 待预加载资源信息列表
     * @return JSON字符串格式
     */
    public static String toJsonString(List<UpPreloadResourceInfo> keepResInoList) {
        // A null or empty list serialises to "[]", the same as the failure path below.
        if (keepResInoList == null || keepResInoList.isEmpty()) {
            return "[]";
        }
        try {
            JsonArray arrObj = new JsonArray();
            for (UpPreloadResourceInfo keepResInfo : keepResInoList) {
                JsonObject infoObj = new JsonObject();
                // Entries lacking a name or type are skipped silently, so the array can be shorter
                // than the input.
                if (keepResInfo.getResName() == null || keepResInfo.getType() == null) {
                    continue;
                }
                infoObj.addProperty("res_name", keepResInfo.getResName());
                // A null version is written as "", so res_version is always present as a string.
                infoObj.addProperty("res_version", keepResInfo.getVersion() == null ? "" : keepResInfo.getVersion());
                infoObj.addProperty("res_type", keepResInfo.getType().getText());
                arrObj.add(infoObj);
            }
            return arrObj.toString();
        } catch (Exception e) {
            UpResourceLog.logger().warn("toJsonString >>> 生成JSON字符串出错", e);
            return "[]";
        }
    }


    /**
     * 解析资源规则Json串
     *
     * @param rulesJson -- 规则相关Json串
     * @return 规则Json对象信息
     */
    private static JsonObject parseJsonString(String rulesJson) {
        // Null or "" returns an empty object instead of parsing.
        if (rulesJson == null || (rulesJson.isEmpty())) {
            return new JsonObject();
        }
        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(rulesJson);
            // Valid JSON that is not an object, e.g. "[1]", makes getAsJsonObject throw, and the
            // catch below turns that into an empty object.
            return element.getAsJsonObject();
        } catch (Exception e) {
            UpResourceLog.logger().warn(
                    "parseJsonString >>> 解析JSON字符串出错", e);
            return new JsonObject();
        }
    }


    /**
     * The null check covers fromRustResourceInfo's null result, although that path currently
     * returns early.
     */
    private static void initFileDelegate(UpResourceInfo upResourceinfo, FileDelegate fileDelegate) {
        if (upResourceinfo != null) {
            upResourceinfo.setFileDelegate(fileDelegate);
        }
    }

    /**
     * 将资源信息列表转换为JSON字符串格式
     */
    public static String convertResourceInfosToJson(List<UpResourceInfo> upResourceInfos) {
        // Null or empty input serialises to "[]".
        if (upResourceInfos == null || upResourceInfos.isEmpty()) {
            return "[]";
        }

        JsonArray arrObj = new JsonArray();
        for (UpResourceInfo upResourceInfo : upResourceInfos) {
            arrObj.add(convertResourceInfoToJsonObject(upResourceInfo));
        }
        return arrObj.toString();
    }


    /**
     * 将资源信息转换为JSON字符串格式
     *
     * @return JSON字符串格式
     */
    public static String convertResourceInfoToJson(UpResourceInfo upResourceInfo) {
        // Returns one object's JSON text, using the same field layout as each element of
        // convertResourceInfosToJson.
        return convertResourceInfoToJsonObject(upResourceInfo).toString();
    }


    private static JsonObject convertResourceInfoToJsonObject(UpResourceInfo upResourceInfo) {
        JsonObject infoObj = new JsonObject();
        infoObj.addProperty("id", upResourceInfo.getId());
        infoObj.addProperty("name", upResourceInfo.getName());
        infoObj.addProperty("version", upResourceInfo.getVersion());
        // The type text goes through UpResourceType.fromText and then to a fixed name, e.g.
        // DEVICE_CONFIG's text becomes "DeviceConfig". If fromText gives null, the value is "".
        infoObj.addProperty("resource_type", convertUpResourceTypeToString(UpResourceType.fromText(upResourceInfo.getType())));
        infoObj.addProperty("create_time", upResourceInfo.getCreateTime());
        infoObj.addProperty("update_time", upResourceInfo.getUpdateTime());
        infoObj.addProperty("download_url", upResourceInfo.getLink());
        infoObj.addProperty("path", upResourceInfo.getPath());
        infoObj.addProperty("is_preset", upResourceInfo.isPreset());
        infoObj.addProperty("is_active", upResourceInfo.isActive());
        infoObj.addProperty("is_server_latest", upResourceInfo.isServerLatest());
        infoObj.addProperty("hide_status_bar", upResourceInfo.isHideStatusBar());
        infoObj.addProperty("is_force_upgrade", upResourceInfo.isForceUpgrade());
        infoObj.addProperty("rules_json", upResourceInfo.getResRules().toString());
        infoObj.addProperty("remote_page_url", upResourceInfo.getRemoteUrl());
        // resStatus is held as a string and parsed back to an int. "3" gives 3, while null or
        // "abc" makes parseInt throw, which falls back to 0.
        infoObj.addProperty("status", stringToInt(upResourceInfo.getResStatus(), 0));
        infoObj.addProperty("hash", upResourceInfo.getHashStr());
        // Written as "High" or "Normal", not as the numeric code that
        // convertToRustResourcePriority produces.
        infoObj.addProperty("download_priority", convertUpResourcePriorityToString(upResourceInfo.getUpResourcePriority()));
        infoObj.addProperty("index_path", upResourceInfo.getIndexPath());
        return infoObj;
    }


    /**
     * 将资源类型转换为字符串
     */
    public static String convertUpResourceTypeToString(UpResourceType resourceType) {
        // A null type gives "", the same as the default branch.
        if (resourceType == null) {
            return "";
        }

        switch (resourceType) {
            case DEVICE_CONFIG:
                return "DeviceConfig";
            case MPAAS:
                return "MPaaS";
            case CONFIG_APP:
                return "ConfigApp";
            case APP_FUNC_MODEL:
                return "AppFuncModel";
            case CONFIG_FILE:
                return "ConfigFile";
            case OTHER:
                return "Other";
            case HTML:
                return "H5";
            case API_CLOUD:
                return "APICloud";
            case SHADOW:
                return "Shadow";
            case ALL_RES:
                return "All";
            case LUA_DEVICE:
                return "Lua";
            default:
                return "";
        }
    }


    /**
     * 将优先级转换为字符串
     */
    public static String convertUpResourcePriorityToString(UpResourcePriority resourcePriority) {
        // Every value other than HIGH, null included, maps to "Normal".
        if (resourcePriority == null) {
            return "Normal";
        } else if (resourcePriority == UpResourcePriority.HIGH) {
            return "High";
        } else {
            return "Normal";
        }
    }

    /**
     * 将oms资源优先级转换为rust资源优先级
     * priority: 1=high(优先下载), 0=normal(普通优先级)
     */
    public static String convertToRustResourcePriority(UpResourcePriority rustPriority) {
        // This mirrors fromRustResourcePriority: HIGH becomes "1" and everything else, null
        // included, becomes "0". A round trip therefore turns any non-HIGH priority into LOW.
        if (rustPriority == null) {
            return "0";
        } else if (rustPriority == UpResourcePriority.HIGH) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * Any parse failure logs a warning and returns defaultInt, so this method never throws.
     */
    private static int stringToInt(String integerStr, int defaultInt) {
        int targetInt;
        try {
            targetInt = Integer.parseInt(integerStr);
        } catch (Exception e) {
            targetInt = defaultInt;
            UpResourceLog.logger().warn("stringToInt >>> 字符串转整数出错", e);
        }
        return targetInt;
    }

}
