/*
 * Acts as a resource manager that passes queries, installs, uninstalls, cleanup and preset
 * extraction to the shared RustResource.INSTANCE, then turns each ResourceResult into
 * UpResourceInfo lists or UpResourceResult callbacks through RustDataConvertHelper and the file
 * delegate. Synchronous lookups log and return an empty list, null or "" on bad input or failure.
 * Asynchronous ones swap a null callback for a no-op, then report INVALID, FAILURE or SUCCESS.
 * getCommonResource and getDeviceResource return the locally active pick at once, while a remote
 * list request goes through handleResourceResultAndInstall, which either reports the installed
 * pick or starts an install. Shared state is the init flag, the keep list read by cleanLocalData,
 * and the scheduler, file delegate and root path used for size queries.
 */
package com.galdarix.uhome.uplus.resource.strategy;

import com.galdarix.uhome.uplus.resource.UpResourceCallback;
import com.galdarix.uhome.uplus.resource.UpResourceCondition;
import com.galdarix.uhome.uplus.resource.UpResourceFilter;
import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceListCallback;
import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourceManager;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceResultCallback;
import com.galdarix.uhome.uplus.resource.UpResourceScheduler;
import com.galdarix.uhome.uplus.resource.UpResourceSelector;
import com.galdarix.uhome.uplus.resource.delegate.connection.ConnectionDelegate;
import com.galdarix.uhome.uplus.resource.delegate.database.UpDatabaseDelegate;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.TimeDelegate;
import com.galdarix.uhome.uplus.resource.delegate.tracker.UpResourceTracker;
import com.galdarix.uhome.uplus.resource.domain.UpPreloadResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.preset.PresetFileLoader;
import com.galdarix.uhome.uplus.resource.source.UpResourceDataSource;
import com.galdarix.uhome.uplus.resource.utils.RustDataConvertHelper;
import com.galdarix.uhome.uplus.rust.resource.ResourceInfoListListener;
import com.galdarix.uhome.uplus.rust.resource.ResourceInfoListener;
import com.galdarix.uhome.uplus.rust.resource.ResourceResult;
import com.galdarix.uhome.uplus.rust.resource.RustResource;
import com.galdarix.uhome.uplus.rust.resource.model.ResourceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class RustResourceManager extends UpResourceManager {

    /**
     * One of these two constant strings is passed as the last argument of
     * RustResource.INSTANCE.init, chosen by the isProduction flag given to init.
     */
    private static final String RUST_PRODUCTION_ENV = "0";
    private static final String RUST_ACCEPTANCE_ENV = "1";
    /**
     * Guards init so RustResource.INSTANCE.init runs at most once per manager. compareAndSet lets
     * only the first caller through, even when several threads call init at the same time.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Within this class, read only by getLocalDataSizeAsync, which measures on the io scheduler
     * and delivers on the ui scheduler.
     */
    private final UpResourceScheduler scheduler;
    /**
     * Passed to every RustDataConvertHelper conversion and used to measure the resource root for
     * the size queries.
     */
    private final FileDelegate fileDelegate;
    /**
     * Directory measured by getLocalDataSize and getLocalDataSizeAsync. init takes its own path
     * argument and does not read this field.
     */
    private final String resourceRootPath;
    /**
     * Null until setResourceInfosToKeepInCache runs. The caller's list reference is stored, not
     * copied, so later changes the caller makes to that list are seen by cleanLocalData.
     */
    private List<UpPreloadResourceInfo> keepResourceInfoList;//需要保留的资源信息

    /**
     * Hands every delegate to the superclass and also keeps the scheduler, file delegate and root
     * path, because the size methods here use them directly.
     */
    public RustResourceManager(
        String appVersion,
        String resourceRootPath,
        boolean testEnv,
        UpResourceDataSource dataSource,
        UpDatabaseDelegate database,
        FileDelegate file,
        TimeDelegate time,
        ConnectionDelegate connection,
        UpDownloadDelegate downloader,
        UpResourceScheduler scheduler) {
        super(appVersion, resourceRootPath, testEnv, dataSource, database, file, time, connection, downloader, scheduler);
        this.scheduler = scheduler;
        this.fileDelegate = file;
        this.resourceRootPath = resourceRootPath;
    }

    /**
     * Calls after the first do nothing, even with different arguments. testMode is sent as the
     * text "true" or "false" via String.valueOf.
     */
    public void init(String resourceRootPath, String appVersion, boolean testMode, String platform, boolean isProduction) {
        if (initialized.compareAndSet(false, true)) {
            RustResource.INSTANCE.init(resourceRootPath, appVersion, String.valueOf(testMode), platform, isProduction ? RUST_PRODUCTION_ENV : RUST_ACCEPTANCE_ENV);
        }
    }

    @Override
    public UpResourceResult<UpResourceInfo> syncExtractPresetResInfo(PresetFileLoader loader, UpResourceType type, String name) {
        if (loader == null || type == null) {
            UpResourceLog.logger().warn("syncExtractPresetResInfo >>> :loader或者resourceType不能为NULL");
            return new UpResourceResult<>(UpResourceResult.ErrorCode.INVALID, null, "loader或者resourceType不能为NULL");
        }
        ResourceResult<ResourceInfo> rustResourceInfoResourceResult = RustResource.INSTANCE.presetResource(type.getText(), name, loader.getPresetRootPath());
        if (!rustResourceInfoResourceResult.isSuccess()) {
            UpResourceLog.logger().warn("syncExtractPresetResInfo >>> RustResource presetResource failed.code={}, msg={} ", rustResourceInfoResourceResult.getCode(), rustResourceInfoResourceResult.getError());
            return new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, null, rustResourceInfoResourceResult.getError());
        }
        return new UpResourceResult<>(
            UpResourceResult.ErrorCode.SUCCESS,
            RustDataConvertHelper.fromRustResourceInfo(rustResourceInfoResourceResult.getValue(), fileDelegate),
            rustResourceInfoResourceResult.getError()
        );
    }

    @Override
    public List<UpResourceInfo> searchNormalResList(UpResourceType type, String name) {
        if (type == null || type == UpResourceType.DEVICE_CONFIG) {
            UpResourceLog.logger().warn("searchNormalResList >>> type 不支持null，config类型");
            return Collections.emptyList();
        } else if (UpResourceHelper.isBlank(name)) {
            UpResourceLog.logger().warn("searchNormalResList >>> name 不支持null，空字符串类型");
            return Collections.emptyList();
        }
        ResourceResult<ArrayList<ResourceInfo>> rustResourceInfoListResult = RustResource.INSTANCE.searchNormalResourceList(type.getText(), name);
        if (!rustResourceInfoListResult.isSuccess()) {
            UpResourceLog.logger().warn("searchNormalResList >>> RustResource searchNormalResourceList failed.code={}, msg={} ", rustResourceInfoListResult.getCode(), rustResourceInfoListResult.getError());
            return Collections.emptyList();
        }
        return RustDataConvertHelper.fromRustResourceInfoList(rustResourceInfoListResult.getValue(), fileDelegate);
    }

    @Override
    public List<UpResourceInfo> searchDeviceResList(UpResourceCondition.DeviceCondition condition) {
        if (condition == null || condition.getResourceType() == null) {
            UpResourceLog.logger().warn("searchNormalResList >>> condition或者 condition.type 不支持null");
            return Collections.emptyList();
        }

        ResourceResult<ArrayList<ResourceInfo>> rustResourceInfoListResult = RustResource.INSTANCE.searchDeviceResourceList(
            "",
            condition.getResourceType().getText(),
            null == condition.getModel() ? "" : condition.getModel(),
            null == condition.getTypeId() ? "" : condition.getTypeId(),
            null == condition.getProdNo() ? "" : condition.getProdNo(),
            null == condition.getTypeCode() ? "" : condition.getTypeCode(),
            null == condition.getDeviceNetType() ? "" : condition.getDeviceNetType()
        );
        if (!rustResourceInfoListResult.isSuccess()) {
            UpResourceLog.logger().warn("searchDeviceResList >>> RustResource searchDeviceResourceList failed.code={}, msg={} ", rustResourceInfoListResult.getCode(), rustResourceInfoListResult.getError());
            return Collections.emptyList();
        }
        return RustDataConvertHelper.fromRustResourceInfoList(rustResourceInfoListResult.getValue(), fileDelegate);
    }

    @Override
    public boolean cancel(String taskId) {
        if (UpResourceHelper.isBlank(taskId)) {
            UpResourceLog.logger().warn("cancel >>> taskId不能为NULL");
            return false;
        }
        ResourceResult<Boolean> resourceResult = RustResource.INSTANCE.cancel(taskId);
        if (!resourceResult.isSuccess()) {
            UpResourceLog.logger().warn("cancel >>> RustResource cancel failed.code={}, msg={} ", resourceResult.getCode(), resourceResult.getError());
            return false;
        }
        return resourceResult.getValue() != null && resourceResult.getValue();
    }

    @Override
    public UpResourceInfo getLatestInfo(UpResourceType type, String name) {
        if (type == null || UpResourceHelper.isBlank(name)) {
            UpResourceLog.logger().warn("getLatestInfo >>> type或者name不能为NULL");
            return null;
        }
        ResourceResult<ResourceInfo> rustResourceInfoResourceResult = RustResource.INSTANCE.getLatestResource(type.getText(), name);
        if (!rustResourceInfoResourceResult.isSuccess()) {
            UpResourceLog.logger().warn("getLatestInfo >>> RustResource getLatestResource failed.code={}, msg={} ", rustResourceInfoResourceResult.getCode(), rustResourceInfoResourceResult.getError());
            return null;
        }
        return RustDataConvertHelper.fromRustResourceInfo(rustResourceInfoResourceResult.getValue(), fileDelegate);
    }

    @Override
    public UpResourceInfo getLatestInstalledInfo(UpResourceType type, String name) {
        if (type == null) {
            UpResourceLog.logger().warn("getLatestInstalledInfo >>> type不能为NULL");
            return null;
        }
        ResourceResult<ResourceInfo> rustResourceInfoResourceResult = RustResource.INSTANCE.getLatestInstalledResource(type.getText(), name);
        if (!rustResourceInfoResourceResult.isSuccess()) {
            UpResourceLog.logger().warn("getLatestInstalledInfo >>> RustResource getLatestInstalledResource failed.code={}, msg={} ", rustResourceInfoResourceResult.getCode(), rustResourceInfoResourceResult.getError());
            return null;
        }
        return RustDataConvertHelper.fromRustResourceInfo(rustResourceInfoResourceResult.getValue(), fileDelegate);
    }

    @Override
    public UpResourceInfo getResourceInfo(UpResourceType type, String name, String version) {
        ResourceResult<ResourceInfo> rustResourceInfoResourceResult = RustResource.INSTANCE.getResource(type.getText(), name, version);
        if (!rustResourceInfoResourceResult.isSuccess()) {
            UpResourceLog.logger().warn("getResourceInfo >>> RustResource getResource failed.code={}, msg={} ", rustResourceInfoResourceResult.getCode(), rustResourceInfoResourceResult.getError());
            return null;
        }
        return RustDataConvertHelper.fromRustResourceInfo(rustResourceInfoResourceResult.getValue(), fileDelegate);
    }

    @Override
    public String getPathByType(UpResourceType type) {
        ResourceResult<String> resourceResult = RustResource.INSTANCE.getResourceInstallPath(type.getText());
        if (!resourceResult.isSuccess()) {
            UpResourceLog.logger().warn("getPathByType >>> RustResource getResourceInstallPath failed.code={}, msg={} ", resourceResult.getCode(), resourceResult.getError());
            return "";
        }
        return resourceResult.getValue();
    }

    @Override
    public List<UpResourceInfo> getEntireList(UpResourceFilter filter) {
        ResourceResult<ArrayList<ResourceInfo>> resourceResult = RustResource.INSTANCE.getEntireResourceList();
        if (!resourceResult.isSuccess()) {
            UpResourceLog.logger().warn("getEntireList >>> RustResource getEntireResourceList failed.code={}, msg={} ", resourceResult.getCode(), resourceResult.getError());
            return Collections.emptyList();
        }
        List<UpResourceInfo> allList = RustDataConvertHelper.fromRustResourceInfoList(resourceResult.getValue(), fileDelegate);
        List<UpResourceInfo> filterList = new ArrayList<>();
        for (UpResourceInfo info : allList) {
            if (filter != null && filter.accept(info)) {
                filterList.add(info);
            }
        }
        return filterList;
    }

    @Override
    public void extractPresetResList(PresetFileLoader loader, UpResourceListCallback callback) {
        // Replacing a null callback with a no-op lets every later branch call onResult without a
        // null check.
        UpResourceListCallback safeCallback = callback == null ? result -> {
        } : callback;

        if (loader == null) {
            UpResourceLog.logger().warn("extractPresetResList >>> loader不能为NULL");
            safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.INVALID, Collections.emptyList(), "loader不能为NULL"));
            return;
        }

        RustResource.INSTANCE.presetResourceList(loader.getPresetRootPath(), new ResourceInfoListListener() {
            @Override
            public void onResourceInfoListChange(ResourceResult<ArrayList<ResourceInfo>> resourceResult) {
                if (!resourceResult.isSuccess()) {
                    safeCallback.onResult(new UpResourceResult<>(
                        UpResourceResult.ErrorCode.FAILURE,
                        Collections.emptyList(),
                        "errorCode=" + resourceResult.getCode() + ", errorMsg=" + resourceResult.getError()
                    ));
                    return;
                }

                safeCallback.onResult(new UpResourceResult<>(
                    UpResourceResult.ErrorCode.SUCCESS,
                    RustDataConvertHelper.fromRustResourceInfoList(resourceResult.getValue(), fileDelegate),
                    "success"
                ));
            }
        });
    }

    @Override
    public UpResourceInfo getCommonResource(
        UpResourceType type,
        String name,
        UpResourceSelector selector,
        UpResourceCallback callback,
        UpResourceListener listener
    ) {
        UpResourceCallback safeCallback = callback == null ? createSimpleCallback() : callback;

        if (selector == null) {
            safeCallback.onResult(new UpResourceResult<>(
                UpResourceResult.ErrorCode.INVALID,
                null,
                "Missing UpResourceSelector."
            ));
            return null;
        }

        // spare is passed as true here. Through handleResourceResultAndInstall, the request's
        // outcome is either reported or turned into an install of the selected entry.
        requestNormalResList(type, name, resourceResult -> handleResourceResultAndInstall(selector, listener, resourceResult, safeCallback), true);

        // The local pick is returned only when active. If the selector picks an entry that is
        // known but not installed, the caller gets null now and learns of the install later
        // through the callback.
        UpResourceInfo result = selector.selectFrom(searchNormalResList(type, name));
        return null != result && result.isActive() ? result : null;
    }

    @Override
    public UpResourceInfo getDeviceResource(
        UpResourceCondition.DeviceCondition condition,
        UpResourceSelector selector,
        UpResourceCallback callback,
        UpResourceListener listener
    ) {
        UpResourceCallback safeCallback = callback == null ? createSimpleCallback() : callback;

        if (selector == null) {
            safeCallback.onResult(new UpResourceResult<>(
                UpResourceResult.ErrorCode.INVALID,
                null,
                "Missing UpResourceSelector."
            ));
            return null;
        }

        requestDeviceResList(condition, resourceResult -> handleResourceResultAndInstall(selector, listener, resourceResult, safeCallback), false);

        UpResourceInfo result = selector.selectFrom(searchDeviceResList(condition));
        return null != result && result.isActive() ? result : null;
    }

    @Override
    public String install(UpResourceInfo info, UpResourceCallback callback, UpResourceListener listener) {
        UpResourceCallback safeCallback = callback == null ? createSimpleCallback() : callback;
        if (null == info) {
            UpResourceLog.logger().warn("install >>> info不能为NULL");
            safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, null, "install入参为空"));
            return "";
        }
        ResourceResult<String> resourceResult = RustResource.INSTANCE.install(
            info.getResourceType(),
            info.getName(),
            info.getVersion(),
            RustDataConvertHelper.convertToRustResourcePriority(info.getUpResourcePriority()),
            new ResourceInfoListener() {
                @Override
                public void onResourceInfoChange(ResourceResult<ResourceInfo> resourceResult) {
                    handleCommonResourceResult(safeCallback, resourceResult, "install", fileDelegate);
                }

                @Override
                public void onResourceInfoProgressChange(int progress, ResourceInfo info) {
                    // Progress events are converted and forwarded to the caller's listener. A null
                    // listener drops them.
                    handleProgress(progress, info, listener, fileDelegate);
                }
            }
        );
        if (!resourceResult.isSuccess()) {
            UpResourceLog.logger().warn("install >>> RustResource install failed.code={}, msg={} ", resourceResult.getCode(), resourceResult.getError());
            safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, null, "errorCode=" + resourceResult.getCode() + ", errorMsg=" + resourceResult.getError()));
            return "";
        }
        return resourceResult.getValue();
    }

    @Override
    public String uninstall(UpResourceInfo info, UpResourceCallback callback) {
        UpResourceCallback safeCallback = callback == null ? createSimpleCallback() : callback;
        if (null == info) {
            safeCallback.onResult(new UpResourceResult<>(
                UpResourceResult.ErrorCode.INVALID,
                null,
                "卸载的资源不能为NULL"
            ));
            return null;
        }
        ResourceResult<String> resourceResult = RustResource.INSTANCE.unInstall(info.getResourceType(), info.getName(), info.getVersion(), new ResourceInfoListener() {
            @Override
            public void onResourceInfoChange(ResourceResult<ResourceInfo> resourceResult) {
                handleCommonResourceResult(safeCallback, resourceResult, "unInstall", fileDelegate);
            }


            @Override
            public void onResourceInfoProgressChange(int i, ResourceInfo info) {

            }
        });

        if (!resourceResult.isSuccess()) {
            UpResourceLog.logger().warn("install >>> RustResource uninstall failed.code={}, msg={} ", resourceResult.getCode(), resourceResult.getError());
            safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, null, "errorCode=" + resourceResult.getCode() + ", errorMsg=" + resourceResult.getError()));
            return "";
        }
        return resourceResult.getValue();
    }

    @Override
    public void requestNormalResList(UpResourceType type, String name, UpResourceListCallback callback, boolean spare) {
        UpResourceListCallback safeCallback = callback == null ? result -> {
        } : callback;
        if (type == null || type == UpResourceType.DEVICE_CONFIG || UpResourceHelper.isBlank(name)) {
            UpResourceLog.logger().debug("requestNormalResList >>> type 不支持null，config类型, name 不支持null，空字符串类型");
            safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.INVALID, null, "资源类型不能为空或者不能为config，名称不能为空"));
            return;
        }

        // The lambda returns Unit.INSTANCE because RustResource takes a Kotlin function that
        // returns Unit. Each branch must end that way.
        RustResource.INSTANCE.requestNormalResourceList(type.getText(), name, resourceResult -> {
            if (!resourceResult.isSuccess()) {
                safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, Collections.emptyList(), "errorCode=" + resourceResult.getCode() + ", errorMsg=" + resourceResult.getError()));
                return Unit.INSTANCE;
            }
            safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.SUCCESS, RustDataConvertHelper.fromRustResourceInfoList(resourceResult.getValue(), fileDelegate), "success"));
            return Unit.INSTANCE;
        });
    }

    @Override
    public void requestDeviceResList(UpResourceCondition.DeviceCondition condition, UpResourceListCallback callback, boolean spare) {
        UpResourceListCallback safeCallback = callback == null ? result -> {
        } : callback;
        if (condition == null || condition.getResourceType() == null) {
            UpResourceLog.logger().debug("requestDeviceResList >>> condition或者 condition.type 不支持null");
            safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.INVALID, null, "condition或者 condition.type 不支持null"));
            return;
        }
        RustResource.INSTANCE.requestDeviceResourceList(
            "",
            condition.getResourceType().getText(),
            null == condition.getModel() ? "" : condition.getModel(),
            null == condition.getTypeId() ? "" : condition.getTypeId(),
            null == condition.getProdNo() ? "" : condition.getProdNo(),
            null == condition.getTypeCode() ? "" : condition.getTypeCode(),
            null == condition.getDeviceNetType() ? "" : condition.getDeviceNetType(),
            resourceResult -> {
                if (!resourceResult.isSuccess()) {
                    UpResourceLog.logger().warn("requestDeviceResList >>> RustResource failed.code={}, msg={} ", resourceResult.getCode(), resourceResult.getError());
                    safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, null, "errorCode=" + resourceResult.getCode() + ", errorMsg=" + resourceResult.getError()));
                    return Unit.INSTANCE;
                }
                safeCallback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.SUCCESS, RustDataConvertHelper.fromRustResourceInfoList(resourceResult.getValue(), fileDelegate), "success"));
                return Unit.INSTANCE;
            }
        );
    }

    @Override
    public void cleanLocalData(UpResourceResultCallback<Void> callback) {
        // The keep list from setResourceInfosToKeepInCache is used. When none is set, no resource
        // is exempted from cleanup.
        cleanLocalData(keepResourceInfoList == null ? Collections.emptyList() : keepResourceInfoList, callback);
    }

    @Override
    public void cleanLocalData(List<UpPreloadResourceInfo> keepResInoList, UpResourceResultCallback<Void> callback) {
        RustResource.INSTANCE.cleanLocalResources(RustDataConvertHelper.toJsonString(keepResInoList), "true", result -> {
            if (callback == null) {
                return Unit.INSTANCE;
            }
            if (!result.isSuccess()) {
                callback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, null, "errorCode=" + result.getCode() + ", errorMsg=" + result.getError()));
                return Unit.INSTANCE;
            }

            callback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.SUCCESS, null, "success"));
            return Unit.INSTANCE;
        });
    }

    @Override
    @Deprecated
    public UpResourceManager.Settings getSettings() {
        return new UpResourceManager.Settings(this);
    }

    @Override
    public List<UpResourceInfo> updateNormalResList(
        UpResourceType type,
        String name,
        UpResourceListCallback callback
    ) {
        // Same as the four-argument form with spare set to false.
        return updateNormalResList(type, name, callback, false);
    }

    @Override
    public List<UpResourceInfo> updateNormalResList(
        UpResourceType type,
        String name,
        UpResourceListCallback callback,
        boolean spare
    ) {
        List<UpResourceInfo> result = searchNormalResList(type, name);
        requestNormalResList(type, name, callback, spare);
        return result;
    }

    @Override
    public List<UpResourceInfo> updateDeviceResList(
        UpResourceCondition.DeviceCondition condition,
        UpResourceListCallback callback
    ) {
        // Same as the three-argument form with spare set to false.
        return updateDeviceResList(condition, callback, false);
    }

    @Override
    public List<UpResourceInfo> updateDeviceResList(
        UpResourceCondition.DeviceCondition condition,
        UpResourceListCallback callback,
        boolean spare
    ) {
        List<UpResourceInfo> result = searchDeviceResList(condition);
        requestDeviceResList(condition, callback, spare);
        return result;
    }

    @Override
    public void autoUpgradeLocalResources() {
        ResourceResult<Boolean> result = RustResource.INSTANCE.autoUpgradeLocalResources();
        UpResourceLog.logger().info("autoUpgradeLocalResources >>> RustResource autoUpgradeLocalResources failed.code={}, msg={} ", result.getCode(), result.getError());
    }

    @Override
    public void preloadNormalResList(List<UpPreloadResourceInfo> preloadResList, UpResourceCallback callback) {
        super.preloadNormalResList(preloadResList, callback);
    }

    @Override
    @Deprecated
    public String getTaskId(UpResourceInfo info) {
        return "";
    }

    @Override
    public void getLocalDataSizeAsync(UpResourceResultCallback<Long> callback) {
        scheduler.io().scheduleDirect(() -> {
            long fileSize = fileDelegate.getFileSizeBytes(resourceRootPath);
            if (callback != null) {
                scheduler.ui().scheduleDirect(() -> {
                    callback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.SUCCESS, fileSize, "success"));
                });
            }
        });
    }

    @Override
    public long getLocalDataSize() {
        return fileDelegate.getFileSizeBytes(resourceRootPath);
    }

    @Override
    public List<UpResourceInfo> getLatestList(UpResourceFilter filter) {
        return ResourceHelper.filterInfoList(ResourceHelper.filterByServerLatestAndVersion(getEntireList(filter)), filter);
    }

    @Override
    public List<UpResourceInfo> getLatestInstalledList(UpResourceFilter filter) {
        return Collections.emptyList();
    }

    @Override
    @Deprecated
    public void autoUpgradeCurrentResources(List<UpPreloadResourceInfo> preloadResList, UpResourceCallback callback) {
        if (callback != null) {
            callback.onResult(new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, null, "不支持已废弃"));
        }
    }

    @Override
    public void cleanUselessResource(long expireTime) {
    }

    @Override
    @Deprecated
    public boolean isCleaning() {
        return false;
    }

    @Override
    @Deprecated
    public UpResourceTracker getResourceTracker() {
        return super.getResourceTracker();
    }

    @Override
    public boolean updateResourceToDataBase(UpResourceInfo info) {
        if (info == null) {
            UpResourceLog.logger().warn("updateResourceToDataBase >>> info不能为NULL");
            return false;
        }
        String infoJson = RustDataConvertHelper.convertResourceInfoToJson(info);
        ResourceResult<Object> resourceResult = RustResource.INSTANCE.updateResourceToBase(infoJson);
        if (!resourceResult.isSuccess()) {
            UpResourceLog.logger().info("updateResourceToDataBase >>> RustResource updateResourceToDataBase failed.code={}, msg={} ", resourceResult.getCode(), resourceResult.getError());
            return false;
        }
        return true;
    }

    @Override
    public void setResourceInfosToKeepInCache(List<UpPreloadResourceInfo> resourceInfoList) {
        this.keepResourceInfoList = resourceInfoList;

    }

    @Override
    public void deleteShadowResources(List<UpResourceInfo> shadowResourceInfos) {
        if (null != shadowResourceInfos && !shadowResourceInfos.isEmpty()) {
            String shadowResourceInfosJson = RustDataConvertHelper.convertResourceInfosToJson(shadowResourceInfos);
            RustResource.INSTANCE.deleteShadowResources(shadowResourceInfosJson, rustResourceInfoResourceResult -> {
                UpResourceLog.logger().info("deleteShadowResources >>> RustResource deleteShadowResources result. code={}, msg={} ", rustResourceInfoResourceResult.getCode(), rustResourceInfoResourceResult.getError());
                return Unit.INSTANCE;
            });
        }
    }

    @Override
    @Deprecated
    public void reportResourceLoaded(String resourceName, UpResourceType type, String version) {

    }

    /**
     * Has three outcomes for a list result. A failure becomes FAILURE. With no selected entry the
     * result is FAILURE. An active pick becomes SUCCESS carrying that info. An inactive pick
     * starts install with the same callback and listener, so the final result comes from install.
     */
    private void handleResourceResultAndInstall(UpResourceSelector selector, UpResourceListener listener, UpResourceResult<List<UpResourceInfo>> resourceResult,
                                                UpResourceCallback safeCallback) {
        if (!resourceResult.isSuccessful()) {
            safeCallback.onResult(new UpResourceResult<>(
                UpResourceResult.ErrorCode.FAILURE,
                null,
                "errorCode=" + resourceResult.getErrorCode() + ", errorMsg=" + resourceResult.getExtraInfo()
            ));
            return;
        }

        List<UpResourceInfo> resultData = resourceResult.getExtraData();
        // A null list, for example from a request that reported no data, is replaced by an empty
        // list so the selector always receives a list.
        UpResourceInfo selectedResourceInfo = selector.selectFrom(resultData == null ? Collections.emptyList() : resultData);
        if (null == selectedResourceInfo) {
            safeCallback.onResult(new UpResourceResult<>(
                UpResourceResult.ErrorCode.FAILURE,
                null,
                "No resource matched the selector."
            ));
        } else if (!selectedResourceInfo.isActive()) {
            // The callback is not invoked here. install reports through it later, or at once for
            // null info. If RustResource rejects the install, the task id is "" and install
            // reports FAILURE through the callback.
            String taskId = install(selectedResourceInfo, safeCallback, listener);
            // Logged after install returns, so the task id shown is either the accepted id or ""
            // when the install was rejected.
            UpResourceLog.logger().info("自动更新资源 {}@{}@{} 开始，任务ID=`{}`，Info={}", selectedResourceInfo.getType(), selectedResourceInfo.getName(), selectedResourceInfo.getVersion(), taskId, selectedResourceInfo);
        } else {
            safeCallback.onResult(new UpResourceResult<>(
                UpResourceResult.ErrorCode.SUCCESS,
                selectedResourceInfo,
                UpResourceHelper.formatResStr(selectedResourceInfo) + "：资源已安装"
            ));
        }
    }

    /**
     * Keeps active entries that equal the latest or the latest installed info for the same type
     * and name. Each candidate costs two more RustResource lookups, and null entries are rejected
     * first.
     */
    private List<UpResourceInfo> getKeepResourceInfoList() {
        List<UpResourceInfo> entireList = getEntireList(info -> {
            if (null == info) {
                return false;
            }
            if (!info.isActive()) {
                return false;
            }
            UpResourceInfo latestInstalledInfo = getLatestInstalledInfo(UpResourceType.fromText(info.getResourceType()), info.getName());
            UpResourceInfo latestInfo = getLatestInfo(UpResourceType.fromText(info.getResourceType()), info.getName());
            return info.equals(latestInfo) || info.equals(latestInstalledInfo);
        });
        // Guards against a null list so callers always get a list.
        return null == entireList ? Collections.emptyList() : entireList;
    }

    /**
     * Returns a new no-op callback on each call. Callers use it in place of a null callback so
     * onResult can be called without checks.
     */
    private UpResourceCallback createSimpleCallback() {
        return new UpResourceCallback() {
            @Override
            public void onPrompt(UpResourcePrompter.PromptAction promptAction) {
                // No operation.
            }

            @Override
            public void onResult(UpResourceResult<UpResourceInfo> result) {
                // No operation.
            }
        };
    }

    /**
     * Being static, it receives the file delegate as a parameter. A null callback or a null result
     * reports nothing. Otherwise the callback gets FAILURE with code and message, or SUCCESS with
     * the converted info.
     */
    private static void handleCommonResourceResult(UpResourceCallback safeCallback, ResourceResult<ResourceInfo> resourceResult, String action, FileDelegate fileDelegate) {
        if (null == safeCallback) {
            return;
        }
        if (null == resourceResult) {
            return;
        }
        if (!resourceResult.isSuccess()) {
            UpResourceLog.logger().warn("RustResource {} ResourceInfoListener failed.code={}, msg={} ", action, resourceResult.getCode(), resourceResult.getError());
            safeCallback.onResult(new UpResourceResult<>(
                UpResourceResult.ErrorCode.FAILURE,
                null,
                "errorCode=" + resourceResult.getCode() + ", errorMsg=" + resourceResult.getError()
            ));
            return;
        }
        safeCallback.onResult(new UpResourceResult<>(
            UpResourceResult.ErrorCode.SUCCESS,
            RustDataConvertHelper.fromRustResourceInfo(resourceResult.getValue(), fileDelegate),
            "success"
        ));
    }

    /**
     * A null listener drops the event. A null resourceInfo gives an empty name, and the info is
     * still passed to the converter before the listener is told the progress value.
     */
    private static void handleProgress(int progress, ResourceInfo resourceInfo, UpResourceListener listener, FileDelegate fileDelegate) {
        if (null == listener) {
            return;
        }
        String name = resourceInfo != null ? resourceInfo.getName() : "";
        listener.onProgressChanged(RustDataConvertHelper.fromRustResourceInfo(resourceInfo, fileDelegate), name, progress);
    }
}
