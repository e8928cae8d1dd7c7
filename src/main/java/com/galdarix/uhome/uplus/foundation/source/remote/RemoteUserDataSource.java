/*
 * Wraps the remote user-account services behind the UserDataSource interface and turns their
 * response bodies into UpBaseResult values or typed UserDataException errors. Three Retrofit
 * service types are built lazily, one per field, the first time an Observable for them is
 * subscribed, then reused; the base URL for each depends on the UpUserDomainEnv fixed at
 * construction. Most public methods follow the same path: get the service, make the call (often
 * wrapped in retryWithDelay), pass any failure through handleTokenError, then map the body to a
 * success or failure result. Private helpers convert between argument maps, wire DTOs and the
 * domain objects.
 */
package com.galdarix.uhome.uplus.foundation.source.remote;

import android.os.Build;

import com.google.gson.Gson;
import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.uws.UplusWebServer;
import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.operator.args.AggregationSwitchArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.AuthDataArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.UserAddrArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.UserInfoArgs;
import com.galdarix.uhome.uplus.foundation.source.BaseRepository;
import com.galdarix.uhome.uplus.foundation.source.CancelDeviceSharingResult;
import com.galdarix.uhome.uplus.foundation.source.UserDataException;
import com.galdarix.uhome.uplus.foundation.source.UserDataSource;
import com.galdarix.uhome.uplus.foundation.source.remote.family.AggregationSwitchReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.user.AddressData;
import com.galdarix.uhome.uplus.foundation.source.remote.user.AddressUnit;
import com.galdarix.uhome.uplus.foundation.source.remote.user.CancelDeviceShareReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.user.ConfirmDeviceShareReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.user.ErrorRespData;
import com.galdarix.uhome.uplus.foundation.source.remote.user.LoginLogData;
import com.galdarix.uhome.uplus.foundation.source.remote.user.QueryLoginLogsReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.user.QueryUserInfoReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.user.RefreshTokenRespBody;
import com.galdarix.uhome.uplus.foundation.source.remote.user.SynSingleLoginApi;
import com.galdarix.uhome.uplus.foundation.source.remote.user.TerminalData;
import com.galdarix.uhome.uplus.foundation.source.remote.user.UserApi;
import com.galdarix.uhome.uplus.foundation.source.remote.user.UserData;
import com.galdarix.uhome.uplus.foundation.source.remote.user.WorkOrderData;
import com.galdarix.uhome.uplus.foundation.source.remote.user.ZjLoginReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.user.ZjRefreshTokenReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.user.ZjRefreshTokenRespBody;
import com.galdarix.uhome.uplus.foundation.source.remote.user.ZjUserApi;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.foundation.user.UserAddr;
import com.galdarix.uhome.uplus.foundation.user.UserInfo;
import com.galdarix.uhome.uplus.foundation.user.UserLoginLog;
import com.galdarix.uhome.uplus.foundation.user.UserTerm;
import com.galdarix.uhome.uplus.foundation.user.WorkOrder;
import com.galdarix.uhome.uplus.foundation.user.impl.AddrInfoImpl;
import com.galdarix.uhome.uplus.foundation.user.impl.AuthDataImpl;
import com.galdarix.uhome.uplus.foundation.user.impl.UserAddrImpl;
import com.galdarix.uhome.uplus.foundation.user.impl.UserInfoImpl;
import com.galdarix.uhome.uplus.foundation.user.impl.WorkOrderImpl;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Account, address, QR-login, login-log, work-order and device-sharing calls all go through this
 * class; token values and the retry helpers come from BaseRepository.
 */
public class RemoteUserDataSource extends BaseRepository
        implements UserDataSource {

    /**
     * Cached UserApi, set once by tryGetUserApi and then only read; the environment cannot change
     * after construction, so the cached base URL stays correct.
     */
    private final AtomicReference<UserApi> userApiRef = new AtomicReference<>();

    /**
     * Cached ZjUserApi, filled on first use by tryGetZjUserApi.
     */
    private final AtomicReference<ZjUserApi> zjUserApiRef = new AtomicReference<>();

    /**
     * Cached SynSingleLoginApi, filled on first use by tryGetSynSingleLoginApi.
     */
    private final AtomicReference<SynSingleLoginApi> synLoginApiRef = new AtomicReference<>();

    /**
     * Chooses the base URL of each service; it is final, so the lazily cached services never need
     * rebuilding.
     */
    private final UpUserDomainEnv domainEnv;

    /**
     * Shared Gson used to parse error bodies into ErrorRespData.
     */
    private final Gson gson = new Gson();

    public RemoteUserDataSource(UpUserDomainEnv domainEnv) {
        this.domainEnv = domainEnv;
    }

    /**
     * Base URL for UserApi: the two test environments map to one host, the two debug environments
     * to another, and every other value, including production and any value added to the enum
     * later, falls to the production host.
     */
    private String getUserApiLink() {
        switch (domainEnv) {
            //测试环境
            case CHINA_TEST:
            case SHOP_TEST:
                return "https://testaccount.example";
            //调试环境
            case CHINA_DEBUG:
            case SHOP_DEBUG:
                return "https://kaccount.example";
            //生产环境
            default:
                return "https://account-api.example";
        }
    }

    /**
     * Service creation is deferred to subscription time, so building an Observable does no network
     * setup; each subscription emits the same cached instance once it exists.
     */
    private Observable<UserApi> getUserApi() {
        return Observable.create(emitter -> {
            emitter.onNext(tryGetUserApi());
            emitter.onComplete();
        });
    }

    /**
     * synchronized so two threads subscribing at once cannot both see null and build two clients;
     * the AtomicReference keeps the cached value visible to later callers.
     */
    private synchronized UserApi tryGetUserApi() {
        UserApi userApi = userApiRef.get();
        if (userApi == null) {
            // Log lines are forwarded only when UpUserDomainLog has been initialized, so network
            // traffic before initialization is silently not logged.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> {
                if (UpUserDomainLog.isInitialized()) {
                    UpUserDomainLog.logger().debug(message);
                }
            });
            // 只记录请求行和响应行，避免令牌和密码写入日志
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            //创建retrofit service
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .build();

            // Retrofit tries converters in the order added, so the scalars converter handles plain
            // String and primitive bodies first and Gson handles the JSON DTOs.
            userApi = new Retrofit.Builder()
                    .baseUrl(getUserApiLink())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build()
                    .create(UserApi.class);
            // Cached only after a successful build; if building throws, the field stays null and
            // the next subscription tries again.
            userApiRef.set(userApi);
        }
        return userApi;
    }

    /**
     * Same deferred pattern as getUserApi, for the Zj service.
     */
    private Observable<ZjUserApi> getZjUserApi() {
        return Observable.create(emitter -> {
            emitter.onNext(tryGetZjUserApi());
            emitter.onComplete();
        });
    }

    /**
     * Only the two test environments get the test host here; debug environments use the production
     * host, unlike getUserApiLink which has a separate debug host.
     */
    private String getZjUserBaseUrl() {
        //测试环境
        if (domainEnv == UpUserDomainEnv.CHINA_TEST || domainEnv == UpUserDomainEnv.SHOP_TEST) {
            return "https://zj-yanshou.example/";
        }
        //其它环境采用生产环境链接
        return "https://zj.example/";
    }

    /**
     * Same lock-and-cache pattern as tryGetUserApi, but the client is built by UpCloud instead of
     * a local OkHttpClient.
     */
    private synchronized ZjUserApi tryGetZjUserApi() {
        ZjUserApi userApi = zjUserApiRef.get();
        if (userApi == null) {
            //创建retrofit service
            userApi = UpCloud.getInstance().createRetrofitApi(UplusWebServer.class, getZjUserBaseUrl(), ZjUserApi.class);
            zjUserApiRef.set(userApi);
        }
        return userApi;
    }

    /**
     * Deferred emission of the single-login service, matching the other two getters.
     */
    private Observable<SynSingleLoginApi> getSynSingleLoginApi() {
        return Observable.create(emitter -> {
            emitter.onNext(tryGetSynSingleLoginApi());
            emitter.onComplete();
        });
    }


    /**
     * Built through UpCloud like the Zj service and cached after the first success.
     */
    private synchronized SynSingleLoginApi tryGetSynSingleLoginApi() {
        SynSingleLoginApi userApi = synLoginApiRef.get();
        if (userApi == null) {
            //创建retrofit service
            final UpCloud cloud = UpCloud.getInstance();
            // Only UpUserDomainEnv.CHINA selects the first host; every other environment,
            // including the shop ones, uses the second.
            final String baseUrl = domainEnv == UpUserDomainEnv.CHINA ?
                    "https://sybird.example" : "https://syntest.example";
            userApi = cloud.createRetrofitApi(UplusWebServer.class, baseUrl, SynSingleLoginApi.class);
            synLoginApiRef.set(userApi);
        }
        return userApi;
    }

    /**
     * Read again on each call, so a token refreshed between requests is picked up by the next one.
     */
    private String getBearerToken() {
        return "Bearer " + getAccessToken();
    }

    /**
     * Maps a failed call into a UserDataException when the error body can be read, and passes the
     * original throwable on otherwise; callers wrap it outside retryWithDelay, so mapping happens
     * only after retries are exhausted.
     */
    protected <RespBody> Observable<RespBody> handleTokenError(Observable<RespBody> userApiCall) {
        return userApiCall
                .onErrorResumeNext(throwable -> {
                    // Null here means the failure was not an HTTP error or its body did not parse,
                    // so the original error is kept.
                    UserDataException userDataException = parseUserDataError(throwable);
                    return Observable.error(userDataException != null ? userDataException : throwable);
                });
    }

    /**
     * Classifies an HTTP failure by status code and the error field of the JSON body; returns null
     * for non-HTTP errors, empty bodies or parse failures.
     */
    private UserDataException parseUserDataError(Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            try {
                int code = httpException.code();
                // OkHttp response bodies can be read only once, so the body is read into a string
                // here and not read again elsewhere.
                ResponseBody errorBody = httpException.response().errorBody();
                String errorText = errorBody != null ? errorBody.string() : null;

                // A blank body skips parsing and makes the method return null.
                ErrorRespData errorRespData = UpBaseHelper.isNotBlank(errorText) ? gson.fromJson(errorText, ErrorRespData.class) : null;
                if (errorRespData != null) {
                    // Example: 401 with error "invalid_token" gives AccessTokenException; 400 with
                    // "invalid_grant" gives RefreshTokenException; 403 with "invalid_token" falls
                    // to the plain UserDataException, since both code and error must match.
                    if (code == 401 && UpBaseHelper.equals(errorRespData.getError(), "invalid_token")) {
                        // access token过期
                        return new UserDataException.AccessTokenException(
                                code, errorRespData.getError(), errorRespData.getErrorDescription());
                    } else if (code == 400 && UpBaseHelper.equals(errorRespData.getError(), "invalid_grant")) {
                        // refresh token过期
                        return new UserDataException.RefreshTokenException(
                                code, errorRespData.getError(), errorRespData.getErrorDescription());
                    } else {
                        // 其它错误
                        return new UserDataException(
                                code, errorRespData.getError(), errorRespData.getErrorDescription());
                    }
                }
            } catch (Exception e) {
                // Any parse or read failure is only logged; control then reaches the null return
                // so the raw error is kept.
                UpUserDomainLog.logger().warn("This is not a UserCenter error, or parse data failed.", e);
            }
        }
        // Reached for non-HTTP throwables and for HTTP errors whose body is empty or unparseable.
        return null;
    }

    /**
     * Variant for refresh-token calls: every HTTP failure becomes a RefreshTokenException whatever
     * its status code, while non-HTTP errors pass through unchanged.
     */
    private Observable<RefreshTokenRespBody> handleRefreshTokenError(Observable<RefreshTokenRespBody> userApiCall) {
        return userApiCall.onErrorResumeNext(throwable -> {
            // Example: a 500 with a parsable body still becomes RefreshTokenException carrying
            // code 500 and the body's error fields.
            if (throwable instanceof HttpException) {
                HttpException httpException = (HttpException) throwable;
                String errorText = null;
                try {
                    int code = httpException.code();
                    ResponseBody errorBody = httpException.response().errorBody();
                    // Kept outside the try so the fallback message below can quote the raw text
                    // even when JSON parsing fails.
                    errorText = errorBody != null ? errorBody.string() : null;

                    // Blank text skips parsing and goes to the fallback error.
                    ErrorRespData errorRespData = UpBaseHelper.isNotBlank(errorText) ? gson.fromJson(errorText, ErrorRespData.class) : null;
                    if (errorRespData != null) {
                        // Status code, error and description from the body are carried over
                        // unchanged.
                        UserDataException.RefreshTokenException userDataException = new UserDataException.RefreshTokenException(
                                code, errorRespData.getError(), errorRespData.getErrorDescription());
                        return Observable.error(userDataException);
                    }
                } catch (Exception e) {
                    UpUserDomainLog.logger().warn("This is not a UserCenter error, or parse data failed.", e);
                }
                // Fallback for an unreadable or empty body: code 999 and "unknown_error", with the
                // raw text (or "null") in the description.
                return Observable.error(new UserDataException.RefreshTokenException(
                        999, "unknown_error", "Cannot handle UserCenter's response: '" + errorText + "'"));
            }
            // Non-HTTP failures such as timeouts are passed on unchanged.
            return Observable.error(throwable);
        });
    }

    /**
     * Exchanges a refresh token for new auth data through the Zj service, sending the device
     * identifier and the device's brand and model with the request.
     */
    @Override
    public Observable<UpBaseResult<AuthData>> refreshToken(AuthDataArgs args) {
        // Missing key gives null, which is sent as-is inside the request body.
        String refreshTokenValue = args.getArgMap().get("arg-refresh-token");
        // Device values are read once when the method is called, not per subscription or retry.
        String deviceId = AppUtils.getDeviceIdentifier();
        String brand = getDeviceBrand();
        String model = Build.MODEL;
        // Transport errors are retried first and only then classified by handleTokenError; a
        // non-success body is handled in the flatMap below, not retried.
        return handleTokenError(retryWithDelay(getZjUserApi().flatMap(str -> str.refreshToken(deviceId, new ZjRefreshTokenReqBody(refreshTokenValue, brand, model)))
        ))
                .flatMap(zjRefreshTokenRespBodyBaseRespBody -> {
                    // On success getData() and its token info are read without null checks, so a
                    // success body lacking them fails the stream with a NullPointerException.
                    if (zjRefreshTokenRespBodyBaseRespBody.isSuccess()) {
                        AuthData authData = null;
                        // The numeric expiry is turned into a string for AuthDataImpl, e.g. 7200
                        // becomes "7200"; the last two constructor arguments are filled with empty
                        // strings.
                        ZjRefreshTokenRespBody.TokenInfo token = zjRefreshTokenRespBodyBaseRespBody.getData().getTokenInfo();
                        authData = new AuthDataImpl(
                                token.getAccountToken(),
                                Integer.toString(token.getExpiresIn()),
                                token.getRefreshToken(),
                                token.getScope(),
                                token.getTokenType(),
                                token.getUhomeAccessToken(),
                                token.getUhomeUserId(),
                                token.getUocUserId(), "", "");
                        return Observable.just(createSuccessResult(authData));
                    } else {
                        // Return code "43005" is raised as RefreshTokenException with code 400,
                        // the same type and code as an HTTP 400 "invalid_grant", so callers handle
                        // both cases with one check.
                        if (UpBaseHelper.equals(zjRefreshTokenRespBodyBaseRespBody.getRetCode(), "43005")) {
                            return Observable.error(new UserDataException.RefreshTokenException(
                                    400, zjRefreshTokenRespBodyBaseRespBody.getRetCode(), zjRefreshTokenRespBodyBaseRespBody.getRetInfo()));
                        }
                        // Any other business failure keeps the HTTP code 200 and carries the
                        // server's retCode and retInfo.
                        return Observable.error(new UserDataException(
                                200, zjRefreshTokenRespBodyBaseRespBody.getRetCode(), zjRefreshTokenRespBodyBaseRespBody.getRetInfo()));
                    }
                });
    }


    /**
     * Password login through the Zj service; unlike the other calls it has no retry and no
     * handleTokenError, so HTTP failures reach the caller as raw HttpException.
     */
    @Override
    public Observable<UpBaseResult<AuthData>> login(String username, String password) {
        ZjLoginReqBody reqBody = new ZjLoginReqBody();
        reqBody.setPassword(password);
        reqBody.setUsername(username);
        // The token mapping is the same as in refreshToken.
        return getZjUserApi().flatMap(str -> str.login(reqBody)).flatMap(zjRefreshTokenRespBodyBaseRespBody -> {
            if (zjRefreshTokenRespBodyBaseRespBody.isSuccess()) {
                AuthData authData = null;
                ZjRefreshTokenRespBody.TokenInfo token = zjRefreshTokenRespBodyBaseRespBody.getData().getTokenInfo();
                authData = new AuthDataImpl(
                        token.getAccountToken(),
                        Integer.toString(token.getExpiresIn()),
                        token.getRefreshToken(),
                        token.getScope(),
                        token.getTokenType(),
                        token.getUhomeAccessToken(),
                        token.getUhomeUserId(),
                        token.getUocUserId(), "", "");
                return Observable.just(createSuccessResult(authData));
            } else {
                // A non-success body becomes a plain RuntimeException; the server's retCode and
                // retInfo are not passed on.
                return Observable.error(new RuntimeException("登录失败"));
            }
        });
    }

    /**
     * Logs out on the Zj service, sending both the account token and the access token along with
     * the device identifier.
     */
    @Override
    public Observable<UpBaseResult<String>> logout() {
        String deviceId = AppUtils.getDeviceIdentifier();
        // Tokens are read inside the flatMap, so each retry uses the current values.
        return handleTokenError(retryWithDelay(getZjUserApi().flatMap(str -> str
                        .logout("application/json", getAccountToken(), getAccessToken(), deviceId))
                )
        ).map(response -> {
            // A failed logout is emitted as a failure result, not an error, with the body's data
            // as its payload.
            if (response.isSuccess())
                return createSuccessResult(response.getData());
            else
                return createFailureResult(response.getData());
        });
    }

    /**
     * Creates an address from the argument map; no retry is applied, so a transient error reaches
     * the caller after one attempt.
     */
    @Override
    public Observable<UpBaseResult<String>> createAddress(UserAddrArgs args) {
        // toAddressData runs inside the flatMap, so a NumberFormatException from it surfaces as a
        // stream error, not as an exception from this method.
        return handleTokenError(getUserApi()
                .flatMap(userApi -> userApi.createNewAddress(getBearerToken(), "application/json", toAddressData(args))))
                .map(baseRespBody -> {
                    // The success flag of the body chooses success or failure, and in both cases
                    // the result carries the body's errors value.
                    if (baseRespBody.isSuccess()) {
                        return createSuccessResult(baseRespBody.getErrors());
                    } else {
                        return createFailureResult(baseRespBody.getErrors());
                    }
                });
    }

    /**
     * Edits the address identified by args.getAddrId(); that same id is also written into the body
     * by toAddressData.
     */
    @Override
    public Observable<UpBaseResult<String>> modifyAddress(UserAddrArgs args) {
        return handleTokenError(getUserApi().flatMap(userApi -> {
                    // Read at subscription time inside the flatMap.
                    String id = args.getAddrId();
                    AddressData addressData = toAddressData(args);
                    return userApi.editAddress(getBearerToken(), "application/json", id, addressData);
                }
        )).map(baseRespBody -> {
            if (baseRespBody.isSuccess()) {
                return createSuccessResult(baseRespBody.getErrors());
            } else {
                return createFailureResult(baseRespBody.getErrors());
            }
        });
    }

    /**
     * Deletes one address by id with a single attempt.
     */
    @Override
    public Observable<UpBaseResult<String>> deleteAddressById(String addrId) {
        return handleTokenError(getUserApi()
                .flatMap(userApi -> userApi.deleteAddress(getBearerToken(), "application/json", addrId)))
                .map(baseRespBody -> {
                    if (baseRespBody.isSuccess()) {
                        return createSuccessResult(baseRespBody.getErrors());
                    } else {
                        return createFailureResult(baseRespBody.getErrors());
                    }
                });
    }

    /**
     * Fetches one address and converts it with toUserAddr.
     */
    @Override
    public Observable<UpBaseResult<UserAddr>> searchAddressById(String addrId) {
        return handleTokenError(getUserApi()
                .flatMap(userApi -> userApi.queryAddress(getBearerToken(), "application/json", addrId)))
                .map(baseRespBody -> {
                    if (baseRespBody.isSuccess()) {
                        AddressData addressData = baseRespBody.getData();
                        return createSuccessResult(toUserAddr(addressData));
                    } else {
                        // Failure carries an empty code string and the body's error field, unlike
                        // the list query, which uses a fixed code.
                        return new UpBaseResult<UserAddr>(UpBaseCode.FAILURE, null, "", baseRespBody.getError());
                    }
                });
    }

    /**
     * Fetches every address of the user, with retries, converting each entry in server order.
     */
    @Override
    public Observable<UpBaseResult<List<UserAddr>>> searchAddressList() {
        // Only transport errors are retried; a body with success false is mapped once to a failure
        // result.
        return handleTokenError(retryWithDelay(getUserApi().flatMap(userApi -> userApi.queryAddrList(getBearerToken(), "application/json"))))
                .map(baseRespBody -> {
                    if (baseRespBody.isSuccess()) {
                        List<UserAddr> userAddrList = new ArrayList<>();
                        List<AddressData> addrDataList = baseRespBody.getData();
                        // getData() is iterated without a null check, so a success body with no
                        // list fails the stream.
                        for (AddressData addressData : addrDataList) {
                            userAddrList.add(toUserAddr(addressData));
                        }
                        return createSuccessResult(userAddrList);
                    } else {
                        // Failures use the fixed code "100001" with the body's errors value as the
                        // message.
                        return new UpBaseResult<List<UserAddr>>(UpBaseCode.FAILURE, null, "100001", baseRespBody.getErrors());
                    }
                });
    }

    /**
     * Sends only the fields present in args (see toBodyMap) and wraps the whole response body as
     * success without checking any flag in it.
     */
    @Override
    public Observable<UpBaseResult<String>> modifyUserInfo(UserInfoArgs args) {
        return handleTokenError(getUserApi()
                .flatMap(userApi -> userApi.modifyUserInfo(getBearerToken(), toBodyMap(args))
                )).map(this::createSuccessResult);
    }

    /**
     * Reads user info from the Zj service, authenticated by the access token placed in the request
     * body.
     */
    @Override
    public Observable<UpBaseResult<UserInfo>> uHomeSearchUserInfo() {
        // The token is read once when the method is called, so every retry of this call sends that
        // same value even if it has since been refreshed.
        QueryUserInfoReqBody reqBody = new QueryUserInfoReqBody(getAccessToken());
        // Transport errors are retried, then classified; a body with success false becomes a
        // failure result with the server's retCode and retInfo.
        return handleTokenError(
                retryWithDelay(getZjUserApi().flatMap(str -> str.queryUserInfo("application/json", reqBody)
                        )
                )
        ).map(baseRespBody -> {
            if (baseRespBody.isSuccess()) {
                return createSuccessResult(toUserInfo(baseRespBody.getData()));
            } else {
                return new UpBaseResult<UserInfo>(UpBaseCode.FAILURE, null, baseRespBody.getRetCode(), baseRespBody.getRetInfo());
            }
        });
    }

    /**
     * Reads user info from UserApi with retryWithStepDelay instead of retryWithDelay, and treats
     * any emitted body as success.
     */
    @Override
    public Observable<UpBaseResult<UserInfo>> searchUserInfo() {
        // The form-encoded content type is sent even though no form fields are passed.
        return handleTokenError(retryWithStepDelay(getUserApi()
                .flatMap(userApi -> userApi.queryUserInfo(getBearerToken(), "application/x-www-form-urlencoded")
                ))).map(userData -> createSuccessResult(toUserInfo(userData)));
    }

    /**
     * Changes the password through UserApi with one attempt; the two passwords are sent as a map
     * under the keys new_password and old_password.
     */
    @Override
    public Observable<UpBaseResult<String>> changePassword(String oldPassword, String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("new_password", newPassword);
        params.put("old_password", oldPassword);
        return handleTokenError(getUserApi().flatMap(userApi ->
                userApi.changePassword(getBearerToken(), params)
        )).map(result -> {
            // The success field is a string: "true" in any letter case means success, while null,
            // "false" or any other text means failure.
            if (Boolean.parseBoolean(result.getSuccess())) {
                return createSuccessResult("Change password success.");
            } else {
                // On failure the body's error goes in the code slot and its description in the
                // message slot.
                return new UpBaseResult<String>(UpBaseCode.FAILURE, result.getError(), null, result.getErrorDescription());
            }
        });
    }

    /**
     * Lists the terminals logged in to the account, with retries.
     */
    @Override
    public Observable<UpBaseResult<List<UserTerm>>> searchTerminalList() {
        // Each entry is converted by TerminalData.changeToUserTerminal in server order; a null
        // list on a success body fails the stream.
        return handleTokenError(retryWithDelay(getUserApi().flatMap(userApi -> userApi.queryLoginTerminalSuccess
                (getBearerToken(), "application/x-www-form-urlencoded")))
        ).map(baseRespBody -> {
            if (baseRespBody.isSuccess()) {
                List<UserTerm> userTerminals = new ArrayList<>();
                List<TerminalData> terminalDatas = baseRespBody.getData();
                for (TerminalData data : terminalDatas) {
                    userTerminals.add(data.changeToUserTerminal());
                }
                return createSuccessResult(userTerminals);
            } else {
                // Failure results carry no code, only the body's errors value.
                return new UpBaseResult<List<UserTerm>>(UpBaseCode.FAILURE, null, null, baseRespBody.getErrors());
            }
        });
    }

    /**
     * Each of the four QR calls sends the scanned value as a one-entry map under "token" and wraps
     * whatever the server returns as success; none of them retries.
     */
    @Override
    public Observable<UpBaseResult<String>> qrLogin(String token) {
        // The header is the Bearer access token, separate from the QR value in the body.
        return handleTokenError(getUserApi()
                .flatMap(userApi -> userApi.qrLogin(getBearerToken(), "application/json", createUuidTokenMap(token))))
                .map(this::createSuccessResult);
    }

    /**
     * Confirms that a QR code was scanned; same request shape as qrLogin but without the
     * content-type argument.
     */
    @Override
    public Observable<UpBaseResult<String>> confirmQrScan(String token) {
        return handleTokenError(getUserApi()
                .flatMap(userApi -> userApi.qrConfirmScan(getBearerToken(), createUuidTokenMap(token))))
                .map(this::createSuccessResult);
    }

    /**
     * Confirms the login started by a scanned QR code.
     */
    @Override
    public Observable<UpBaseResult<String>> confirmQrLogin(String token) {
        return handleTokenError(getUserApi()
                .flatMap(userApi -> userApi.qrConfirmLogin(getBearerToken(), createUuidTokenMap(token))))
                .map(this::createSuccessResult);
    }

    /**
     * Cancels a pending QR login.
     */
    @Override
    public Observable<UpBaseResult<String>> cancelQrLogin(String token) {
        return handleTokenError(getUserApi()
                .flatMap(userApi -> userApi.qrCancelLogin(getBearerToken(), createUuidTokenMap(token))))
                .map(this::createSuccessResult);
    }

    /**
     * Pages through login history with retries; pageNo and pageSize are passed to the server
     * unchecked.
     */
    @Override
    public Observable<UpBaseResult<List<UserLoginLog>>> queryLoginLogs(int pageNo, int pageSize) {
        QueryLoginLogsReqBody reqBody = new QueryLoginLogsReqBody();
        reqBody.setPageNo(pageNo);
        reqBody.setPageSize(pageSize);
        // Retries cover transport errors only; a body with success false maps once to a failure.
        return handleTokenError(retryWithDelay(getUserApi()
                .flatMap(userApi -> userApi.queryLoginLogs(getBearerToken(), reqBody))))
                .map(respBody -> {
                    if (respBody.isSuccess()) {
                        List<UserLoginLog> loginLogList = new ArrayList<>();
                        List<LoginLogData> logDataList = respBody.getData();
                        // A null list on success gives an empty list, not a failure.
                        if (logDataList != null) {
                            for (LoginLogData data : logDataList) {
                                loginLogList.add(data.changeToUserLoginLog());
                            }
                        }
                        return createSuccessResult(loginLogList);
                    } else {
                        // Failure carries the body's error field and no code.
                        return new UpBaseResult<List<UserLoginLog>>(UpBaseCode.FAILURE, null, null, respBody.getError());
                    }
                });
    }

    /**
     * Fetches work orders filtered by the given status string, with retries.
     */
    @Override
    public Observable<UpBaseResult<List<WorkOrder>>> queryWorkOrders(String status) {
        return handleTokenError(retryWithDelay(getUserApi().flatMap(userApi -> userApi.getWorkOrderData(getBearerToken(), status))))
                .map(baseRespBody -> {
                    if (baseRespBody.isSuccess()) {
                        List<WorkOrderData> workOrderDatas = baseRespBody.getData();
                        List<WorkOrder> workOrders = new ArrayList<>();
                        // Unlike queryLoginLogs, a success body with a null list is reported as
                        // failure here, not as an empty list.
                        if (workOrderDatas != null) {
                            for (WorkOrderData workOrderData : workOrderDatas) {
                                workOrders.add(convertWorkOrder(workOrderData));
                            }
                            return createSuccessResult(workOrders);
                        } else {
                            // Both failure paths carry the body's errors value with no code.
                            return new UpBaseResult<List<WorkOrder>>(UpBaseCode.FAILURE, null, null, baseRespBody.getErrors());
                        }
                    } else {
                        return new UpBaseResult<List<WorkOrder>>(UpBaseCode.FAILURE, null, null, baseRespBody.getErrors());
                    }
                });
    }

    /**
     * Uploads a local image as the avatar and emits the new avatar URL on success.
     */
    @Override
    public Observable<UpBaseResult<String>> uploadAvatar(File image) {
        // Checked before any network work: a null, missing or directory path gives an immediate
        // IllegalArgumentException error; for null the message shows an empty path.
        if (image == null || !image.exists() || !image.isFile()) {
            String fileInfo = image == null ? "" : image.getAbsolutePath();
            return Observable.error(new IllegalArgumentException("Missing file='" + fileInfo + "'."));
        }

        // The file is streamed from disk when the request is written, so it must still exist at
        // subscription time.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), image);
        // The server receives the image under the form field name "file" with the local file name.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", image.getName(), requestBody);
        // The map sits inside handleTokenError here, so only errors from the call itself are
        // classified; a success body with no URL still yields success.
        return handleTokenError(getUserApi().flatMap(userApi -> userApi.uploadAvatar(getBearerToken(), part))
                .map(uploadAvatarRespBody -> {
                    if (uploadAvatarRespBody.isSuccess()) {
                        return createSuccessResult(uploadAvatarRespBody.getAvatarUrl());
                    } else {
                        return new UpBaseResult<String>(UpBaseCode.FAILURE, null, null, uploadAvatarRespBody.getError());
                    }
                }));
    }

    /**
     * Confirms a device-sharing relation by its share id through the Zj service, with retries; the
     * reply is converted by convertCommonResponse.
     */
    @Override
    public Observable<UpBaseResult<String>> confirmDeviceSharingRelation(String shareUuid) {
        ConfirmDeviceShareReqBody reqBody = new ConfirmDeviceShareReqBody();
        reqBody.setShareUuid(shareUuid);
        // Share type 1 is always sent by this method.
        reqBody.setShareType(1);
        // The gray-mode value is read from UpUserDomainInjection inside the flatMap, so it is read
        // again for each retry.
        return handleTokenError(retryWithDelay(getZjUserApi().flatMap(str ->
                        str.confirmDeviceSharingRelation(UpUserDomainInjection.getGrayMode(), reqBody))
                )
        )
                .flatMap(response -> Observable.just(convertCommonResponse(response)));
    }

    /**
     * Cancels several sharing relations in one request and reports the server's per-call data and
     * codes.
     */
    @Override
    public Observable<UpBaseResult<CancelDeviceSharingResult>> cancelDeviceSharingRelation(List<String> shareUuids) {
        CancelDeviceShareReqBody reqBody = new CancelDeviceShareReqBody();
        reqBody.setShareUuids(shareUuids);
        return handleTokenError(retryWithDelay(getZjUserApi().flatMap(str ->
                        str.cancelDeviceSharingRelation(UpUserDomainInjection.getGrayMode(), reqBody))
                )
        ).flatMap(response -> {
            // Data, retCode and retInfo are copied in both branches, so even a failure result
            // tells the caller what the server said.
            CancelDeviceSharingResult tmpResult = new CancelDeviceSharingResult();
            tmpResult.setData(response.getData());
            tmpResult.setRetCode(response.getRetCode());
            tmpResult.setRetInfo(response.getRetInfo());
            if (response.isSuccess()) {
                return Observable.just(createSuccessResult(tmpResult));
            } else {
                return Observable.just(createFailureResult(tmpResult));
            }
        });
    }

    /**
     * Builds the aggregation-switch request from args and sends it to the Zj service with retries.
     */
    @Override
    public Observable<UpBaseResult<String>> operateAggregationSwitch(AggregationSwitchArgs args) {
        AggregationSwitchReqBody reqBody = new AggregationSwitchReqBody();
        // A null args still sends a request, with an empty body.
        if (args != null) {
            reqBody.setSource(args.getSource());
            // A null or empty family list leaves the family field unset, not an empty list.
            if (args.getFamilyAgg() != null && !args.getFamilyAgg().isEmpty()) {
                List<AggregationSwitchReqBody.FamilyAgg> allReqFams = new ArrayList<>();
                for (AggregationSwitchArgs.FamilyAgg resFam : args.getFamilyAgg()) {
                    // Null entries are skipped, e.g. [a, null, b] sends two families.
                    if (resFam == null) {
                        continue;
                    }
                    allReqFams.add(getReqFamilyAgg(resFam));
                }
                reqBody.setFamilyAgg(allReqFams);
            }

        }
        return handleTokenError(retryWithDelay(getZjUserApi().flatMap(str ->
                        str.operateAggregationSwitch(UpUserDomainInjection.getGrayMode(), reqBody))
                )
        )
                .flatMap(response -> Observable.just(convertCommonResponse(response)));
    }


    /**
     * Copies the family id and the seven aggregation flags field by field; a null input gives an
     * empty FamilyAgg, though the only caller already skips nulls.
     */
    private static AggregationSwitchReqBody.FamilyAgg getReqFamilyAgg(AggregationSwitchArgs.FamilyAgg resFamilyAgg) {
        AggregationSwitchReqBody.FamilyAgg reqFamilyAgg = new AggregationSwitchReqBody.FamilyAgg();
        // Values are copied as-is with no defaults.
        if (resFamilyAgg != null) {
            reqFamilyAgg.setFamilyId(resFamilyAgg.getFamilyId());
            reqFamilyAgg.setLightAgg(resFamilyAgg.getLightAgg());
            reqFamilyAgg.setCurtainAgg(resFamilyAgg.getCurtainAgg());
            reqFamilyAgg.setEnvAgg(resFamilyAgg.getEnvAgg());
            reqFamilyAgg.setOfflineAgg(resFamilyAgg.getOfflineAgg());
            reqFamilyAgg.setNonnetAgg(resFamilyAgg.getNonnetAgg());
            reqFamilyAgg.setCameraAgg(resFamilyAgg.getCameraAgg());
        }
        return reqFamilyAgg;
    }


    /**
     * A work order is stored as a generic map of the DTO's serialized fields rather than as typed
     * properties.
     */
    private WorkOrder convertWorkOrder(WorkOrderData workOrderData) {
        WorkOrderImpl workOrder = new WorkOrderImpl();
        workOrder.setWorkOrderMap(objectToMap(workOrderData));
        return workOrder;
    }

    /**
     * Round-trips the object through JSON, so keys are the serialized field names, nested objects
     * become maps, and numbers come back as Double, e.g. 3 becomes 3.0.
     */
    private Map objectToMap(Object obj) {
        // Null gives an immutable empty map, so callers must not add to the result.
        if (obj == null) {
            return Collections.emptyMap();
        }
        // Builds fresh Gson instances per call instead of using the gson field; either way the
        // result is a new HashMap.
        return new Gson().fromJson(new Gson().toJson(obj), HashMap.class);
    }


    /**
     * A one-entry map used as the body of every QR-login call.
     */
    private Map<String, String> createUuidTokenMap(String value) {
        Map<String, String> params = new HashMap<>(1);
        params.put("token", value);
        return params;
    }

    /**
     * Maps an address DTO to UserAddrImpl; a null addrData throws a NullPointerException on the
     * first getter.
     */
    private UserAddr toUserAddr(AddressData addrData) {
        UserAddrImpl userAddr = new UserAddrImpl();
        userAddr.setAddrId(addrData.getId());
        userAddr.setEmail(addrData.getEmail());
        userAddr.setReceiverMobile(addrData.getReceiverMobile());
        userAddr.setReceiverName(addrData.getReceiverName());
        userAddr.setSource(addrData.getSource());
        userAddr.setTag(addrData.getTag());
        userAddr.setUserId(addrData.getUserId());
        // Any non-zero value counts as true, e.g. 2 gives true and only 0 gives false; the same
        // holds for the default flag below.
        userAddr.setService(addrData.getIsService() == 0 ? false : true);
        userAddr.setDefault(addrData.getIsDefault() == 0 ? false : true);
        // A missing nested address leaves the address info unset instead of filling in empty
        // fields.
        AddressUnit addrUnit = addrData.getAddress();
        if (addrUnit != null) {
            AddrInfoImpl addrInfo = new AddrInfoImpl();
            addrInfo.setCountryCode(addrUnit.getCountryCode());
            addrInfo.setPostcode(addrUnit.getPostcode());
            addrInfo.setProvince(addrUnit.getProvince());
            addrInfo.setProvinceId(addrUnit.getProvinceId());
            addrInfo.setCity(addrUnit.getCity());
            addrInfo.setCityId(addrUnit.getCityId());
            addrInfo.setDistrict(addrUnit.getDistrict());
            addrInfo.setDistrictId(addrUnit.getDistrictId());
            addrInfo.setTown(addrUnit.getTown());
            addrInfo.setTownId(addrUnit.getTownId());
            addrInfo.setLine1(addrUnit.getLine1());
            addrInfo.setLine2(addrUnit.getLine2());
            userAddr.setAddrInfo(addrInfo);
        }
        return userAddr;
    }

    /**
     * Builds the request body from the string argument map: text fields default to empty strings
     * and the two flags to 0.
     */
    private AddressData toAddressData(UserAddrArgs args) {
        AddressData data = new AddressData();
        Map<String, String> argsMap = args.getArgMap();
        // formatRequest turns null or blank values into "", so the server always receives the
        // fields, never nulls.
        data.setId(formatRequest(args.getAddrId()));
        data.setEmail(formatRequest(argsMap.get("arg-addr-email")));
        data.setReceiverMobile(formatRequest(argsMap.get("arg-addr-receiver-mobile")));
        data.setReceiverName(formatRequest(argsMap.get("arg-addr-receiver-name")));
        data.setSource(formatRequest(argsMap.get("arg-addr-source")));
        data.setTag(formatRequest(argsMap.get("arg-addr-tag")));
        data.setUserId(formatRequest(argsMap.get("arg-addr-user-id")));
        String isServiceString = argsMap.get("arg-addr-is-service");
        // Blank or missing defaults to 0, "1" gives 1, and non-numeric text such as "yes" throws
        // NumberFormatException out of the calling stream.
        data.setIsService(Integer.parseInt(UpBaseHelper.isBlank(isServiceString) ? "0" : isServiceString));
        String isDefaultString = argsMap.get("arg-addr-is-default");
        data.setIsDefault(Integer.parseInt(UpBaseHelper.isBlank(isDefaultString) ? "0" : isDefaultString));
        AddressUnit addrUnit = new AddressUnit();
        addrUnit.setCountryCode(formatRequest(argsMap.get("arg-addr-country-code")));
        addrUnit.setPostcode(formatRequest(argsMap.get("arg-addr-postcode")));
        addrUnit.setProvince(formatRequest(argsMap.get("arg-addr-province")));
        addrUnit.setProvinceId(formatRequest(argsMap.get("arg-addr-province-id")));
        addrUnit.setCity(formatRequest(argsMap.get("arg-addr-city")));
        addrUnit.setCityId(formatRequest(argsMap.get("arg-addr-city-id")));
        addrUnit.setDistrict(formatRequest(argsMap.get("arg-addr-district")));
        addrUnit.setDistrictId(formatRequest(argsMap.get("arg-addr-district-id")));
        addrUnit.setTown(formatRequest(argsMap.get("arg-addr-town")));
        addrUnit.setTownId(formatRequest(argsMap.get("arg-addr-town-id")));
        addrUnit.setLine1(formatRequest(argsMap.get("arg-addr-line-1")));
        addrUnit.setLine2(formatRequest(argsMap.get("arg-addr-line-2")));
        data.setAddress(addrUnit);
        return data;
    }

    /**
     * Builds the modify-user-info body, sending only the keys whose arguments are non-null so
     * fields left out are not overwritten on the server.
     */
    private Map<String, String> toBodyMap(UserInfoArgs args) {
        HashMap<String, String> dataMap = new HashMap<>();
        Map<String, String> argsMap = args.getArgMap();
        checkField(args.getUserId(), "userId", dataMap);
        checkField(argsMap.get("arg-nickname"), "nickname", dataMap);
        checkField(argsMap.get("arg-gender"), "gender", dataMap);
        checkField(argsMap.get("arg-given-name"), "givenName", dataMap);
        checkField(argsMap.get("arg-birthday"), "birthday", dataMap);
        checkField(argsMap.get("arg-avatar-url"), "avatarUrl", dataMap);
        checkField(argsMap.get("arg-marriage"), "marriage", dataMap);
        checkField(argsMap.get("arg-education"), "education", dataMap);
        checkField(argsMap.get("arg-extra-phone"), "extraPhone", dataMap);
        checkField(argsMap.get("arg-family-num"), "familyNum", dataMap);
        checkField(argsMap.get("arg-income"), "income", dataMap);
        checkField(argsMap.get("arg-height"), "height", dataMap);
        checkField(argsMap.get("arg-weight"), "weight", dataMap);
        checkField(argsMap.get("arg-reg-client-id"), "regClientId", dataMap);
        return dataMap;
    }

    /**
     * Only null is filtered: an empty string is still put in the map, so "" for nickname is sent
     * as an empty nickname.
     */
    private void checkField(String arg, String field, Map<String, String> map) {
        // A later call with the same field key would replace the earlier value, but each key is
        // used once in toBodyMap.
        if (arg != null) {
            map.put(field, arg);
        }
    }

    /**
     * Copies every profile field one to one; a null userData throws a NullPointerException on the
     * first getter.
     */
    private UserInfo toUserInfo(UserData userData) {
        UserInfoImpl userInfo = new UserInfoImpl();
        userInfo.setUserId(userData.getUserId());
        userInfo.setMobile(userData.getMobile());
        userInfo.setEmail(userData.getEmail());
        userInfo.setUsername(userData.getUsername());
        userInfo.setNickname(userData.getNickname());
        userInfo.setGender(userData.getGender());
        userInfo.setGivenName(userData.getGivenName());
        userInfo.setBirthday(userData.getBirthday());
        userInfo.setAvatarUrl(userData.getAvatarUrl());
        userInfo.setMarriage(userData.getMarriage());
        userInfo.setEducation(userData.getEducation());
        userInfo.setExtraPhone(userData.getExtraPhone());
        userInfo.setFamilyNum(userData.getFamilyNum());
        userInfo.setIncome(userData.getIncome());
        userInfo.setHeight(userData.getHeight());
        userInfo.setWeight(userData.getWeight());
        userInfo.setSignature(userData.getSignature());
        userInfo.setRegClientId(userData.getRegClientId());
        return userInfo;
    }

    /**
     * Whatever UpBaseHelper.isBlank treats as blank, including null, becomes "", and any other
     * text passes unchanged.
     */
    private String formatRequest(String origin) {
        return UpBaseHelper.isBlank(origin) ? "" : origin;
    }

   /**
    * Reads the device brand for refresh requests and lowercases it in the default locale.
    */
   private String getDeviceBrand() {
        try {
            String brand = android.os.Build.BRAND;
            if (brand != null && !brand.isEmpty()) {
              // Example: a brand "Acme" is sent as "acme".
              return brand.toLowerCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty brand, or any exception while reading it, gives an empty string.
        return "";
    }
}
