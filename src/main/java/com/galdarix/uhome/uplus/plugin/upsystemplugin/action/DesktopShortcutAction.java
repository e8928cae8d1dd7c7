/*
 * Creates a home-screen shortcut from JSON arguments. obtainShortcutBean copies fields into a
 * ShortcutBean through its builder, and checkShortcutBean requires four of its text values. The
 * provider then creates the shortcut, and a result code of "000000" becomes success while any
 * other value becomes failure. Validation failures go through the H5 illegal-argument result, not
 * the Flutter one the other actions use.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.log.UpSystemLog;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.model.ShortcutBean;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class DesktopShortcutAction extends UpSystemPluginAction {

    public static final String ACTION = "createDesktopShortcutForAction";

    private static final String TAG = DesktopShortcutAction.class.getSimpleName();

    public DesktopShortcutAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        UpSystemLog.logger().debug(TAG + " execute arguments:" + args.toString());
        ShortcutBean bean = obtainShortcutBean(args);
        if (checkShortcutBean(bean)) {
            // Only the exact code "000000" counts as success; any other code, or null, gives a
            // failure result.
            String result = UpSystemPluginManager.getInstance().getiProvider().createShortCut(activity, bean);
            UpSystemLog.logger().debug("execute: create shortcut result = " + result);
            if ("000000".equals(result)) {
                invokeSuccessResult(null);
            } else {
                invokeFailureResult(null);
            }
        } else {
            invokeIllegalEmptyResultH5(args.toString(), null);
        }
    }

    /**
     * Each value read through getId, getName, getImageStr and getDetailUrl must be non-empty and
     * must not be the text "null". optString turns a JSON null into "null", so that case is
     * rejected as well.
     */
    private boolean checkShortcutBean(ShortcutBean bean) {
        return !TextUtils.isEmpty(bean.getId()) && !"null".equals(bean.getId())
                && !TextUtils.isEmpty(bean.getName()) && !"null".equals(bean.getName())
                && !TextUtils.isEmpty(bean.getImageStr()) && !"null".equals(bean.getImageStr())
                && !TextUtils.isEmpty(bean.getDetailUrl()) && !"null".equals(bean.getDetailUrl());
    }

    private ShortcutBean obtainShortcutBean(JSONObject data) {
        // Missing keys become empty strings. The check rejects these for the four required fields,
        // while the optional describe and trace codes pass through empty.
        String id = data.optString("id");
        String name = data.optString("name");
        String image = data.optString("image");
        String detailUrl = data.optString("detailUrl");
        // optBoolean gives false when the key is missing or not a boolean. The key read for the
        // corner flag is "showConer".
        Boolean needCheckUser = data.optBoolean("needCheckUser");
        Boolean showConer = data.optBoolean("showConer");
        String describe = data.optString("describe");
        String traceCancelCode = data.optString("traceCancelCode");
        String traceAddCode = data.optString("traceAddCode");
        String traceHelpCode = data.optString("traceHelpCode");
        String traceClickCode = data.optString("traceClickCode");
        ShortcutBean.Builder builder = new ShortcutBean.Builder(id, name, image, detailUrl);
        builder.setDescribe(describe);
        builder.isShowCorner(showConer);
        builder.setNeedCheckUser(needCheckUser);
        builder.setTraceAddCode(traceAddCode);
        builder.setTraceCancelCode(traceCancelCode);
        builder.setTraceClickCode(traceClickCode);
        builder.setTraceHelpCode(traceHelpCode);
        JSONObject jsonObject = data.optJSONObject("traceAttributes");
        if (jsonObject != null) {
            HashMap<String, String> map = new HashMap<>();
            // Uses a raw Iterator, so each key is turned into text with String.valueOf.
            for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = String.valueOf(iterator.next());
                // Every value in traceAttributes is taken as text. A number, boolean, nested
                // object or JSON null is stored in its string form.
                String value = jsonObject.optString(key);
                map.put(key, value);
            }
            // Trace parameters are set only when traceAttributes is a JSON object; otherwise the
            // builder keeps whatever it holds by default.
            builder.setTraceParam(map);
        }
        return builder.build();
    }
}
