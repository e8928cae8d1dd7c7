/*
 * Routes UcomGenTT notifies to subclass handlers kept in a shared static map keyed by module
 * number. registerSubHandler creates each subclass by reflection and stores it under its getModule
 * value; handleReceive maps the notify's bizType to a module with toModule, looks up that handler
 * and calls its handleSubNotify. Registration must happen before notifies arrive, or they are
 * logged as unknown.
 */
package app.listener;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.json.notify.UcomGenTTNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import java.util.HashMap;
import java.util.Map;

/**
 * ucomGenTT模块处理器管理器
 */

//通过ucom下发的ucomgentt消息处理

public class SubModuleHandler extends NotifyHandler {
    public static final int MODULE_ONE = 0x001;
    public static final int MODULE_TWO = 0x002;


    /**
     * Holds at most one handler per module key; it is filled only by registerSubHandler.
     */
    public static final Map<Integer, SubModuleHandler> handlers = new HashMap<>();


    public static void registerSubHandler(Class<? extends SubModuleHandler> subClz) {
        if (subClz == null) {
            uSDKLogger.w("handler class is null.");
            return;
        }

        try {
            // Needs an accessible no-argument constructor; any reflection failure lands in the
            // catch below and is only logged.
            SubModuleHandler handler = subClz.newInstance();
            if (handler.getModule() == null) {
                uSDKLogger.w("Invalid handler, bizType is null.");
                return;
            }

            // A duplicate module key keeps the first registered handler and logs a warning for the
            // newcomer.
            if (handlers.get(handler.getModule()) == null) {
                handlers.put(handler.getModule(), handler);
            } else {
                uSDKLogger.w("Module handler[%s] is already register.", handler);
            }
        } catch (Exception e) {
            uSDKLogger.e("registerSubHandler error", e);
        }
    }

    /**
     * Subclasses override this to choose the key they are stored under; toModule only ever yields
     * MODULE_ONE, MODULE_TWO or null.
     */
    public Integer getModule() {
        return 0;
    }

    @Override
    public void handleReceive(BasicNotify notify) {
        uSDKLogger.d("UcomGenTTNotifyHandler : %s", notify);

        try {
            UcomGenTTNotify ucomGenTTNotify = (UcomGenTTNotify) notify;

            // For example bizType 0x0003 gives MODULE_ONE, 0x2500 gives MODULE_TWO, and 0x3001
            // gives null after an error log.
            Integer module = toModule(ucomGenTTNotify.getTtBizType());

            uSDKLogger.w("UcomGenTTNotify, bizType[0x%04x], Module[0x%03x]",
                    ucomGenTTNotify.getTtBizType(), module);

            // With a null module nothing is dispatched, since toModule has already logged the
            // unknown bizType.
            if (module != null) {
                SubModuleHandler handler = handlers.get(module);
                if (handler != null) {
                    handler.handleSubNotify(ucomGenTTNotify);
                } else {
                    uSDKLogger.w("Unknown UcomGenTTNotify, bizType[0x%04x], Module[0x%03x]",
                            ucomGenTTNotify.getTtBizType(), module);
                }
            }

        } catch (Exception e) {
            uSDKLogger.e("UcomGenTTNotifyHandler err");
        }
    }

    public final Integer toModule(int bizType) {
        // The 0x2000 to 0x3000 range is inclusive at both ends.
        if (bizType == 0x0003) {
            return MODULE_ONE;
        } else if (bizType >= 0x2000 && bizType <= 0x3000) {
            return MODULE_TWO;
        }

        uSDKLogger.e("Unknown module, bizType[0x%03x].", bizType);

        return null;
    }


    /**
     * ucomGenTTNotify报文处理，默认不处理
     *
     * @param notify
     */
    public void handleSubNotify(UcomGenTTNotify notify) {
    }

    @Override
    public String toString() {
        // Used by the duplicate-registration warning to name the rejected handler and its key.
        return this.getClass().getCanonicalName() + "{ module: " + getModule() + "}";
    }
}
