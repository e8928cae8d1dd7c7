package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpDeviceResult.ErrorCode;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.impl.DeviceAttribute;
import com.galdarix.uhome.updevice.entity.impl.DeviceCommand;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.BusinessAttr;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.logic.model.DeviceConfig;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * 一台设备的逻辑引擎：按设备配置资源把设备上报的属性与告警换算成显示值（含修正器），把用户的
 * 属性指令计算成设备命令（含组命令、拆分器与补丁）并依次下发给设备。
 */
public class LogicEngine {

    /**
     * Seconds each device command may take.
     */
    public static final int COMMAND_TIMEOUT = 15;

    private final UpDevice device;
    private final LogicCore core;
    private final Set<LogicEngineListener> listeners = new LinkedHashSet<>();

    public LogicEngine(UpDevice device, DeviceConfig deviceConfig) {
        this.device = device;
        this.core = new LogicCore(deviceConfig, new LogicEngineBroker() {
            @Override
            public String getEnginePrefix() {
                return "LogicEngine['" + device.deviceId() + "']";
            }

            @Override
            public UpDeviceAttribute getDeviceAttributeByName(String name) {
                return device.getAttributeByName(name);
            }
        });
    }

    public String getDeviceId() {
        return device.deviceId();
    }

    public DeviceConfig getDeviceConfig() {
        return core.getDeviceConfig();
    }

    /**
     * Prepares the device when it is not ready yet, then loads its reported attributes, cautions
     * and connection into the engine.
     */
    public Observable<OperationResult> prepare() {
        Observable<UpDeviceResult<String>> prepared = device.isReady()
                ? Observable.just(new UpDeviceResult<>(ErrorCode.SUCCESS, null))
                : device.prepare();
        return prepared.map(result -> {
            if (!result.isSuccessful()) {
                return new OperationResult(result.getErrorCode(), prefix() + "：设备准备失败，" + result.getExtraInfo());
            }
            core.updateConnection(device.getConnection());
            core.updateCautions(new ArrayList<>(device.getCautionList()));
            core.updateAttributes(new ArrayList<>(device.getAttributeList()));
            return new OperationResult(ErrorCode.SUCCESS, prefix() + "：准备完成");
        });
    }

    /**
     * Adds the listener and gives it the current attributes and cautions at once.
     */
    public Observable<OperationResult> attach(LogicEngineListener listener) {
        return attach(listener, true);
    }

    /**
     * Adds the listener; it hears only of later changes.
     */
    public Observable<OperationResult> attachLazy(LogicEngineListener listener) {
        return attach(listener, false);
    }

    private Observable<OperationResult> attach(LogicEngineListener listener, boolean immediate) {
        return Observable.fromCallable(() -> {
            if (listener == null) {
                return new OperationResult(ErrorCode.INVALID, prefix() + "：监听器不能为空");
            }
            synchronized (listeners) {
                listeners.add(listener);
            }
            if (immediate) {
                listener.onAttributesChange(getAttributeList());
                listener.onDeviceCaution(getCautionList());
            }
            return new OperationResult(ErrorCode.SUCCESS, prefix() + "：监听成功");
        });
    }

    public Observable<OperationResult> detach(LogicEngineListener listener) {
        return Observable.fromCallable(() -> {
            synchronized (listeners) {
                listeners.remove(listener);
            }
            return new OperationResult(ErrorCode.SUCCESS, prefix() + "：取消监听成功");
        });
    }

    private List<LogicEngineListener> listenerList() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * The visible attributes as the engine shows them: configured ranges as modified, values
     * converted for display.
     */
    public List<Attribute> getAttributeList() {
        return core.getClonedAttributeList(Attribute::isVisible);
    }

    public List<Caution> getCautionList() {
        return core.getClonedCautionList();
    }

    /**
     * The visible attributes as the device config declares them, untouched by reports.
     */
    public List<Attribute> getInitialAttributeList() {
        return core.getInitAttrList();
    }

    public boolean isWarning() {
        return core.isWarning();
    }

    // ------------------------------------------------------------------ device reports

    /**
     * Recalculates the attributes from a device report; listeners hear of it when a visible
     * attribute changed.
     */
    public CalcLogicResult updateAttributes(List<UpDeviceAttribute> attributeList) {
        CalcLogicResult result = core.updateAttributes(new ArrayList<>(attributeList));
        if (result.getVisibleAttrCount() > 0) {
            List<Attribute> list = getAttributeList();
            for (LogicEngineListener listener : listenerList()) {
                listener.onAttributesChange(list);
            }
        }
        return result;
    }

    /**
     * Replaces the active cautions; listeners get the new list, and the attributes when modifiers
     * changed a visible one.
     */
    public CalcLogicResult updateCautions(List<UpDeviceCaution> cautionList) {
        CalcLogicResult result = core.updateCautions(cautionList);
        List<Caution> cautions = getCautionList();
        List<Attribute> attributes = result.getVisibleAttrCount() > 0 ? getAttributeList() : null;
        for (LogicEngineListener listener : listenerList()) {
            listener.onDeviceCaution(cautions);
            if (attributes != null) {
                listener.onAttributesChange(attributes);
            }
        }
        return result;
    }

    public void updateConnection(UpDeviceConnection connection) {
        core.updateConnection(connection);
        for (LogicEngineListener listener : listenerList()) {
            listener.onConnectionChange(connection);
        }
    }

    // ------------------------------------------------------------------ commands

    /**
     * Adds the commands to the pending device command (a new one when newCommand is true).
     */
    public Observable<CalcLogicResult> calculate(List<Command> commandList, boolean newCommand) {
        return Observable.fromCallable(() -> core.calculate(commandList, newCommand));
    }

    /**
     * Sends the pending device command: constraints may add commands, and the result may be
     * several device commands, sent one after another; the first failure ends the sending. The
     * pending command is cleared afterwards, whatever the outcome.
     */
    public Observable<OperationResult> operate() {
        return Observable.defer(() -> {
            Queue<DeviceCommand> queue;
            try {
                queue = core.prepareDeviceCommand();
            } catch (RuntimeException e) {
                core.clearDeviceCommand();
                Log.error(prefix() + " operate", e);
                return Observable.just(new OperationResult(ErrorCode.FAILURE, prefix() + "：" + e.getMessage()));
            }
            return execute(queue).doFinally(core::clearDeviceCommand);
        });
    }

    /**
     * Sends the started business function's commands, then clears it.
     */
    public Observable<OperationResult> executeBusinessFunction() {
        return Observable.defer(() -> {
            Queue<DeviceCommand> queue;
            try {
                queue = core.prepareBusinessFunctionCommand();
            } catch (RuntimeException e) {
                core.clearBusinessFunctionCache();
                Log.error(prefix() + " executeBusinessFunction", e);
                return Observable.just(new OperationResult(ErrorCode.FAILURE, prefix() + "：" + e.getMessage()));
            }
            return execute(queue).doFinally(core::clearBusinessFunctionCache);
        });
    }

    /**
     * The config's valid business functions.
     */
    public List<BusinessAttr> getBusinessFunctionList() {
        return core.getBusinessFunctionList();
    }

    /**
     * Starts the named business function: its command is built from the defaults and reports and
     * kept until executeBusinessFunction (a new start drops a started one when newCommand is true).
     */
    public Observable<OperationResult> startBusinessFunction(String name, boolean newCommand) {
        return Observable.fromCallable(() -> core.startBusinessFunction(name, newCommand));
    }

    /**
     * Sets a user-filled attribute of the started business function's command.
     */
    public Observable<OperationResult> modifyBusinessFunction(DeviceAttribute attribute) {
        return Observable.fromCallable(() -> core.modifyBusinessAttribute(attribute));
    }

    /**
     * The attributes of the started business function's command; empty when none is started.
     */
    public List<DeviceAttribute> getBusinessFunctionCachedAttributes() {
        return core.getBusinessFunctionCachedAttributes();
    }

    private Observable<OperationResult> execute(Queue<DeviceCommand> queue) {
        List<DeviceCommand> commands = new ArrayList<>(queue);
        return Observable.fromIterable(commands)
                .concatMap(command -> device.executeCommand(command, COMMAND_TIMEOUT).map(result -> {
                    Log.logger().info("{}: 下发指令 {}，结果 {}", prefix(), command, result);
                    if (!result.isSuccessful()) {
                        throw new CommandFailure(result);
                    }
                    return result;
                }))
                .toList()
                .toObservable()
                .map(results -> new OperationResult(ErrorCode.SUCCESS, prefix() + "：指令下发成功，共" + results.size() + "条"))
                .onErrorReturn(e -> e instanceof CommandFailure
                        ? new OperationResult(((CommandFailure) e).result.getErrorCode(), prefix() + "：指令下发失败，" + ((CommandFailure) e).result.getExtraInfo())
                        : new OperationResult(ErrorCode.FAILURE, prefix() + "：指令下发异常，" + e.getMessage()));
    }

    private String prefix() {
        return "LogicEngine['" + device.deviceId() + "']";
    }

    /**
     * Ends the sending of a device command queue at the first failed command.
     */
    private static class CommandFailure extends RuntimeException {
        private final UpDeviceResult<String> result;

        CommandFailure(UpDeviceResult<String> result) {
            super(result.getExtraInfo());
            this.result = result;
        }
    }
}
