/*
 * Base for each scan worker. It turns getFirstError into a guarded start and getLastError into a
 * stop, with the public scanning flag tracking whether a scan is active. Subclasses supply the
 * name, the checks and the start and stop actions, and they read hasError to learn whether they
 * should keep running.
 */
package app.scan.worker;

import app.device.session.DeviceErrorCodes;
import app.scanner.ErrorState;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

public abstract class ScanWorker implements ErrorState {

    public final DeviceErrorCodes params;

    public boolean scanning = false;

    public ScanWorker(DeviceErrorCodes params) {
        this.params = params;
    }

    @Override
    public boolean hasError() {
        return this.scanning;
    }

    @Override
    public uSDKError getFirstError() {
        // A failed permission check is only logged and does not block the start. A parameter error
        // does block it, returning before scanning is set.
        if (checkPermissions()) {
            uSDKLogger.d("%s start scan with permission error", getName());
        }

        // 获取参数错误参数
        uSDKError error = checkParams();

        if (error != null) {
            uSDKLogger.d("%s start scan with params error %s", getName(), error);
            return error;
        }

        // Set before doStart because the LAN scanOnce reads hasError and would otherwise return
        // without searching. The flag stays true only if the start returned RET_USDK_OK.
        this.scanning = true;
        error = this.doStart();

        uSDKLogger.d("%s IScanWorker start scan res:%s",getName(),error);

        this.scanning = error.sameAs(uSDKError.RET_USDK_OK);

        return error;
    }

    /**
     * 操作名称
     */
    public abstract String getName();

    /**
     * 开始搜索设备
     */
    public abstract uSDKError doStart();

    /**
     * 结束扫描设备
     */
    public abstract uSDKError doStop();

    /**
     * 检查设备权限
     */
    public abstract boolean checkPermissions();

    /**
     * 检查参数
     */
    public abstract uSDKError checkParams();

    @Override
    public uSDKError getLastError() {
        // Cleared before doStop so that the LAN and SoftAp rescan loops, which check hasError,
        // end. A failed stop sets it back to true.
        this.scanning = false;
        final uSDKError error = doStop();

        uSDKLogger.d("%s IScanWorker stop scan res:%s",getName(), error);

        this.scanning = !error.sameAs(uSDKError.RET_USDK_OK);

        return error;
    }

    /**
     * 发布USDK数据流
     * @param topic
     * @param entity
     */
    public void publishTopic(String topic, Object entity) {
        // 分发数据
        UHomeMq.obtainTopic(topic).obj(entity).send();
    }

}
