/*
 * Decodes general notifications pushed from the cloud. handleSubNotify accepts only tt business
 * type 3: it Base64-decodes the payload, parses the JSON into an entity, and passes it to
 * dispatchEntity, which routes on the entity's own business type. Type 9 is decoded a second time
 * and reported as a device network quality level change. Any other type goes to a sub handler
 * looked up in a static table filled by registerHandler. Sub handlers supply their key through
 * getBizType and receive the data through handleData.
 */
package app.listener;

import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.control.base.json.entity.DeviceNewQualityLevelEntity;
import com.galdarix.uhome.control.base.json.entity.UcomFromCloudEntity;
import com.galdarix.uhome.control.base.json.notify.UcomGenTTNotify;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloudUcomGeneralHandler extends SubModuleHandler {

    private static final int BIZ_TYPE_UCOM = 3;
    private static final int BIZ_TYPE_QUALITY = 9;

    /**
     * Keyed by business type and shared by every instance. Because it is a concurrent map,
     * registration and dispatch can run on different threads. Registering a second handler for the
     * same type replaces the first.
     */
    private static final Map<Integer, CloudUcomGeneralHandler> HANDLERS = new ConcurrentHashMap<>();

    @Override
    public Integer getModule() {
        return 1;
    }

    @Override
    public void handleSubNotify(UcomGenTTNotify notify) {
        uSDKLogger.d("CloudUcomGeneralHandle : %s", notify);
        if (notify.getTtBizType() == BIZ_TYPE_UCOM) {
            String data = notify.getTtData();
            dispatchEntity(JSON.parseObject(Base64.decode(data, Base64.DEFAULT), UcomFromCloudEntity.class));
        } else {
            uSDKLogger.e("error bizType %d", notify.getTtBizType());
        }
    }

    /**
     * The default is 0, not null, so a subclass that does not override this is registered under
     * key 0.
     */
    protected Integer getBizType() {
        return 0;
    }

    /**
     * No-op by default. Subclasses receive the entity's data string as delivered (not
     * Base64-decoded here) and the device id.
     */
    protected void handleData(String data, String devId) {
    }

    /**
     * 注册{@link CloudUcomGeneralHandler}的子处理器, 以其BizType为键
     * <p>
     * register {@link CloudUcomGeneralHandler}'s sub handlers, keyed by their BizType
     *
     * @param handleClass 子处理器类
     */
    public static void registerHandler(Class<? extends CloudUcomGeneralHandler> handleClass) {
        if (handleClass == null) {
            uSDKLogger.w("handler class is null.");
            return;
        }
        try {
            // Needs an accessible no-argument constructor. Any reflection or constructor exception
            // is caught below and only logged, so that handler is simply not registered.
            CloudUcomGeneralHandler handler = handleClass.newInstance();

            if (handler.getBizType() == null) {
                uSDKLogger.w("Invalid handler, BizType is null.");
                return;
            }
            HANDLERS.put(handler.getBizType(), handler);
        } catch (Exception e) {
            uSDKLogger.w("registerCloudSubHandler error " + handleClass);
        }
    }

    private void dispatchEntity(UcomFromCloudEntity entity) {
        if (entity == null) {
            return;
        }
        int busType = entity.getBusinType();
        uSDKLogger.d("CloudUcomGeneralHandle BusinType=%d", busType);
        // Type 9 is handled inline and never through the table, so a handler registered under 9 is
        // never reached.
        if (busType == BIZ_TYPE_QUALITY) {
            String qualityS = entity.getData();
            DeviceNewQualityLevelEntity dnqle = JSON.parseObject(
                    Base64.decode(qualityS, Base64.DEFAULT), DeviceNewQualityLevelEntity.class);
            if (dnqle == null) {
                return;
            }
            ControlBaseNotifier.getInstance().notifyDevNetQualityLevelChange(dnqle.getId(),
                    dnqle.getQualityLevel());
        } else {
            Map<Integer, CloudUcomGeneralHandler> handlers = HANDLERS;
            // The int busType is autoboxed to match the Integer keys. An unregistered type is
            // logged with the table size and dropped.
            CloudUcomGeneralHandler handler = handlers.get(busType);
            if (handler == null) {
                uSDKLogger.e("Unknown busType %d %d", busType, handlers.size());
                return;
            }
            handler.handleData(entity.getData(), entity.getDevId());
        }
    }
}
