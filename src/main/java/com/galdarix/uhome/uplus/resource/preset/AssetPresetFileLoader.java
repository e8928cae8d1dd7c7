/*
 * Loads preset resource descriptions and files from a directory inside the app's assets.
 * scanPresetFilenameList lists that directory and reads presetResInfoList.json and the HAINER_JSON
 * file if either is present, parses each with the base-class parser, and joins their entries with
 * the preset file's entries first. The other methods open files relative to the directory or by
 * full asset path, list a path's children, and check whether a name is in the directory listing.
 * Every call goes through context.getAssets() and lists the directory again, so nothing is cached
 * between calls.
 */
package com.galdarix.uhome.uplus.resource.preset;

import android.content.Context;
import android.content.res.AssetManager;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 从assets中加载Preset资源文件
 */
public class AssetPresetFileLoader extends PresetFileLoaderBase {

    /**
     * Name of the second info file. It is checked alongside getPresetJsonFileName(), and its
     * entries are appended after the preset file's entries.
     */
    public static final String HAINER_JSON = "localPreRes.json";
    final Context context;
    /**
     * Asset directory that all relative opens and listings use. openPresetFile joins it to a file
     * name with File.separator.
     */
    final String resPath;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param resPath assets目录下的资源文件路径
     */
    public AssetPresetFileLoader(Context context, String resPath) {
        this.context = context;
        this.resPath = resPath;
    }

    @Override
    public List<Map<String, String>> scanPresetFilenameList() {
        // Stays null unless at least one entry is parsed, so when both files yield nothing the
        // caller gets null, not an empty list.
        List<Map<String, String>> result = null;
        AssetManager am = context.getAssets();
        List<Map<String, String>> listTemp = new ArrayList<Map<String, String>>();
        InputStream presetInputStream = null;
        InputStream is = null;
        try {
            // An IOException from listing reaches the outer catch, which logs the failure and
            // returns null.
            String[] files = am.list(resPath);
            if (files == null) {
                UpResourceLog.logger().warn(
                        "预置资源目录下, 没有任何文件, path='{}'", resPath);
                return null;
            }

            List<String> filesList = Arrays.asList(files);
            // These are exact-name matches against the directory's direct children only.
            boolean existsPresetJson = filesList.contains(getPresetJsonFileName());
            boolean existsHainerJson = filesList.contains(HAINER_JSON);
            if (existsPresetJson || existsHainerJson) {
                // 读取预置资源信息文件
                if (existsPresetJson) {
                    List<Map<String, String>> presetList = null;
                    // Each file is parsed in its own try, so if one fails the other can still
                    // contribute. For example, if the preset file throws, the HAINER_JSON entries
                    // alone are returned. parsePresetInfo also returns null on its own read or
                    // JSON errors, and the null checks below cover that case.
                    try {
                        presetInputStream = openPresetFile(getPresetJsonFileName());
                        presetList = parsePresetInfo(presetInputStream);
                    } catch (Exception e) {
                        UpResourceLog.logger().error( "presetResInfoList parse error:", e);
                    }
                    if (presetList != null) {
                        listTemp.addAll(presetList);
                    }
                }

                if (existsHainerJson) {
                    List<Map<String, String>> hainerList = null;
                    try {
                        is = openPresetFile(HAINER_JSON);
                        hainerList = parsePresetInfo(is);
                    } catch (Exception e) {
                        UpResourceLog.logger().error("preset hainerList parse error:", e);
                    }
                    if (hainerList != null) {
                        listTemp.addAll(hainerList);
                    }
                }

                // Worked example: the preset file gives 3 entries and HAINER_JSON gives 0, so the
                // result has 3 entries. If both give 0, the result stays null.
                if (!listTemp.isEmpty()) {
                    result = listTemp;
                }

            } else {
                UpResourceLog.logger().warn(
                        "预置资源信息文件:presetResInfoList.json 或 hainer.json不存在, path='{}'", resPath);
            }
        } catch (Exception e) {
            UpResourceLog.logger().warn("Read presetResInfoList file failed: path='{}'",
                    resPath);
            result = null;
        } finally {
            // Both streams are closed here rather than in the inner blocks, so they are released
            // on both the success path and the failure path.
            UpResourceHelper.closeQuietly(presetInputStream);
            UpResourceHelper.closeQuietly(is);
        }

        return result;
    }

    @Override
    public String[] getFileSubNames(String path) {
        String[] filesList = null;
        try {
            // When listing fails, the error is logged and null is returned instead of throwing.
            filesList = context.getAssets().list(path);
        } catch (IOException e) {
            UpResourceLog.logger().warn("getFileSubNames error path=", e);
        }
        return filesList;
    }

    @Override
    public InputStream openPresetFile(String filename) throws IOException {
        return context.getAssets().open(resPath + File.separator + filename);
    }
    @Override
    public InputStream openFileWithPath(String filePath) throws IOException {
        // The path is used as a full asset path and is not prefixed with resPath.
        return context.getAssets().open(filePath);
    }

    @Override
    public boolean existFile(String filename) {
        // A null name is checked before isBlank is called.
        if (filename == null || UpResourceHelper.isBlank(filename)) {
            return false;
        }

        AssetManager am = context.getAssets();
        try {
            String[] files = am.list(resPath);
            if (files == null) {
                return false;
            }

            List<String> filesList = Arrays.asList(files);

            // An exact match among the direct children of resPath; subdirectories are not
            // searched.
            return filesList.contains(filename);
        } catch (IOException e) {
            UpResourceLog.logger().warn("Get assets file list failed: path='{}'", resPath);
        }

        // A listing failure is treated the same as the file being absent.
        return false;
    }

    @Override
    public String getPresetJsonFileName() {
        return "presetResInfoList.json";
    }

    @Override
    public String getPresetRootPath() {
        return resPath;
    }
}
