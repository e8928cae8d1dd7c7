/*
 * Turns resource metadata into file paths under one root directory, and manages that directory
 * tree through the FileDelegate. Each resource type owns a subdirectory whose name is looked up
 * once and then cached. That directory is created on demand whenever a path inside it is
 * requested. Finished files are named name@version with rules and suffixes that depend on the
 * type, while downloads in progress sit in a shared Temp folder with a .tmp suffix.
 * getTypeByFileName maps a folder name back to its type, and clean deletes the whole root, after
 * which later path requests recreate the folders.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于管理资源包目录文件的具体组织结构及其控制逻辑.
 */
public class UpResourceDirectory implements UpResourceCleanable {
    private static final String DIR_DEVICE_CONFIG = "DeviceConfig";
    private static final String DIR_APP_FUNC_MODEL = "appFuncModel";
    private static final String DIR_CONFIG_APP = "configAPP";
    private static final String DIR_ROUTES = "routes";
    private static final String DIR_CONFIG_FILE = "configFile";
    private static final String DIR_LUA_DEVICE = "Lua";
    private static final String DIR_HTML = "H5ResPkg";
    private static final String DIR_REACT_NATIVE = "ReactNative";
    private static final String DIR_API_CLOUD = "ApiCloud";
    private static final String DIR_MPAAS = "mPaaS";
    private static final String DIR_DEVICE_CUSTOM_INFO = "DeviceCustomInfo";
    /**
     * 临时文件目录
     */
    private static final String DIR_TEMP = "Temp";

    private static final String DIR_VIDEO = "video";
    private static final String DIR_FLUTTER = "flutter";
    private static final String DIR_PICTURE = "picture";
    private static final String DIR_AUDIO = "audio";
    private static final String DIR_OTHER = "other";

    /**
     * 正式文件后缀
     */
    private static final String SUFFIX_CONFIG_FILE = ".signed.json";
    /**
     * 临时文件后缀
     */
    private static final String SUFFIX_TEMP_FILE = ".tmp";

    private final FileDelegate fileDelegate;

    /**
     * Caches only the folder name for each type, not the full path, so entries stay valid after
     * setResourceRootFile changes the root. A type with no mapping is stored as null and is
     * resolved again on each call.
     */
    private final Map<UpResourceType, String> typeToName = new HashMap<>(3);

    private String resourceRootFile;

    UpResourceDirectory(FileDelegate fileDelegate, String resourceRootFile) {
        this.fileDelegate = fileDelegate;
        this.resourceRootFile = resourceRootFile;
    }

    public FileDelegate getFileDelegate() {
        return fileDelegate;
    }


    public String getResourceRootFile() {
        return resourceRootFile;
    }

    public void setResourceRootFile(String rootFile) {
        this.resourceRootFile = rootFile;
    }

    public String getDownloadFileByInfo(UpResourceInfo resourceInfo) {
        return getResourceTempFile() + "/" + genResourceFilename(resourceInfo) + SUFFIX_TEMP_FILE;
    }

    public String getResourceFileByInfo(UpResourceInfo resourceInfo) {
        // Final path, made of the type's folder (created if needed) and the same filename that
        // getDownloadFileByInfo uses without .tmp.
        return getResourceFileByType(UpResourceType.fromText(resourceInfo.getType())) + "/" + genResourceFilename(resourceInfo);
    }

    private String genResourceFilename(UpResourceInfo resourceInfo) {
        UpResourceType type = UpResourceType.fromText(resourceInfo.getType());
        switch (type) {
            case DEVICE_CONFIG:
            case APP_FUNC_MODEL:
                return genConfigFilename(resourceInfo.getName(), resourceInfo.getVersion());
            case CONFIG_APP:
            case ROUTES:
            case CONFIG_FILE:
                return getRealExtensionFileName(resourceInfo, false);
            case LUA_DEVICE:
                return getRealExtensionFileName(resourceInfo, true);
            case HTML:
            case MPAAS:
            case API_CLOUD:
            case REACT_NATIVE:
            case DEVICE_CUSTOM_INFO:
            case VIDEO:
            case FLUTTER:
            case PICTURE:
            case AUDIO:
            case OTHER:
                return genCommonFilename(resourceInfo.getName(), resourceInfo.getVersion());
            default:
                return genCommonFilename(resourceInfo.getName(), resourceInfo.getVersion());
        }
    }

    private String getRealExtensionFileName(UpResourceInfo resourceInfo, boolean translate) {

        // The extension comes from the download link rather than the name, so the stored file
        // keeps the format it was served in.
        String suffix = getFileExtension(resourceInfo.getLink());
        String version = resourceInfo.getVersion();
        if (translate) {
            // Only the version is rewritten, so dots in the name stay. The extension is appended
            // afterwards, so its dot is untouched too.
            version = version.replace(".", "_");
        }
        String name = genCommonFilename(resourceInfo.getName(), version);
        if (UpResourceHelper.isNotBlank(name)) {
            // Slashes become underscores, so a name like a/b yields one filename instead of a
            // nested path.
            name = name.replaceAll("/", "_");
        }
        // When the link gives no extension, .signed.json is used instead.
        String finalName = UpResourceHelper.isNotBlank(suffix) ? (name + suffix) : (name + SUFFIX_CONFIG_FILE);
        UpResourceLog.logger().info("getRealExtensionFileName name={},info={}", finalName, resourceInfo);
        return finalName;
    }

    private String getFileExtension(String link) {
        try {
            // A link whose last path segment has no dot yields "". A null link throws, which is
            // caught and also yields "". Either way the caller uses ".signed.json".
            int dot = link.lastIndexOf(".");
            if (dot < link.lastIndexOf("/")) {
                return "";
            }
            return link.substring(dot);
        } catch (Exception e) {
            UpResourceLog.logger().error("getFileExtension {} error={}", link, e);
            return "";
        }
    }


    /**
     * Base name shared by every rule. String concatenation renders a null name or version as the
     * text null.
     */
    private String genCommonFilename(String name, String version) {
        return name + "@" + version;
    }

    /**
     * Unlike getRealExtensionFileName, this ignores the link and always ends in .signed.json.
     */
    private String genConfigFilename(String name, String version) {
        String startFilename = genCommonFilename(name, version);
        String lastFilename = UpResourceHelper.isNotBlank(startFilename) ? startFilename.replaceAll("/", "_") : startFilename;
        return lastFilename + SUFFIX_CONFIG_FILE;
    }

    public String getResourceTempFile() {
        String path = resourceRootFile + "/" + DIR_TEMP;
        if (!fileDelegate.exists(path) || !fileDelegate.isDirectory(path)) {
            boolean ok = fileDelegate.mkdirs(path);
            UpResourceLog.logger().info("创建资源临时文件夹{}: {}", ok ? "成功" : "失败", path);
        }
        // The path is returned even if mkdirs failed, and only the log shows the failure.
        // getResourceFileByType returns null in that case instead.
        return path;
    }

    /**
     * Returns null for a null type or when the folder cannot be created, so callers must handle
     * null. A path that exists as a plain file also triggers mkdirs.
     */
    public String getResourceFileByType(UpResourceType type) {
        if (type == null) {
            return null;
        }
        String path = resourceRootFile + "/" + getDirNameByType(type);
        if (!fileDelegate.exists(path) || !fileDelegate.isDirectory(path)) {
            boolean ok = fileDelegate.mkdirs(path);
            UpResourceLog.logger().info("创建资源文件夹{}: {}", ok ? "成功" : "失败", path);
            if (!ok) {
                return null;
            }
        }
        return path;
    }

    private String getDirNameByType(UpResourceType resourceType) {
        String dirName = typeToName.get(resourceType);
        if (dirName == null) {
            dirName = tryGetDirNameByType(resourceType);
            typeToName.put(resourceType, dirName);
        }
        // A type with no mapped folder, such as ALL_RES, falls back to Temp and shares the
        // download staging area.
        return UpResourceHelper.isBlank(dirName) ? DIR_TEMP : dirName;
    }

    /**
     * Forward half of the name mapping; getTypeByFileName is the reverse, and both must change
     * together when a type or folder is added. Unlisted types give null.
     */
    private String tryGetDirNameByType(UpResourceType resourceType) {
        String dirName = null;
        if (resourceType == null) {
            return null;
        }
        switch (resourceType) {
            case CONFIG_FILE:
                dirName = DIR_CONFIG_FILE;
                break;
            case CONFIG_APP:
                dirName = DIR_CONFIG_APP;
                break;
            case LUA_DEVICE:
                dirName = DIR_LUA_DEVICE;
                break;
            case ROUTES:
                dirName = DIR_ROUTES;
                break;
            case REACT_NATIVE:
                dirName = DIR_REACT_NATIVE;
                break;
            case FLUTTER:
                dirName = DIR_FLUTTER;
                break;
            case MPAAS:
                dirName = DIR_MPAAS;
                break;
            case API_CLOUD:
                dirName = DIR_API_CLOUD;
                break;
            case DEVICE_CUSTOM_INFO:
                dirName = DIR_DEVICE_CUSTOM_INFO;
                break;
            case HTML:
                dirName = DIR_HTML;
                break;
            case DEVICE_CONFIG:
                dirName = DIR_DEVICE_CONFIG;
                break;
            case APP_FUNC_MODEL:
                dirName = DIR_APP_FUNC_MODEL;
                break;
            case VIDEO:
                dirName = DIR_VIDEO;
                break;
            case PICTURE:
                dirName = DIR_PICTURE;
                break;
            case AUDIO:
                dirName = DIR_AUDIO;
                break;
            case OTHER:
                dirName = DIR_OTHER;
                break;
        }
        return dirName;
    }


    /**
     * Removes the entire root, Temp included, and returns whatever the delegate reports. Later
     * path getters recreate the folders they need.
     */
    @Override
    public boolean clean() throws Exception {
        return fileDelegate.delete(resourceRootFile);
    }

    /**
     * Matches the exact, case-sensitive folder name, so "Lua" gives LUA_DEVICE while "lua" does
     * not. A null name gives null.
     */
    public UpResourceType getTypeByFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        UpResourceType result;
        switch (fileName) {
            case DIR_DEVICE_CONFIG:
                result = UpResourceType.DEVICE_CONFIG;
                break;
            case DIR_ROUTES:
                result = UpResourceType.ROUTES;
                break;
            case DIR_APP_FUNC_MODEL:
                result = UpResourceType.APP_FUNC_MODEL;
                break;
            case DIR_CONFIG_APP:
                result = UpResourceType.CONFIG_APP;
                break;
            case DIR_CONFIG_FILE:
                result = UpResourceType.CONFIG_FILE;
                break;
            case DIR_LUA_DEVICE:
                result = UpResourceType.LUA_DEVICE;
                break;
            case DIR_HTML:
                result = UpResourceType.HTML;
                break;
            case DIR_FLUTTER:
                result = UpResourceType.FLUTTER;
                break;
            case DIR_MPAAS:
                result = UpResourceType.MPAAS;
                break;
            case DIR_API_CLOUD:
                result = UpResourceType.API_CLOUD;
                break;
            case DIR_DEVICE_CUSTOM_INFO:
                result = UpResourceType.DEVICE_CUSTOM_INFO;
                break;
            case DIR_REACT_NATIVE:
                result = UpResourceType.REACT_NATIVE;
                break;
            case DIR_VIDEO:
                result = UpResourceType.VIDEO;
                break;
            case DIR_PICTURE:
                result = UpResourceType.PICTURE;
                break;
            case DIR_AUDIO:
                result = UpResourceType.AUDIO;
                break;
            case DIR_OTHER:
                result = UpResourceType.OTHER;
                break;
            // Any other name, including the Temp folder, maps to ALL_RES rather than null.
            default:
                result = UpResourceType.ALL_RES;
        }
        return result;
    }

    /**
     * Size reported by the delegate for the root path.
     */
    public long getFileSizeBytes() {
        return fileDelegate.getFileSizeBytes(resourceRootFile);
    }

}
