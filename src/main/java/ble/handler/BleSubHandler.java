/*
 * Routes UcomGenTTNotify messages by business type and also serves as the base class for
 * type-specific handlers. History and real-time types go straight to BleNotifier as raw frames.
 * Every other type is looked up in a static registry filled by registerBleSubHandler, which stores
 * each subclass (for example ApListHandler, under BIZ_TYPE_AP_LIST) by the value its getBizType
 * returns.
 */
package ble.handler;

import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.json.notify.UcomGenTTNotify;

import app.listener.SubModuleHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BleSubHandler extends SubModuleHandler {

    public static final int BIZ_TYPE_HISTORY = 0x2001;
    public static final int BIZ_TYPE_REAL_TIME = 0x2002;
    public static final int BIZ_TYPE_AP_LIST = 0x2101;

    public static final Map<Integer, BleSubHandler> subHandlers = new ConcurrentHashMap<>();

    @Override
    public void handleSubNotify(UcomGenTTNotify notify) {
        uSDKLogger.d("BleRealTimeDataHandler : %s", notify);
        final int bizType = notify.getTtBizType();
        // These two types bypass the registry, so a handler registered under 0x2001 or 0x2002 is
        // never called.
        if (bizType == BIZ_TYPE_HISTORY || bizType == BIZ_TYPE_REAL_TIME) {
            BleNotifier.getInstance().onRawFrame(
                notify.getDevId(),
                Base64.decode(notify.getTtData(), Base64.DEFAULT)
            );
        } else {
            BleSubHandler handler = subHandlers.get(notify.getTtBizType());
            if (handler == null) {
                // Logs the type in hex together with the registry size; for example, type 0x2103
                // with one handler registered logs "Unknown bizType[0x2103] 1".
                uSDKLogger.e("Unknown bizType[0x%04x] %d",
                notify.getTtBizType(), subHandlers.size());
            } else {
                handler.handleBleWork(notify.getDevId(), notify.getTtData());
            }
        }
    }

    @Override
    public Integer getModule() {
        return 2;
    }

    public Integer getBizType() {
        return 0;
    }

    /**
     * Creates the handler through its no-argument constructor. A later registration for the same
     * type replaces the earlier one, and a class that cannot be instantiated is logged and
     * skipped.
     */
    public static void registerBleSubHandler(Class<? extends BleSubHandler> cls) {
        if (cls == null) {
            uSDKLogger.w("handler class is null.");
            return;
        }
        try {
            BleSubHandler handler = cls.newInstance();
            if (handler.getBizType() == null) {
                uSDKLogger.w("Invalid handler, BizType is null.");
                return;
            }
            subHandlers.put(handler.getBizType(), handler);
        } catch (Exception e) {
            uSDKLogger.w("registerBleSubHandler error " + cls);
        }
    }

    public void handleBleWork(String devId, String base64Data) {}
}
