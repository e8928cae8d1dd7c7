/*
 * Finds the entry page of an unpacked resource and stores it on the resource info as a file URI.
 * Process skips the search and succeeds for a fixed set of types and for theme resources. For any
 * other resource it searches under the task's resource file for a path ending in index.html. The
 * search is breadth-first, and within each listing files are tried before subdirectories, so a
 * match nearer the top always wins over a deeper one. State becomes 10 when a page is found and 11
 * when the path is missing or nothing matches, and the returned result is derived from that state.
 */
package com.galdarix.uhome.uplus.resource.process.scan;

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

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Scan resource root directory. get index.html file.
 */
public class UpResourceScanner extends UpResourceProcessorBase {
    
    private final static String TAG = "UpResourceScanner";
    
    /**index渲染路径的后缀，scan中检测该后缀，找到后返回.*/
    private final static String END_SUFFIX = "index.html";

    /**
     * Prepended to the matching path to form the value that scanPath returns and process stores as
     * the index path.
     */
    private final static String FILE_SCHEME_SUFFIX = "file://";
    
    public UpResourceScanner(FileDelegate fileDelegate) {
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

        UpResourceLog.logger().info("开始扫描资源-->{},{}", task.getTaskId(), info);
        String type = info.getType();
        // These types and theme resources succeed at once and leave the index path unchanged.
        if (UpResourceHelper.equals(type, UpResourceType.DEVICE_CONFIG.getText())
                || UpResourceHelper.equals(type, UpResourceType.LUA_DEVICE.getText())
                || UpResourceHelper.equals(type, UpResourceType.CONFIG_APP.getText())
                || UpResourceHelper.equals(type, UpResourceType.DEVICE_CUSTOM_INFO.getText())
                || UpResourceHelper.equals(type, UpResourceType.VIDEO.getText())
                || UpResourceHelper.equals(type, UpResourceType.FLUTTER.getText())
                || UpResourceHelper.equals(type, UpResourceType.APP_FUNC_MODEL.getText())
                || UpResourceHelper.equals(type, UpResourceType.ROUTES.getText())
                || UpResourceHelper.equals(type, UpResourceType.PICTURE.getText())
                || UpResourceHelper.equals(type, UpResourceType.AUDIO.getText())
                || UpResourceHelper.equals(type, UpResourceType.OTHER.getText()) ||
                UpResourceHelper.equals(type, UpResourceType.CONFIG_FILE.getText()) || info.isThemeRes()) {
            UpResourceLog.logger().info("immediate scan success: info = {}", info);
            this.setState(10);                                          //成功进入下一阶段
        } else {
            String resourceFile = task.getResourceFile();
            if (fileDelegate.exists(resourceFile)) {
                // Stored even when it is null, so a failed search clears any earlier index path.
                String realPath = this.scanPath(resourceFile, END_SUFFIX);
                info.setIndexPath(realPath);
                // A null path means no matching file was found anywhere under the resource file.
                this.setState(realPath != null ? 10 : 11);
            } else {
                this.setState(11);
                UpResourceLog.logger().info("scan failed: file={},because the file does not exist", resourceFile);
            }
            UpResourceLog.logger().info("结束扫描资源-->{}", task.getTaskId());
        }
        
        UpResourceResult.ErrorCode errorCode = this.getErrorCodeFromState();
        String msg = isSuccessful() ? "扫描首页成功" : "扫描首页失败";
        return new UpResourceResult<UpResourceInfo>(errorCode, info, msg);
    }
    
    /**
     * Returns null when the start path cannot be listed or no file matches; otherwise it returns
     * the scheme followed by the first matching path.
     */
    public String scanPath(String startPath, String endSuffix) {
        
        String[] startArray = fileDelegate.listSubPaths(startPath);                            //首个的内容列表.
        // A null listing ends the search at once with no result.
        if (startArray == null) {
            return null;
        }
        
        List<String> sortStartArray = sortPathList(startArray);                                //对路径进行排序, 文件在前,目录在后.
        
        // Used as a queue: paths are taken from the front and subdirectory contents are appended
        // at the back, which produces the breadth-first order.
        LinkedList<String> pendingList = new LinkedList<String>(sortStartArray);               //等待扫描的列表.
        while (!pendingList.isEmpty()) {
            
            String path = pendingList.removeFirst();                                           //当前只先扫描第一个.
            if (path == null) {
                continue;
            }

            if (fileDelegate.isFile(path)) {                                                   //是文件,判断是否以目标后缀结尾.
                if (path.endsWith(endSuffix)) {                                                //找到后结束扫描.
                    return FILE_SCHEME_SUFFIX + path;                                          //返回实际的路径.
                }
            } else {
                // Anything that is not a file is treated as a directory; a null listing adds
                // nothing, because sortPathList then returns an empty list.
                String[] subArray = fileDelegate.listSubPaths(path);
                pendingList.addAll(sortPathList(subArray));
            }
        }
        
        return null;
    }

    /**
     * 将列表进行排序, 文件放到列表的前面, 目录放到列表的后面.
     */
    private List<String> sortPathList(String[] pathArray) {
        
        List<String> fileList = new ArrayList<String>();
        List<String> directoryList = new ArrayList<String>();
        
        // Order within each group follows the listing, and a null array yields an empty list.
        if (pathArray != null) {                                                               //将列表分成两种: 文件和目录.
            for (String pathString : pathArray) {
                if (fileDelegate.isFile(pathString)) {
                    fileList.add(pathString);
                } else {
                    directoryList.add(pathString);
                }
            }
        }
        
        if (!directoryList.isEmpty()) {                                                        //将目录列表追加到文件列表之后.
            fileList.addAll(directoryList);
        }
        
        return fileList;
    }
}
