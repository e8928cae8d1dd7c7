/*
 * Implements the same loader contract for a directory on the local file system. FileDelegate
 * answers questions about existence, directory type and listing, and FileInputStream reads the
 * files. scanPresetFilenameList reads only presetResInfoList.json and ignores the HAINER_JSON file
 * that the asset loader also reads. When the directory is unusable it throws instead of returning
 * null.
 */
package com.galdarix.uhome.uplus.resource.preset;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 从本地加载预置资源文件
 */
public class LocalPresetFileLoader extends PresetFileLoaderBase {

    private final FileDelegate fileDelegate;
    private final String presetResDir;

    /**
     * 构造函数
     *
     * @param fileDelegate 文件委托接口
     */
    public LocalPresetFileLoader(FileDelegate fileDelegate, String presetResDir) {
        this.fileDelegate = fileDelegate;
        this.presetResDir = presetResDir;
    }

    @Override
    public List<Map<String, String>> scanPresetFilenameList() {
        // A blank path, a missing path or a path that is not a directory all throw a
        // RuntimeException, so callers must handle an exception here, not only a null result.
        if (UpResourceHelper.isBlank(this.presetResDir) || !this.fileDelegate.exists(this.presetResDir) || !this.fileDelegate.isDirectory(this.presetResDir)) {
            // 预置资源目录不存在，或不是目录
            throw new RuntimeException("预置资源目录不存在，或不是目录");
        }

        String[] fList = this.fileDelegate.listSubNames(this.presetResDir);
        // If the listing gives null, the method logs a warning and returns null, with no
        // exception.
        if (fList == null) {
            UpResourceLog.logger().warn("预置资源目录下，没有任何文件, path='{}'", this.presetResDir);
            return null;
        }
        List<String> fileList = Arrays.asList(fList);
        // 检查预置资源信息文件是否存在
        if (!fileList.contains(getPresetJsonFileName())) {
            UpResourceLog.logger().warn("预置资源信息文件:presetResInfoList.json不存在, path='{}'", this.presetResDir);
            return null;
        }

        InputStream is = null;

        List<Map<String, String>> result = null;
        // The result is null when opening throws an IOException, and also when the parser returns
        // null because of a read or JSON error.
        try {
            is = openPresetFile(getPresetJsonFileName());
            result = parsePresetInfo(is);
        } catch (IOException e) {
            UpResourceLog.logger().warn("Read presetResInfoList file failed: path='{}'", this.presetResDir);
        } finally {
            UpResourceHelper.closeQuietly(is);
        }
        return result;
    }

    @Override
    public String[] getFileSubNames(String path) {
        return this.fileDelegate.listSubNames(path);
    }

    @Override
    public InputStream openPresetFile(String filename) throws IOException {
        // presetResDir is not checked here. A missing file surfaces as the FileNotFoundException
        // thrown by FileInputStream.
        String filePath = this.presetResDir + File.separator + filename;
        return new FileInputStream(filePath);
    }

    @Override
    public InputStream openFileWithPath(String filePath) throws IOException {
        return new FileInputStream(filePath);
    }

    @Override
    public boolean existFile(String filename) {

        if (filename == null || UpResourceHelper.isBlank(filename)) {
            return false;
        }

        // The directory is listed again on each call, and the name must exactly match a direct
        // child.
        String[] fList = this.fileDelegate.listSubNames(this.presetResDir);
        if (fList == null) {
            return false;
        }

        List<String> fileList = Arrays.asList(fList);
        return fileList.contains(filename);
    }

    @Override
    public String getPresetJsonFileName() {
        return "presetResInfoList.json";
    }

    @Override
    public String getPresetRootPath() {
        return this.presetResDir;
    }
}
