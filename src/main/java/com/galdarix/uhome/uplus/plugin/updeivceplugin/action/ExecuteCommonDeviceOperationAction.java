/*
 * Sends a list of name and value commands as one operation to a device, optionally aimed at a
 * sub-device id and a group name. It first validates the inputs, then folds the commands into an
 * ordered map and hands it to the device manager from UpDeviceInjection. The work runs on an io
 * thread, and the result is converted and passed to the callback on the main thread. Validation
 * failures and other errors go to throwableConsumer(callback) instead.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.action;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDevicePluginResult;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.exception.UpException;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.Command;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.StringsUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExecuteCommonDeviceOperationAction extends AbsAction<String> {

    /**
     * Required target; a null or blank value fails validation with 900003.
     */
    String deviceId;
    /**
     * Optional. Null is accepted, but a value that StringsUtil.notNullButEmpty flags fails
     * validation.
     */
    String subDeviceId;
    /**
     * Optional, checked the same way as subDeviceId.
     */
    String groupName;

    /**
     * Folded into a name-to-value map at execute time. An empty list fails validation.
     */
    List<Command> commands;

    public ExecuteCommonDeviceOperationAction(UpDeviceCenter upDeviceCenter, String deviceId, List<Command> commands) {
        super(upDeviceCenter);
        this.deviceId = deviceId;
        this.commands = commands;
    }

    public void setSubDeviceId(String subDeviceId) {
        this.subDeviceId = subDeviceId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public void execute(final UpDeviceResultCallback<String> callback) {

        // An upstream error is replaced by an empty list, which then fails the size check below
        // and reaches the callback as error 900003.
        Observable.just(commands).onErrorReturn(new Function<Throwable, List<Command>>() {
            @Override
            public List<Command> apply(Throwable throwable) throws Exception {
                return new ArrayList<>();
            }
        }).flatMap(new Function<List<Command>, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(List<Command> commands) throws Exception {
                // The fields are checked inside the stream, so a bad argument arrives at the
                // callback as an error signal on the main thread rather than being thrown to the
                // caller.
                if (StringsUtil.isNullOrBlank(deviceId)
                        || StringsUtil.notNullButEmpty(subDeviceId)
                        || StringsUtil.notNullButEmpty(groupName)
                        || commands.size() == 0) {
                    return Observable.error(new UpException("900003", "非法参数错误"));
                }

                // 组装命令名到命令值的操作参数
                Map<String, String> operationData = new LinkedHashMap<>();
                // Null commands are skipped. If two commands share a name, the later value wins,
                // but the name keeps the position where it first appeared, because LinkedHashMap
                // keeps insertion order.
                for (Command cmd : commands) {
                    if (cmd == null) {
                        continue;
                    }
                    operationData.put(cmd.getName(), cmd.getValue());
                }

                // Whatever UpDeviceResult this emits is what the main-thread consumer converts.
                // Errors it signals go to throwableConsumer(callback).
                return UpDeviceInjection.getInstance().getManager().executeOperation(
                        deviceId, operationData, subDeviceId, groupName);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UpDeviceResult<String>>() {
            @Override
            public void accept(UpDeviceResult<String> result) throws Exception {
                // Converting and calling back happen on the main thread because of the observeOn
                // above.
                UpDevicePluginResult<String> pluginResult = convertUpDeviceResult(result);
                invokeCallback(callback, pluginResult);
            }
        }, throwableConsumer(callback));
    }
}
