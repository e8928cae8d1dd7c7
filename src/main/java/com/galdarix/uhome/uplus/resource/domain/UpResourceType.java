/*
 * Lists the resource types and maps each type's text, as stored in a record's type field, back to
 * its constant. Lookup ignores case and returns null for unknown text.
 */
package com.galdarix.uhome.uplus.resource.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * UpResourceInfo 资源类型
 */
public enum UpResourceType {
    ALL_RES(""),//全部资源
    HTML("h5"),
    REACT_NATIVE("react"),
    DEVICE_CONFIG("config"),
    API_CLOUD("apicloud"),
    MPAAS("mPaaS"),
    DEVICE_CUSTOM_INFO("deviceCustomInfo"), //设备自定义类型资源，可表示配置资源，vendor资源
    CONFIG_APP("configAPP"),
    VIDEO("video"), //视频，私有云
    FLUTTER("flutter"),
    SHADOW("shadow"),
    APP_FUNC_MODEL("app-func-model"), //功能型业务模块
    ROUTES("routes"), //路由服务，配置
    PICTURE("picture"), // 图片
    AUDIO("audio"),// 音频
    OTHER("other"),// 其它
    CONFIG_FILE("configFile"), //关联属性资源，跟设备绑定，与vendor和config不同，只是信息点的名称和单位的映射文件
    LUA_DEVICE("lua"); //设备控制 LUA脚本资源，是个zip，里面有一个lua文件夹和一个config.json文件，对应UI界面UIConfig.json
    /**
     * Text form of the type; ALL_RES uses the empty string, so an empty type string resolves to
     * ALL_RES.
     */
    private final String text;

    UpResourceType(String text) {
        this.text = text;
    }

    /**
     * Keys are the lowercased texts, e.g. "mPaaS" is stored as "mpaas". Referencing the constants
     * here works because Java initializes enum constants before the enum's other static fields.
     */
    private static Map<String, UpResourceType> sTypeMap = new HashMap<String, UpResourceType>() {
        {
            put(ALL_RES.text.toLowerCase(), ALL_RES);
            put(HTML.text.toLowerCase(), HTML);
            put(REACT_NATIVE.text.toLowerCase(), REACT_NATIVE);
            put(DEVICE_CONFIG.text.toLowerCase(), DEVICE_CONFIG);
            put(LUA_DEVICE.text.toLowerCase(), LUA_DEVICE);
            put(CONFIG_APP.text.toLowerCase(), CONFIG_APP);
            put(API_CLOUD.text.toLowerCase(), API_CLOUD);
            put(MPAAS.text.toLowerCase(), MPAAS);
            put(DEVICE_CUSTOM_INFO.text.toLowerCase(), DEVICE_CUSTOM_INFO);
            put(VIDEO.text.toLowerCase(), VIDEO);
            put(FLUTTER.text.toLowerCase(), FLUTTER);
            put(SHADOW.text.toLowerCase(), SHADOW);
            put(APP_FUNC_MODEL.text.toLowerCase(), APP_FUNC_MODEL);
            put(ROUTES.text.toLowerCase(), ROUTES);
            put(PICTURE.text.toLowerCase(), PICTURE);
            put(AUDIO.text.toLowerCase(), AUDIO);
            put(OTHER.text.toLowerCase(), OTHER);
            put(CONFIG_FILE.text.toLowerCase(), CONFIG_FILE);
        }
    };

    public String getText() {
        return text;
    }

    /**
     * Lowercases the input before lookup, so "MPAAS", "mpaas" and "mPaaS" all give MPAAS. Null
     * input and unknown text both give null, which callers comparing with == treat as no match.
     */
    public static UpResourceType fromText(String text) {
        if (null == text) {
            return null;
        }
        return sTypeMap.get(text.toLowerCase());
    }
}
