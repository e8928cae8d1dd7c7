/*
 * Adds a logic engine to a device, built from a device config file. onPrepareExtApi looks up the
 * config through the resource manager given to setResourceManager, reads the file as UTF-8 JSON,
 * builds the engine, seeds it with the current connection, cautions and attributes, and stores it
 * in engineRef. Later device callbacks forward each change to that engine as well as to the base
 * class. setResourceManager has to be called before prepare, and releasing drops the engine so the
 * next prepare builds a new one.
 */
package com.galdarix.uhome.updevice.device.logic.engine;

import com.galdarix.uhome.updevice.UpDeviceFactory;
import com.galdarix.uhome.updevice.UpDeviceLog;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.device.UpDeviceBase;
import com.galdarix.uhome.updevice.device.UpDevicePrepareScheduler;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.uSDKDeviceWrapper;
import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.logic.model.DeviceConfig;
import com.galdarix.uhome.uplus.resource.UpResourceCallback;
import com.galdarix.uhome.uplus.resource.UpResourceCondition;
import com.galdarix.uhome.uplus.resource.UpResourceException;
import com.galdarix.uhome.uplus.resource.UpResourceManager;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

import io.reactivex.Observable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 带逻辑引擎的设备：准备时按设备的型号、类型与成品编码取设备配置资源（DEVICE_CONFIG，没有安装时
 * 先安装），用它创建逻辑引擎；之后设备上报的属性、告警与连接状态都交给引擎。没有配置资源时配置状态
 * 为不支持，准备以 UpResourceException.NotSupportException 结束。
 */
public class UpEngineDevice extends UpDeviceBase {

    /**
     * Set from outside through setResourceManager; while it is null, a prepare that needs the
     * config fails as not supported.
     */
    private UpResourceManager resourceManager;
    /**
     * Held in an AtomicReference because the engine is set on the create-engine scheduler and read
     * from device callbacks that may run on other threads.
     */
    private final AtomicReference<LogicEngine> engineRef = new AtomicReference<>();

    public UpEngineDevice(String uniqueId, UpDeviceInfo info, UpDeviceBroker broker, UpDeviceFactory factory, UpDeviceScheduler scheduler) {
        super(uniqueId, info, broker, factory, scheduler);
    }

    public void setResourceManager(UpResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /**
     * Null until a prepare found the device config.
     */
    public LogicEngine getLogicEngine() {
        return engineRef.get();
    }

    public int getConfigState() {
        // Exposes the base class's config state, which onPrepareExtApi sets to support or not
        // support.
        return configState();
    }

    @Override
    public Observable<UpDeviceResult<String>> onPrepareExtApi() {
        // A second prepare after a success returns at once without reloading the config; only
        // release clears the engine.
        if (engineRef.get() != null) {
            return Observable.just(new UpStringResult.UpSuccessResult("逻辑引擎已创建"));
        }
        // subscribeOn puts the resource lookup on the install-resource scheduler, and observeOn
        // moves the file read and engine build onto the create-engine scheduler.
        return requestDeviceConfig()
                .subscribeOn(UpDevicePrepareScheduler.instance().installResource())
                .observeOn(UpDevicePrepareScheduler.instance().createEngine())
                .map(info -> {
                    // In RxJava 2 a map function may throw checked exceptions, so a missing or
                    // unreadable file ends the stream with an error that reaches doOnError.
                    String json = new String(Files.readAllBytes(new File(info.getPath()).toPath()), StandardCharsets.UTF_8);
                    LogicEngine engine = new LogicEngine(this, DeviceConfig.fromJson(json));
                    // The engine is seeded with state gathered before it existed, so it knows the
                    // connection, cautions and attributes without waiting for the next report.
                    engine.updateConnection(getConnection());
                    engine.updateCautions(getCautionList());
                    engine.updateAttributes(getAttributeList());
                    // The engine is published only after seeding, so callbacks that read engineRef
                    // see a seeded engine.
                    engineRef.set(engine);
                    setConfigState(CONFIG_STATE_SUPPORT);
                    UpDeviceLog.logger().info("UpEngineDevice['{}'] 逻辑引擎创建成功, config={}", deviceId(), info.getPath());
                    // The cast widens the success result to the declared stream type
                    // UpDeviceResult<String>.
                    return (UpDeviceResult<String>) new UpStringResult.UpSuccessResult("逻辑引擎创建成功");
                })
                .doOnError(e -> {
                    // Any failure, whether a missing resource manager, no config, or a read or
                    // parse error, marks the config as not supported; doOnError does not swallow
                    // it, so the error still reaches the subscriber.
                    UpDeviceLog.logger().info("UpEngineDevice['{}'] 逻辑引擎创建失败: {}", deviceId(), e.toString());
                    setConfigState(CONFIG_STATE_NOT_SUPPORT);
                });
    }

    /**
     * The installed device config resource, installed first when only its listing is known.
     */
    private Observable<UpResourceInfo> requestDeviceConfig() {
        // An exception thrown inside Observable.create becomes onError, so a missing resource
        // manager fails the stream just like a missing config.
        return Observable.create(emitter -> {
            if (resourceManager == null) {
                throw new UpResourceException.NotSupportException();
            }
            UpDeviceInfo info = getInfo();
            // The condition asks for the DEVICE_CONFIG resource matching this device's model, type
            // id, product number and type code.
            UpResourceCondition.DeviceCondition condition = new UpResourceCondition.DeviceCondition(
                    UpResourceType.DEVICE_CONFIG, info.model(), info.typeId(), info.prodNo(), info.typeCode());
            // The selector keeps the first matching resource and yields null for a null or empty
            // list.
            resourceManager.getDeviceResource(condition, list -> list == null || list.isEmpty() ? null : list.get(0),
                    new UpResourceCallback() {
                        @Override
                        public void onResult(UpResourceResult<UpResourceInfo> result) {
                            // Success alone is not enough: the result must carry resource info
                            // with a file path, because the next step reads that path.
                            if (result.isSuccessful() && result.getExtraData() != null && result.getExtraData().getPath() != null) {
                                emitter.onNext(result.getExtraData());
                                emitter.onComplete();
                            } else {
                                // tryOnError does nothing if the subscriber has already disposed
                                // or the stream has ended, instead of reporting an undeliverable
                                // error.
                                emitter.tryOnError(new UpResourceException.NotSupportException());
                            }
                        }

                        @Override
                        public void onPrompt(PromptAction action) {
                            // Every prompt is resumed at once, so the lookup goes on without
                            // waiting for a decision.
                            action.resume();
                        }
                    }, null);
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> onReleaseExtApi() {
        // Clearing the engine first makes later callbacks skip it and lets the next prepare create
        // a new one.
        engineRef.set(null);
        return super.onReleaseExtApi();
    }

    @Override
    public List<Attribute> getEngineAttributeList() {
        LogicEngine engine = engineRef.get();
        // Without an engine the result is a new empty list, so callers need no null check.
        return engine == null ? new ArrayList<>() : engine.getAttributeList();
    }

    @Override
    public List<Caution> getEngineCautionList() {
        LogicEngine engine = engineRef.get();
        return engine == null ? new ArrayList<>() : engine.getCautionList();
    }

    @Override
    public void onAttributesChange(UpDeviceBaseInfo deviceInfo, List<UpDeviceAttribute> attributeList) {
        LogicEngine engine = engineRef.get();
        // A null list is not forwarded to the engine, but it still reaches the base class.
        if (engine != null && attributeList != null) {
            engine.updateAttributes(attributeList);
        }
        super.onAttributesChange(deviceInfo, attributeList);
    }

    @Override
    public void onDeviceCaution(UpDeviceBaseInfo deviceInfo, List<UpDeviceCaution> cautionList) {
        LogicEngine engine = engineRef.get();
        if (engine != null && cautionList != null) {
            engine.updateCautions(cautionList);
        }
        super.onDeviceCaution(deviceInfo, cautionList);
    }

    @Override
    public void onConnectionChange(UpDeviceBaseInfo deviceInfo, UpDeviceConnection connection) {
        LogicEngine engine = engineRef.get();
        // Connection changes are forwarded even when null, unlike the attribute and caution lists.
        if (engine != null) {
            engine.updateConnection(connection);
        }
        super.onConnectionChange(deviceInfo, connection);
    }

    @Override
    public void onuSDKDeviceDataChange(UpDeviceBaseInfo deviceInfo, uSDKDeviceWrapper wrapper) {
        // Here the base class handles the wrapper first; the engine is then refreshed from this
        // device's own getters, not from the wrapper.
        super.onuSDKDeviceDataChange(deviceInfo, wrapper);
        LogicEngine engine = engineRef.get();
        if (engine != null) {
            engine.updateConnection(getConnection());
            engine.updateCautions(getCautionList());
            engine.updateAttributes(getAttributeList());
        }
    }
}
