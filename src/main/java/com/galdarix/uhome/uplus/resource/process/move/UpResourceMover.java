/*
 * Moves a task's download file to its resource file by rename, replacing any file already at the
 * target. On success it reports progress 100. The result carries the resource info and a success
 * or failure message.
 */
package com.galdarix.uhome.uplus.resource.process.move;

import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.process.UpResourceProcessorBase;

/**
 * move processor. move the downloaded (or unzipped) file to the resource file of the task.
 */
public class UpResourceMover extends UpResourceProcessorBase {

    private static final String TAG = "UpResourceMover";

    public UpResourceMover(FileDelegate fileDelegate) {
        super(fileDelegate);
    }

    @Override
    public String name() {
        return TAG;
    }

    @Override
    public UpResourceResult<UpResourceInfo> process(UpResourceTask task, UpResourcePrompter prompter, UpResourceListener listener) {
        this.setState(2);
        String from = task.getDownloadFile();
        String to = task.getResourceFile();
        // An older copy at the target is replaced.
        if (fileDelegate.exists(to)) {
            fileDelegate.delete(to);
        }
        // A missing source short-circuits the check, so rename is never called and the state
        // becomes 11.
        boolean moved = fileDelegate.exists(from) && fileDelegate.rename(from, to);
        UpResourceLog.logger().info("move {} -> {}: {}", from, to, moved);
        // Only a completed move sets state 10, and the same flag picks the message returned below.
        this.setState(moved ? 10 : 11);
        // Progress jumps straight to 100 because a rename has no intermediate steps.
        if (moved && listener != null) {
            listener.onProgressChanged(task.getResourceInfo(), task.getTaskId(), 100);
        }
        return new UpResourceResult<>(getErrorCodeFromState(), task.getResourceInfo(), moved ? "移动资源成功" : "移动资源失败");
    }
}
