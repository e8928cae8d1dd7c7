/*
 * Manages resource lists and packages. Search methods read the local repository. Request methods
 * choose a data source query by resource type, run it on the io scheduler, save the answer and
 * then call back. Get methods chain a request with selection and install. Install runs a download,
 * extract, move and scan pipeline through UpResourceInstaller as a task kept in tasks under a
 * random UUID until it ends, which is how cancel and resume reach it. Preset packages are copied
 * from a loader and installed synchronously without the download stage. The clean methods remove
 * data on the io scheduler.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.delegate.connection.ConnectionDelegate;
import com.galdarix.uhome.uplus.resource.delegate.database.UpDatabaseDelegate;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.TimeDelegate;
import com.galdarix.uhome.uplus.resource.delegate.tracker.UpResourceTracker;
import com.galdarix.uhome.uplus.resource.domain.UpPreloadResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.loadreport.UpLoadReporterImpl;
import com.galdarix.uhome.uplus.resource.operate.UpResourceOperator;
import com.galdarix.uhome.uplus.resource.operate.install.UpResourceInstaller;
import com.galdarix.uhome.uplus.resource.preset.PresetFileLoader;
import com.galdarix.uhome.uplus.resource.process.UpResourceProcessPipeline;
import com.galdarix.uhome.uplus.resource.process.download.UpResourceDownloader;
import com.galdarix.uhome.uplus.resource.process.extract.UpResourceExtractor;
import com.galdarix.uhome.uplus.resource.process.move.UpResourceMover;
import com.galdarix.uhome.uplus.resource.process.scan.UpResourceScanner;
import com.galdarix.uhome.uplus.resource.source.UpResourceDataSource;
import com.galdarix.uhome.uplus.resource.strategy.ResourceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;

/**
 * 资源管理：按条件向资源服务请求资源列表并保存在本地数据库，下载、解压并安装资源包到资源目录，卸载，读取预置的资源包，清理本地数据。
 */
public class UpResourceManager implements UpResourceProvider {

    /**
     * Root of the resource files. The full wipe in cleanLocalData checks that it exists before
     * cleaning the directory.
     */
    private final String resourceRootPath;
    /**
     * Fixed at construction; Settings.isGrayMode reports it.
     */
    private final boolean testEnv;
    private final UpResourceDataSource dataSource;
    private final FileDelegate fileDelegate;
    private final TimeDelegate timeDelegate;
    private final ConnectionDelegate connectionDelegate;
    private final UpDownloadDelegate downloadDelegate;
    /**
     * Every asynchronous step here runs on its io scheduler, except the callback of
     * getLocalDataSizeAsync, which is posted to ui.
     */
    private final UpResourceScheduler scheduler;
    private final UpResourceDirectory directory;
    private final UpResourceRepository repository;
    private final Settings settings;
    private final UpLoadReporterImpl reporter;
    /**
     * Running install tasks keyed by UUID. The map is concurrent because run's jobs remove entries
     * on io threads while cancel, resume, getTaskId and cleanLocalData read it from other threads.
     */
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    /**
     * True while a cleanUselessResource job is pending, so overlapping calls return at once.
     */
    private final AtomicBoolean cleaning = new AtomicBoolean(false);

    /**
     * Stored by setPresetFileLoader. The preset methods take their loader as an argument instead
     * of reading this field.
     */
    private PresetFileLoader presetFileLoader;
    /**
     * The default keep list for cleanLocalData(callback); while it is empty, that call removes
     * everything.
     */
    private List<UpPreloadResourceInfo> keepInCacheList = Collections.emptyList();

    /**
     * Can be changed through Settings. currentAppVersion turns null into an empty string before
     * any repository call.
     */
    private String appVersion;
    private String clientId;
    private String userId;
    private long resourceUpdateInterval;
    private int downloadPolicy;
    /**
     * Null until Settings.setResourceTracker is called; getResourceTracker returns it as is.
     */
    private UpResourceTracker resourceTracker;

    public UpResourceManager(String appVersion,
                             String resourceRootPath,
                             boolean testEnv,
                             UpResourceDataSource dataSource,
                             UpDatabaseDelegate database,
                             FileDelegate file,
                             TimeDelegate time,
                             ConnectionDelegate connection,
                             UpDownloadDelegate downloader,
                             UpResourceScheduler scheduler) {
        this.appVersion = appVersion;
        this.resourceRootPath = resourceRootPath;
        this.testEnv = testEnv;
        this.dataSource = dataSource;
        this.fileDelegate = file;
        this.timeDelegate = time;
        this.connectionDelegate = connection;
        this.downloadDelegate = downloader;
        this.scheduler = scheduler;
        // The directory, repository and later pipelines are all built from the same file delegate.
        this.directory = new UpResourceDirectory(file, resourceRootPath);
        this.repository = new UpResourceRepository(database, file, time);
        this.reporter = new UpLoadReporterImpl(dataSource, connection, time, scheduler);
        // The repository gets the same reporter that reportResourceLoaded uses.
        this.repository.setResourceReporter(reporter);
        // Settings is built last; it holds this manager and writes straight into its fields.
        this.settings = new Settings(this);
    }

    /**
     * 一个进行中的任务和执行它的操作。
     */
    private static final class Task {
        /**
         * Pairs the task with its operator, so cancel and resume can act on it by id alone.
         */
        final UpResourceTask task;
        final UpResourceOperator operator;

        Task(UpResourceTask task, UpResourceOperator operator) {
            this.task = task;
            this.operator = operator;
        }
    }

    public Settings getSettings() {
        return settings;
    }

    public void setPresetFileLoader(PresetFileLoader presetFileLoader) {
        this.presetFileLoader = presetFileLoader;
    }

    @Override
    public UpResourceTracker getResourceTracker() {
        return resourceTracker;
    }

    /**
     * Maps null to "" so repository calls always receive a non-null version string.
     */
    private String currentAppVersion() {
        return appVersion == null ? "" : appVersion;
    }

    // ---------------------------------------------------------------- search (local)

    public List<UpResourceInfo> searchNormalResList(UpResourceType type, String name) {
        // DEVICE_CONFIG is refused because device lists go through searchDeviceResList with a
        // DeviceCondition. A blank name such as "  " is refused too. The returned empty list is
        // immutable.
        if (type == null || type == UpResourceType.DEVICE_CONFIG || UpResourceHelper.isBlank(name)) {
            UpResourceLog.logger().warn("searchNormalResList >>> type或name不合法: type={}, name={}", type, name);
            return Collections.emptyList();
        }
        return repository.searchResourceList(type.getText(), name);
    }

    public List<UpResourceInfo> searchDeviceResList(UpResourceCondition.DeviceCondition condition) {
        if (condition == null || condition.getResourceType() == null) {
            UpResourceLog.logger().warn("searchDeviceResList >>> condition或者 condition.type 不支持null");
            return Collections.emptyList();
        }
        // Reads with FROM_DEVICE and the current app version, the same pair that request uses when
        // it saves device lists.
        return repository.searchResourceList(UpResourceRepository.FROM_DEVICE, currentAppVersion(), condition);
    }

    public UpResourceInfo getLatestInfo(UpResourceType type, String name) {
        if (type == null || UpResourceHelper.isBlank(name)) {
            UpResourceLog.logger().warn("getLatestInfo >>> type或者name不能为NULL");
            return null;
        }
        // Takes the first element of what filterByServerLatestAndVersion returns over every local
        // entry of this type and name, installed or not.
        List<UpResourceInfo> latest = ResourceHelper.filterByServerLatestAndVersion(repository.searchResourceList(type.getText(), name));
        return UpResourceHelper.isBlank(latest) ? null : latest.get(0);
    }

    public UpResourceInfo getLatestInstalledInfo(UpResourceType type, String name) {
        if (type == null) {
            UpResourceLog.logger().warn("getLatestInstalledInfo >>> type不能为NULL");
            return null;
        }
        // Unlike getLatestInfo, only active entries count and the pick uses filterByLatestVersion.
        // The name is not checked, so a null name goes to the repository as is.
        List<UpResourceInfo> installed = UpResourceHelper.filterInfoList(
                repository.searchResourceList(type.getText(), name), new UpResourceFilter.ActiveFilter());
        List<UpResourceInfo> latest = ResourceHelper.filterByLatestVersion(installed);
        return UpResourceHelper.isBlank(latest) ? null : latest.get(0);
    }

    public UpResourceInfo getResourceInfo(UpResourceType type, String name, String version) {
        if (type == null) {
            return null;
        }
        // A null type returns null without querying the repository.
        return repository.searchResourceInfo(type.getText(), name, version);
    }

    public String getPathByType(UpResourceType type) {
        return directory.getResourceFileByType(type);
    }

    public List<UpResourceInfo> getEntireList(UpResourceFilter filter) {
        // Reads the repository with neither type nor name, then keeps what the filter accepts; a
        // null filter keeps everything.
        return UpResourceHelper.filterInfoList(repository.searchResourceList(null, null), filter);
    }

    public List<UpResourceInfo> getLatestList(UpResourceFilter filter) {
        // The filter is applied to the entries before the latest pick and again to the picked
        // list.
        return ResourceHelper.filterInfoList(ResourceHelper.filterByServerLatestAndVersion(getEntireList(filter)), filter);
    }

    public List<UpResourceInfo> getLatestInstalledList(UpResourceFilter filter) {
        // Order: the caller's filter, then active entries only, then the latest-version pick, then
        // the caller's filter again.
        List<UpResourceInfo> installed = UpResourceHelper.filterInfoList(getEntireList(filter), new UpResourceFilter.ActiveFilter());
        return ResourceHelper.filterInfoList(ResourceHelper.filterByLatestVersion(installed), filter);
    }

    // ---------------------------------------------------------------- request (remote)

    public void requestNormalResList(UpResourceType type, String name, UpResourceListCallback callback, boolean spare) {
        // A null callback becomes a no-op, so the code below can call it without null checks.
        final UpResourceListCallback safeCallback = callback == null ? result -> {
        } : callback;
        // Invalid input is reported synchronously on the caller's thread with null data, and no
        // request is made.
        if (type == null || type == UpResourceType.DEVICE_CONFIG || UpResourceHelper.isBlank(name)) {
            safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.INVALID, null, "资源类型不能为空或者不能为config，名称不能为空"));
            return;
        }
        UpResourceCondition condition = new UpResourceCondition(type, name);
        // Normal lists are saved under FROM_NORMAL.
        request(dataSource.searchNormalResList(condition), UpResourceRepository.FROM_NORMAL, condition, safeCallback);
    }

    public void requestDeviceResList(UpResourceCondition.DeviceCondition condition, UpResourceListCallback callback, boolean spare) {
        final UpResourceListCallback safeCallback = callback == null ? result -> {
        } : callback;
        if (condition == null || condition.getResourceType() == null) {
            safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.INVALID, null, "condition或者 condition.type 不支持null"));
            return;
        }
        Observable<List<UpResourceInfo>> observable;
        // Four resource types each have their own data source query; every other type falls back
        // to searchDeviceResList.
        switch (condition.getResourceType()) {
            case DEVICE_CONFIG:
                observable = dataSource.searchDeviceConfigResList(condition);
                break;
            case LUA_DEVICE:
                observable = dataSource.searchLuaDeviceResList(condition);
                break;
            case DEVICE_CUSTOM_INFO:
                observable = dataSource.searchDeviceCustomList(condition);
                break;
            case APP_FUNC_MODEL:
                observable = dataSource.searchAppFuncModelConfig(condition);
                break;
            default:
                observable = dataSource.searchDeviceResList(condition);
                break;
        }
        request(observable, UpResourceRepository.FROM_DEVICE, condition, safeCallback);
    }

    /**
     * Runs the request on the io scheduler, saves the answer and reports the saved list. The
     * callback runs on the io thread.
     */
    private void request(Observable<List<UpResourceInfo>> observable, final int fromFunc,
                         final UpResourceCondition condition, final UpResourceListCallback callback) {
        // subscribeOn moves the query onto the io scheduler. The callback receives the return
        // value of saveResourceList, not the raw list from the server.
        observable.subscribeOn(scheduler.io()).subscribe(list -> {
            List<UpResourceInfo> saved = repository.saveResourceList(fromFunc, currentAppVersion(), condition, list);
            callback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.SUCCESS, saved, "success"));
        }, throwable -> {
            UpResourceLog.logger().warn("request {} failed: {}", condition, throwable.getMessage());
            // For an UpResourceException the failure info is its retCode (for example -1 from
            // NotSupportException); any other throwable gives its message. The data is an empty
            // list, not null.
            String info = throwable instanceof UpResourceException
                    ? ((UpResourceException) throwable).getRetCode() : throwable.getMessage();
            callback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, Collections.emptyList(), info));
        });
    }

    /**
     * Same as the four-argument form with spare set to false.
     */
    public List<UpResourceInfo> updateNormalResList(UpResourceType type, String name, UpResourceListCallback callback) {
        return updateNormalResList(type, name, callback, false);
    }

    public List<UpResourceInfo> updateNormalResList(UpResourceType type, String name, UpResourceListCallback callback, boolean spare) {
        // The local list is read before the request is started, so the returned list is never the
        // one this request saves. The saved list reaches the callback later.
        List<UpResourceInfo> result = searchNormalResList(type, name);
        requestNormalResList(type, name, callback, spare);
        return result;
    }

    /**
     * Requests the common (normal) list of the condition from the server and saves it, like
     * requestNormalResList; the name may be blank, then the whole list of the type is requested.
     */
    public void updateCommonResList(UpResourceCondition condition, UpResourceListCallback callback) {
        final UpResourceListCallback safeCallback = callback == null ? result -> {
        } : callback;
        // Only a null condition or a null type is refused. DEVICE_CONFIG and a blank name pass, in
        // which case the whole list of the type is requested.
        if (condition == null || condition.getResourceType() == null) {
            safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.INVALID, null, "condition或者 condition.type 不支持null"));
            return;
        }
        request(dataSource.searchNormalResList(condition), UpResourceRepository.FROM_NORMAL, condition, safeCallback);
    }

    public List<UpResourceInfo> updateDeviceResList(UpResourceCondition.DeviceCondition condition, UpResourceListCallback callback) {
        return updateDeviceResList(condition, callback, false);
    }

    public List<UpResourceInfo> updateDeviceResList(UpResourceCondition.DeviceCondition condition, UpResourceListCallback callback, boolean spare) {
        // Same order as updateNormalResList: the local read first, then the asynchronous request.
        List<UpResourceInfo> result = searchDeviceResList(condition);
        requestDeviceResList(condition, callback, spare);
        return result;
    }

    // ---------------------------------------------------------------- get = request + install

    public UpResourceInfo getCommonResource(UpResourceType type, String name, UpResourceSelector selector,
                                            UpResourceCallback callback, UpResourceListener listener) {
        // A null callback becomes the shared no-op kind, so selectAndInstall can always report.
        final UpResourceCallback safeCallback = callback == null ? emptyCallback() : callback;
        if (selector == null) {
            safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.INVALID, null, "Missing UpResourceSelector."));
            return null;
        }
        // The request starts before the local read. If the type or name is invalid,
        // selectAndInstall receives the INVALID result synchronously here, before this method
        // returns.
        requestNormalResList(type, name, result -> selectAndInstall(selector, listener, result, safeCallback), true);
        // The local pick is returned only when it is active; an inactive or missing pick gives
        // null. Either way the callback still reports the remote outcome later.
        UpResourceInfo local = selector.selectFrom(searchNormalResList(type, name));
        return local != null && local.isActive() ? local : null;
    }

    public UpResourceInfo getDeviceResource(UpResourceCondition.DeviceCondition condition, UpResourceSelector selector,
                                            UpResourceCallback callback, UpResourceListener listener) {
        final UpResourceCallback safeCallback = callback == null ? emptyCallback() : callback;
        if (selector == null) {
            safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.INVALID, null, "Missing UpResourceSelector."));
            return null;
        }
        // Device requests pass spare as false, while getCommonResource passes true.
        requestDeviceResList(condition, result -> selectAndInstall(selector, listener, result, safeCallback), false);
        UpResourceInfo local = selector.selectFrom(searchDeviceResList(condition));
        return local != null && local.isActive() ? local : null;
    }

    private void selectAndInstall(UpResourceSelector selector, UpResourceListener listener,
                                  UpResourceResult<List<UpResourceInfo>> result, UpResourceCallback callback) {
        // A failed list request becomes FAILURE with the request's info and null data.
        if (!result.isSuccessful()) {
            callback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, null, result.getExtraInfo()));
            return;
        }
        List<UpResourceInfo> list = result.getExtraData();
        // A null list is replaced by an empty one before the selector sees it.
        UpResourceInfo selected = selector.selectFrom(list == null ? Collections.emptyList() : list);
        if (selected == null) {
            callback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, null, "No resource matched the selector."));
        } else if (!selected.isActive()) {
            install(selected, callback, listener);
        } else {
            callback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.SUCCESS, selected,
                    UpResourceHelper.formatResStr(selected) + "：资源已安装"));
        }
    }

    /**
     * Each non-null entry starts its own getCommonResource with selectServerLatest, so the
     * callback may run once per entry, and the returned local picks are dropped. A null list does
     * nothing, not even a callback.
     */
    public void preloadNormalResList(List<UpPreloadResourceInfo> preloadResList, UpResourceCallback callback) {
        if (preloadResList == null) {
            return;
        }
        for (UpPreloadResourceInfo preload : preloadResList) {
            if (preload != null) {
                getCommonResource(preload.getType(), preload.getResName(), this::selectServerLatest, callback, null);
            }
        }
    }

    @Deprecated
    public void autoUpgradeCurrentResources(List<UpPreloadResourceInfo> preloadResList, UpResourceCallback callback) {
        // Kept only as another name for preloadNormalResList.
        preloadNormalResList(preloadResList, callback);
    }

    /**
     * Picks the first element that filterByServerLatestAndVersion returns, or null when that
     * result is null or empty.
     */
    private UpResourceInfo selectServerLatest(List<UpResourceInfo> list) {
        List<UpResourceInfo> latest = ResourceHelper.filterByServerLatestAndVersion(list);
        return UpResourceHelper.isBlank(latest) ? null : latest.get(0);
    }

    /**
     * 已安装过的资源若有更新的服务端最新版本且未安装，安装该版本。
     */
    public void autoUpgradeLocalResources() {
        // Starts from getLatestInstalledList with no filter, and installs a server-latest entry
        // only when it is not yet active. These installs run without a callback or listener.
        List<UpResourceInfo> installed = getLatestInstalledList(null);
        for (UpResourceInfo info : installed) {
            // If fromText maps a type text to null, getLatestInfo returns null and that entry is
            // skipped.
            UpResourceInfo latest = getLatestInfo(UpResourceType.fromText(info.getType()), info.getName());
            if (latest != null && !latest.isActive() && latest.isServerLatest()) {
                install(latest, null, null);
            }
        }
    }

    // ---------------------------------------------------------------- install / uninstall

    public String install(UpResourceInfo info, UpResourceCallback callback, UpResourceListener listener) {
        // A null info fails synchronously and returns "" as the task id.
        final UpResourceCallback safeCallback = callback == null ? emptyCallback() : callback;
        if (info == null) {
            UpResourceLog.logger().warn("install >>> info不能为NULL");
            safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, null, "install入参为空"));
            return "";
        }
        // The caller's own info object is given this manager's file and time delegates before the
        // installer uses it.
        info.setFileDelegate(fileDelegate);
        info.setTimeDelegate(timeDelegate);
        // Stages run in the order they are added: download, extract, move, scan.
        UpResourceProcessPipeline pipeline = new UpResourceProcessPipeline.Builder()
                .add(new UpResourceDownloader(fileDelegate, downloadDelegate))
                .add(new UpResourceExtractor(fileDelegate))
                .add(new UpResourceMover(fileDelegate))
                .add(new UpResourceScanner(fileDelegate))
                .build();
        return run(info, new UpResourceInstaller(repository, directory, safeCallback, listener, pipeline, this), safeCallback);
    }

    private String run(UpResourceInfo info, UpResourceOperator operator, UpResourceCallback callback) {
        // Each run gets a fresh random id. The task is stored before the job is scheduled, so the
        // job's remove cannot run ahead of the put.
        final String taskId = UUID.randomUUID().toString();
        final UpResourceTask task = new UpResourceTask(taskId, info);
        tasks.put(taskId, new Task(task, operator));
        scheduler.io().scheduleDirect(() -> {
            UpResourceResult<UpResourceInfo> result;
            try {
                result = operator.operate(task);
            } catch (Exception e) {
                // Any exception from operate becomes a FAILURE carrying the same info and the
                // exception's message, so each scheduled job calls the callback exactly once.
                UpResourceLog.logger().error("task " + taskId + " failed", e);
                result = new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, info, e.getMessage());
            }
            // The entry is removed before the callback, so inside the callback cancel and resume
            // for this id return false. A task already removed by cancel still reaches this point
            // and reports what operate returned.
            tasks.remove(taskId);
            callback.onResult(result);
        });
        return taskId;
    }

    public String uninstall(UpResourceInfo info, UpResourceCallback callback) {
        final UpResourceCallback safeCallback = callback == null ? emptyCallback() : callback;
        if (info == null) {
            safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.INVALID, null, "卸载的资源不能为NULL"));
            return null;
        }
        info.setFileDelegate(fileDelegate);
        info.setTimeDelegate(timeDelegate);
        final String taskId = UUID.randomUUID().toString();
        // doUninstall runs on the io scheduler, and its result goes to the callback there.
        scheduler.io().scheduleDirect(() -> safeCallback.onResult(doUninstall(info)));
        return taskId;
    }

    private UpResourceResult<UpResourceInfo> doUninstall(UpResourceInfo info) {
        String file = directory.getResourceFileByInfo(info);
        // A file that does not exist counts as removed. Only a failed delete of an existing file
        // stops here, before the database is touched.
        if (fileDelegate.exists(file) && !fileDelegate.delete(file)) {
            return new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, info, "删除资源失败");
        }
        // Path and index path are cleared on the info before it is written back to the repository.
        info.setPath(null);
        info.setIndexPath(null);
        if (!repository.updateResourceInfo(info)) {
            return new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, info, "更新本地数据库失败");
        }
        return new UpResourceResult<>(UpResourceResult.ErrorCode.SUCCESS, info, UpResourceHelper.formatResStr(info) + "：卸载成功");
    }

    public boolean cancel(String taskId) {
        if (UpResourceHelper.isBlank(taskId)) {
            UpResourceLog.logger().warn("cancel >>> taskId不能为NULL");
            return false;
        }
        // remove makes cancel one-shot: a second call for the same id, or a call after the task
        // has finished, returns false.
        Task task = tasks.remove(taskId);
        if (task == null) {
            return false;
        }
        // The operator is given the task itself. run's job still delivers whatever operate
        // returns.
        task.operator.cancel(task.task);
        return true;
    }

    /**
     * 恢复（继续）一个任务，例如提示网络后用户选择继续下载。
     */
    public boolean resume(String taskId) {
        // Unlike cancel, the entry stays in tasks. A null id returns false without a lookup.
        Task task = taskId == null ? null : tasks.get(taskId);
        if (task == null) {
            return false;
        }
        task.operator.resume();
        return true;
    }

    @Deprecated
    public String getTaskId(UpResourceInfo info) {
        // Linear scan using UpResourceInfo.equals. It returns the first match in map iteration
        // order, or "" when none matches.
        for (Map.Entry<String, Task> entry : tasks.entrySet()) {
            if (entry.getValue().task.getResourceInfo().equals(info)) {
                return entry.getKey();
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- preset packages

    public void extractPresetResList(final PresetFileLoader loader, UpResourceListCallback callback) {
        final UpResourceListCallback safeCallback = callback == null ? result -> {
        } : callback;
        if (loader == null) {
            UpResourceLog.logger().warn("extractPresetResList >>> loader不能为NULL");
            safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.INVALID, Collections.emptyList(), "loader不能为NULL"));
            return;
        }
        // The scan and every extraction run in a single io job, and the callback is called from
        // that job.
        scheduler.io().scheduleDirect(() -> {
            List<Map<String, String>> entries;
            try {
                entries = loader.scanPresetFilenameList();
            } catch (RuntimeException e) {
                // A RuntimeException from the scan is treated like a null list and reported as
                // FAILURE with an empty list.
                UpResourceLog.logger().warn("extractPresetResList >>> {}", e.getMessage());
                entries = null;
            }
            if (entries == null) {
                safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, Collections.emptyList(), "没有预置资源信息"));
                return;
            }
            List<UpResourceInfo> result = new ArrayList<>();
            for (Map<String, String> entry : entries) {
                // Each entry is isolated: an exception or an unsuccessful result drops only that
                // entry. The final result is SUCCESS even if every entry failed, and then carries
                // an empty list.
                try {
                    UpResourceResult<UpResourceInfo> one = extractPreset(loader, entry);
                    if (one.isSuccessful()) {
                        result.add(one.getExtraData());
                    }
                } catch (Exception e) {
                    UpResourceLog.logger().error("extractPresetResList >>> entry " + entry + " failed", e);
                }
            }
            safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.SUCCESS, result, "success"));
        });
    }

    /**
     * Runs on the caller's thread. Unlike extractPresetResList, it does not catch an exception
     * thrown by scanPresetFilenameList.
     */
    public UpResourceResult<UpResourceInfo> syncExtractPresetResInfo(PresetFileLoader loader, UpResourceType type, String name) {
        if (loader == null || type == null) {
            UpResourceLog.logger().warn("syncExtractPresetResInfo >>> :loader或者resourceType不能为NULL");
            return new UpResourceResult<>(UpResourceResult.ErrorCode.INVALID, null, "loader或者resourceType不能为NULL");
        }
        List<Map<String, String>> entries = loader.scanPresetFilenameList();
        if (entries != null) {
            for (Map<String, String> entry : entries) {
                // The first entry whose resType equals the type text and whose resName equals the
                // name is used. A null name matches only an entry without resName.
                if (UpResourceHelper.equals(type.getText(), entry.get("resType"))
                        && UpResourceHelper.equals(name, entry.get("resName"))) {
                    return extractPreset(loader, entry);
                }
            }
        }
        return new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, null, "没有找到预置资源：" + type.getText() + "@" + name);
    }

    /**
     * Copies one preset package out of the loader, then unzips, moves and scans it like a download,
     * and records it as preset.
     */
    private UpResourceResult<UpResourceInfo> extractPreset(PresetFileLoader loader, Map<String, String> entry) {
        // Entry keys read here: resName, resType, version, hashMD5, filename and hideStatusBar.
        // hideStatusBar is true only for the text true or 1.
        UpResourceInfo info = new UpResourceInfo();
        info.setName(entry.get("resName"));
        info.setType(entry.get("resType"));
        info.setVersion(entry.get("version"));
        info.setHashStr(entry.get("hashMD5"));
        info.setLink(entry.get("filename"));
        info.setHideStatusBar("true".equals(entry.get("hideStatusBar")) || "1".equals(entry.get("hideStatusBar")));
        info.setPreset(UpResourceInfo.FLAG_PRESET);
        info.setFileDelegate(fileDelegate);
        info.setTimeDelegate(timeDelegate);

        // An active stored entry with the same type, name and version is returned as SUCCESS
        // without copying anything.
        UpResourceInfo stored = repository.searchResourceInfo(info.getType(), info.getName(), info.getVersion());
        if (stored != null && stored.isActive()) {
            return new UpResourceResult<>(UpResourceResult.ErrorCode.SUCCESS, stored, UpResourceHelper.formatResStr(stored) + "已安装");
        }
        UpResourceTask task = new UpResourceTask(UUID.randomUUID().toString(), info);
        String downloadFile = directory.getDownloadFileByInfo(info);
        // The source is the loader's preset root, a slash and the filename entry; the target is
        // the directory's download path for this info.
        String from = loader.getPresetRootPath() + "/" + entry.get("filename");
        if (!fileDelegate.copyFile(loader, from, downloadFile)) {
            return new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, info, "拷贝预置资源失败");
        }
        // There is no downloader stage: the copy above takes its place, followed by extract, move
        // and scan as in install. The installer runs synchronously, outside tasks, so it cannot be
        // cancelled by id.
        UpResourceProcessPipeline pipeline = new UpResourceProcessPipeline.Builder()
                .add(new UpResourceExtractor(fileDelegate))
                .add(new UpResourceMover(fileDelegate))
                .add(new UpResourceScanner(fileDelegate))
                .build();
        // The installer sets the download file to the same temp path the copy wrote.
        return new UpResourceInstaller(repository, directory, emptyCallback(), null, pipeline, this).operate(task);
    }

    // ---------------------------------------------------------------- local data

    public void cleanLocalData(UpResourceResultCallback<Void> callback) {
        // Uses the list set by setResourceInfosToKeepInCache, which is empty by default.
        cleanLocalData(keepInCacheList, callback);
    }

    /**
     * 删除本地资源信息和文件，保留列表中的资源（名称与类型相同，列表给出版本时版本也相同）。
     */
    public void cleanLocalData(List<UpPreloadResourceInfo> keepResInoList, UpResourceResultCallback<Void> callback) {
        // A null keep list is treated as empty, which takes the full-wipe branch.
        final List<UpPreloadResourceInfo> keep = keepResInoList == null ? Collections.emptyList() : keepResInoList;
        scheduler.io().scheduleDirect(() -> {
            boolean success = true;
            try {
                if (keep.isEmpty()) {
                    // The keys are copied first because cancel removes entries from tasks.
                    for (String taskId : new ArrayList<>(tasks.keySet())) {
                        cancel(taskId);
                    }
                    // The non-short-circuit & runs both the database wipe and the directory clean
                    // even when the first fails, and a missing root counts as cleaned. For
                    // example, emptyAllData true with the root absent gives success true.
                    success = repository.emptyAllData() & (!fileDelegate.exists(resourceRootPath) || directory.clean());
                } else {
                    // The return values of the per-entry deletes are not checked, so this branch
                    // reports success unless an exception is thrown.
                    for (UpResourceInfo info : repository.searchResourceList(null, null)) {
                        if (!isKept(info, keep)) {
                            fileDelegate.delete(directory.getResourceFileByInfo(info));
                            repository.deleteResourceInfo(info);
                        }
                    }
                }
            } catch (Exception e) {
                UpResourceLog.logger().error("cleanLocalData failed", e);
                success = false;
            }
            // The callback runs on the io thread and may be null.
            if (callback != null) {
                callback.onResult(new UpResourceResult<>(success ? UpResourceResult.ErrorCode.SUCCESS
                        : UpResourceResult.ErrorCode.FAILURE, null, success ? "success" : "failure"));
            }
        });
    }

    /**
     * A keep item matches on type text and name, and a blank version matches any version. For
     * example, an item for home with an empty version keeps home 1.0 and home 2.0, while version
     * 1.0 keeps only home 1.0. Items with a null type never match.
     */
    private static boolean isKept(UpResourceInfo info, List<UpPreloadResourceInfo> keep) {
        for (UpPreloadResourceInfo item : keep) {
            if (item != null && item.getType() != null
                    && UpResourceHelper.equals(item.getType().getText(), info.getType())
                    && UpResourceHelper.equals(item.getResName(), info.getName())
                    && (UpResourceHelper.isBlank(item.getVersion()) || UpResourceHelper.equals(item.getVersion(), info.getVersion()))) {
                return true;
            }
        }
        return false;
    }

    public void cleanUselessResource(long expireTime) {
        // compareAndSet lets only one clean job be scheduled at a time; a call made while one is
        // pending returns without doing anything.
        if (!cleaning.compareAndSet(false, true)) {
            return;
        }
        scheduler.io().scheduleDirect(() -> {
            try {
                CleanUselessResourceTask task = new CleanUselessResourceTask(repository, directory);
                task.queryActiveResList();
                task.tryCleanUselessResource();
            } finally {
                // Reset in finally, so an exception in the task still lets the next call schedule
                // a job.
                cleaning.set(false);
            }
        });
    }

    @Deprecated
    public boolean isCleaning() {
        return cleaning.get();
    }

    public void getLocalDataSizeAsync(UpResourceResultCallback<Long> callback) {
        // The size is measured on the io scheduler and the callback is posted to the ui scheduler.
        // With a null callback the size is still computed.
        scheduler.io().scheduleDirect(() -> {
            long size = getLocalDataSize();
            if (callback != null) {
                scheduler.ui().scheduleDirect(() -> callback.onResult(
                        new UpResourceResult<>(UpResourceResult.ErrorCode.SUCCESS, size, "success")));
            }
        });
    }

    public long getLocalDataSize() {
        return directory.getFileSizeBytes();
    }

    public boolean updateResourceToDataBase(UpResourceInfo info) {
        // A null info returns false without touching the repository.
        if (info == null) {
            UpResourceLog.logger().warn("updateResourceToDataBase >>> info不能为NULL");
            return false;
        }
        return repository.updateResourceInfo(info);
    }

    public void setResourceInfosToKeepInCache(List<UpPreloadResourceInfo> resourceInfoList) {
        // A null list becomes empty, so the next cleanLocalData(callback) removes everything.
        this.keepInCacheList = resourceInfoList == null ? Collections.emptyList() : resourceInfoList;
    }

    public void deleteShadowResources(List<UpResourceInfo> shadowResourceInfos) {
        if (shadowResourceInfos == null) {
            return;
        }
        // Each entry is uninstalled asynchronously without a callback. A null entry only produces
        // an INVALID result that nobody receives.
        for (UpResourceInfo info : shadowResourceInfos) {
            uninstall(info, null);
        }
    }

    public void reportResourceLoaded(String resourceName, UpResourceType type, String version) {
        // Goes to the same reporter that the repository was given in the constructor.
        reporter.track(resourceName, type, version);
    }

    /**
     * Each call builds a new callback that ignores prompts and results. It is used wherever a
     * caller passed null or no caller is waiting.
     */
    private static UpResourceCallback emptyCallback() {
        return new UpResourceCallback() {
            @Override
            public void onPrompt(UpResourcePrompter.PromptAction action) {
                // No operation.
            }

            @Override
            public void onResult(UpResourceResult<UpResourceInfo> result) {
                // No operation.
            }
        };
    }

    /**
     * 资源管理的配置，读写所属管理器的设置。
     */
    public static class Settings {

        /**
         * Settings has no state of its own. Every getter and setter reads or writes the manager's
         * fields directly, so changes apply to later calls.
         */
        private final UpResourceManager manager;

        public Settings(UpResourceManager manager) {
            this.manager = manager;
        }

        public String getAppVersion() {
            return manager.appVersion;
        }

        public void setAppVersion(String appVersion) {
            manager.appVersion = appVersion;
        }

        public String getClientId() {
            return manager.clientId;
        }

        public void setClientId(String clientId) {
            manager.clientId = clientId;
        }

        public String getUserId() {
            return manager.userId;
        }

        public void setUserId(String userId) {
            manager.userId = userId;
        }

        /**
         * Reports testEnv, which is fixed at construction and has no setter.
         */
        public boolean isGrayMode() {
            return manager.testEnv;
        }

        public void setResourceUpdateInterval(long interval) {
            manager.resourceUpdateInterval = interval;
        }

        public void setDownloadPolicy(int downloadPolicy) {
            manager.downloadPolicy = downloadPolicy;
        }

        public void setResourceTracker(UpResourceTracker tracker) {
            manager.resourceTracker = tracker;
        }

        /**
         * Passed on to the download delegate instead of being stored on the manager.
         */
        public void setDownloadRetryCount(int retryCount) {
            manager.downloadDelegate.setDownloadRetryCount(retryCount);
        }
    }
}
