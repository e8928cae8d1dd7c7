/*
 * Data source for the SeAsia region that reuses the OMS request and resource types. Each supported
 * query builds a request body, obtains a lazily created Retrofit API, and calls either the test or
 * the production method depending on isTestDataEnabled. A failed response becomes an
 * UpResourceException, and a successful one is converted into a list of UpResourceInfo. Lua,
 * custom, app function-model and batch queries emit NotSupportException. Status queries and load
 * reports finish at once without a network call.
 */
package com.galdarix.uhome.uplus.resource.source.seasia;

import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.seasia.SeAsiaServer;
import com.galdarix.uhome.uplus.resource.UpResourceCondition;
import com.galdarix.uhome.uplus.resource.UpResourceException;
import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.config.UpResourceConfig;
import com.galdarix.uhome.uplus.resource.config.UpResourceServerEnv;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceLoadedInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.source.UpResourceDataSourceBase;
import com.galdarix.uhome.uplus.resource.source.oms.UpOmsDevReqBody;
import com.galdarix.uhome.uplus.resource.source.oms.UpOmsResInfo;
import com.galdarix.uhome.uplus.resource.source.oms.UpOmsResReqBody;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 海外数据源.
 * 复用OMS接口的相关对象来标识请求与资源信息.
 */
public class SeAsiaResDataSource extends UpResourceDataSourceBase {

    /**
     * Caches the API instance after it is first built, so every later request reuses the same base
     * URL.
     */
    private final AtomicReference<SeAsiaResApi> seAsiaDeviceApiRef = new AtomicReference<>();

    public SeAsiaResDataSource(boolean testDataEnabled) {
        super(testDataEnabled);
    }

    /**
     * Defers the lookup until subscription, so the server environment is read when the first
     * request actually runs, not when the query method is called.
     */
    private synchronized Observable<SeAsiaResApi> getSeAsiaService() {
        return Observable.create(new ObservableOnSubscribe<SeAsiaResApi>() {
            @Override
            public void subscribe(ObservableEmitter<SeAsiaResApi> emitter) throws Exception {
                emitter.onNext(tryGetSeAsiaService());
                emitter.onComplete();
            }
        });
    }

    /**
     * Synchronized so that concurrent first subscribers build only one API instance. Once cached,
     * a later change of server environment is not picked up.
     */
    private synchronized SeAsiaResApi tryGetSeAsiaService() {
        SeAsiaResApi service = seAsiaDeviceApiRef.get();
        if (service == null) {
            UpResourceServerEnv env = UpResourceConfig.getInstance().getServerEnv();
            UpResourceLog.logger().info("tryGetSeAsiaService, UpRequestEnv: {}", env);
            // Only the test environment selects the test base URL; any other value, including
            // null, selects production.
            String baseUrl = env == UpResourceServerEnv.UpRequestEnvTest
                    ? "https://resources-test.example/sea/resources/"
                    : "https://resources.example/sea/resources/";
            service = UpCloud.getInstance().createRetrofitApi(SeAsiaServer.class, baseUrl, SeAsiaResApi.class);
            seAsiaDeviceApiRef.set(service);
        }
        return service;
    }


    @Override
    public Observable<List<UpResourceInfo>> searchDeviceResList(UpResourceCondition.DeviceCondition condition) {
        UpResourceType type = null;
        String model = null;
        String typeId = null;
        String prodNo = null;
        String typeCode = null;
        if (condition != null) {
            type = condition.getResourceType();
            model = condition.getModel();
            typeId = condition.getTypeId();
            prodNo = condition.getProdNo();
            typeCode = condition.getTypeCode();
        }
        if (type == null) {
            type = UpResourceType.ALL_RES;
        }
        String resType = type.getText();
        // The condition's type code goes into the body's device-type slot.
        final UpOmsDevReqBody body = new UpOmsDevReqBody(resType, model, typeId, prodNo, typeCode);
        // Captured for fixDeviceResType, so returned entries without a type inherit the type that
        // was queried.
        final String defResType = resType;
        return getSeAsiaService().flatMap(new Function<SeAsiaResApi, ObservableSource<SeAsiaResRespBody>>() {
            @Override
            public ObservableSource<SeAsiaResRespBody> apply(SeAsiaResApi seAsiaDeviceApi) throws Exception {
                return isTestDataEnabled() ? seAsiaDeviceApi.getTestDeviceResList(body) : seAsiaDeviceApi.getDeviceResList(body);
            }
        }).flatMap(new Function<SeAsiaResRespBody, ObservableSource<List<UpResourceInfo>>>() {
            @Override
            public ObservableSource<List<UpResourceInfo>> apply(SeAsiaResRespBody respBody) throws Exception {
                // A non-success response becomes an error that carries the server's code and
                // message. A success with null data gives an empty list, not an error.
                if (!respBody.isSuccess()) {
                    return Observable.error(createResourceException(respBody));
                }
                SeAsiaResRespBody.SeAsiaResPack responseData = respBody.getData();
                List<UpResourceInfo> result = parseOmsResPack(responseData);
                return Observable.just(result);
            }
        }).map(new Function<List<UpResourceInfo>, List<UpResourceInfo>>() {
            @Override
            public List<UpResourceInfo> apply(List<UpResourceInfo> resList) throws Exception {
                // Changes the entries in place and passes the same list on.
                fixDeviceResType(resList, defResType);
                return resList;
            }
        });
    }

    @Override
    public Observable<List<UpResourceInfo>> searchLuaDeviceResList(UpResourceCondition.DeviceCondition deviceCondition) {
        // Because of this exception type, RetryWithDelay fails immediately instead of retrying.
        return Observable.error(new UpResourceException.NotSupportException());
    }

    @Override
    public Observable<List<UpResourceInfo>> searchDeviceConfigResList(UpResourceCondition.DeviceCondition condition) {
        UpResourceType type = null;
        String model = null;
        String typeId = null;
        String prodNo = null;
        String typeCode = null;
        if (condition != null) {
            type = condition.getResourceType();
            model = condition.getModel();
            typeId = condition.getTypeId();
            prodNo = condition.getProdNo();
            typeCode = condition.getTypeCode();
        }
        if (type == null) {
            type = UpResourceType.ALL_RES;
        }
        String resType = type.getText();
        final UpOmsDevReqBody body = new UpOmsDevReqBody(resType, model, typeId, prodNo, typeCode);
        final String defResType = resType;
        return getSeAsiaService().flatMap(new Function<SeAsiaResApi, ObservableSource<SeAsiaResRespBody>>() {
            @Override
            public ObservableSource<SeAsiaResRespBody> apply(SeAsiaResApi seAsiaDeviceApi) throws Exception {
                return isTestDataEnabled() ? seAsiaDeviceApi.getTestDeviceCfgList(body) : seAsiaDeviceApi.getDeviceCfgList(body);
            }
        }).flatMap(new Function<SeAsiaResRespBody, ObservableSource<List<UpResourceInfo>>>() {
            @Override
            public ObservableSource<List<UpResourceInfo>> apply(SeAsiaResRespBody respBody) throws Exception {
                if (!respBody.isSuccess()) {
                    return Observable.error(createResourceException(respBody));
                }
                SeAsiaResRespBody.SeAsiaResPack responseData = respBody.getData();
                List<UpResourceInfo> result = parseOmsResPack(responseData);
                return Observable.just(result);
            }
        }).map(new Function<List<UpResourceInfo>, List<UpResourceInfo>>() {
            @Override
            public List<UpResourceInfo> apply(List<UpResourceInfo> resList) throws Exception {
                fixDeviceResType(resList, defResType);
                return resList;
            }
        });
    }

    @Override
    public Observable<List<UpResourceInfo>> searchDeviceCustomList(UpResourceCondition.DeviceCondition deviceCondition) {
        return Observable.error(new UpResourceException.NotSupportException());
    }

    @Override
    public Observable<List<UpResourceInfo>> searchAppFuncModelConfig(UpResourceCondition.DeviceCondition deviceCondition) {
        return Observable.error(new UpResourceException.NotSupportException());
    }

    /**
     * Gives each non-null entry whose type is blank the queried type. It does nothing when the
     * list is null or the queried type is blank.
     */
    private void fixDeviceResType(List<UpResourceInfo> resList, String defResType) {
        if (UpResourceHelper.isBlank(defResType)) {
            return;
        }
        if (resList == null || !UpResourceHelper.isNotBlank(defResType)) {
            return;
        }
        for (UpResourceInfo item : resList) {
            if (item == null) {
                continue;
            }
            if (UpResourceHelper.isBlank(item.getType())) {
                item.setType(defResType);
            }
        }
    }


    @Override
    public Observable<List<UpResourceInfo>> searchNormalResList(UpResourceCondition condition) {
        // Both a null condition and a condition without a resource type fall back to ALL_RES; a
        // null condition also leaves the name null.
        UpResourceType type = condition != null ? condition.getResourceType() : UpResourceType.ALL_RES;
        if (type == null) {
            type = UpResourceType.ALL_RES;
        }
        final UpOmsResReqBody body = new UpOmsResReqBody(type.getText());
        body.setName(condition != null? condition.getResourceName() : null);
        return getSeAsiaService().flatMap(new Function<SeAsiaResApi, ObservableSource<SeAsiaResRespBody>>() {
            @Override
            public ObservableSource<SeAsiaResRespBody> apply(SeAsiaResApi seAsiaDeviceApi) throws Exception {
                return isTestDataEnabled() ? seAsiaDeviceApi.getTestNormalResList(body) : seAsiaDeviceApi.getNormalResList(body);
            }
        }).flatMap(new Function<SeAsiaResRespBody, ObservableSource<List<UpResourceInfo>>>() {
            @Override
            public ObservableSource<List<UpResourceInfo>> apply(SeAsiaResRespBody respBody) throws Exception {
                // Logs every response, successful or not, at error level before the success check.
                UpResourceLog.logger().error("UpOmsResRespBody: {}", respBody);
                if (!respBody.isSuccess()) {
                    return Observable.error(createResourceException(respBody));
                }
                SeAsiaResRespBody.SeAsiaResPack responseData = respBody.getData();
                List<UpResourceInfo> result = parseOmsResPack(responseData);
                return Observable.just(result);
            }
        });
    }

    @Override
    public Observable<List<UpResourceInfo>> batchSearchNormalResList(UpResourceCondition condition) {
        return Observable.error(new UpResourceException.NotSupportException());
    }

    @Override
    public Observable<List<UpResourceInfo>> queryResStatusList(UpResourceCondition condition) {
        // Answers with an empty list and sends no request.
        return Observable.just(Collections.<UpResourceInfo>emptyList());
    }

    @Override
    public Observable<UpResourceResult> reportResLoadedInfo(List<UpResourceLoadedInfo> reportData) {
        // Reports success with a null payload and sends nothing to the server.
        return Observable.just(new UpResourceResult(UpResourceResult.ErrorCode.SUCCESS, null));
    }

    private UpResourceException createResourceException(SeAsiaResRespBody respBody) {
        // Carries the server's return code and message so callers can see why the query failed.
        return new UpResourceException(respBody.getRetCode(), respBody.getRetInfo());
    }

    private List<UpResourceInfo> parseOmsResPack(SeAsiaResRespBody.SeAsiaResPack omsResPack) {
        // A null pack is treated like a missing list and gives an empty result.
        List<UpOmsResInfo> omsResInfoList = omsResPack != null ? omsResPack.getInfoList() : null;
        return parseOmsInfoList(omsResInfoList);
    }

    private List<UpResourceInfo> parseOmsInfoList(List<UpOmsResInfo> omsResInfoList) {
        List<UpResourceInfo> result = new ArrayList<>();
        // Always returns a new mutable list, even for null or empty input, so the in-place type
        // fix after it can run safely.
        if (omsResInfoList == null || omsResInfoList.isEmpty()) {
            return result;
        }
        for (UpOmsResInfo omsResInfo : omsResInfoList) {
            UpResourceInfo resourceInfo = parseOmsInfo(omsResInfo);
            // Null entries in the server list are dropped, so the result can be shorter than the
            // input.
            if (resourceInfo != null) {
                result.add(resourceInfo);
            }
        }
        return result;
    }

    private UpResourceInfo parseOmsInfo(UpOmsResInfo omsResInfo) {
        if (omsResInfo == null) {
            return null;
        }
        // Only the fields set below are copied. resourceType, forceUpgrade, resRules, resStatus
        // and remoteUrl keep UpResourceInfo's defaults.
        UpResourceInfo resourceInfo = new UpResourceInfo();
        resourceInfo.setName(omsResInfo.getName());
        resourceInfo.setType(omsResInfo.getType());
        resourceInfo.setVersion(omsResInfo.getVersion());
        resourceInfo.setLink(omsResInfo.getUrl());
        resourceInfo.setHashStr(omsResInfo.getMd5());
        resourceInfo.setModel(omsResInfo.getModel());
        resourceInfo.setTypeId(omsResInfo.getTypeId());
        resourceInfo.setProdNo(omsResInfo.getProdNo());
        // The server's device type index becomes the resource's type code.
        resourceInfo.setTypeCode(omsResInfo.getDeviceTypeIndex());
        // Every entry from this source is marked with the value 1, with no check against other
        // data.
        resourceInfo.setServerLatest(1);
        // Only the exact string "1" gives true; "0", null or any other value gives false.
        resourceInfo.setHideStatusBar(UpOmsResInfo.TRUE_AS_NUMBER.equals(omsResInfo.getHideStatusBar()));
        return resourceInfo;
    }

}
