/*
 * Gives each user plugin action one way to answer. Success results carry the plugin's success code
 * with the given data, failures carry a code and text, and throwableConsumer turns any throwable
 * from the action's work into one of these failures. The constructor calls init on the user
 * manager before setting the platform. The get...Exception methods only build exceptions; a
 * subclass throws or passes them on, and throwableConsumer later unpacks their code and info.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin.action;

import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.exception.UpException;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.Log;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.UpPluginErrors;
import com.galdarix.uhome.uplus.plugin.upuserplugin.UpPluginUserManager;

import org.json.JSONObject;

/**
 * Base of the user plugin's actions: success and failure results with the plugin's codes, and the
 * user domain's errors (not logged in, logging in, data not refreshed yet) as UpExceptions.
 */
public abstract class UpUserPluginAction extends UpPluginAction {

    public UpUserPluginAction(PluginPlatform pluginPlatform) {
        UpPluginUserManager.getInstance().init();
        setPluginPlatform(pluginPlatform);
    }

    @Override
    protected <ExtraData> JSONObject createSuccessResult(ExtraData extraData) {
        // Overrides the base so success always uses the plugin's SUCCESS code and text.
        return ResultUtil.createJsonResult(UpPluginErrors.ExtraCode.SUCCESS, UpPluginErrors.ExtraInfo.SUCCESS, extraData);
    }

    protected <ExtraData> void invokeSuccessResult(ExtraData extraData) {
        onResult(createSuccessResult(extraData));
    }

    protected void invokeFailureResult(String extraCode, String extraInfo) {
        onResult(createFailureResult(extraCode, extraInfo));
    }

    /**
     * Maps the base code to the plugin's code: SUCCESS and INVALID keep their own, any other value
     * becomes FAILURE.
     */
    protected void invokeFailureResult(UpBaseCode code, String extraInfo) {
        String extraCode;
        switch (code) {
            case SUCCESS:
                extraCode = UpPluginErrors.ExtraCode.SUCCESS;
                break;
            case INVALID:
                extraCode = UpPluginErrors.ExtraCode.INVALID;
                break;
            default:
                extraCode = UpPluginErrors.ExtraCode.FAILURE;
                break;
        }
        invokeFailureResult(extraCode, extraInfo);
    }

    /**
     * An UpException answers with its own code and info; anything else is an unknown error.
     */
    protected void throwableConsumer(Throwable throwable) {
        Log.logger().warn("action = {} failed: {}", getAction(), throwable.getMessage());
        if (throwable instanceof UpException) {
            UpException exception = (UpException) throwable;
            // The exception's own code and info reach the page unchanged, for example 110001 from
            // getUserNotLoginException.
            invokeFailureResult(exception.getExtraCode(), exception.getExtraInfo());
        } else {
            invokeFailureResult(UpPluginErrors.ExtraCode.UNKNOWN, UpPluginErrors.ExtraInfo.UNKNOWN);
        }
    }

    /**
     * Built, not thrown: the caller decides whether to throw it or pass it to throwableConsumer.
     */
    protected UpException getUserNotLoginException() {
        return new UpException("110001", "用户未登录");
    }

    protected UpException getUserDataNotCompletedException() {
        return new UpException("110002", "用户数据未刷新完成");
    }

    protected UpException getLoginingException() {
        return new UpException("110005", "用户正在登录中");
    }

    /**
     * Uses the shared plugin code for bad arguments rather than a user-domain code.
     */
    protected UpException getIllegalArgumentException() {
        return new UpException(UpPluginErrors.ExtraCode.ILLEGAL_ARGUMENT, UpPluginErrors.ExtraInfo.ILLEGAL_ARGUMENT);
    }
}
