/*
 * Every action goes through call, which holds the class lock, switches on "action" and answers a
 * loggerRoot FlatBuffer; IOException, JSONException and IllegalStateException become a failed
 * reply with code 1 and the exception's text, while an unknown action throws. Settings are static
 * and shared by all callers until the next initialize. File actions go through directory(), so
 * they fail before initialize, whereas write_log returns quietly. Observers added by listen get
 * each large-file report later, through RustUplus.later and deliver. The sensitive-words, privacy
 * and full-log flags are only stored and read back, and set_rate_limit only answers true.
 */
package standin.rust;

import com.google.flatbuffers.FlatBufferBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * lib_logger of the rust_uplus stand-in: writes log entries as lines to
 * "<logDirectory>/<logFilePrefix>_<yyyyMMdd>.log" (entries below the level are dropped, longer ones
 * cut to the maximum length), crash and exception reports to "<logDirectory>/exception/", and
 * zips log files on request. A log file that grows past maxFileSize is closed with a suffix and
 * reported to the large-file observers. Nothing is written before initialize.
 */
final class LoggerLib {

    private static final List<String> LEVELS = Arrays.asList("DEBUG", "INFO", "WARN", "ERROR");
    private static final int TAG_BOOL = 1;
    private static final int TAG_STR = 2;
    private static final int TAG_INT = 3;
    private static final int TAG_LARGE_FILE = 5;

    private static File directory;
    private static String prefix = "uplog";
    private static int level = 2;
    private static long maxFileSize = 20L * 1024 * 1024;
    private static int maxLogLength = 4000;
    private static boolean consoleOutput;
    private static boolean fullLog;
    private static boolean disableSensitiveWords;
    private static boolean privacyAgreed;
    private static String userId = "0";
    private static final List<Object> largeFileObservers = new CopyOnWriteArrayList<>();

    private LoggerLib() {
    }

    static synchronized ByteBuffer call(Map<String, String> p) {
        String action = p.get("action");
        try {
            switch (action) {
                case "initialize":
                    initialize(new JSONObject(p.get("config")));
                    return bool(true);
                case "write_log":
                    writeLog(new JSONObject(p.get("log_entry")));
                    return bool(true);
                case "write_crash_log":
                    return str(writeReport("crash", p.get("crash_info")));
                case "write_exception_info":
                    return str(writeReport("exception", p.get("exception_info")));
                case "set_log_level":
                    int newLevel = LEVELS.indexOf(p.get("level"));
                    if (newLevel >= 0) {
                        level = newLevel;
                    }
                    return bool(newLevel >= 0);
                case "get_log_level":
                    FlatBufferBuilder b = new FlatBufferBuilder();
                    return Flat.loggerRoot(b, TAG_INT, Flat.intWrapper(b, level), true, 0, "");
                case "enable_console_log":
                    consoleOutput = Boolean.parseBoolean(p.get("enable"));
                    return bool(consoleOutput);
                case "enable_full_logs":
                    fullLog = Boolean.parseBoolean(p.get("enable"));
                    return bool(fullLog);
                case "is_console_log_enabled":
                    return bool(consoleOutput);
                case "is_full_logs_enabled":
                    return bool(fullLog);
                case "disable_sensitive_words":
                    disableSensitiveWords = Boolean.parseBoolean(p.get("disable"));
                    return bool(true);
                case "is_disable_sensitive_words":
                    return bool(disableSensitiveWords);
                case "set_privacy_agreed":
                    privacyAgreed = Boolean.parseBoolean(p.get("agreed"));
                    return bool(privacyAgreed);
                case "set_max_log_length":
                    maxLogLength = Integer.parseInt(p.get("max_length"));
                    return bool(true);
                case "get_max_log_length":
                    FlatBufferBuilder lb = new FlatBufferBuilder();
                    return Flat.loggerRoot(lb, TAG_INT, Flat.intWrapper(lb, maxLogLength), true, 0, "");
                case "set_rate_limit":
                    return bool(true);
                case "update_user_id":
                    userId = p.get("user_id");
                    return bool(true);
                case "list_exception_files":
                    return str(join(files(new File(directory(), "exception"), "")));
                case "list_zip_files":
                    return str(join(files(directory(), ".zip")));
                case "search_log_for_exception":
                    return str(join(search(p.get("timestamps"))));
                case "clear_local_cache":
                case "clean_history_log_cache":
                    for (File f : files(directory(), ".log")) {
                        Files.delete(f.toPath());
                    }
                    return bool(true);
                case "compress_recent_logs":
                    long since = System.currentTimeMillis() - Long.parseLong(p.get("days")) * 24 * 3600 * 1000;
                    List<File> recent = new ArrayList<>();
                    for (File f : files(directory(), ".log")) {
                        if (f.lastModified() >= since) {
                            recent.add(f);
                        }
                    }
                    return str(zip(recent, Boolean.parseBoolean(p.get("delete_sources")), p.get("out_name")));
                case "compress_files":
                    List<File> listed = new ArrayList<>();
                    for (String path : p.get("file_list").split(";")) {
                        if (!path.isEmpty()) {
                            listed.add(new File(path));
                        }
                    }
                    return str(zip(listed, Boolean.parseBoolean(p.get("delete_sources")), p.get("out_name")));
                default:
                    throw new IllegalArgumentException("lib_logger: unknown action " + action);
            }
        } catch (IOException | JSONException | IllegalStateException e) {
            return Flat.loggerRoot(new FlatBufferBuilder(), 0, 0, false, 1, e.toString());
        }
    }

    /** add_large_file_observer. */
    static ByteBuffer listen(Map<String, String> p, Object listener) {
        largeFileObservers.add(listener);
        return bool(true);
    }

    private static void initialize(JSONObject config) throws JSONException {
        directory = new File(config.getString("logDirectory"));
        directory.mkdirs();
        prefix = config.optString("logFilePrefix", prefix);
        level = Math.max(0, LEVELS.indexOf(config.optString("logLevel", "WARN")));
        maxFileSize = config.optLong("maxFileSize", maxFileSize);
        maxLogLength = config.optInt("maxLogLength", maxLogLength);
        consoleOutput = config.optBoolean("enableConsoleOutput");
        fullLog = config.optBoolean("enableFullLog");
        disableSensitiveWords = config.optBoolean("disableSensitiveWords");
        privacyAgreed = config.optBoolean("privacyAgreed");
        userId = config.optString("userId", userId);
    }

    private static File directory() {
        if (directory == null) {
            throw new IllegalStateException("logger is not initialised");
        }
        return directory;
    }

    /**
     * {"level","tag","format","args"}: each "{}" of the format takes the next argument.
     */
    private static void writeLog(JSONObject entry) throws IOException, JSONException {
        if (directory == null || LEVELS.indexOf(entry.getString("level")) < level) {
            return;
        }
        StringBuilder message = new StringBuilder(entry.getString("format"));
        JSONArray args = entry.optJSONArray("args");
        for (int i = 0, at = message.indexOf("{}"); args != null && i < args.length() && at >= 0; i++, at = message.indexOf("{}", at)) {
            String arg = args.getString(i);
            message.replace(at, at + 2, arg);
            at += arg.length();
        }
        if (message.length() > maxLogLength) {
            message.setLength(maxLogLength);
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + entry.getString("level") + " [" + userId + "] " + entry.getString("tag") + ": " + message + "\n";
        if (consoleOutput) {
            System.out.print(line);
        }
        File file = new File(directory, prefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            w.write(line);
        }
        if (file.length() > maxFileSize) {
            File full = new File(directory, file.getName().replace(".log", "_" + System.currentTimeMillis() + ".log"));
            if (file.renameTo(full)) {
                reportLargeFile(full);
            }
        }
    }

    private static void reportLargeFile(File file) {
        for (Object observer : largeFileObservers) {
            RustUplus.later(() -> {
                FlatBufferBuilder b = new FlatBufferBuilder();
                int type = b.createString("file_full");
                int path = b.createString(file.getAbsolutePath());
                b.startTable(3);
                b.addLong(2, file.length(), 0L);
                b.addOffset(1, path, 0);
                b.addOffset(0, type, 0);
                RustUplus.deliver(observer, Flat.loggerRoot(b, TAG_LARGE_FILE, b.endTable(), true, 0, ""));
            });
        }
    }

    private static String writeReport(String kind, String text) throws IOException {
        File dir = new File(directory(), "exception");
        dir.mkdirs();
        File file = new File(dir, kind + "_" + System.currentTimeMillis() + ".log");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }

    /** Exception reports that contain one of the ';'-separated queries. */
    private static List<File> search(String queries) throws IOException {
        List<File> found = new ArrayList<>();
        for (File f : files(new File(directory(), "exception"), "")) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            for (String q : queries.split(";")) {
                if (!q.isEmpty() && text.contains(q)) {
                    found.add(f);
                    break;
                }
            }
        }
        return found;
    }

    private static String zip(List<File> sources, boolean deleteSources, String outName) throws IOException {
        File out = new File(directory(), (outName == null || outName.isEmpty() ? prefix + "_" + System.currentTimeMillis() : outName) + ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            for (File f : sources) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    copy(in, zip);
                }
                zip.closeEntry();
            }
        }
        if (deleteSources) {
            for (File f : sources) {
                Files.delete(f.toPath());
            }
        }
        return out.getAbsolutePath();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    private static List<File> files(File dir, String suffix) {
        List<File> result = new ArrayList<>();
        File[] all = dir.listFiles();
        if (all != null) {
            Arrays.sort(all);
            for (File f : all) {
                if (f.isFile() && f.getName().endsWith(suffix)) {
                    result.add(f);
                }
            }
        }
        return result;
    }

    private static String join(List<File> files) {
        StringBuilder s = new StringBuilder();
        for (File f : files) {
            s.append(s.length() == 0 ? "" : ";").append(f.getAbsolutePath());
        }
        return s.toString();
    }

    private static ByteBuffer bool(boolean value) {
        FlatBufferBuilder b = new FlatBufferBuilder();
        return Flat.loggerRoot(b, TAG_BOOL, Flat.boolWrapper(b, value), true, 0, "");
    }

    private static ByteBuffer str(String value) {
        FlatBufferBuilder b = new FlatBufferBuilder();
        return Flat.loggerRoot(b, TAG_STR, Flat.strWrapper(b, value), true, 0, "");
    }
}
