package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;

import io.reactivex.Observable;

import java.util.Map;

/**
 * uSDK 工具的一个动作：名称、uSDK 管理类与设备管理类，参数从 Map 中按键读取。
 */
public abstract class WifiToolkitAction {

    /**
     * 参数key，超时秒数（Integer）。
     */
    public static final String KEY_TIMEOUT = "usdk-timeout";

    private final String name;
    private final UsdkManagerDelegate manager;
    private final UsdkDeviceManagerDelegate deviceManager;

    protected WifiToolkitAction(String name, UsdkManagerDelegate manager, UsdkDeviceManagerDelegate deviceManager) {
        this.name = name;
        this.manager = manager;
        this.deviceManager = deviceManager;
    }

    public String getName() {
        return name;
    }

    protected UsdkManagerDelegate getManager() {
        return manager;
    }

    protected UsdkDeviceManagerDelegate getDeviceManager() {
        return deviceManager;
    }

    /**
     * Runs the action with the given parameters.
     */
    public final <ExtraData> Observable<UpDeviceResult<ExtraData>> run(Map<String, ?> params) {
        return execute(params);
    }

    protected abstract <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> params);

    /**
     * The value under the key when it has the given type, else null (also for a null map).
     */
    protected <T> T getParam(Map<String, ?> params, String key, Class<T> type) {
        if (params == null) {
            return null;
        }
        Object value = params.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /**
     * The timeout parameter within [TIMEOUT_MIN, TIMEOUT_MAX]; TIMEOUT_DEF when it is absent.
     */
    protected int getTimeout(Map<String, ?> params) {
        Integer timeout = getParam(params, KEY_TIMEOUT, Integer.class);
        if (timeout == null) {
            return WifiDeviceToolkit.TIMEOUT_DEF;
        }
        return Math.max(WifiDeviceToolkit.TIMEOUT_MIN, Math.min(WifiDeviceToolkit.TIMEOUT_MAX, timeout));
    }
}
