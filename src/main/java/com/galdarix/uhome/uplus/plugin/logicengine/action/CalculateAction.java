/*
 * Feeds the parsed commands to the engine's calculate step on the io scheduler and answers on the
 * main thread. On success the answer is the engine's whole attribute list. An unsuccessful result
 * is forwarded as is, and an error goes through sendError.
 */
package com.galdarix.uhome.uplus.plugin.logicengine.action;

import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONObject;

/**
 * "calculateForLogicEngine": adds the commands to the engine's pending command (a new one unless
 * "isNew" is false) without sending; the answer holds the attributes as they would become.
 */
public class CalculateAction extends LogicEnginePluginAction {
    public static final String ACTION = "calculateForLogicEngine";

    public CalculateAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected void execute(final LogicEngine engine, JSONObject arguments) {
        List<Command> commands = parseCommands(arguments);
        // A null from parseCommands rejects the call with 900003 before the engine is touched.
        if (commands == null) {
            onResult(createFailureResult("900003", "非法参数错误"));
            return;
        }
        // "isNew" defaults to true when the key is absent.
        engine.calculate(commands, arguments.optBoolean("isNew", true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccessful()) {
                        // The attribute list is read only after calculate succeeds, so it reflects
                        // the commands just calculated.
                        onResult(createSuccessResult(attributesToJson(engine.getAttributeList())));
                    } else {
                        sendResult(result);
                    }
                }, this::sendError);
    }
}
