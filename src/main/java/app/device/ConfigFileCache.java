/*
 * Keeps the set of config file names known to be present and notifies listeners waiting on a given
 * name. The single instance scans an SDK subdirectory of the app's files dir on a background task
 * at creation. It marks each file name that fits CONFIG_FILE_PATTERN as ready, and markConfigReady
 * can also be called later for new files. Listeners registered for a name run when that name is
 * first marked, or at once if it is already ready.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Pattern;

public class ConfigFileCache {

    public Set<String> readyConfigs = new CopyOnWriteArraySet<>();

    public Map<String, List<ConfigReadyListener>> readyListeners = new ConcurrentHashMap<>();

    /**
     * With matches() the whole name must fit one branch: either 32 word characters starting with
     * 0, or 64 starting with 1 to 9. For example, a 33-character name starting with 0 fails.
     */
    public static final Pattern CONFIG_FILE_PATTERN = Pattern.compile("^(0\\w{31})|([1-9]\\w{63})$");

    public ConfigFileCache() {
        // The scan runs off the caller's thread, so isConfigReady can return false just after
        // construction for a file already on disk.
        uSDKAsyncTask.execute(this::loadReadyConfigs);
    }

    public final void loadReadyConfigs() {
        Context context = SDKRuntime.getInstance().getContext();
        File dir = context.getFilesDir();
        dir = new File(dir, "com.galdarix.uhome.usdk");
        if (!dir.exists()) {
            return;
        }
        String[] configFiles = dir.list();
        if (configFiles == null || configFiles.length == 0) {
            return;
        }
        for (String file : configFiles) {
            if (CONFIG_FILE_PATTERN.matcher(file).matches()) {
                markConfigReady(file);
            }
        }
    }

    public static ConfigFileCache getInstance() {
        return ConfigFileCacheHolder.getInstance();
    }

    public void markConfigReady(String file) {
        // Set.add returns false for a name already present, so listeners fire only on a name's
        // first mark and later marks just log.
        if (!readyConfigs.add(file)) {
            uSDKLogger.d("config file ready duplicate");
            return;
        }

        List<ConfigReadyListener> listeners = readyListeners.get(file);
        if (null == listeners) {
            return;
        }
        for (ConfigReadyListener listener : listeners) {
            listener.onConfigReady();
        }
    }

    public boolean isConfigReady(String configFile) {
        if (TextUtils.isEmpty(configFile)) {
            return false;
        }
        return readyConfigs.contains(configFile);
    }

    public interface ConfigReadyListener {
        void onConfigReady();
    }

    public synchronized void addConfigListener(String configFile, ConfigReadyListener listener) {
        if (TextUtils.isEmpty(configFile)) {
            return;
        }
        List<ConfigReadyListener> listeners = readyListeners.get(configFile);
        if (null == listeners) {
            listeners = new CopyOnWriteArrayList<>();
            readyListeners.put(configFile, listeners);
        }
        listeners.add(listener);
        // Covers a listener added after its file was already marked; such a listener is called
        // right here, on the registering thread.
        if (isConfigReady(configFile)) {
            listener.onConfigReady();
        }
    }

    public static class ConfigFileCacheHolder {

        public static final ConfigFileCache INSTANCE = new ConfigFileCache();

        public static ConfigFileCache getInstance() {
            return INSTANCE;
        }

    }

}
