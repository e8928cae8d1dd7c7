/*
 * Binds each resource info to a list row that shows its name, type and version and enables the
 * install, upgrade, delete or cancel buttons from two flags. A row counts as installed when its
 * info has a non-blank path, and as active when its item has a non-blank task id. ResourceItem
 * pairs an info with per-row task state (task id, name, progress) that the adapter reads when the
 * row is bound. replaceInfo wraps each info in a fresh item, so any task state the old rows held
 * is dropped. Button clicks are only registered here; handling them is left to the adapter's child
 * click listener.
 */
package com.galdarix.uhome.uplus.resource.presentation;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The adapter which represent a list of (@link UpResourceInfo).
 */
public class UpResourceInfoAdapter extends BaseQuickAdapter<UpResourceInfoAdapter.ResourceItem, BaseViewHolder> {
    /**
     * Mutable row model: taskId marks a running task, and progress feeds the row's progress bar
     * while that task is set.
     */
    public static class ResourceItem {
        private UpResourceInfo info;
        private String taskId;
        private String taskName;
        /**
         * Passed to the ProgressBar as is, so its range follows the bar's max in the row layout.
         */
        private int progress;

        public ResourceItem(UpResourceInfo info) {
            this.info = info;
        }

        public UpResourceInfo getInfo() {
            return info;
        }

        public void setInfo(UpResourceInfo info) {
            this.info = info;
        }

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    /**
     * The list passed in becomes the adapter's data.
     */
    UpResourceInfoAdapter(List<ResourceItem> resourceList) {
        super(R.layout.upresource_item_resource_info, resourceList);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResourceItem item) {
        UpResourceInfo info = item.getInfo();
        helper.setText(R.id.upresource_tv_name, info.getName());
        helper.setText(R.id.upresource_tv_type, info.getType());
        helper.setText(R.id.upresource_tv_version, info.getVersion());

        // Example: a path of "/data/x" with a null taskId gives installed=true and active=false.
        // That enables upgrade and delete, disables install and cancel, and draws the name in the
        // installed color instead of black.
        boolean installed = UpResourceHelper.isNotBlank(info.getPath());
        boolean actived = UpResourceHelper.isNotBlank(item.taskId);
        helper.setTextColor(R.id.upresource_tv_name, installed ? 0xFF3F51B5 : 0xFF000000);

        Button btnInstall = helper.getView(R.id.upresource_btn_install);
        Button btnUpgrade = helper.getView(R.id.upresource_btn_upgrade);
        Button btnCancel = helper.getView(R.id.upresource_btn_cancel);
        Button btnDelete = helper.getView(R.id.upresource_btn_delete);
        ProgressBar pbProgress = helper.getView(R.id.upresource_pb_progress);

        // A running task disables install, upgrade and delete and leaves only cancel enabled, so a
        // row never offers a new operation while one is in progress.
        btnInstall.setEnabled(!actived && !installed);
        btnUpgrade.setEnabled(!actived && installed);
        btnDelete.setEnabled(!actived && installed);
        btnCancel.setEnabled(actived);

        // Registered on every bind because row views are recycled.
        helper.addOnClickListener(R.id.upresource_btn_install);
        helper.addOnClickListener(R.id.upresource_btn_upgrade);
        helper.addOnClickListener(R.id.upresource_btn_cancel);
        helper.addOnClickListener(R.id.upresource_btn_delete);

        // The bar is hidden for rows without a task, so a recycled row does not keep an earlier
        // row's progress.
        if (!actived) {
            pbProgress.setVisibility(View.GONE);
        } else {
            pbProgress.setVisibility(View.VISIBLE);
            pbProgress.setProgress(item.progress);
        }
    }

    /**
     * Null or empty input clears the list with an empty list. Otherwise each info gets a new
     * ResourceItem with no task, in the collection's iteration order.
     */
    public void replaceInfo(Collection<UpResourceInfo> infos) {
        List<ResourceItem> items;
        if (infos == null || infos.isEmpty()) {
            items = Collections.emptyList();
        } else {
            items = new ArrayList<>(infos.size());
            for (UpResourceInfo info : infos) {
                items.add(new ResourceItem(info));
            }
        }
        replaceData(items);
    }
}
