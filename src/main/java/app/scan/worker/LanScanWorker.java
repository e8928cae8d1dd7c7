/*
 * Runs LAN discovery as a self-repeating loop. Each pass asks the native client for an unconnected
 * search and schedules the next pass five seconds later. The loop ends by itself once the base
 * class clears the scanning flag, which is why stopping needs no native call.
 */
package app.scan.worker;

import app.device.session.DeviceErrorCodes;
import app.discovery.SearchNativeClient;

import android.content.Context;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.uhome.search.json.SearchProtocol;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

/**
 * 局域网扫描Worker
 *
 */
public class LanScanWorker extends ScanWorker {
    public final SearchNativeClient lanManager;

    public LanScanWorker(DeviceErrorCodes params) {
        super(params);
        SearchProtocol.registerLAN();
        // 调用本地服务
        this.lanManager = SearchNativeClient.getInstance();
    }

    @Override
    public boolean checkPermissions() {
        Context context = SDKRuntime.getInstance().getContext();

        if (!NetUtil.isWifiEnabled(context)) {
            uSDKLogger.w("LanV2 search: wifi disable!");
            params.funDisable(20);
            return true;
        }

        return false;
    }

    @Override
    public String getName() {
        return "LAN";
    }

    @Override
    public uSDKError doStart() {
        return ErrorUtil.ret2Error(scanOnce());
    }

    @Override
    public uSDKError doStop() {
        return uSDKError.RET_USDK_OK;
    }

    /**
     * Returns 0 without searching when hasError is false, which is how a stop breaks the loop.
     * Otherwise the next pass is queued whatever res is, and only the first call's result reaches
     * doStart.
     */
    public final int scanOnce() {
        if (!hasError()) {
            return 0;
        }

        uSDKLogger.d("start lan scan once ");

        int res = this.lanManager.startUnconnectedSearch(null);

        // 保持定时唤醒状态
        UHomeMq.obtainDelay(5000L, m -> scanOnce()).send();

        return res;
    }

    @Override
    public uSDKError checkParams() {
        return null;
    }

}
