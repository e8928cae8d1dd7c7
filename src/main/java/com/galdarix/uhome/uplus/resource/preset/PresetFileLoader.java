/*
 * Reads the preset package. The scan returns each entry of the info file as a string map, and the
 * other methods open or check the package files those entries name, either by preset filename or
 * by full path.
 */
package com.galdarix.uhome.uplus.resource.preset;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 预置资源包的读取：资源信息文件（presetResInfoList.json）与其列出的包文件。
 */
public interface PresetFileLoader {

    /**
     * @return 预置信息文件中的条目（resName、resType、version、filename、hashMD5 等）。
     */
    List<Map<String, String>> scanPresetFilenameList();

    String[] getFileSubNames(String path);

    InputStream openPresetFile(String filename) throws IOException;

    InputStream openFileWithPath(String filePath) throws IOException;

    boolean existFile(String filename);

    String getPresetJsonFileName();

    String getPresetRootPath();
}
