/*
 * Base fragment for the resource test screens. It lazily creates the resource manager and a list
 * adapter whose child buttons route to install, upgrade, cancel and uninstall actions. Manager
 * callbacks update the clicked ResourceItem's task id, name, progress and info, then post an
 * adapter refresh to the UI thread. It also provides shared toast and loading-dialog helpers, and
 * maps a resource-type spinner label to an UpResourceType.
 */
package com.galdarix.uhome.uplus.resource.presentation;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galdarix.uhome.uplus.resource.UpResourceCallback;
import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourceManager;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.presentation.download.UpResourceDownloadHelper;

public class UpResourceBaseFragment extends Fragment {

    private UpResourceInfoAdapter infoAdapter;

    private UpResourceLoadingDialog loadingDialog;

    private UpResourceManager resourceManager;

    /**
     * Created on first use from the injection provider and reused afterwards. Synchronized so
     * concurrent first calls create only one manager.
     */
    protected synchronized UpResourceManager getResourceManager() {

        if (resourceManager == null) {
            resourceManager = UpResourceInjection.provideManager();
        }
        return resourceManager;
    }

    /**
     * Starts with null data, and the child-click listener is attached once when the adapter is
     * created.
     */
    protected synchronized UpResourceInfoAdapter getInfoAdapter() {
        if (infoAdapter == null) {
            infoAdapter = new UpResourceInfoAdapter(null);
            infoAdapter.setOnItemChildClickListener(onItemChildClickListener);
        }

        return infoAdapter;
    }

    /**
     * Toasts are shown only while the fragment is visible. Otherwise the message is dropped.
     */
    protected void showToast(String info) {
        if (isVisible()) {
            UpResourceToastMaker.showToast(getContext(), info);
        }
    }

    protected void showToast(int resInfo) {
        if (isVisible()) {
            UpResourceToastMaker.showToast(getContext(), resInfo);
        }
    }

    /**
     * A dialog is created and shown only when none exists, so repeated calls while loading do not
     * stack dialogs.
     */
    protected void showLoadingIndicator() {
        if (loadingDialog == null) {
            loadingDialog = new UpResourceLoadingDialog(getContext());
            loadingDialog.show();
        }
    }

    /**
     * The reference is cleared only when the dialog was showing, so the next showLoadingIndicator
     * creates a fresh one.
     */
    protected void hideLoadingIndicator() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Acts only on ResourceItem entries and picks the action by the clicked view id. Ids not
     * listed here are ignored.
     */
    private BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = (adapter, view, position) -> {

        Object object = adapter.getItem(position);
        if (object instanceof UpResourceInfoAdapter.ResourceItem) {
            UpResourceInfoAdapter.ResourceItem item = (UpResourceInfoAdapter.ResourceItem) object;
            int id = view.getId();
            // Install and upgrade both go through the download page flow rather than calling the
            // manager directly.
            if (id == R.id.upresource_btn_install) {
                onClickInstallDialog(adapter, item);
            } else if (id == R.id.upresource_btn_upgrade) {
                onClickInstallDialog(adapter, item);
            } else if (id == R.id.upresource_btn_cancel) {
                onClickCancel(adapter, item);
            } else if (id == R.id.upresource_btn_delete) {
                onClickUninstall(adapter, item);
            }
        }
    };

    /**
     * An item without a task id has nothing running, so the click is ignored.
     */
    private void onClickCancel(BaseQuickAdapter adapter, UpResourceInfoAdapter.ResourceItem item) {
        final String taskId = item.getTaskId();
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        UpResourceInjection.provideManager().cancel(taskId);
    }

    /**
     * Opens the download page for the item's info. The result bundle carries the error code, extra
     * info and the resulting UpResourceInfo.
     */
    private void onClickInstallDialog(BaseQuickAdapter adapter, UpResourceInfoAdapter.ResourceItem item) {
        UpResourceDownloadHelper.gotoPageForResult(item.getInfo(), data -> {
            UpResourceLog.logger().info("onClickInstallDialog: {}, {}, {}",
                    data.getString("result-error-code"),
                    data.getString("result-extra-info"),
                    data.getSerializable("result-extra-data"));

            String errorCode = data.getString("result-error-code");
            UpResourceInfo extraData = (UpResourceInfo) data.getSerializable("result-extra-data");

            // Only a SUCCESS code copies the returned path onto the item's info. The list is
            // refreshed in every case.
            if (UpResourceResult.ErrorCode.SUCCESS.name().equals(errorCode)) {
                item.getInfo().setPath(extraData.getPath());
            }

            notifyAdapterChange(adapter);
        });
    }

    /**
     * Starts an install through the manager and tracks it on the item. Progress updates set the
     * item's progress, and the final result clears the task fields and replaces the item's info
     * with the result's extra data.
     */
    private void onClickInstall(BaseQuickAdapter adapter, UpResourceInfoAdapter.ResourceItem item) {
        final String taskId = UpResourceInjection.provideManager().install(item.getInfo(), new UpResourceCallback() {
            @Override
            public void onPrompt(UpResourcePrompter.PromptAction action) {
                UpResourceLog.logger().info("onPrompt: {}, {}", action);
                showNetworkDialog(action);
            }

            @Override
            public void onResult(UpResourceResult<UpResourceInfo> result) {
                UpResourceLog.logger().info("onResult: {}", result);
                UpResourceInfo resInfo = result.getExtraData();
                item.setTaskId(null);
                item.setTaskName(null);
                item.setProgress(0);
                item.setInfo(resInfo);
                notifyAdapterChange(adapter);
                showToast("安装" + resInfo.getName() + (result.isSuccessful() ? "成功" : "失败") + "：" + result.getExtraInfo());
            }
        }, new UpResourceListener() {
            @Override
            public void onProgressChanged(UpResourceInfo resourceInfo, String taskId, int progress) {
                item.setProgress(progress);
                notifyAdapterChange(adapter);
            }
        });

        // A blank task id means no task was started, so the item keeps its current task fields.
        // The list is refreshed either way.
        if (UpResourceHelper.isNotBlank(taskId)) {
            item.setTaskId(taskId);
            item.setTaskName("install");
            item.setProgress(0);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same pattern as install, but with no progress listener and an empty prompt handler. The item
     * is tagged "uninstall" while the task runs.
     */
    private void onClickUninstall(BaseQuickAdapter adapter, UpResourceInfoAdapter.ResourceItem item) {
        final String taskId = UpResourceInjection.provideManager().uninstall(item.getInfo(), new UpResourceCallback() {
            @Override
            public void onPrompt(UpResourcePrompter.PromptAction action) {
            }

            @Override
            public void onResult(UpResourceResult<UpResourceInfo> result) {
                UpResourceLog.logger().info("onResult: {}", result);
                UpResourceInfo resInfo = result.getExtraData();
                item.setTaskId(null);
                item.setTaskName(null);
                item.setProgress(0);
                item.setInfo(resInfo);
                notifyAdapterChange(adapter);
                showToast("卸载" + resInfo.getName() + (result.isSuccessful() ? "成功" : "失败") + "：" + result.getExtraInfo());
            }
        });

        if (UpResourceHelper.isNotBlank(taskId)) {
            item.setTaskId(taskId);
            item.setTaskName("uninstall");
            item.setProgress(0);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Callbacks may arrive on other threads, so the refresh is posted to the UI thread. When the
     * fragment is detached, getActivity() is null and the refresh is skipped.
     */
    private void notifyAdapterChange(BaseQuickAdapter adapter) {
        runOnUiThread(adapter::notifyDataSetChanged);
    }

    /**
     * Runs the action on the UI thread, or drops it when the fragment is detached.
     */
    protected void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * The dialog is built and shown on the UI thread because prompts come from the manager's
     * callback.
     */
    private void showNetworkDialog(UpResourcePrompter.PromptAction action) {
        getActivity().runOnUiThread(() -> {
            UpResourceNetworkDialog dialog = new UpResourceNetworkDialog(getContext());
            dialog.setup(action);
            dialog.show();
        });
    }

    /**
     * Maps the spinner's selected label to a resource type. For example, "HTML" gives HTML and
     * "配置文件" gives DEVICE_CONFIG. A null spinner, a null selection or any unlisted label gives
     * ALL_RES.
     */
    public UpResourceType getSelectResType(AppCompatSpinner spResType) {
        String value;
        //根据不同的资源类型来查找
        if (spResType == null) return UpResourceType.ALL_RES;
        value = (String) spResType.getSelectedItem();
        if (value == null) {
            return UpResourceType.ALL_RES;
        }
        switch (value) {
            case "配置文件":
                return UpResourceType.DEVICE_CONFIG;
            case "ApiCloud":
                return UpResourceType.API_CLOUD;
            case "HTML":
                return UpResourceType.HTML;
            case "mPaaS":
                return UpResourceType.MPAAS;
            case "CustomInfo":
                return UpResourceType.DEVICE_CUSTOM_INFO;
        }
        return UpResourceType.ALL_RES;
    }
}
