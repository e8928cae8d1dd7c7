package standin.rust;

import com.google.flatbuffers.FlatBufferBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * lib_resource of the rust_uplus stand-in: a list of known resource packages (added through
 * update_resource_to_database or by installing), installed into
 * "<resource_root_path>/<type>/<name>@<version>". There is no package server: installs create the
 * package's folder at once and report progress 100, lists are searched locally, and no device or
 * preset packages are known.
 */
final class ResourceLib {

    /** Resource type codes of the tables, indexed by the app's type texts and by the JSON names. */
    private static final List<String> TYPE_TEXTS = Arrays.asList(
            "config", "mPaaS", "configAPP", "app-func-model", "configFile", "other", "h5", "apicloud", "shadow", "", "lua");
    private static final List<String> TYPE_NAMES = Arrays.asList(
            "DeviceConfig", "MPaaS", "ConfigApp", "AppFuncModel", "ConfigFile", "Other", "H5", "APICloud", "Shadow", "All", "Lua");
    private static final int ALL = 9;
    private static final int NOT_FOUND = 100;
    private static final int TAG_NONE = 1;
    private static final int TAG_STR = 2;
    private static final int TAG_BOOL = 3;
    private static final int TAG_INFO = 4;
    private static final int TAG_LIST = 5;
    private static final int TAG_RESULT = 6;
    private static final int TAG_LIST_RESULT = 7;
    private static final int TAG_PROGRESS = 8;

    private static final List<Res> resources = new ArrayList<>();
    private static final AtomicInteger taskIds = new AtomicInteger();
    private static File root;

    private ResourceLib() {
    }

    /** One package, with the fields of FBSResourceInfo. */
    private static final class Res {
        long id;
        String name;
        String version;
        int type;
        long createTime;
        long updateTime;
        String downloadUrl;
        String path;
        String indexPath;
        boolean isPreset;
        boolean isActive;
        boolean isServerLatest;
        boolean hideStatusBar;
        boolean isForceUpgrade;
        String rulesJson;
        String remotePageUrl;
        int status;
        String hash;
        int downloadPriority;
    }

    static synchronized ByteBuffer call(Map<String, String> p) {
        String action = p.get("action");
        int type = TYPE_TEXTS.indexOf(p.get("res_type"));
        switch (action) {
            case "init":
                root = new File(p.get("resource_root_path"));
                root.mkdirs();
                return none(0, "");
            case "update_resource_to_database":
                try {
                    add(new JSONObject(p.get("resource_info_json")));
                    return none(0, "");
                } catch (JSONException e) {
                    return none(1, e.toString());
                }
            case "get_latest_resource":
                return info(latest(type, p.get("res_name"), false));
            case "get_latest_installed_resource":
                return info(latest(type, p.get("res_name"), true));
            case "get_resource":
                return info(find(type, p.get("res_name"), p.get("res_version")));
            case "search_normal_resource_list":
            case "request_normal_resource_list":
                List<Res> found = new ArrayList<>();
                for (Res r : resources) {
                    if ((type == ALL || r.type == type) && r.name.equals(p.get("name"))) {
                        found.add(r);
                    }
                }
                return list(found);
            case "search_device_resource_list":
            case "request_device_resource_list":
                return list(new ArrayList<>());
            case "get_entire_resource_list":
                return list(resources);
            case "get_resource_install_path":
                FlatBufferBuilder pb = new FlatBufferBuilder();
                return Flat.intCodeRoot(pb, TAG_STR, Flat.strWrapper(pb, new File(root, p.get("res_type")).getAbsolutePath()), 0, "");
            case "cancel":
                // Tasks finish as soon as they start, so there is nothing left to cancel.
                return bool(false);
            case "clean_local_resources":
            case "delete_shadow_resources":
                return bool(true);
            case "preset_resource":
                return none(NOT_FOUND, "no preset package");
            case "auto_upgrade_local_resources":
                return none(0, "");
            default:
                throw new IllegalArgumentException("lib_resource: unknown action " + action);
        }
    }

    /**
     * install, uninstall, preset_resource_list, query_and_install_normal_resource and
     * query_and_install_device_resource: the reply is a task id, the outcome goes to the listener.
     */
    static synchronized ByteBuffer listen(Map<String, String> p, Object listener) {
        String action = p.get("action");
        int type = TYPE_TEXTS.indexOf(p.get("res_type"));
        String taskId = String.valueOf(taskIds.incrementAndGet());
        switch (action) {
            case "install":
                Res res = find(type, p.get("res_name"), p.get("res_version"));
                if (res == null) {
                    res = new Res();
                    res.id = resources.size() + 1;
                    res.type = type;
                    res.name = p.get("res_name");
                    res.version = p.get("res_version");
                    res.createTime = System.currentTimeMillis();
                    resources.add(res);
                }
                install(res, listener);
                break;
            case "query_and_install_normal_resource":
                Res latest = latest(type, p.get("name"), false);
                if (latest != null) {
                    install(latest, listener);
                } else {
                    send(listener, TAG_RESULT, NOT_FOUND, "resource not found", null);
                }
                break;
            case "query_and_install_device_resource":
                send(listener, TAG_RESULT, NOT_FOUND, "resource not found", null);
                break;
            case "uninstall":
                Res installed = find(type, p.get("res_name"), p.get("res_version"));
                if (installed != null && installed.path != null) {
                    deleteTree(new File(installed.path));
                    installed.path = null;
                    installed.isActive = false;
                    send(listener, TAG_RESULT, 0, "", installed);
                } else {
                    send(listener, TAG_RESULT, NOT_FOUND, "resource not installed", installed);
                }
                break;
            case "preset_resource_list":
                RustUplus.later(() -> {
                    FlatBufferBuilder b = new FlatBufferBuilder();
                    int infos = Flat.tableVector(b, new int[0]);
                    int message = b.createString("");
                    b.startTable(2);
                    b.addOffset(1, message, 0);
                    b.addOffset(0, infos, 0);
                    RustUplus.deliver(listener, Flat.intCodeRoot(b, TAG_LIST_RESULT, b.endTable(), 0, ""));
                });
                break;
            default:
                throw new IllegalArgumentException("lib_resource: unknown action " + action);
        }
        FlatBufferBuilder b = new FlatBufferBuilder();
        return Flat.intCodeRoot(b, TAG_STR, Flat.strWrapper(b, taskId), 0, "");
    }

    private static void install(Res res, Object listener) {
        File dir = new File(new File(root, TYPE_TEXTS.get(res.type)), res.name + "@" + res.version);
        dir.mkdirs();
        res.path = dir.getAbsolutePath();
        res.isActive = true;
        res.updateTime = System.currentTimeMillis();
        send(listener, TAG_PROGRESS, 0, "", res);
        send(listener, TAG_RESULT, 0, "", res);
    }

    private static void send(Object listener, int tag, int code, String error, Res res) {
        RustUplus.later(() -> {
            FlatBufferBuilder b;
            int info;
            synchronized (ResourceLib.class) {
                b = new FlatBufferBuilder();
                info = res == null ? 0 : table(b, res);
            }
            if (tag == TAG_PROGRESS) {
                b.startTable(2);
                b.addInt(1, 100, 0);
                b.addOffset(0, info, 0);
            } else {
                b.startTable(1);
                b.addOffset(0, info, 0);
            }
            RustUplus.deliver(listener, Flat.intCodeRoot(b, tag, b.endTable(), code, error));
        });
    }

    private static void add(JSONObject json) throws JSONException {
        Res res = find(TYPE_NAMES.indexOf(json.getString("resource_type")), json.getString("name"), json.getString("version"));
        if (res == null) {
            res = new Res();
            resources.add(res);
        }
        res.id = json.optLong("id");
        res.name = json.getString("name");
        res.version = json.getString("version");
        res.type = TYPE_NAMES.indexOf(json.getString("resource_type"));
        res.createTime = json.optLong("create_time");
        res.updateTime = json.optLong("update_time");
        res.downloadUrl = json.optString("download_url", null);
        res.path = json.optString("path", null);
        res.indexPath = json.optString("index_path", null);
        res.isPreset = json.optBoolean("is_preset");
        res.isActive = json.optBoolean("is_active");
        res.isServerLatest = json.optBoolean("is_server_latest");
        res.hideStatusBar = json.optBoolean("hide_status_bar");
        res.isForceUpgrade = json.optBoolean("is_force_upgrade");
        res.rulesJson = json.optString("rules_json", null);
        res.remotePageUrl = json.optString("remote_page_url", null);
        res.status = json.optInt("status");
        res.hash = json.optString("hash", null);
        res.downloadPriority = "High".equals(json.optString("download_priority")) ? 1 : 0;
    }

    private static Res find(int type, String name, String version) {
        for (Res r : resources) {
            if (r.type == type && r.name.equals(name) && r.version.equals(version)) {
                return r;
            }
        }
        return null;
    }

    private static Res latest(int type, String name, boolean installedOnly) {
        Res best = null;
        for (Res r : resources) {
            if (r.type == type && r.name.equals(name) && (!installedOnly || r.path != null)
                    && (best == null || compareVersions(r.version, best.version) > 0)) {
                best = r;
            }
        }
        return best;
    }

    /** Dotted versions compare part by part as numbers: 1.10.0 is newer than 1.9.2. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(i < x.length ? parse(x[i]) : 0, i < y.length ? parse(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long parse(String part) {
        try {
            return Long.parseLong(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** FBSResourceInfo, 19 slots. */
    private static int table(FlatBufferBuilder b, Res r) {
        int name = Flat.str(b, r.name);
        int version = Flat.str(b, r.version);
        int downloadUrl = Flat.str(b, r.downloadUrl);
        int path = Flat.str(b, r.path);
        int indexPath = Flat.str(b, r.indexPath);
        int rulesJson = Flat.str(b, r.rulesJson);
        int remotePageUrl = Flat.str(b, r.remotePageUrl);
        int hash = Flat.str(b, r.hash);
        b.startTable(19);
        b.addLong(0, r.id, 0L);
        b.addLong(4, r.createTime, 0L);
        b.addLong(5, r.updateTime, 0L);
        b.addOffset(1, name, 0);
        b.addOffset(2, version, 0);
        b.addOffset(6, downloadUrl, 0);
        b.addOffset(7, path, 0);
        b.addOffset(8, indexPath, 0);
        b.addOffset(14, rulesJson, 0);
        b.addOffset(15, remotePageUrl, 0);
        b.addInt(16, r.status, 0);
        b.addOffset(17, hash, 0);
        b.addByte(3, (byte) r.type, 0);
        b.addBoolean(9, r.isPreset, false);
        b.addBoolean(10, r.isActive, false);
        b.addBoolean(11, r.isServerLatest, false);
        b.addBoolean(12, r.hideStatusBar, false);
        b.addBoolean(13, r.isForceUpgrade, false);
        b.addByte(18, (byte) r.downloadPriority, 0);
        return b.endTable();
    }

    private static ByteBuffer info(Res res) {
        if (res == null) {
            return none(NOT_FOUND, "resource not found");
        }
        FlatBufferBuilder b = new FlatBufferBuilder();
        return Flat.intCodeRoot(b, TAG_INFO, table(b, res), 0, "");
    }

    private static ByteBuffer list(List<Res> found) {
        FlatBufferBuilder b = new FlatBufferBuilder();
        int[] tables = new int[found.size()];
        for (int i = 0; i < tables.length; i++) {
            tables[i] = table(b, found.get(i));
        }
        int vector = Flat.tableVector(b, tables);
        b.startTable(1);
        b.addOffset(0, vector, 0);
        return Flat.intCodeRoot(b, TAG_LIST, b.endTable(), 0, "");
    }

    private static ByteBuffer none(int code, String error) {
        FlatBufferBuilder b = new FlatBufferBuilder();
        return Flat.intCodeRoot(b, TAG_NONE, Flat.noneWrapper(b), code, error);
    }

    private static ByteBuffer bool(boolean value) {
        FlatBufferBuilder b = new FlatBufferBuilder();
        return Flat.intCodeRoot(b, TAG_BOOL, Flat.boolWrapper(b, value), 0, "");
    }
}
