/*
 * Registers a fixed set of bridge action names with the H5 event filter and answers H5 calls for
 * them. onPrepare must run first, because it fills actionCreatorMap with factories and creates the
 * shared UpSystemPlugin before any event arrives. handleEvent routes each action either to
 * execute, which builds a fresh plugin action per call and relays its callback result through the
 * bridge context, or to local handlers that toggle window flags or answer directly. A processBack
 * call also records whether later physical back presses count as handled. onRelease clears the
 * secure flag on the activity last touched by a window-flag handler.
 */
package com.galdarix.uhome.nebula.base;

import android.app.Activity;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.galdarix.uhome.nebula.base.action.NebulaCreateShortCut;
import com.galdarix.uhome.nebula.base.action.NebulaGetAppLanguage;
import com.galdarix.uhome.nebula.base.action.NebulaGetValueFromLocal;
import com.galdarix.uhome.nebula.base.action.NebulaIsSupportInfrared;
import com.galdarix.uhome.nebula.base.action.NebulaProcessBack;
import com.galdarix.uhome.nebula.base.action.NebulaSaveValueToLocal;
import com.galdarix.uhome.nebula.base.action.NebulaSendInfraredCommand;
import com.galdarix.uhome.nebula.base.action.NebulaSetAppLanguage;
import com.galdarix.uhome.nebula.base.action.NebulaSystemPluginSetter;
import com.galdarix.uhome.nebula.channel.BaseModuleForCustomChannel;
import com.galdarix.uhome.nebula.channel.MessageReceiver;
import com.galdarix.uhome.nebula.util.CommonResultHelper;
import com.galdarix.uhome.nebula.util.NebulaHelper;
import com.galdarix.uhome.uplus.plugins.core.UpPluginActionCreator;
import com.galdarix.uhome.uplus.plugins.core.UpPluginHelper;
import com.galdarix.uhome.uplus.plugins.system.UpSystemPlugin;
import com.galdarix.uhome.uplus.plugins.system.action.UpSystemPluginAction;

import java.util.HashMap;
import java.util.Map;

public class UpBaseModule extends BaseModuleForCustomChannel implements MessageReceiver{
    public final static String GET_APP_LANGUAGE = "getAppLanguage";
    public final static String SET_APP_LANGUAGE = "setAppLanguage";
    public final static String GET_VALUE_FROM_LOCAL = "getValueFromLocal";
    public final static String SAVE_VALUE_TO_LOCAL = "saveValueToLocal";
    public final static String PROCESS_BACK = "processBack";
    public final static String GET_NEBULA_RUNTIME_VERSION = "getNebulaRuntimeVersion";
    public final static String CREATE_DESKTOP_SHORTCUT = "createDesktopShortcut";
    public final static String IS_SUPPORT_INFRARED = "isSupportInfrared";
    public final static String SEND_INFRARED_COMMAND = "sendInfraredCommand";
    public final static String SET_SCREEN_SECURE = "setScreenSecure";
    public final static String PREVENT_AUTOMATIC_LOCKSCREEN = "preventAutomaticLockScreen";

    /**
     * Action name to factory, filled only in onPrepare; getNebulaRuntimeVersion, setScreenSecure
     * and preventAutomaticLockScreen are absent because they are answered locally instead of
     * through execute.
     */
    private Map<String, UpPluginActionCreator<UpSystemPluginAction>> actionCreatorMap;

    /**
     * Return value of handleEvent; each routed branch sets it, it keeps its value between calls,
     * and it becomes false for actions that neither switch knows.
     */
    private boolean handleStatus = false;
    /**
     * Set from the "process" flag of the last processBack call (default false) and returned for
     * h5PagePhysicalBack, so a page that never sent processBack leaves physical back presses
     * reported as unhandled by this module.
     */
    private boolean isHandlePhysical = false;

    /**
     * Activity whose window flags this module last changed; onRelease reads it to clear
     * FLAG_SECURE.
     */
    private Activity activity;
    private UpSystemPlugin upSystemPlugin;

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        // Rebuilt on each onPrepare; keys must match the constants that the switches in
        // handleEvent and handleEventAction pass to execute, or execute answers with an invalid
        // result.
        actionCreatorMap = new HashMap<>();
        actionCreatorMap.put(GET_APP_LANGUAGE, NebulaGetAppLanguage::new);
        actionCreatorMap.put(SET_APP_LANGUAGE, NebulaSetAppLanguage::new);
        actionCreatorMap.put(GET_VALUE_FROM_LOCAL, NebulaGetValueFromLocal::new);
        actionCreatorMap.put(SAVE_VALUE_TO_LOCAL, NebulaSaveValueToLocal::new);
        actionCreatorMap.put(PROCESS_BACK, NebulaProcessBack::new);
        actionCreatorMap.put(CREATE_DESKTOP_SHORTCUT, NebulaCreateShortCut::new);
        actionCreatorMap.put(IS_SUPPORT_INFRARED, NebulaIsSupportInfrared::new);
        actionCreatorMap.put(SEND_INFRARED_COMMAND, NebulaSendInfraredCommand::new);

        upSystemPlugin = new UpSystemPlugin();
        addAction(filter);
    }

    private void addAction(H5EventFilter filter) {
        // This name has no constant; the literal must match the cases in handleEvent and
        // onReceive.
        filter.addAction("h5PagePhysicalBack");
        filter.addAction(GET_NEBULA_RUNTIME_VERSION);
        filter.addAction(PROCESS_BACK);
        filter.addAction(GET_APP_LANGUAGE);
        filter.addAction(SET_APP_LANGUAGE);
        filter.addAction(SAVE_VALUE_TO_LOCAL);
        filter.addAction(GET_VALUE_FROM_LOCAL);
        filter.addAction(SET_SCREEN_SECURE);
        filter.addAction(CREATE_DESKTOP_SHORTCUT);
        filter.addAction(IS_SUPPORT_INFRARED);
        filter.addAction(SEND_INFRARED_COMMAND);
        filter.addAction(PREVENT_AUTOMATIC_LOCKSCREEN);
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        NebulaLog.logger().info("module: {}, action: {}, param: {}", getClass().getSimpleName(), event.getAction(), event.getParam());

        // Actions are split across two switches; anything not listed here goes to
        // handleEventAction, which sets handleStatus itself.
        switch (event.getAction()) {
            case GET_APP_LANGUAGE:
                execute(event, context, GET_APP_LANGUAGE);
                handleStatus = true;
                break;
            case SET_APP_LANGUAGE:
                execute(event, context, SET_APP_LANGUAGE);
                handleStatus = true;
                break;
            case SAVE_VALUE_TO_LOCAL:
                execute(event, context, SAVE_VALUE_TO_LOCAL);
                handleStatus = true;
                break;
            case GET_VALUE_FROM_LOCAL:
                execute(event, context, GET_VALUE_FROM_LOCAL);
                handleStatus = true;
                break;
            case "h5PagePhysicalBack":
                // Pushes "back" to the page and returns at once, bypassing handleStatus entirely.
                sendBackEventListener(h5Page);
                return isHandlePhysical;
            case PROCESS_BACK:
                // Stores the process flag first, then still runs the NebulaProcessBack action like
                // the other mapped actions.
                getProcess(event);
                execute(event, context, PROCESS_BACK);
                handleStatus = true;
                break;
            default:
                handleEventAction(event, context);
                break;
        }
        return handleStatus;
    }

    private void handleEventAction(H5Event event, H5BridgeContext context) {
        switch (event.getAction()) {
            case GET_NEBULA_RUNTIME_VERSION:
                getNebulaRuntimeVersion(context);
                handleStatus = true;
                break;
            case CREATE_DESKTOP_SHORTCUT:
                execute(event, context, CREATE_DESKTOP_SHORTCUT);
                handleStatus = true;
                break;
            case IS_SUPPORT_INFRARED:
                execute(event, context, IS_SUPPORT_INFRARED);
                handleStatus = true;
                break;
            case SEND_INFRARED_COMMAND:
                execute(event, context, SEND_INFRARED_COMMAND);
                handleStatus = true;
                break;
            case SET_SCREEN_SECURE:
                setScreenSecure(event, context);
                handleStatus = true;
                break;
            case PREVENT_AUTOMATIC_LOCKSCREEN:
                preventAutomaticLockScreen(event, context);
                handleStatus = true;
                break;
            default:
                // Unknown actions make handleEvent return false.
                handleStatus = false;
                break;
        }
    }

    private void setScreenSecure(H5Event event, H5BridgeContext context) {
        // A missing "secure" param defaults to false and clears FLAG_SECURE; for example
        // {"secure":true} adds the flag instead.
        final boolean isSecure = NebulaHelper.optBoolean(event.getParam(), "secure", false);
        activity = event.getActivity();
        if (isSecure) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Replies with a success result built from an empty string; the flag change itself is not
        // checked.
        JSONObject obj = CommonResultHelper.obtainSuccessResult("");
        NebulaLog.logger().info("H5 {},out:{}", event.getAction(), obj);
        context.sendBridgeResult(obj);
    }

    private void preventAutomaticLockScreen(H5Event event, H5BridgeContext context) {
        // A missing "prevent" param defaults to false, so an empty param clears
        // FLAG_KEEP_SCREEN_ON.
        final boolean isPrevent = NebulaHelper.optBoolean(event.getParam(), "prevent", false);
        activity = event.getActivity();
        if (isPrevent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        JSONObject obj = CommonResultHelper.obtainSuccessResult("");
        NebulaLog.logger().info("H5 {},out:{}", event.getAction(), obj);
        context.sendBridgeResult(obj);
    }

    private void execute(final H5Event event, final H5BridgeContext context, String action) {
        // A null creator means the action was routed here but never registered in onPrepare.
        final UpPluginActionCreator<UpSystemPluginAction> creator = actionCreatorMap.get(action);
        if (creator == null) {
            NebulaLog.logger().error("Not support action='" + action + "'");
            JSONObject obj = NebulaHelper.convertJsonObject(UpPluginHelper.createJsonResult(UpPluginHelper.createInvalidResult("Not support action='" + action + "'")));
            NebulaLog.logger().info("H5 {},out:{}", event.getAction(), obj);
            context.sendBridgeResult(obj);
        } else {
            // A new action object is built per call, so no action state carries between
            // invocations; actions of these two types also receive the event's activity.
            UpSystemPluginAction systemPluginAction = creator.create();
            if (systemPluginAction instanceof NebulaSystemPluginSetter) {
                ((NebulaSystemPluginSetter) systemPluginAction).setActivity(event.getActivity());
            }
            if (systemPluginAction instanceof NebulaCreateShortCut) {
                ((NebulaCreateShortCut) systemPluginAction).setActivity(event.getActivity());
            }
            // Every action shares the single UpSystemPlugin created in onPrepare as its delegate.
            systemPluginAction.setDelegate(upSystemPlugin);
            // The callback ignores code and msg and forwards only obj, converted to a fastjson
            // object, as the bridge result.
            systemPluginAction.setCallback((code, obj, msg) -> {
                JSONObject jsonObject = NebulaHelper.convertJsonObject(obj);
                NebulaLog.logger().info("H5 {},out:{}", event.getAction(), jsonObject);
                context.sendBridgeResult(jsonObject);
            });
            systemPluginAction.execute(event, event);
        }
    }

    private void sendBackEventListener(H5Page h5Page) {
        NebulaLog.logger().info("sendBackEventListener: back key is clicked, process: {}", isHandlePhysical);
        // Uses the inherited h5Page field; with no page attached the back press is only logged.
        if (h5Page != null) {
            NebulaLog.logger().info("H5 {},out:null", "back");
            // Pushes a "back" event with no data and no callback to the web side.
            h5Page.getBridge().sendDataWarpToWeb("back", null, null);
        }
    }

    private void getProcess(H5Event event) {
        isHandlePhysical = NebulaHelper.optBoolean(event.getParam(), "process", false);
    }

    private void getNebulaRuntimeVersion(H5BridgeContext context) {
        // Answers success built from an empty string; no version value is included in the result.
        JSONObject obj = CommonResultHelper.obtainSuccessResult("");
        NebulaLog.logger().info("H5 getNebulaRuntimeVersion,out:{}", obj);
        context.sendBridgeResult(obj);
    }

    @Override
    public void onRelease() {
        super.onRelease();

        // activity stays null unless setScreenSecure or preventAutomaticLockScreen ran; only
        // FLAG_SECURE is cleared here, not FLAG_KEEP_SCREEN_ON.
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onReceive(String eventName, JSONObject param) {
        NebulaLog.logger().error("module onReceive eventName = {},param={}", eventName, param);
        // Only h5PagePhysicalBack is acted on; other event names are logged and ignored, and
        // unlike handleEvent this path reports no handled status.
        switch (eventName) {
            case "h5PagePhysicalBack":
                sendBackEventListener(h5Page);
                break;
        }
    }
}
