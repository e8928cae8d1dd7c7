/*
 * Updates a device's router SSID, password and BSSID through the device toolkit, as a quick-bind
 * action whose quick action is set in the constructor. The inner quick action reads the params,
 * records the device id, starts a QCGioTrace and returns the toolkit's update observable with a
 * progress listener. Each progress callback becomes an onUpdateRouterInfo JavaScript notification
 * run on the stored H5 page. On success the trace ends as successful and a success result is sent.
 * On a device error the overridden hook ends the trace with the error code.
 */
package com.galdarix.uhome.nebula.device.action;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5Page;
import com.galdarix.uhome.nebula.base.NebulaLog;
import com.galdarix.uhome.nebula.common.UpNebulaException;
import com.galdarix.uhome.nebula.device.UpDeviceJsonAdapter;
import com.galdarix.uhome.nebula.device.report.NotifyUpdateRouterSsidProgress;
import com.galdarix.uhome.nebula.device.util.QCGioTrace;
import com.galdarix.uhome.nebula.util.CommonResultHelper;
import com.galdarix.uhome.nebula.util.NebulaHelper;
import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpRouterInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.outinterface.UpdateRouterSsIdProgressListener;

import io.reactivex.Observable;

/**
 * @description:更新路由器信息
 */
public class UpdateRouterInfo extends QuickBindAction<String> {

    private H5Page h5Page;

    public UpdateRouterInfo(UpDeviceJsonAdapter jsonAdapter, UpDeviceCenter deviceCenter,
                            H5Page h5Page) {
        super(jsonAdapter, deviceCenter);
        this.h5Page = h5Page;
        // handleQuickBindErrorForGio later casts this same object back to reach its error handler.
        this.setQuickAction(new UpdateRouterInfoQuickAction());
    }

    @Override

    public void handleQuickBindErrorForGio(String errCode){
        NebulaLog.logger().info("UpdateRouterInfo handleQuickBindErrorForGio errCode = {}", errCode);
        // The type check guards the cast: if a different quick action were set, the error would
        // only be logged.
        if (this.quickAction instanceof  UpdateRouterInfoQuickAction) {
            ((UpdateRouterInfoQuickAction)this.quickAction).handleQuickBindError(errCode);
        }
    }

    /**
     * This field lambda runs the notification on whatever h5Page this instance holds when progress
     * arrives. A null progress is logged and dropped, so the page receives nothing for it.
     */
    private UpdateRouterSsIdProgressListener listener = progress -> {
        if (progress == null) {
            NebulaLog.logger()
                    .error("UpDeviceModule/UpdateRouterSsIdProgressListener/updateProgress fail, updateProgress is null, return");
            return;
        }
        NebulaLog.logger()
                .info("UpDeviceModule/UpdateRouterSsIdProgressListener/updateProgress progress:{}", progress);
        final NotifyUpdateRouterSsidProgress notify = new NotifyUpdateRouterSsidProgress();
        notify.setName("onUpdateRouterInfo");
        notify.setUpdateProgress(progress);
        String javaScript = notify.createJavaScript();

        runJavaScript(javaScript, h5Page);
    };

    public class UpdateRouterInfoQuickAction implements QuickAction<String> {

        /**
         * Holds the id from the most recent executeQuickBindOperate. The success and error
         * handlers use it to find the trace, so they rely on that call having run first.
         */
        private String deviceIdForGio;

        @Override
        public Observable<UpDeviceResult<String>> executeQuickBindOperate(H5Event h5Event, UpDeviceToolkit deviceToolkit)
                throws UpNebulaException {
            final String deviceId = NebulaHelper.optString(h5Event.getParam(), "deviceId");
            deviceIdForGio = deviceId;
            final JSONObject routerInfoJson = NebulaHelper.optJsonObject(h5Event.getParam(), "routerInfo");

            UpRouterInfo routerInfo = new UpRouterInfo();
            routerInfo.setSsId(routerInfoJson.getString("ssid"));
            routerInfo.setPassword(routerInfoJson.getString("password"));
            routerInfo.setBssId(routerInfoJson.getString("bssid"));
            // The password is replaced by a fixed mask in the log, while ssid and bssid are logged
            // as received.
            NebulaLog.logger().info("UpdateRouterInfo.execute, deviceId = {}, ssid = {}, bssid = {}, password = {}",
                    deviceId,
                    routerInfo.getSsId(),
                    routerInfo.getBssId(),
                    "******");

            QCGioTrace.getInstance(deviceId).gioTraceUpdateRouterInfoStart();
            // The raw cast adapts the toolkit's observable to the declared UpDeviceResult<String>
            // return type; the element type is not checked at run time.
            return (Observable) deviceToolkit.updateRouterSsId(deviceId, routerInfo, listener);
        }

        @Override
        public void handleQuickBindResult(String result, UpDeviceJsonAdapter jsonAdapter, H5Event h5Event, H5BridgeContext moduleContext) {
            NebulaLog.logger().info("action: {}, out: {}", h5Event.getAction(), result);
            // The update trace is closed with the success code and a binding result is recorded
            // against the page's activity before the success result goes to the page.
            QCGioTrace.getInstance(deviceIdForGio).gioTraceUpdateRouterInfoEnd(QCGioTrace.RESULT_CODE_SUCCESS);
            QCGioTrace.getInstance(deviceIdForGio).gioTraceBindingResult(h5Event.getActivity(), QCGioTrace.UPDATE_ROUTER_INFO_SUCCESS);
            moduleContext.sendBridgeResult(CommonResultHelper
                    .obtainSuccessResult(result));
        }

        public void handleQuickBindError(String errCode){
            NebulaLog.logger().info("UpdateRouterInfo handleQuickBindError errCode = {}", errCode);
            // Reached only through handleQuickBindErrorForGio, which the base error consumer calls
            // just for UpDeviceException. Other failures leave this trace unclosed here.
            QCGioTrace.getInstance(deviceIdForGio).gioTraceUpdateRouterInfoEnd(errCode);
        }
    }
}
