/*
 * Holds the preset-info JSON parsing that both loaders share. The public method reads a stream
 * into one string and passes it to the private overload, which builds one map per element of
 * infoList. Both methods return null on failure and never throw, so callers treat null as nothing
 * loaded.
 */
package com.galdarix.uhome.uplus.resource.preset;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PresetFileLoaderBase implements PresetFileLoader {

    /**
     * Closing the readers also closes the stream the caller passed in. InputStreamReader is
     * created without a charset, so the platform default charset decodes the bytes.
     */
    public List<Map<String, String>> parsePresetInfo(InputStream is) {
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators, so the lines are joined with no separator between
            // them. JSON whitespace does not need the terminators.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String presetInfoStr = sb.toString();
            // Empty or blank content falls through to the final return null.
            if (UpResourceHelper.isNotBlank(presetInfoStr)) {
                return parsePresetInfo(presetInfoStr);
            }
        } catch (Exception e) {
            UpResourceLog.logger().warn("Read presetResInfoList file failed.");
            return null;
        } finally {
            UpResourceHelper.closeQuietly(br);
            UpResourceHelper.closeQuietly(isr);
        }

        return null;
    }

    private List<Map<String, String>> parsePresetInfo(String presetInfoStr) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>(0);

        try {
            JSONObject obj = new JSONObject(presetInfoStr);
            // getJSONArray throws a JSONException if "infoList" is missing or is not an array.
            // That exception makes the whole call return null.
            JSONArray jsonArray = obj.getJSONArray("infoList");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // The initial capacity of 9 matches the nine keys put below.
                Map<String, String> m = new HashMap<String, String>(9);
                // These five required fields use getString. If any element lacks one of them, the
                // whole parse returns null and discards the entries already built.
                m.put("resName", item.getString("resName"));
                m.put("resType", item.getString("resType"));
                m.put("version", item.getString("version"));
                m.put("filename", item.getString("filename"));
                m.put("hashMD5", item.getString("hashMD5"));
                // 可选字段
                m.put("hideStatusBar", item.optString("hideStatusBar"));
                m.put("loadByAppLaunch", item.optString("loadByAppLaunch"));
                m.put("initByAppLaunch", item.optString("initByAppLaunch"));
                m.put("blockingMode", item.optString("blockingMode"));

                list.add(m);
            }

            UpResourceLog.logger().info("parsePresetInfo have {} items", list.size());

        } catch (JSONException e) {
            UpResourceLog.logger().warn("Parse presetResInfoList.json failed. message:{}", e.getMessage(), e);
            return null;
        }

        return list;
    }

}
