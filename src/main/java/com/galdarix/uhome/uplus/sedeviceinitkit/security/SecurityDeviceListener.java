/*
 * Keeps one process-wide instance that attaches a security LogicEngine listener to devices whose
 * typeId is one of two supported values. initialize must run first: it stores the context in the
 * shared SecurityNotifier and sets the device manager, and only its first call has any effect.
 * registerLogicEngineListener filters the device, then creates or reuses one cached listener per
 * uniqueId and attaches it asynchronously on the io scheduler. unregisterLogicEngineListener
 * detaches that cached listener. Each listener gets the device manager that is current when it is
 * created and the single notifier.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit.security;

import android.content.Context;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.uplus.logic.engine.LogicEngineListener;
import com.galdarix.uhome.uplus.sedeviceinitkit.Log;
import com.galdarix.uhome.uplus.sedeviceinitkit.SeAsiaDevice;
import com.galdarix.uhome.uplus.sedeviceinitkit.security.listener.Hs22zhListener;
import com.galdarix.uhome.uplus.sedeviceinitkit.security.listener.Hs22zwListener;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 管理安防设备的LogicEngine监听器
 *
 */
public final class SecurityDeviceListener {


    /**
     * 红外探测器的typeId
     */
    private static final String HS_22ZH = "201c80c70c50031c1104d9f1ee3bf0000000b5c1c4f4821745ab5047183a2e40";

    /**
     * 水浸探测器的typeId
     */
    private static final String HS_22ZW = "201c80c70c50031c11061524f8d755000000737a414bc87d398137f0281f8240";

    /**
     * 监听器只初始化一次
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * 缓存监听的设备对应的监听器
     */
    private final Map<String, LogicEngineListener> logicEngineListenerMap = new HashMap<>();

    /**
     * 安防通知
     */
    private final SecurityNotifier securityNotifier;

    /**
     * 支持处理的消息的typeId集合
     */
    private final Set<String> supportTypeIds = new HashSet<>();

    /**
     * UpDeviceManager实例
     */
    private UpDeviceManager deviceManager;

    /**
     * Private so the only instance is the one built by the Singleton holder; the two typeIds added
     * here are the whole filter used by register and unregister.
     */
    private SecurityDeviceListener() {
        securityNotifier = new SecurityNotifier();
        supportTypeIds.add(HS_22ZH);
        supportTypeIds.add(HS_22ZW);
    }

    /**
     * compareAndSet lets only the first caller apply its context and manager, even under
     * concurrent calls; later calls with other arguments are ignored without any log.
     */
    private void onInit(Context context, UpDeviceManager deviceManager) {
        if (initialized.compareAndSet(false, true)) {
            securityNotifier.setContext(context);
            setDeviceManager(deviceManager);
            Log.logger().info("SecurityDeviceListener has been initialized.");
        }
    }

    /**
     * 初始化,传入ApplicationContext
     * @param context Application Level的Context
     */
    public static void initialize(Context context,UpDeviceManager deviceManager) {
        // Only the context is checked; a null deviceManager is stored as is and passed to every
        // listener created afterwards.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be NULL.");
        }
        getInstance().onInit(context,deviceManager);
    }

    /**
     * 获取SecurityDeviceListener唯一实例
     * @return 监听器唯一实例
     */
    public static SecurityDeviceListener getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * The same notifier is handed to every listener built here, so all devices post through one
     * channel.
     */
    public SecurityNotifier getSecurityNotifier() {
        return securityNotifier;
    }

    /**
     * 注册SecurityDeviceListener
     * @param device SeAsiaDevice
     */
    public void registerLogicEngineListener(SeAsiaDevice device) {
        // Devices that are null, have a blank uniqueId or have no engine are skipped silently, as
        // are devices whose info is missing or whose typeId is unsupported.
        if (device != null && !UpBaseHelper.isBlank(device.uniqueId())
                && device.getLogicEngine() != null) {
            UpDeviceInfo deviceInfo = device.getInfo();
            if (deviceInfo != null && supportTypeIds.contains(deviceInfo.typeId())) {
                String deviceId = device.uniqueId();
                LogicEngineListener engineListener;
                // The lookup and insert share one lock, so two concurrent registrations for the
                // same uniqueId end up with one listener instance.
                synchronized (logicEngineListenerMap) {
                    engineListener = logicEngineListenerMap.get(deviceId);
                    if (engineListener == null) {
                        engineListener = createEngineListener(deviceId, device.getInfo().typeId());
                        logicEngineListenerMap.put(deviceId, engineListener);
                    }
                }
                // Attach runs outside the lock and on every call, even when the listener was
                // already cached; the outcome is only logged, with errors logged by message.
                device.getLogicEngine().attach(engineListener)
                        .subscribeOn(Schedulers.io())
                        .subscribe(result -> Log.logger().info("attach SecurityDeviceListener to LogicEngine['{}'], {}", deviceId, result.getErrorCode()),
                                e -> Log.logger().error(e.getMessage(), e));
            }
        }
    }

    /**
     * 注销SecurityDeviceListener
     * @param device SeAsiaDevice
     */
    public void unregisterLogicEngineListener(SeAsiaDevice device) {
        if (device != null && !UpBaseHelper.isBlank(device.uniqueId())
                && device.getLogicEngine() != null) {
            UpDeviceInfo deviceInfo = device.getInfo();
            if (deviceInfo != null && supportTypeIds.contains(deviceInfo.typeId())) {
                String deviceId = device.uniqueId();
                LogicEngineListener engineListener;
                // A device that was never registered has no cached listener, so there is nothing
                // to detach.
                synchronized (logicEngineListenerMap) {
                    engineListener = logicEngineListenerMap.get(deviceId);
                    if (engineListener == null) {
                        return;
                    }
                }
                // The map entry is kept after detach, so a later register for the same uniqueId
                // reuses the same listener object.
                device.getLogicEngine().detach(engineListener)
                        .subscribeOn(Schedulers.io())
                        .subscribe(result -> Log.logger().info("detach SecurityDeviceListener to LogicEngine['{}'], {}", deviceId, result.getErrorCode()),
                                e -> Log.logger().error(e.getMessage(), e));
            }
        }
    }

    /**
     * 创建针对不同类型设备的EngineListener
     *
     * @param deviceId 设备的UniqueId
     * @param typeId 设备的typeId
     * @return 针对typeId的EngineListener
     */
    private LogicEngineListener createEngineListener(String deviceId, String typeId) {
        // typeId is never null here because callers first check it against supportTypeIds; an
        // unsupported value would return null and be cached as such.
        switch (typeId) {
            case HS_22ZW:
                return new Hs22zwListener(deviceManager,deviceId, securityNotifier);
            case HS_22ZH:
                return new Hs22zhListener(deviceManager,deviceId, securityNotifier);
        }
        return null;
    }

    /**
     * Public, so the manager can be replaced at any time; listeners already created were built
     * with the earlier value.
     */
    public void setDeviceManager(UpDeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    /**
     * Initialization-on-demand holder idiom
     */
    private static class Singleton {
        /**
         * The holder class is loaded on the first getInstance call, and JVM class initialization
         * creates the instance exactly once across threads.
         */
        private static final SecurityDeviceListener INSTANCE = new SecurityDeviceListener();
    }
}
