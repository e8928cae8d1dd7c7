/*
 * Drives the download page: prepareResource chooses between opening the target, installing a
 * locally known resource, or first refreshing the server list, and reports each stage to the View.
 * Install progress and results arrive through UpResourceManager callbacks and are passed on to the
 * View. Once the arguments pass their check, each failure path shows a message and then calls
 * hideCurrentPage with a failure result. The id of the latest install task is kept so that
 * cancelDownload can stop it.
 */
package com.galdarix.uhome.uplus.resource.presentation.download;

import android.text.TextUtils;

import com.galdarix.uhome.uplus.resource.UpResourceCallback;
import com.galdarix.uhome.uplus.resource.UpResourceEnv;
import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourceManager;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourcePriority;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UpResourceDownloadPresenter implements UpResourceDownloadContract.Presenter {

    private final UpResourceDownloadContract.View view;
    private final UpResourceManager resMgr;
    /**
     * Set by each tryInstallInfo call; null until an install starts, and blank when starting
     * failed.
     */
    private String taskId;
    private Map<String, String> promptMap = new HashMap<>();

    UpResourceDownloadPresenter(UpResourceDownloadContract.View view, UpResourceManager resMgr) {
        this.view = view;
        this.resMgr = resMgr;

        // Outside the two SE Asia environments the six known failure texts map to themselves; any
        // other extra info, and every text inside those environments, gives null to
        // showInstallFailed.
        UpResourceEnv env = UpResourceInjection.getInstance().getUpResourceEnv();
        if (!UpResourceEnv.SE_ASIA.equals(env) && !UpResourceEnv.SE_ASIA_GRAY.equals(env)) {
            promptMap.put("下载资源失败", "下载资源失败");
            promptMap.put("解压资源失败", "解压资源失败");
            promptMap.put("删除资源失败", "删除资源失败");
            promptMap.put("移动资源失败", "移动资源失败");
            promptMap.put("校验资源失败", "校验资源失败");
            promptMap.put("更新本地数据库失败", "更新本地数据库失败");
        }
    }

    @Override
    public void prepareResource(UpResourceType type, String name, String version) {

        // A missing type or name only shows missing info; hideCurrentPage is not called on this
        // path.
        if (type == null || TextUtils.isEmpty(name)) {
            UpResourceLog.logger().error("UpResourceDownloadPresenter prepareResource param is empty!");

            view.showMissingInfo();
            return;
        }
        UpResourceInfo info;
        if (!TextUtils.isEmpty(version)) {
            info = resMgr.getResourceInfo(type, name, version);
            UpResourceLog.logger().info("UpResourceDownloadPresenter prepareResource info=" + info);
        } else {
            info = resMgr.getLatestInfo(type, name);
        }
        // No local info, or info that has expired, triggers a server refresh; otherwise an active
        // resource opens at once and an inactive one is installed.
        if (info == null || info.isExpiresIn()) {
            tryRequestNormalResList(type, name);
            UpResourceLog.logger().info("UpResourceDownloadPresenter prepareResource try request normal resource and install!");
        } else {
            if (info.isActive()) {
                UpResourceLog.logger().info("UpResourceDownload prepareResource resource is active just open page");
                UpResourceResult<UpResourceInfo> result = new UpResourceResult<>(UpResourceResult.ErrorCode.SUCCESS, info);
                view.showTargetPage(result);
            } else {
                tryInstallInfo(info);
            }
        }
    }

    private void tryRequestNormalResList(UpResourceType type, String name) {
        view.showRequestInfo();

        // Failure is handled first; an empty list fails, a single entry is installed directly, and
        // several entries either open the version picker when test data is on or fall back to the
        // newest local info.
        resMgr.updateNormalResList(type, name, result -> {

            if (handlerRequestResourceFail(result)) return;

            List<UpResourceInfo> infoList = result.getExtraData();
            if (infoList == null || infoList.isEmpty()) {
                loadResourceFailed();
            } else if (infoList.size() == 1) {
                UpResourceInfo info = infoList.get(0);
                if (info != null) {
                    UpResourceLog.logger().info("request normal res size = 1,try install resource");
                    tryInstallInfo(info);
                } else {
                    loadResourceFailed();
                }
            } else if (infoList.size() > 1) {
                if (UpResourceInjection.isTestDataEnabled()) {
                    UpResourceLog.logger().info("request normal res size > 1,go to select version page");
                    view.goToSelectResourceVersionPage();
                } else {
                    // Without test data the refreshed list is not read directly; the manager's
                    // newest info for this type and name is installed instead.
                    UpResourceInfo resourceInfo = resMgr.getLatestInfo(type, name);
                    if (resourceInfo != null) {
                        tryInstallInfo(resourceInfo);
                    } else {
                        loadResourceFailed();
                    }
                }

            }
        }, true);
    }

    /**
     * Returns true after reporting a failed refresh, so the caller stops. Extra info containing
     * 100001 is shown as missing info and any other failure as a request failure; both close the
     * page with the refresh's own error code and info.
     */
    private boolean handlerRequestResourceFail(UpResourceResult<List<UpResourceInfo>> result) {
        if (!result.isSuccessful()) {
            String extraInfo = result.getExtraInfo();
            if (UpResourceHelper.isNotBlank(extraInfo) && extraInfo.contains("100001")) {
                view.showMissingInfo();
            } else {
                view.showRequestFailed();
            }
            UpResourceResult<UpResourceInfo> failed = createFailureResult(result);
            view.hideCurrentPage(failed);
            return true;
        }
        return false;
    }

    private void loadResourceFailed() {
        view.showMissingInfo();
        UpResourceResult<UpResourceInfo> failed = createFailureResult(UpResourceResult.ErrorCode.FAILURE, "无法在更新的资源列表中选择对应的资源");
        view.hideCurrentPage(failed);
    }

    private void tryInstallInfo(UpResourceInfo info) {
        view.showInstallInfo();
        // The priority is set on the passed info object itself, before it is handed to install.
        info.setUpResourcePriority(UpResourcePriority.HIGH);
        taskId = resMgr.install(info, new UpResourceCallback() {
            @Override
            public void onPrompt(UpResourcePrompter.PromptAction action) {
                // Prompts are resumed at once so the install never waits on the user.
                action.resume();
            }

            @Override
            public void onResult(UpResourceResult<UpResourceInfo> result) {
                if (result.isSuccessful()) {
                    //Completed.
                    view.showProgress(100);
                    view.showTargetPage(result);
                } else {
                    // A failed install shows the mapped prompt, which can be null, and passes the
                    // manager's own result to hideCurrentPage.
                    String errInfo = result.getExtraInfo();
                    String prompt = promptMap.get(errInfo);
                    view.showInstallFailed(prompt);
                    view.hideCurrentPage(result);
                }
            }
        }, (resInfo, procName, progress) -> {
            UpResourceLog.logger().info("Download RES_INFO['{}'] with PROC['{}'], progress = {}.",
                    UpResourceHelper.formatResStr(resInfo), procName, progress);
            view.showProgress(progress);
        });

        //Failed to start the install task: no task id was returned.
        if (UpResourceHelper.isBlank(taskId)) {
            view.showStartTaskFailed();
            UpResourceResult<UpResourceInfo> failed = createFailureResult(UpResourceResult.ErrorCode.FAILURE, "创建安装任务失败");
            view.hideCurrentPage(failed);
        }
    }

    /**
     * Keeps the error code and extra info from a result of any data type but drops its data, so a
     * failed list refresh can close the page as a single-info result.
     */
    private UpResourceResult<UpResourceInfo> createFailureResult(UpResourceResult<?> result) {
        return createFailureResult(result.getErrorCode(), result.getExtraInfo());
    }

    private UpResourceResult<UpResourceInfo> createFailureResult(UpResourceResult.ErrorCode errCode, String extraInfo) {
        return new UpResourceResult<>(errCode, null, extraInfo);
    }

    @Override
    public void cancelDownload() {
        // Only the latest started task can be cancelled; with no task yet, or after a failed
        // start, nothing happens.
        if (UpResourceHelper.isNotBlank(taskId)) {
            resMgr.cancel(taskId);
        }
    }
}
