/*
 * File-system operations the resource manager relies on, all addressed by string paths: existence
 * and type checks, directory creation and listing, rename, delete and unzip. Copying from preset
 * files goes through a PresetFileLoader. The write-and-hash methods stream an input into a file
 * and return a digest string, and the calc methods hash a file already on disk.
 */
package com.galdarix.uhome.uplus.resource.delegate.system;

import com.galdarix.uhome.uplus.resource.UpResourceScheduler;
import com.galdarix.uhome.uplus.resource.preset.PresetFileLoader;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

/**
 * 资源管理使用的文件操作。
 */
public interface FileDelegate {

    boolean exists(String filePath);

    boolean mkdirs(String dirPath);

    boolean delete(String pathname);

    boolean isFile(String pathname);

    boolean isDirectory(String pathname);

    String getParentPath(String pathname);

    String getFilename(String pathname);

    String[] listSubNames(String dirPath);

    String[] listSubPaths(String dirPath);

    boolean rename(String srcPath, String destPath);

    long writeTo(InputStream inStream, String outPath) throws IOException;

    long copy(String srcPath, String destPath) throws IOException;

    boolean unzip(String zipPath, String destPath);

    /**
     * The algorithm is named by string; NoSuchAlgorithmException reports a name the platform's
     * digest support does not know.
     */
    String writeAndCalcHash(InputStream inStream, String outPath, String algorithm) throws NoSuchAlgorithmException, IOException;

    /**
     * Takes a scheduler in addition to the loader, unlike the single-file copy.
     */
    boolean copyDirectory(PresetFileLoader loader, String presetDirPath, String outDirPath, UpResourceScheduler scheduler);

    boolean copyFile(PresetFileLoader loader, String fromFilePath, String toFilePath);

    String writeAndCalcMD5(InputStream inStream, String outPath) throws IOException;

    String writeAndCalcSHA1(InputStream inStream, String outPath) throws IOException;

    String calcHash(String file, String algorithm) throws NoSuchAlgorithmException, IOException;

    String calcMD5(String file) throws IOException;

    String calcSHA1(String file) throws IOException;

    long getFileSizeBytes(String dirPath);
}
