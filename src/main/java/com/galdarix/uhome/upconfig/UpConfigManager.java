/*
 * Holds two JSON stores in one process-wide instance: module config read from an asset by init,
 * and function toggles kept in memory and in SharedPreferences. Call init first, since
 * loadFunctionToggle and the saving step of saveFunctionToggle do nothing without a context.
 * Readers take no lock; each store is replaced as a whole in a volatile field, so readers see the
 * old or the new object.
 */
package com.galdarix.uhome.upconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 配置管理：
 * <ul>
 * <li>模块配置（optConfigData）与全局值（optGlobalValue）来自 assets/upconfig/config.json，
 * 其顶层键为模块名，"global" 下为全局值；</li>
 * <li>功能开关（optFunctionToggle）来自下发的 FunctionToggle 配置文件，经 saveFunctionToggle
 * 保存，下次启动由 loadFunctionToggle 读回。</li>
 * </ul>
 */
public class UpConfigManager {
    private static final String CONFIG_ASSET = "upconfig/config.json";
    private static final String KEY_GLOBAL = "global";
    private static final String PREFS_NAME = "up_config_function_toggle";
    private static final String KEY_TOGGLE = "function_toggle";

    private static final UpConfigManager INSTANCE = new UpConfigManager();

    private final Gson gson = new Gson();
    private Context context;
    private volatile JSONObject configData = new JSONObject();
    private volatile JSONObject functionToggle = new JSONObject();

    private UpConfigManager() {
    }

    public static UpConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * 读取内置的模块配置。没有配置文件或内容不是 JSON 时，各模块配置为空。
     */
    public synchronized void init(Context context) {
        // The application context is held when there is one, so the singleton does not keep the
        // passed-in component alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try (InputStream in = this.context.getAssets().open(CONFIG_ASSET)) {
            // Any failure, whether missing asset, I/O error or non-object JSON, leaves module
            // config empty; calling init again reloads it.
            configData = new JSONObject(readText(in));
        } catch (Exception e) {
            configData = new JSONObject();
        }
    }

    /**
     * 读回上次保存的功能开关。
     */
    public synchronized void loadFunctionToggle() {
        if (context == null) {
            return;
        }
        String saved = prefs().getString(KEY_TOGGLE, null);
        // A missing or unparsable saved value gives empty toggles, replacing any set in memory
        // before.
        functionToggle = parse(saved);
    }

    /**
     * 保存并立即使用新的功能开关。内容不是 JSON 对象时不保存，原开关不变。
     */
    public synchronized void saveFunctionToggle(String json) {
        JSONObject toggle;
        try {
            toggle = new JSONObject(json);
        } catch (Exception e) {
            return;
        }
        functionToggle = toggle;
        if (context != null) {
            // The original text is saved, not a re-serialized copy; apply() writes asynchronously.
            prefs().edit().putString(KEY_TOGGLE, json).apply();
        }
    }

    /**
     * 开关值：JSONObject、JSONArray 或基本类型；没有该开关时为 null。
     */
    public Object optFunctionToggle(String key) {
        return functionToggle.opt(key);
    }

    public boolean optBooleanFunctionToggle(String key, String subKey, boolean defValue) {
        JSONObject toggle = functionToggle.optJSONObject(key);
        // The key must hold an object: for {"a":{"on":true}}, key a and subKey on give true, while
        // {"a":true} gives defValue.
        return toggle == null ? defValue : toggle.optBoolean(subKey, defValue);
    }

    /**
     * 把模块配置转换为 clazz；没有该模块或转换失败时为 null。
     */
    public <T> T optConfigData(String module, Class<T> clazz) {
        Object data = configData.opt(module);
        if (data == null) {
            return null;
        }
        try {
            // The module's JSON is turned back into text so Gson can map it onto clazz.
            return gson.fromJson(data.toString(), clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public String optGlobalValue(String key) {
        JSONObject global = configData.optJSONObject(KEY_GLOBAL);
        // optString with a null fallback returns null for a missing key and the text form of a
        // number or boolean.
        return global == null ? null : global.optString(key, null);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static JSONObject parse(String json) {
        if (json == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static String readText(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Bytes are gathered first and decoded once, so a UTF-8 character split across two
        // 4096-byte reads is not corrupted.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
