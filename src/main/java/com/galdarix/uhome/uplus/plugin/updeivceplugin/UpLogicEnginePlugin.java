/*
 * Runs logic-engine device operations and hands plugin results to callbacks on the Android main
 * thread. operation() builds each step lazily: it checks the input, finds the device's engine,
 * converts the commands and calculates them. Only after a successful calculation does it send them
 * with engine.operate(). runOperation subscribes on one static single-thread scheduler, so
 * operations from every instance run in submission order. Stream errors reach the callback as
 * failure results, not as exceptions.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceLog;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.engine.OperationResult;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.ListResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDevicePluginResult;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.Command;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.ResultUtil;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Device operations through each device's logic engine: the commands are calculated, then the
 * resulting device commands are sent. Operations run one at a time on one thread.
 */
public class UpLogicEnginePlugin {
    /**
     * Static, so all instances share the one thread named logicEngineOperate.
     */
    private static final Scheduler OPERATE_SCHEDULER =
            Schedulers.from(Executors.newSingleThreadExecutor(r -> new Thread(r, "logicEngineOperate")));

    /**
     * May be null; findEngine then finds no engine for any device.
     */
    private final UpDeviceCenter deviceCenter;

    public UpLogicEnginePlugin(UpDeviceCenter deviceCenter) {
        this.deviceCenter = deviceCenter;
    }

    public void operate(String deviceId, List<Command> commands, UpDeviceResultCallback<String> callback) {
        runOperation(operation(deviceId, commands), callback);
    }

    /**
     * Same path as operate; the reply also carries the engine's result text as retData.
     */
    public void operateWithTrace(String deviceId, List<Command> commands, UpDeviceResultCallback<String> callback) {
        runOperation(operation(deviceId, commands), callback);
    }

    /**
     * The devices are operated one after another; the first failure ends the batch.
     */
    public void batchOperate(Map<String, List<Command>> deviceCommands, UpDeviceResultCallback<String> callback) {
        List<Observable<UpDevicePluginResult<String>>> operations = new ArrayList<>();
        for (Map.Entry<String, List<Command>> entry : deviceCommands.entrySet()) {
            operations.add(operation(entry.getKey(), entry.getValue()));
        }
        // concat subscribes to each device's operation only after the previous one completes.
        // takeUntil lets the first failed result through and then stops. lastElement therefore
        // holds that failure or the last success. An empty map emits nothing, and defaultIfEmpty
        // turns that into the default success.
        Observable<UpDevicePluginResult<String>> all = Observable.concat(operations)
                .takeUntil(result -> !result.isSuccessful())
                .lastElement()
                .toObservable()
                .defaultIfEmpty(ResultUtil.<String>defaultSuccessResult());
        runOperation(all, callback);
    }

    /**
     * Runs synchronously on the caller's thread, unlike the operations.
     */
    public void getCautionList(String deviceId, ListResultCallback<Caution> callback) {
        LogicEngine engine = findEngine(deviceId);
        if (engine == null) {
            callback.onResult(engineNotFound(deviceId));
            return;
        }
        callback.onResult(ResultUtil.createSuccessResult(engine.getCautionList()));
    }

    private Observable<UpDevicePluginResult<String>> operation(final String deviceId, final List<Command> commands) {
        // defer postpones the checks and the engine lookup until subscription, so they run on the
        // operate thread and, in a batch, only once the previous device has finished.
        return Observable.defer(() -> {
            // Checked before the lookup, so an empty command list fails with 900003 even for an
            // unknown device.
            if (deviceId == null || deviceId.isEmpty() || commands == null || commands.isEmpty()) {
                return Observable.just(ResultUtil.<String>createFailureResult("900003", "非法参数错误",
                        "非法参数错误: deviceId or commands empty"));
            }
            final LogicEngine engine = findEngine(deviceId);
            if (engine == null) {
                return Observable.just(UpLogicEnginePlugin.<String>engineNotFound(deviceId));
            }
            List<com.galdarix.uhome.uplus.logic.model.Command> engineCommands = new ArrayList<>();
            for (Command command : commands) {
                // Null entries are skipped; if every entry is null, the engine receives an empty
                // list.
                if (command != null) {
                    engineCommands.add(new com.galdarix.uhome.uplus.logic.model.Command(command.getName(), command.getValue()));
                }
            }
            // A failed calculation is passed on unchanged and operate is never called. In either
            // case each OperationResult is mapped by toPluginResult.
            return engine.calculate(engineCommands, true)
                    .concatMap(calcResult -> calcResult.isSuccessful()
                            ? engine.operate() : Observable.<OperationResult>just(calcResult))
                    .map(UpLogicEnginePlugin::toPluginResult);
        });
    }

    private void runOperation(Observable<UpDevicePluginResult<String>> operation, final UpDeviceResultCallback<String> callback) {
        // The work runs on the operate thread and results arrive on the main thread. The error
        // handler turns a stream error into a FAILURE_CODE result carrying the throwable's
        // message.
        operation.subscribeOn(OPERATE_SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResult, throwable -> {
                    UpDeviceLog.logger().warn("UpLogicEnginePlugin operate failed", throwable);
                    // String.valueOf turns a null message into the text "null" instead of
                    // throwing.
                    callback.onResult(ResultUtil.createResult(ResultUtil.FAILURE_CODE, String.valueOf(throwable.getMessage()), null));
                });
    }

    private static UpDevicePluginResult<String> toPluginResult(OperationResult result) {
        if (result.isSuccessful()) {
            return ResultUtil.createSuccessResult(result.getExtraData());
        }
        // TIMEOUT maps to 900002, INVALID to 900001 and any other code to FAILURE_CODE; the
        // engine's extra info and data are kept.
        String code = result.getErrorCode() == UpDeviceResult.ErrorCode.TIMEOUT ? "900002"
                : result.getErrorCode() == UpDeviceResult.ErrorCode.INVALID ? "900001" : ResultUtil.FAILURE_CODE;
        return ResultUtil.createResult(code, result.getExtraInfo(), result.getExtraData());
    }

    private LogicEngine findEngine(String deviceId) {
        if (deviceCenter == null || deviceId == null) {
            return null;
        }
        UpDevice device = DeviceHelper.getDeviceOrSubDevWithoutProtocol(deviceCenter, deviceId);
        // A device that is found but is not an UpEngineDevice counts as having no engine.
        return device instanceof UpEngineDevice ? ((UpEngineDevice) device).getLogicEngine() : null;
    }

    private static <T> UpDevicePluginResult<T> engineNotFound(String deviceId) {
        return ResultUtil.createFailureResult("120000", "设备不存在", "no logic engine for " + deviceId);
    }
}
