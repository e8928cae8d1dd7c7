/*
 * Installs one resource task. It resolves the download and target file paths, then hands the task
 * to the processor. On success it stores the new path, writes the info to the repository and
 * reports the install to the resource tracker. A failed database write turns the result into a
 * failure. The operatedTask flag links operate and cancel: once operate has started, cancel no
 * longer sends its own failure callback.
 */
package com.galdarix.uhome.uplus.resource.operate.install;

import com.galdarix.uhome.uplus.resource.UpResourceCallback;
import com.galdarix.uhome.uplus.resource.UpResourceDirectory;
import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourceManager;
import com.galdarix.uhome.uplus.resource.UpResourceProvider;
import com.galdarix.uhome.uplus.resource.UpResourceRepository;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.delegate.system.TimeDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceReportInfo;
import com.galdarix.uhome.uplus.resource.operate.UpResourceOperator;
import com.galdarix.uhome.uplus.resource.process.UpResourceProcessor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 资源安装器
 */
public class UpResourceInstaller extends UpResourceOperator {

    private static final String TAG = "UpResourceInstaller";

    /**
     * Becomes true at the start of operate and is never reset in this class.
     */
    private AtomicBoolean operatedTask = new AtomicBoolean(false);

    private final UpResourceProvider resourceProvider;

    public UpResourceInstaller(UpResourceRepository repository,
                               UpResourceDirectory directory,
                               UpResourceCallback callback,
                               UpResourceListener listener,
                               UpResourceProcessor processor,
                               UpResourceProvider resourceProvider) {
        super(repository, directory, callback, listener, processor);
        this.resourceProvider = resourceProvider;
    }

    @Override
    public String name() {
        return TAG;
    }

    @Override
    public UpResourceResult<UpResourceInfo> operate(UpResourceTask task) {
        // Set first, so a cancel that arrives during installation leaves result delivery to the
        // processor's run.
        operatedTask.set(true);

        resourceInfo = task.getResourceInfo();

        // An already active resource returns SUCCESS at once. It skips the processor, the database
        // write and the tracker report.
        if (resourceInfo.isActive()) {
            return new UpResourceResult<>(UpResourceResult.ErrorCode.SUCCESS, resourceInfo, formatInfo(resourceInfo) + "已安装");
        }

        // Both paths come from the directory for this resource. They are put on the task before
        // processing, since the processor receives only the task, callback and listener.
        task.setDownloadFile(directory.getDownloadFileByInfo(resourceInfo));

        String filePath = directory.getResourceFileByInfo(resourceInfo);
        task.setResourceFile(filePath);

        UpResourceLog.logger().info("开始安装资源-->{},resName={}", task.getTaskId(), resourceInfo.getName());

        UpResourceResult<UpResourceInfo> ret = processor.process(task, callback, listener);

        UpResourceLog.logger().error("结束安装资源-->{},resName={},result= {}", task.getTaskId(), resourceInfo.getName(), ret);

        // The path is put on resourceInfo before the repository write, so the saved record
        // includes the installed file location.
        if (ret.isSuccessful()) {
            updateResInfoWhenSuccess(task, filePath);
            ret = updateDbWhenSuccess(ret);
        }

        UpResourceLog.logger().info("开始记录安装资源结果-->{}", task.getTaskId());

        reportInstalledResult(ret);

        UpResourceLog.logger().info("结束记录安装资源结果-->{}", task.getTaskId());

        return ret;
    }

    //安装成功后更新数据库
    private UpResourceResult<UpResourceInfo> updateDbWhenSuccess(UpResourceResult<UpResourceInfo> ret) {
        long time = System.currentTimeMillis();
        boolean hasSaved = repository.updateResourceInfo(resourceInfo);
        UpResourceLog.logger().debug("UpResource.Timers, repository.updateResourceInfo cast time:{}", (System.currentTimeMillis() - time));

        // When the save fails, the in-memory info loses its path and index path. The result is
        // replaced by FAILURE, which also means reportInstalledResult skips the tracker.
        if (!hasSaved) {
            resourceInfo.setPath(null);
            resourceInfo.setIndexPath(null);
            ret = new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, resourceInfo, "更新本地数据库失败");
        }
        return ret;
    }

    /**
     * Records the installed file path. A preset resource is also marked with a server-latest value
     * of 1.
     */
    void updateResInfoWhenSuccess(UpResourceTask task,String filePath) {
        resourceInfo.setPath(filePath);
        if(resourceInfo.isPreset()){
            resourceInfo.setServerLatest(1);
        }
    }

    /**
     * Reports only successful results, and only when the provider has a tracker and a repository
     * is present. Otherwise nothing is sent.
     */
    private void reportInstalledResult(UpResourceResult<UpResourceInfo> ret) {
        if (ret.isSuccessful()) {
            if (resourceProvider.getResourceTracker() != null && repository != null) {
                UpResourceReportInfo reportInfo = getUpResourceReportInfo(resourceInfo, resourceProvider, repository.getTimeDelegate());
                resourceProvider.getResourceTracker().reportInstallResult(reportInfo);
            }
        }
    }

    /**
     * Builds the report from whatever is non-null. A null resourceInfo, provider, settings or
     * timeDelegate leaves the matching fields unset. The installed time is the delegate's current
     * time when the report is built.
     */
    public static UpResourceReportInfo getUpResourceReportInfo(UpResourceInfo resourceInfo, UpResourceProvider resourceProvider, TimeDelegate timeDelegate) {

        UpResourceReportInfo reportInfo = new UpResourceReportInfo();
        if(resourceInfo != null){
            reportInfo.setResName(resourceInfo.getName());
            reportInfo.setResType(resourceInfo.getType());
            reportInfo.setResVersion(resourceInfo.getVersion());
            reportInfo.setPreset(resourceInfo.isPreset());
        }
        UpResourceManager.Settings settings = null;
        if(resourceProvider != null){
            settings = resourceProvider.getSettings();
        }
        if(settings != null){
            reportInfo.setAppVersion(settings.getAppVersion());
            reportInfo.setClientId(settings.getClientId());
            reportInfo.setUserId(settings.getUserId());
            reportInfo.setGray(settings.isGrayMode());
        }
        if(timeDelegate != null){
            reportInfo.setInstalledTime(timeDelegate.currentTimeMillis());
        }
        return reportInfo;
    }

    /**
     * Sends a "取消安装" FAILURE callback only when the processor agrees to cancel and operate has not
     * yet started. A null task or a task without resource info is ignored.
     */
    @Override
    public void cancel(UpResourceTask task) {
        if (task != null) {
            UpResourceInfo info = task.getResourceInfo();
            if (info != null) {
                if (processor.cancel() && !operatedTask.get()) {
                    UpResourceLog.logger().info(formatInfo(info) + "取消安装");
                    callback.onResult(new UpResourceResult<UpResourceInfo>(UpResourceResult.ErrorCode.FAILURE, info, "取消安装"));
                }
            }
        }
    }

    /**
     * resourceInfo is assigned only inside operate, so resume does nothing until operate has run
     * at least once.
     */
    @Override
    public void resume() {
        if(resourceInfo != null){
            processor.resume();
        }
    }
}
