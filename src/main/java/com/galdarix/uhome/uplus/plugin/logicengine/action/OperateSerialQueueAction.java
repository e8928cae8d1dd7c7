package com.galdarix.uhome.uplus.plugin.logicengine.action;

import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.json.JSONObject;

/**
 * "operateSerialQueueForLogicEngine": the operation waits in the operate queue until every
 * earlier one got the device's answer; CleanOperateSerialQueueAction drops the ones still waiting.
 */
public class OperateSerialQueueAction extends OperateAction {
    public static final String ACTION = "operateSerialQueueForLogicEngine";
    static final CompositeDisposable PENDING = new CompositeDisposable();

    public OperateSerialQueueAction(PluginPlatform platform, Scheduler operateScheduler) {
        super(platform, operateScheduler);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected void execute(LogicEngine engine, JSONObject arguments) {
        final List<Command> commands = parseCommands(arguments);
        Disposable[] self = new Disposable[1];
        // blocks the operate thread until the device answered, so the next one waits
        self[0] = Observable.fromCallable(() -> operation(engine, commands).blockingLast())
                .subscribeOn(operateScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    if (self[0] != null) {
                        PENDING.delete(self[0]);
                    }
                })
                .subscribe(this::sendResult, this::sendError);
        PENDING.add(self[0]);
    }

    /**
     * Drops the operations still waiting; they get no answer.
     */
    static void clean() {
        PENDING.clear();
    }
}
