/*
 * Turns a task's downloaded file into the resource's working copy by unzipping it next to itself.
 * Extraction is skipped when the resource type needs none or when the download is already a
 * directory. Process records state 2, decides what to do, sets state 10 or 11 and returns a result
 * built from that state. After a successful unzip the task's download file is replaced by the
 * extracted path, so later stages see the new location. Recycle deletes both the extracted target
 * and the original download path kept here, so it must run only after later stages no longer need
 * either of them.
 */
package com.galdarix.uhome.uplus.resource.process.extract;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.process.UpResourceProcessorBase;

/**
 * un-zip processor. unzip download file to tmp path.
 */

public class UpResourceExtractor extends UpResourceProcessorBase {
    
    private final static String TAG = "UpResourceExtractor";
    
    /**the unzip file target path, can be clean after processing.*/
    private String targetFile;
    
    /**
     * Download path read at the start of process, before any unzip, so recycle removes the
     * original download even after the task points at the extracted copy.
     */
    private String tempFile;
    
    public UpResourceExtractor(FileDelegate fileDelegate) {
        super(fileDelegate);
    }

    @Override
    public String name() {
        return TAG;
    }

    @Override
    public UpResourceResult<UpResourceInfo> process(UpResourceTask task, UpResourcePrompter prompter, UpResourceListener listener) {
        this.setState(2);

        final UpResourceInfo info = task.getResourceInfo();
        // Recorded before the type check so that recycle also removes the download for types that
        // skip extraction.
        tempFile = task.getDownloadFile();
        String type = info.getType();
        //下载结果已是目录时无需解压
        boolean isOnline = fileDelegate.exists(tempFile) && fileDelegate.isDirectory(tempFile);
        
        UpResourceLog.logger().info("unzip process isDirectory={}, tempFilePath={}", isOnline, tempFile);        
        // These types, or a download that is already a directory, go straight to success without
        // unzipping or computing a new target.
        if (UpResourceHelper.equals(type, UpResourceType.DEVICE_CONFIG.getText())
                || UpResourceHelper.equals(type, UpResourceType.LUA_DEVICE.getText())
                || UpResourceHelper.equals(type, UpResourceType.CONFIG_APP.getText())
                || UpResourceHelper.equals(type, UpResourceType.APP_FUNC_MODEL.getText())
                || UpResourceHelper.equals(type, UpResourceType.ROUTES.getText()) ||
                UpResourceHelper.equals(type, UpResourceType.CONFIG_FILE.getText()) || isOnline
        ) {
            this.setState(10);                                          //成功进入下一阶段
        } else {
            UpResourceLog.logger().info("开始解压资源-->{}", task.getTaskId());
            boolean unzip = this.doExtract(task);
            UpResourceLog.logger().info("结束解压资源-->{}", task.getTaskId());
            // A failed unzip gives state 11, which getErrorCodeFromState maps to FAILURE and which
            // makes the pipeline stop.
            this.setState(unzip ? 10 : 11);
        }
        
        UpResourceResult.ErrorCode errorCode = this.getErrorCodeFromState();
        String msg = isSuccessful() ? "解压资源成功" : "解压资源失败";
        
        return new UpResourceResult<UpResourceInfo>(errorCode, task.getResourceInfo(), msg);
    }

    @Override
    public void recycle() {
        // Null until doExtract has computed a target, in which case only tempFile is handled here.
        if (targetFile != null && fileDelegate.exists(targetFile)) {
            if (fileDelegate.delete(targetFile)) {                                                //删除临时文件
                UpResourceLog.logger().info("extract temporary file['{}'] has been deleted.", targetFile);
            }
        }
        if(UpResourceHelper.isNotBlank(tempFile) && fileDelegate.exists(tempFile)) {
            if (fileDelegate.delete(tempFile)) {//删除临时文件
                UpResourceLog.logger().info("UpResourceExtractor download temporary file['{}'] has been deleted.", tempFile);
            }
        }
    }

    private boolean doExtract(UpResourceTask task) {
        String downloadFile = task.getDownloadFile();
        // A blank, missing or non-file download fails before any target path is built.
        if(UpResourceHelper.isBlank(downloadFile)                                                 //下载文件为空.
                || !fileDelegate.exists(downloadFile)                                             //下载文件不存在.
                || !fileDelegate.isFile(downloadFile)) {                                          //下载文件不是文件.
            
            return false;
        }
        
        String parent = fileDelegate.getParentPath(downloadFile);
        String extractFile = fileDelegate.getFilename(task.getResourceFile());                    //保存分割资源的文件名.
        // Example: a download at /data/tmp/a.zip and a resource file /res/pkg give the target
        // /data/tmp/pkg, because only the filename returned for the resource file is used.
        this.targetFile = parent + "/" + extractFile;
        
        if (fileDelegate.unzip(downloadFile, targetFile)) {                                    //解压下载zip文件到目标文件.
            // Later stages read the task's download file, so from here on they get the extracted
            // target instead of the zip.
            task.setDownloadFile(targetFile); 
            return true;
        }
        
        return false;
    }
}
