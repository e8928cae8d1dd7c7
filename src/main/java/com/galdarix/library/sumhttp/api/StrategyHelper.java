/*
 * Fetches the pairing strategy from the cloud and caches its parts in static fields for later
 * reads. getRemoteDeviceStrategy sends the request. A successful reply is split into a config
 * strategy (mode and timeout), BLE and QC signal strategies and a short-id whitelist, while a
 * request error schedules another attempt. Getters fall back to defaults when nothing is stored,
 * so they can be called before, or without, a completed fetch.
 */
package com.galdarix.library.sumhttp.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.MapUtil;
import com.galdarix.library.sumhttp.bean.dto.StrategyDto;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.library.sumhttp.response.DeviceStrategyResponse;
import com.galdarix.uhome.usdk.base.api.BLERSSIStrategy;
import com.galdarix.uhome.usdk.base.api.BLESignalLevel;
import com.galdarix.uhome.usdk.base.api.QCRSSIStrategy;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StrategyHelper {

    /**
     * Caps retries over the whole process: sCount is only ever incremented, so after five retries
     * later errors are only logged.
     */
    private static final int MAX_RETRY_COUNT = 5;

    /**
     * BLE with a timeout of 60. It is used when no strategy was fetched, when the reply reports
     * failure, or when its net-config string names no known mode.
     */
    private static final Strategy DEFAULT = new Strategy(ConfigMode.BLE, 60);
    private static volatile Strategy sConfigStrategy;
    private static BLERSSIStrategy sBLERSSIStrategy;
    private static QCRSSIStrategy sQCRSSIStrategy;
    private static List<String> sSwShortIdWhiteList = new CopyOnWriteArrayList<String>();
    private static int sCount = 0;
    private static boolean sIsShowDialogs;

    public static void getRemoteDeviceStrategy() {
        StrategyHelper.getRemoteDeviceStrategyInternal();
    }

    private static void getRemoteDeviceStrategyInternal() {
        HttpRequestManager.getInstance().getDeviceStrategyV2(new IResponseCallback<DeviceStrategyResponse>() {
            @Override
            public void onError(Exception e) {
                uSDKLogger.e("StrategyHelper: Get device strategy error", e);
                StrategyHelper.retryGetStrategy();
            }

            @Override
            public void onSuccess(DeviceStrategyResponse result) {
                uSDKLogger.d("StrategyHelper: Get device strategy success, response = %s", result.getDeviceStrategy());
                if (result.isSuccess()) {
                    StrategyHelper.strategyTransform(result);
                } else {
                    // A reply that is not successful resets only the config strategy; the signal
                    // strategies, whitelist and dialog flag keep their earlier values.
                    StrategyHelper.sConfigStrategy = StrategyHelper.DEFAULT;
                }
            }
        });
    }

    private static void strategyTransform(DeviceStrategyResponse response) {
        StrategyDto strategyDto = response.getDeviceStrategy();
        if (strategyDto == null) {
            sConfigStrategy = DEFAULT;
        } else {
            sConfigStrategy = StrategyHelper.dto2Entity(strategyDto);
            // The dialog flag is only updated when a strategy object is present, so a reply
            // without one keeps the previous flag.
            sIsShowDialogs = strategyDto.getShowDialogs();
        }

        BLERSSIStrategy rssiStrategy = response.getBLERSSIStrategy();
        // Each signal level's RSSI band is pushed into BLESignalLevel before the strategy is
        // stored; a null strategy is still stored, which turns isUseBLERSSIStrategy off.
        amendBLESignalLevel(rssiStrategy);
        sBLERSSIStrategy = rssiStrategy;

        QCRSSIStrategy qcrssiStrategy = response.getQCRSSIStrategy();
        sQCRSSIStrategy = qcrssiStrategy;

        // An empty or missing list keeps the current whitelist rather than clearing it.
        if (ListUtil.isNotBlank(response.getSwShortIdList())) {
            sSwShortIdWhiteList = new CopyOnWriteArrayList<String>(response.getSwShortIdList());
        }
    }

    private static void amendBLESignalLevel(BLERSSIStrategy rssiStrategy) {
        if (rssiStrategy == null) {
            uSDKLogger.w("StrategyHelper: BLERSSIStrategy is null!");
            return;
        }

        Map<String, BLERSSIStrategy.SignalLevel> bleSignalLevels = rssiStrategy.getBleSignalLevel();
        if (MapUtil.isNullOrBlank(bleSignalLevels)) {
            uSDKLogger.w("StrategyHelper: BLESignalLevels is null!");
            return;
        }

        for (Map.Entry<String, BLERSSIStrategy.SignalLevel> entry : bleSignalLevels.entrySet()) {
            BLERSSIStrategy.SignalLevel signalLevel = entry.getValue();
            BLESignalLevel.amendBLESignalLevel(signalLevel.rssiMax, signalLevel.rssiMin, signalLevel.signalLevel);
        }
    }

    private static void retryGetStrategy() {
        if (sCount >= StrategyHelper.MAX_RETRY_COUNT) {
            uSDKLogger.d("StrategyHelper: retry get strategy reach max");
            return;
        }

        sCount++;

        // The retry is handed to uSDKAsyncTask and re-enters getRemoteDeviceStrategyInternal, so
        // its own failure can schedule a further retry until the cap is reached.
        uSDKAsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                StrategyHelper.getRemoteDeviceStrategyInternal();
            }
        }, 15L);
    }

    /**
     * A net-config value that modeOfValue cannot match falls back to DEFAULT and drops the reply's
     * timeout; "softap" with timeout 90 gives (SOFT_AP, 90).
     */
    private static Strategy dto2Entity(StrategyDto dto) {
        String netConfig = dto.getNetConfig();
        ConfigMode configMode = ConfigMode.modeOfValue(netConfig);
        if (configMode != null) {
            return new Strategy(configMode, dto.getTimeout());
        }
        return StrategyHelper.DEFAULT;
    }

    public synchronized static Strategy getConfigStrategy() {
        if (sConfigStrategy == null) {
            return StrategyHelper.DEFAULT;
        }
        return sConfigStrategy;
    }

    /**
     * Until a strategy is stored, each call returns a new default instance, so changes made to it
     * are not kept.
     */
    public static BLERSSIStrategy getBLERSSIStrategy() {
        if (sBLERSSIStrategy == null) {
            return new BLERSSIStrategy();
        }
        return sBLERSSIStrategy;
    }

    public static QCRSSIStrategy getQCRSSIStrategy() {
        if (sQCRSSIStrategy == null) {
            return new QCRSSIStrategy();
        }
        return sQCRSSIStrategy;
    }

    public static boolean isUseBLERSSIStrategy() {
        return sBLERSSIStrategy != null && sBLERSSIStrategy.isOpenWifiAndBLESignalStrategy();
    }

    public static boolean isUseQCRSSIStrategy() {
        return sQCRSSIStrategy != null && sQCRSSIStrategy.isOpenQCSignalStrategy();
    }

    public static List<String> getsSwShortIdWhiteList() {
        return sSwShortIdWhiteList;
    }

    public static boolean isShowDialogs() {
        return sIsShowDialogs;
    }
}
