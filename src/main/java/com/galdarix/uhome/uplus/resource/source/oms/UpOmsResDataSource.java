/*
 * Fetches resource metadata from three remote services and turns each reply into UpResourceInfo
 * lists for the resource layer. Each service has a client that is created on first use and then
 * cached in a field. The get*ResApi methods wrap those lookups in an Observable, so a client is
 * built only when a chain is subscribed. Each search chains that lookup into a request and then
 * into shared parsing. An unsuccessful reply becomes an UpResourceException carrying the server's
 * code and info, and an empty parse result becomes a NotSupportException, except in
 * queryResStatusList, which returns an empty list instead. Device searches then fill blank item
 * types with the requested type text.
 */
package com.galdarix.uhome.uplus.resource.source.oms;

import android.text.TextUtils;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.appserver.UplusAppServer;
import com.galdarix.uhome.upcloud.common.CommonResponse;
import com.galdarix.uhome.upcloud.uws.UplusWebServer;
import com.galdarix.uhome.uplus.resource.UpResourceCondition;
import com.galdarix.uhome.uplus.resource.UpResourceException;
import com.galdarix.uhome.uplus.resource.UpResourceFilter;
import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.config.UpResourceConfig;
import com.galdarix.uhome.uplus.resource.config.UpResourceServerEnv;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceLoadedInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.source.UpResourceDataSourceBase;
import com.galdarix.uhome.uplus.resource.source.haigeek.UpHaiGeekDevReqBody;
import com.galdarix.uhome.uplus.resource.source.haigeek.UpHaiGeekResApi;
import com.galdarix.uhome.uplus.resource.source.haigeek.UpHaiGeekResRespBody;
import com.galdarix.uhome.uplus.resource.source.upm.UpUpmReportReqBody;
import com.galdarix.uhome.uplus.resource.source.upm.UpUpmResApi;
import com.galdarix.uhome.uplus.resource.source.upm.UpUpmResReqBody;
import com.galdarix.uhome.uplus.resource.source.upm.UpUpmResStatusRespBody;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UpOmsResDataSource extends UpResourceDataSourceBase {

    /**
     * Cached service clients. Only the synchronized tryGet* methods assign them, and each is
     * created once and reused for every later call on this instance.
     */
    private UpOmsResApi omsResApi;
    private UpHaiGeekResApi haiGeekResApi;
    private UpUpmResApi umsResApi;

    /**
     * The flag passed to the base class is read through isTestDataEnabled(). It selects the test
     * endpoints on the OMS client, is sent as a parameter on UMS calls, and becomes "debug" or
     * "release" on the HaiGeek call.
     */
    public UpOmsResDataSource(boolean testDataEnabled) {
        super(testDataEnabled);
    }

    /**
     * The lock covers only building the Observable. The real lookup runs later, at subscription,
     * inside the synchronized tryGetUmsResApi, so each resubscription by a retry repeats the
     * lookup but gets the cached client.
     */
    private synchronized Observable<UpUpmResApi> getUmsResApi() {
        return Observable.create(new ObservableOnSubscribe<UpUpmResApi>() {
            @Override
            public void subscribe(ObservableEmitter<UpUpmResApi> emitter) throws Exception {
                // Observable.create catches anything thrown while the client is created and
                // delivers it to the subscriber as onError, so a failed creation ends the chain as
                // an error instead of throwing to the caller.
                emitter.onNext(tryGetUmsResApi());
                emitter.onComplete();
            }
        });
    }

    /**
     * The server environment is read only when the client is first created. A later change of
     * environment does not affect a client that is already cached.
     */
    private synchronized UpUpmResApi tryGetUmsResApi() {
        if (umsResApi == null) {
            UpResourceServerEnv env = UpResourceConfig.getInstance().getServerEnv();
            UpResourceLog.logger().info("tryGetUmsResApi, UpRequestEnv: {}", env);
            String url;
            // Only the test environment selects the test host. Every other value, including null,
            // falls through to the production host.
            if (env == UpResourceServerEnv.UpRequestEnvTest) {
                url = "https://cloud-test.example/";
            } else {
                url = "https://cloud.example/";
            }
            umsResApi = UpCloud.getInstance().createRetrofitApi(UplusWebServer.class, url, UpUpmResApi.class);
        }
        return umsResApi;
    }

    /**
     * Unlike the other searches, this chain is not wrapped in retryWithDelay, so the
     * former-resource list is requested exactly once per subscription.
     */
    public Observable<List<UpResourceInfo>> searchFormerResInfo(final UpResourceCondition cond) {
        // A null condition or a missing type both fall back to ALL_RES, so the request always
        // carries a type text.
        UpResourceType resType = cond != null && cond.getResourceType() != null ? cond.getResourceType() : UpResourceType.ALL_RES;

        final UpOmsResReqBody body = new UpOmsResReqBody(resType.getText());
        return getOmsResApi()
                .flatMap(new Function<UpOmsResApi, ObservableSource<UpOmsResRespBody>>() {
                    @Override
                    public ObservableSource<UpOmsResRespBody> apply(UpOmsResApi api) throws Exception {
                        // Reading the field here works because tryGetOmsResApi assigned it before
                        // the client was emitted into this flatMap.
                        if (isTestDataEnabled()) {
                            return omsResApi.getTestFormerResList(body);
                        } else {
                            return omsResApi.getFormerResList(body);
                        }
                    }
                })
                .flatMap(new Function<UpOmsResRespBody, ObservableSource<List<UpResourceInfo>>>() {
                    @Override
                    public ObservableSource<List<UpResourceInfo>> apply(UpOmsResRespBody response) throws Exception {
                        UpResourceLog.logger().error("UpOmsResRespBody: {}", response);
                        // A reply marked unsuccessful ends the stream with an exception built from
                        // the reply's code and info. Parsing is skipped.
                        if (!response.isSuccess()) {
                            return Observable.error(createResourceException(response));
                        }

                        UpOmsResRespBody.UpOmsResPack pack = response.getData();
                        List<UpResourceInfo> resList = parseOmsResPack(pack);
                        // parseOmsResPack never returns null. A null data pack or an empty info
                        // list both parse to an empty list and so end as a NotSupportException,
                        // not as an empty result.
                        if (resList == null || resList.isEmpty()) {
                            return Observable.error(createResourceNotSupportException());
                        }
                        return Observable.just(resList);
                    }
                });
    }

    /**
     * Routes a normal-resource search by type. CONFIG_APP goes to the OMS service with the name
     * and local code, and every other type goes to the UMS service with the installed versions of
     * the named resource.
     */
    @Override
    public Observable<List<UpResourceInfo>> searchNormalResList(final UpResourceCondition cond) {
        UpResourceType resType;
        if (cond != null) {
            resType = cond.getResourceType() != null ? cond.getResourceType() : UpResourceType.ALL_RES;
        } else {
            resType = UpResourceType.ALL_RES;
        }
        // The local code is used only on the CONFIG_APP path. The UMS request carries no local
        // code.
        String localCode = UpResourceConfig.getInstance().getLocalCode();
        String resName = cond != null ? cond.getResourceName() : null;
        // This always produces a one-element list. With a null condition or name, that element is
        // null, so the filter below matches installed entries whose name is null.
        final List<String> nameList = Arrays.asList(resName);

        //本地已安装的同名资源
        List<UpResourceInfo> infoList = UpResourceInjection.provideManager().getLatestInstalledList(new UpResourceFilter() {
            @Override
            public boolean accept(UpResourceInfo item) {
                // Keeps only installed entries whose name appears in nameList. This list supplies
                // the versions reported to the UMS service.
                return nameList.contains(item.getName());
            }
        });

        if (resType == UpResourceType.CONFIG_APP) {
            //走oms接口
            return getConfigAppResource(resType, localCode, resName);
        } else {
            //走ums接口
            return updateNormalResNewServer(resType, nameList, infoList);
        }
    }

    /**
     * Queries the OMS normal-resource endpoint for one named resource, with the same success and
     * empty-result checks as the other OMS searches.
     */
    private Observable<List<UpResourceInfo>> getConfigAppResource(UpResourceType resType, String localCode, String resName) {
        final UpOmsResReqBody body = new UpOmsResReqBody(resType.getText());

        body.setName(resName);

        // A blank local code is sent as null, not as a blank string.
        body.setLocalCode(UpResourceHelper.isBlank(localCode) ? null : localCode);

        // retryWithDelay wraps the client lookup, the request and the parsing, so a failure at any
        // of these steps is handled by the same retry policy.
        return retryWithDelay(getOmsResApi()
                .flatMap(new Function<UpOmsResApi, ObservableSource<UpOmsResRespBody>>() {
                    @Override
                    public ObservableSource<UpOmsResRespBody> apply(UpOmsResApi api) throws Exception {
                        if (isTestDataEnabled()) {
                            return omsResApi.getTestNormalResList(body);
                        } else {
                            return omsResApi.getNormalResList(body);
                        }
                    }
                })
                .flatMap(new Function<UpOmsResRespBody, ObservableSource<List<UpResourceInfo>>>() {
                    @Override
                    public ObservableSource<List<UpResourceInfo>> apply(UpOmsResRespBody response) throws Exception {
                        UpResourceLog.logger().error("UpOmsResRespBody: {}", response);
                        if (!response.isSuccess()) {
                            return Observable.error(createResourceException(response));
                        }

                        UpOmsResRespBody.UpOmsResPack pack = response.getData();
                        List<UpResourceInfo> resList = parseOmsResPack(pack);
                        if (resList == null || resList.isEmpty()) {
                            return Observable.error(createResourceNotSupportException());
                        }
                        return Observable.just(resList);
                    }
                }));
    }

    /**
     * Applies cloud statuses to installed entries and returns the entries whose status changed.
     * For example, a status {a, 1.0, S2} against an installed a 1.0 holding S1 sets that entry to
     * S2 and returns it, while an entry already holding S2 is left out. The entries passed in are
     * modified in place.
     */
    private List<UpResourceInfo> getNeedUpdateResInfoList(List<UpUpmResStatusRespBody.UpResStatus> statusList, List<UpResourceInfo> entireList) {
        List<UpResourceInfo> needUpdateList = new ArrayList<>();
        for (UpUpmResStatusRespBody.UpResStatus status : statusList) {
            String name = status.getName();
            // A status without a name or version cannot be matched to an installed entry, so it is
            // skipped.
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            String version = status.getVersion();
            if (TextUtils.isEmpty(version)) {
                continue;
            }
            for (UpResourceInfo info : entireList) {
                // The match needs both name and version equal. Only the first matching entry is
                // considered because of the break below, even when its status is unchanged.
                if (name.equals(info.getName()) && version.equals(info.getVersion())) {
                    // A null status from the server never overwrites the local one.
                    if (status.getResStatus() != null && !status.getResStatus().equals(info.getResStatus())) {
                        info.setResStatus(status.getResStatus());
                        needUpdateList.add(info);
                    }
                    break;
                }
            }
        }

        return needUpdateList;
    }

    /**
     * Builds one request item per requested name, pairing it with the installed version, and posts
     * the batch to the UMS normal-resource endpoint. A non-empty parsed reply is returned as is;
     * failures and empty replies become errors.
     */
    private Observable<List<UpResourceInfo>> updateNormalResNewServer(UpResourceType resType, List<String> nameList, final List<UpResourceInfo> entireList) {
        //1.组装信息
        UpUpmResReqBody bodyNormalRes = new UpUpmResReqBody(resType.getText());
        List<UpUpmResReqBody.ResReq> resReqList = new ArrayList<>();
        for (String resName : nameList) {
            UpUpmResReqBody.ResReq req = new UpUpmResReqBody.ResReq();
            req.setName(resName);

            // A name with no installed entry is sent with an empty version. For example, names [a,
            // b] with only a 2.0 installed produce a/2.0 and b with an empty version.
            String resVersion = "";
            for (UpResourceInfo info : entireList) {
                // The first installed entry with the name wins, so if several versions are
                // present, the order of getLatestInstalledList decides which version is reported.
                if (resName.equals(info.getName())) {
                    resVersion = info.getVersion();
                    break;
                }
            }

            req.setVersion(resVersion);
            resReqList.add(req);
        }

        bodyNormalRes.setResList(resReqList);

        // The token is read once, when the Observable is built. Every retry of this chain resends
        // the same token.
        final String accessToken = ApiServer.getDefaultConfig("accessToken");
        return retryWithDelay(getUmsResApi()
                .flatMap(new Function<UpUpmResApi, ObservableSource<UpOmsResRespBody>>() {
                    @Override
                    public ObservableSource<UpOmsResRespBody> apply(UpUpmResApi api) throws Exception {
                        // The test flag is passed on each call, and this UMS call uses the client
                        // handed in by the lookup.
                        return api.getNormalResList(isTestDataEnabled(), accessToken, bodyNormalRes);
                    }
                })
                .flatMap(new Function<UpOmsResRespBody, ObservableSource<List<UpResourceInfo>>>() {
                    @Override
                    public ObservableSource<List<UpResourceInfo>> apply(UpOmsResRespBody response) throws Exception {
                        // The OMS reply type and parser are reused here, so UMS replies go through
                        // the same success, parsing and NotSupportException rules.
                        UpResourceLog.logger().info("UpOmsResRespBody: {}", response);
                        if (!response.isSuccess()) {
                            return Observable.error(createResourceException(response));
                        }

                        UpOmsResRespBody.UpOmsResPack pack = response.getData();
                        List<UpResourceInfo> resList = parseOmsResPack(pack);
                        if (resList == null || resList.isEmpty()) {
                            return Observable.error(createResourceNotSupportException());
                        }
                        return Observable.just(resList);
                    }
                }));
    }

    /**
     * Searches several normal resources at once through the UMS service, using comma-separated
     * names. No OMS branch exists here, so CONFIG_APP is sent to UMS like any other type.
     */
    @Override
    public Observable<List<UpResourceInfo>> batchSearchNormalResList(UpResourceCondition cond) {
        // A null condition or blank name returns an empty list at once, without any network
        // request.
        if (cond == null || UpResourceHelper.isBlank(cond.getResourceName())) {
            return Observable.just(Collections.<UpResourceInfo>emptyList());
        }
        UpResourceType resType = cond.getResourceType() != null ? cond.getResourceType() : UpResourceType.ALL_RES;

        String resName = cond.getResourceName();
        // Names are split on commas with no trimming. "a,b" gives [a, b], while "a, b" gives [a, "
        // b"], and " b" matches no installed name unless it contains that space.
        final List<String> nameList = Arrays.asList(resName.split(","));

        List<UpResourceInfo> infoList = UpResourceInjection.provideManager().getLatestInstalledList(new UpResourceFilter() {
            @Override
            public boolean accept(UpResourceInfo item) {
                return nameList.contains(item.getName());
            }
        });

        return updateNormalResNewServer(resType, nameList, infoList);
    }

    /**
     * Asks the UMS service for the status of installed resources with the given comma-separated
     * names. Only entries whose status changed are returned, and they are updated in place by
     * getNeedUpdateResInfoList.
     */
    @Override
    public Observable<List<UpResourceInfo>> queryResStatusList(UpResourceCondition cond) {
        if (cond == null || UpResourceHelper.isBlank(cond.getResourceName())) {
            return Observable.just(Collections.<UpResourceInfo>emptyList());
        }
        UpResourceType resType = cond.getResourceType() != null ? cond.getResourceType() : UpResourceType.ALL_RES;
        // CONFIG_APP resources are excluded from status queries and always yield an empty list.
        if (resType == UpResourceType.CONFIG_APP) {
            return Observable.just(Collections.<UpResourceInfo>emptyList());
        }

        String resName = cond.getResourceName();
        final List<String> nameList = Arrays.asList(resName.split(","));

        //本地已安装的同名资源
        final List<UpResourceInfo> entireList = UpResourceInjection.provideManager().getLatestInstalledList(new UpResourceFilter() {
            @Override
            public boolean accept(UpResourceInfo item) {
                return nameList.contains(item.getName());
            }
        });

        //按已安装资源的名称和版本查询云端资源状态
        UpUpmResReqBody bodyNormalRes = new UpUpmResReqBody(resType.getText());
        // With nothing installed under these names there is nothing to query, so an empty list is
        // returned without a request.
        if (entireList == null || entireList.isEmpty()) {
            UpResourceLog.logger().info("updateResStatus entireList isEmpty ");
            return Observable.just(Collections.<UpResourceInfo>emptyList());
        }

        List<UpUpmResReqBody.ResReq> resReqList = new ArrayList<>();
        // Unlike updateNormalResNewServer, each request item comes from an installed entry, so
        // only installed name and version pairs are queried.
        for (UpResourceInfo info : entireList) {
            UpUpmResReqBody.ResReq req = new UpUpmResReqBody.ResReq();
            req.setName(info.getName());
            req.setVersion(info.getVersion());
            resReqList.add(req);
        }

        bodyNormalRes.setResList(resReqList);

        // The token is read once here. Retries resend the same value.
        final String accessToken = ApiServer.getDefaultConfig("accessToken");
        return retryWithDelay(getUmsResApi()
                .flatMap(new Function<UpUpmResApi, ObservableSource<UpUpmResStatusRespBody>>() {
                    @Override
                    public ObservableSource<UpUpmResStatusRespBody> apply(UpUpmResApi api) throws Exception {
                        return api.queryResourceStatus(isTestDataEnabled(), accessToken, bodyNormalRes);
                    }
                })
                .flatMap(new Function<UpUpmResStatusRespBody, ObservableSource<List<UpResourceInfo>>>() {
                    @Override
                    public ObservableSource<List<UpResourceInfo>> apply(UpUpmResStatusRespBody response) throws Exception {
                        // An unsuccessful reply or empty data becomes an empty list, not an error.
                        // Only errors raised by the client lookup or the request itself reach the
                        // subscriber as onError.
                        if (!response.isSuccess()) {
                            UpResourceLog.logger().warn("queryResourceStatus fail");
                            return Observable.just(Collections.<UpResourceInfo>emptyList());
                        }
                        List<UpUpmResStatusRespBody.UpResStatus> resList = response.getData();
                        if (resList == null || resList.isEmpty()) {
                            UpResourceLog.logger().warn("queryResourceStatus data is null or isEmpty");
                            return Observable.just(Collections.<UpResourceInfo>emptyList());
                        }

                        // entireList is the same installed list built above, so matching entries
                        // are updated in place before they are returned.
                        List<UpResourceInfo> needUpdateList = getNeedUpdateResInfoList(resList, entireList);
                        return Observable.just(needUpdateList);
                    }
                }));
    }

    /**
     * Uploads load records to the UMS service and maps the reply to an UpResourceResult. It uses
     * no retryWithDelay.
     */
    @Override
    public Observable<UpResourceResult> reportResLoadedInfo(final List<UpResourceLoadedInfo> reportData) {
        // retry(1L) sits before flatMap, so it resubscribes only the client lookup, once, if that
        // fails. The upload itself is not retried.
        return getUmsResApi()
                .retry(1L)
                .flatMap(new Function<UpUpmResApi, ObservableSource<CommonResponse>>() {
                    @Override
                    public ObservableSource<CommonResponse> apply(UpUpmResApi api) throws Exception {
                        // The request body is built at subscription time from the list passed in,
                        // so changes to that list before subscription are included.
                        UpUpmReportReqBody bodyReportRes = new UpUpmReportReqBody();
                        bodyReportRes.setResourceList(reportData);
                        return api.report(bodyReportRes);
                    }
                })
                .map(new Function<CommonResponse, UpResourceResult>() {
                    @Override
                    public UpResourceResult apply(CommonResponse commonResponse) throws Exception {
                        // A null or unsuccessful reply maps to FAILURE with no info. A success
                        // keeps the server's info text. Transport errors are not mapped here and
                        // arrive as onError.
                        if (commonResponse != null && commonResponse.isSuccess()) {
                            return new UpResourceResult<>(UpResourceResult.ErrorCode.SUCCESS, commonResponse.getRetInfo());
                        } else {
                            return new UpResourceResult<>(UpResourceResult.ErrorCode.FAILURE, null);
                        }
                    }
                });
    }

    /**
     * Searches OMS for device resources matching model, type id, product number, type code and
     * network type. The local code is also sent, and items without a type get the requested type
     * text.
     */
    @Override
    public Observable<List<UpResourceInfo>> searchDeviceResList(final UpResourceCondition.DeviceCondition cond) {
        UpResourceType resType = null;
        String model = null;
        String typeId = null;
        String prodNo = null;
        String typeCode = null;
        String deviceNetType = null;
        // With a null condition, every device field stays null and the type falls back to ALL_RES
        // below.
        if (cond != null) {
            resType = cond.getResourceType();
            model = cond.getModel();
            typeId = cond.getTypeId();
            prodNo = cond.getProdNo();
            typeCode = cond.getTypeCode();
            deviceNetType = cond.getDeviceNetType();
        }
        if (resType == null) {
            resType = UpResourceType.ALL_RES;
        }

        // The type text is kept in a final local because it is used twice: in the request and,
        // after parsing, to fill blank item types.
        final String resType0 = resType.getText();
        String localCode = UpResourceConfig.getInstance().getLocalCode();
        final UpOmsDevReqBody body =
                new UpOmsDevReqBody(resType0, model, typeId, prodNo, typeCode, deviceNetType);
        // As in the other OMS requests, a blank local code is sent as null.
        body.setLocalCode(UpResourceHelper.isBlank(localCode) ? null : localCode);

        return retryWithDelay(getOmsResApi()
                .flatMap(new Function<UpOmsResApi, ObservableSource<UpOmsResRespBody>>() {
                    @Override
                    public ObservableSource<UpOmsResRespBody> apply(UpOmsResApi api) throws Exception {
                        if (isTestDataEnabled()) {
                            // omsResApi is already set at this point because tryGetOmsResApi
                            // assigned it before emitting.
                            return omsResApi.getTestDeviceResList(body);
                        } else {
                            return omsResApi.getDeviceResList(body);
                        }
                    }
                })
                .flatMap(new Function<UpOmsResRespBody, ObservableSource<List<UpResourceInfo>>>() {
                    @Override
                    public ObservableSource<List<UpResourceInfo>> apply(UpOmsResRespBody response) throws Exception {
                        if (!response.isSuccess()) {
                            return Observable.error(createResourceException(response));
                        }

                        UpOmsResRespBody.UpOmsResPack pack = response.getData();
                        List<UpResourceInfo> resList = parseOmsResPack(pack);
                        // No null check is needed because parseOmsResPack always returns a list.
                        // An empty list still ends the chain with a NotSupportException.
                        if (resList.isEmpty()) {
                            return Observable.error(createResourceNotSupportException());
                        }
                        return Observable.just(resList);
                    }
                })
                .map(new Function<List<UpResourceInfo>, List<UpResourceInfo>>() {
                    @Override
                    public List<UpResourceInfo> apply(List<UpResourceInfo> infoList) throws Exception {
                        // Runs only on a non-empty result, filling blank types on the returned
                        // items in place.
                        fixDeviceResType(infoList, resType0);
                        return infoList;
                    }
                }));
    }

    /**
     * Searches Lua device resources through the UMS service, sending the access token. Unlike
     * searchDeviceResList, it sends no local code or network type.
     */
    @Override
    public Observable<List<UpResourceInfo>> searchLuaDeviceResList(UpResourceCondition.DeviceCondition cond) {
        UpResourceType resType = null;
        String model = null;
        String typeId = null;
        String prodNo = null;
        String typeCode = null;
        if (cond != null) {
            resType = cond.getResourceType();
            model = cond.getModel();
            typeId = cond.getTypeId();
            prodNo = cond.getProdNo();
            typeCode = cond.getTypeCode();
        }
        if (resType == null) {
            resType = UpResourceType.ALL_RES;
        }

        final String resType0 = resType.getText();
        final UpOmsDevReqBody body =
                new UpOmsDevReqBody(resType0, model, typeId, prodNo, typeCode);
        // The token is read once when the chain is built, so every retry resends the same value.
        final String accessToken = ApiServer.getDefaultConfig("accessToken");
        // retryWithDelay wraps the client lookup together with the query, parsing and type
        // fix-up below.
        return retryWithDelay(getUmsResApi()
                .flatMap(api -> api.queryLuaDeviceResList(isTestDataEnabled(), accessToken, body))
                .flatMap(it -> {
                    // It is the same OMS-style reply as in the other searches. Failure becomes an
                    // UpResourceException, and an empty parse becomes a NotSupportException.
                    if (!it.isSuccess()) {
                        return Observable.error(createResourceException(it));
                    }
                    List<UpResourceInfo> resList = parseOmsResPack(it.getData());
                    if (resList.isEmpty()) {
                        return Observable.error(createResourceNotSupportException());
                    }
                    return Observable.just(resList);
                })
                .map(it -> {
                    // Blank types on the returned items are filled with the requested type text,
                    // which defaults to the ALL_RES text.
                    fixDeviceResType(it, resType0);
                    return it;
                }));
    }

    /**
     * Searches device configuration resources on OMS. The request carries no local code and no
     * network type, unlike searchDeviceResList.
     */
    @Override
    public Observable<List<UpResourceInfo>> searchDeviceConfigResList(UpResourceCondition.DeviceCondition cond) {
        UpResourceType resType = null;
        String model = null;
        String typeId = null;
        String prodNo = null;
        String typeCode = null;
        if (cond != null) {
            resType = cond.getResourceType();
            model = cond.getModel();
            typeId = cond.getTypeId();
            prodNo = cond.getProdNo();
            typeCode = cond.getTypeCode();
        }
        if (resType == null) {
            resType = UpResourceType.ALL_RES;
        }

        final String resType0 = resType.getText();
        final UpOmsDevReqBody body =
                new UpOmsDevReqBody(resType0, model, typeId, prodNo, typeCode);
        return retryWithDelay(getOmsResApi()
                .flatMap(new Function<UpOmsResApi, ObservableSource<UpOmsResRespBody>>() {
                    @Override
                    public ObservableSource<UpOmsResRespBody> apply(UpOmsResApi api) throws Exception {
                        // The test flag chooses between the test and regular configuration
                        // endpoints on the cached OMS client.
                        if (isTestDataEnabled()) {
                            return omsResApi.getTestDeviceCfgList(body);
                        } else {
                            return omsResApi.getDeviceCfgList(body);
                        }
                    }
                })
                .flatMap(new Function<UpOmsResRespBody, ObservableSource<List<UpResourceInfo>>>() {
                    @Override
                    public ObservableSource<List<UpResourceInfo>> apply(UpOmsResRespBody response) throws Exception {
                        if (!response.isSuccess()) {
                            return Observable.error(createResourceException(response));
                        }

                        UpOmsResRespBody.UpOmsResPack pack = response.getData();
                        List<UpResourceInfo> resList = parseOmsResPack(pack);
                        // Parsing never returns null, so an empty configuration list is reported
                        // as a NotSupportException.
                        if (resList.isEmpty()) {
                            return Observable.error(createResourceNotSupportException());
                        }
                        return Observable.just(resList);
                    }
                })
                .map(new Function<List<UpResourceInfo>, List<UpResourceInfo>>() {
                    @Override
                    public List<UpResourceInfo> apply(List<UpResourceInfo> infoList) throws Exception {
                        fixDeviceResType(infoList, resType0);
                        return infoList;
                    }
                }));
    }

    /**
     * Fetches custom device information from the HaiGeek service by product number only. Any type
     * given in the condition is ignored.
     */
    @Override
    public Observable<List<UpResourceInfo>> searchDeviceCustomList(UpResourceCondition.DeviceCondition cond) {
        String prodNo;
        if (cond != null) {
            prodNo = cond.getProdNo();
        } else {
            prodNo = null;
        }

        // A null condition gives a null product number, which is still sent in the body.
        final UpHaiGeekDevReqBody body = new UpHaiGeekDevReqBody(prodNo);
        return retryWithDelay(getHaiGeekResApi()
                .flatMap(new Function<UpHaiGeekResApi, ObservableSource<UpHaiGeekResRespBody>>() {
                    @Override
                    public ObservableSource<UpHaiGeekResRespBody> apply(UpHaiGeekResApi api) throws Exception {
                        // The test flag is turned into the environment segment expected by this
                        // call: "debug" when enabled, "release" otherwise.
                        return api.getDeviceCustomInfo(isTestDataEnabled() ? "debug" : "release", body);
                    }
                })
                .flatMap(new Function<UpHaiGeekResRespBody, ObservableSource<List<UpResourceInfo>>>() {
                    @Override
                    public ObservableSource<List<UpResourceInfo>> apply(UpHaiGeekResRespBody response) throws Exception {
                        if (!response.isSuccess()) {
                            return Observable.error(createResourceException(response));
                        }

                        UpHaiGeekResRespBody.UpHaiGeekResPack pack = response.getData();
                        // parseHaiGeekInfo returns null when the reply has no data pack, and that
                        // null ends as a NotSupportException. Otherwise it returns exactly one
                        // item.
                        List<UpResourceInfo> resList = parseHaiGeekInfo(pack);
                        if (resList == null || resList.isEmpty()) {
                            return Observable.error(createResourceNotSupportException());
                        }
                        return Observable.just(resList);
                    }
                })
                .map(new Function<List<UpResourceInfo>, List<UpResourceInfo>>() {
                    @Override
                    public List<UpResourceInfo> apply(List<UpResourceInfo> infoList) throws Exception {
                        // The fill-in type is always the DEVICE_CUSTOM_INFO text, whatever type
                        // the condition asked for.
                        fixDeviceResType(infoList, UpResourceType.DEVICE_CUSTOM_INFO.getText());
                        return infoList;
                    }
                }));
    }

    /**
     * Searches app function model configuration through the UMS service, using the device fields
     * and the access token. It has the same parsing, empty-result and type fill-in rules as the
     * OMS device searches.
     */
    @Override
    public Observable<List<UpResourceInfo>> searchAppFuncModelConfig(UpResourceCondition.DeviceCondition cond) {
        UpResourceType resType = null;
        String model = null;
        String typeId = null;
        String prodNo = null;
        String typeCode = null;
        if (cond != null) {
            resType = cond.getResourceType();
            model = cond.getModel();
            typeId = cond.getTypeId();
            prodNo = cond.getProdNo();
            typeCode = cond.getTypeCode();
        }
        if (resType == null) {
            resType = UpResourceType.ALL_RES;
        }

        final String resType0 = resType.getText();
        final UpOmsDevReqBody body =
                new UpOmsDevReqBody(resType0, model, typeId, prodNo, typeCode);
        final String accessToken = ApiServer.getDefaultConfig("accessToken");
        return retryWithDelay(getUmsResApi()
                .flatMap(new Function<UpUpmResApi, ObservableSource<UpOmsResRespBody>>() {
                    @Override
                    public ObservableSource<UpOmsResRespBody> apply(UpUpmResApi upOmsResApi) throws Exception {
                        // The field holds the same client that was emitted as the parameter,
                        // because tryGetUmsResApi set it before emitting.
                        return umsResApi.searchAppFuncModelConfig(isTestDataEnabled(), accessToken, body);
                    }
                })
                .flatMap(new Function<UpOmsResRespBody, ObservableSource<List<UpResourceInfo>>>() {
                    @Override
                    public ObservableSource<List<UpResourceInfo>> apply(UpOmsResRespBody response) throws Exception {
                        if (!response.isSuccess()) {
                            return Observable.error(createResourceException(response));
                        }

                        UpOmsResRespBody.UpOmsResPack pack = response.getData();
                        List<UpResourceInfo> resList = parseOmsResPack(pack);
                        if (resList.isEmpty()) {
                            return Observable.error(createResourceNotSupportException());
                        }
                        return Observable.just(resList);
                    }
                })
                .map(new Function<List<UpResourceInfo>, List<UpResourceInfo>>() {
                    @Override
                    public List<UpResourceInfo> apply(List<UpResourceInfo> infoList) throws Exception {
                        fixDeviceResType(infoList, resType0);
                        return infoList;
                    }
                }));
    }

    /**
     * It mirrors getUmsResApi: the lock only guards building the Observable, and the cached lookup
     * runs at subscription.
     */
    private synchronized Observable<UpOmsResApi> getOmsResApi() {
        return Observable.create(new ObservableOnSubscribe<UpOmsResApi>() {
            @Override
            public void subscribe(ObservableEmitter<UpOmsResApi> emitter) throws Exception {
                emitter.onNext(tryGetOmsResApi());
                emitter.onComplete();
            }
        });
    }

    /**
     * The environment is read only on first creation. Later environment changes keep the cached
     * client.
     */
    private synchronized UpOmsResApi tryGetOmsResApi() {
        if (omsResApi == null) {
            UpResourceServerEnv env = UpResourceConfig.getInstance().getServerEnv();
            UpResourceLog.logger().info("tryGetOmsResApi, UpRequestEnv: {}", env);
            String baseUrl;
            // Production and any unlisted environment share the same base address. Only the test
            // environment gets the test base.
            if (env == UpResourceServerEnv.UpRequestEnvProduction) {
                baseUrl = "https://cloud.example/omsappapi/resource/";
            } else if (env == UpResourceServerEnv.UpRequestEnvTest) {
                baseUrl = "https://cloud-test.example/omsappapi/resource/";
            } else {
                baseUrl = "https://cloud.example/omsappapi/resource/";
            }
            omsResApi = UpCloud.getInstance().createRetrofitApi(UplusAppServer.class, baseUrl, UpOmsResApi.class);
        }
        return omsResApi;
    }

    /**
     * The HaiGeek client is looked up lazily at subscription, like the other two clients.
     */
    private synchronized Observable<UpHaiGeekResApi> getHaiGeekResApi() {
        return Observable.create(new ObservableOnSubscribe<UpHaiGeekResApi>() {
            @Override
            public void subscribe(ObservableEmitter<UpHaiGeekResApi> emitter) throws Exception {
                emitter.onNext(tryGetHaiGeekResApi());
                emitter.onComplete();
            }
        });
    }

    /**
     * The HaiGeek base address does not depend on the server environment. Test versus release is
     * chosen per call instead.
     */
    private synchronized UpHaiGeekResApi tryGetHaiGeekResApi() {
        if (haiGeekResApi == null) {
            String baseUrl = "https://devapi.example/";
            haiGeekResApi = UpCloud.getInstance().createRetrofitApi(UplusWebServer.class, baseUrl, UpHaiGeekResApi.class);
        }
        return haiGeekResApi;
    }

    /**
     * It accepts any CommonResponse, which is why the OMS, UMS and HaiGeek reply types can all be
     * passed here.
     */
    UpResourceException createResourceException(CommonResponse response) {
        return new UpResourceException(
                response.getRetCode(),
                response.getRetInfo()
        );
    }

    /**
     * Used when a reply succeeds but yields no resources, so callers can tell "nothing available"
     * apart from a server error.
     */
    UpResourceException createResourceNotSupportException() {
        return new UpResourceException.NotSupportException();
    }

    /**
     * A null pack becomes a null info list, which parseOmsInfoList turns into an empty list.
     */
    List<UpResourceInfo> parseOmsResPack(UpOmsResRespBody.UpOmsResPack pack) {
        List<UpOmsResInfo> infoList = pack != null ? pack.getInfoList() : null;
        return parseOmsInfoList(infoList);
    }

    /**
     * The result is never null and keeps the server's order. Null entries are dropped, so [x,
     * null, y] yields two items.
     */
    List<UpResourceInfo> parseOmsInfoList(List<UpOmsResInfo> resInfoList) {
        List<UpResourceInfo> infoList = new ArrayList<>();
        if (resInfoList != null && !resInfoList.isEmpty()) {
            for (UpOmsResInfo resInfo : resInfoList) {
                UpResourceInfo info = parseOmsInfo(resInfo);
                if (info != null) {
                    infoList.add(info);
                }
            }
        }
        return infoList;
    }

    /**
     * Copies server fields onto a new UpResourceInfo, renaming some on the way: url to link, md5
     * to hashStr, and deviceTypeIndex to typeCode.
     */
    UpResourceInfo parseOmsInfo(UpOmsResInfo resInfo) {
        if (resInfo == null) {
            return null;
        }

        UpResourceInfo info = new UpResourceInfo();
        info.setName(resInfo.getName());
        info.setType(resInfo.getType());
        info.setVersion(resInfo.getVersion());
        info.setLink(resInfo.getUrl());
        info.setHashStr(resInfo.getMd5());
        info.setModel(resInfo.getModel());
        info.setTypeId(resInfo.getTypeId());
        info.setProdNo(resInfo.getProdNo());
        info.setTypeCode(resInfo.getDeviceTypeIndex());
        // Every item parsed from a server reply gets serverLatest set to 1.
        info.setServerLatest(1);
        info.setResourceType(resInfo.getResourceType());
        // Only the exact string "1" gives true. Null or any other value hides nothing.
        info.setHideStatusBar("1".equals(resInfo.getHideStatusBar()));
        info.setForceUpgrade(resInfo.isForceUpgrade());
        info.setResRules(resInfo.getResRules());
        info.setRemoteUrl(resInfo.getRemoteUrl());

        return info;
    }

    /**
     * Wraps the single HaiGeek pack in a one-element list, carrying fewer fields than an OMS item.
     * A null pack returns null, not an empty list.
     */
    private List<UpResourceInfo> parseHaiGeekInfo(UpHaiGeekResRespBody.UpHaiGeekResPack resInfo) {
        if (resInfo == null) {
            return null;
        }

        UpResourceInfo info = new UpResourceInfo();
        info.setName(resInfo.getName());
        info.setType(resInfo.getType());
        info.setVersion(resInfo.getVersion());
        info.setLink(resInfo.getUrl());
        info.setHashStr(resInfo.getMd5());
        info.setProdNo(resInfo.getProdNo());
        info.setServerLatest(1);

        List<UpResourceInfo> infoList = new ArrayList<>(1);
        infoList.add(info);
        return infoList;
    }

    /**
     * Fills in the type on items whose type is blank, and keeps non-blank server types. A blank
     * requested type, a null list or null items leave everything unchanged.
     */
    private void fixDeviceResType(List<UpResourceInfo> infoList, String resType) {
        if (UpResourceHelper.isBlank(resType)) {
            return;
        } else if (infoList != null && UpResourceHelper.isNotBlank(resType)) {
            for (UpResourceInfo info : infoList) {
                if (info == null) continue;
                if (UpResourceHelper.isBlank(info.getType())) {
                    info.setType(resType);
                }
            }
        }
    }
}
