/*
 * Binds one device by its MAC through SafeguardServerDataSource and reduces the reply to a device
 * id plus type id. The constructor fixes the name, model and type id. buildUseCaseObservable takes
 * the MAC, wraps all four values in a one-entry BindRequest, logs it as JSON and maps the server
 * reply into ResponseValue. Any failed check in the mapping throws, and the Observable then
 * delivers an error instead of a value.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.data.usercase;

import com.google.gson.Gson;
import com.galdarix.uhome.uplus.base.RxUseCase;
import com.galdarix.uhome.uplus.plugin.usdkplugin.data.safeguardserver.SafeguardServerDataSource;
import com.galdarix.uhome.uplus.plugin.usdkplugin.data.safeguardserver.SafeguardServerRepository;
import com.galdarix.uhome.uplus.plugin.usdkplugin.data.safeguardserver.request.BindRequest;
import com.galdarix.uhome.uplus.plugin.usdkplugin.data.safeguardserver.response.BindResponse;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class BindBySafeguard
        extends RxUseCase<String, BindBySafeguard.ResponseValue> {
    /**
     * Created once per use case instance, so every call to buildUseCaseObservable goes through
     * this one repository.
     */
    private final SafeguardServerDataSource dataSource = new SafeguardServerRepository();
    private String appTypeName;
    private String prodNo;
    private String typeId;

    public BindBySafeguard(String appTypeName, String prodNo, String typeId) {

        this.appTypeName = appTypeName;
        this.prodNo = prodNo;
        this.typeId = typeId;

    }

    @Override
    protected Observable<ResponseValue> buildUseCaseObservable(String macId) {
        BindRequest.DeviceBindInfo deviceBindInfo = new BindRequest.DeviceBindInfo();
        deviceBindInfo.setDeviceMac(macId);
        deviceBindInfo.setDeviceName(appTypeName);
        deviceBindInfo.setDeviceUModel(prodNo);
        deviceBindInfo.setDeviceTypeid(typeId);

        List<BindRequest.DeviceBindInfo> deviceBindInfoList = new ArrayList<>();
        deviceBindInfoList.add(deviceBindInfo);
        BindRequest bindRequests = new BindRequest();
        bindRequests.setDeviceBindInfos(deviceBindInfoList);
        UsdkPluginLog.logger().debug("BindingDevice BindBySafeguard parameter={}", new Gson().toJson(bindRequests));
        Observable<ResponseValue> responseValueObservable = dataSource.bindDevice(bindRequests).map(bindResponse -> {
            UsdkPluginLog.logger().debug("BindingDevice BindBySafeguard result={},{}", bindResponse.getRetCode(), bindResponse.getRetInfo());
            // Any code other than "00000" fails the bind, even when data is present.
            if (!"00000".equals(bindResponse.getRetCode())) {
                throw new Exception("BindBySafeguard is error code " + bindResponse.getRetCode());
            }
            BindResponse.Data data = bindResponse.getData();
            if (data == null) {
                throw new Exception("BindBySafeguard is error data is null");
            }
            List<BindResponse.BindResultInfo> bindResultInfo = data.getBindResultInfo();
            // A null or empty result list is an error, so the get(0) below never runs on an empty
            // list.
            if (bindResultInfo == null || bindResultInfo.isEmpty()) {
                throw new Exception("BindBySafeguard is error list is null");
            }
            // Only the first result is read, matching the single entry sent; any further results
            // are ignored.
            BindResponse.BindResultInfo bindResultInfo1 = bindResultInfo.get(0);
            ResponseValue responseValue = new ResponseValue();
            responseValue.setDeviceId(bindResultInfo1.getDeviceId());
            // The type id is echoed from the request built above, not taken from the server reply.
            responseValue.setTypeId(deviceBindInfo.getDeviceTypeid());
            return responseValue;
        });
        return responseValueObservable;
    }

    @Getter
    @Setter
    public static class ResponseValue implements RxUseCase.ResponseValue {
        private String deviceId;
        private String typeId;
    }
}
