/*
 * Signs and sends an HTTP request described by a bridge call, then returns the parsed response.
 * execute validates the url, normalises the sign type and gathers the timestamp, appId and appKey
 * through UpSignRequestHelper. For a fixed set of hosts it may also add region headers, and it
 * packs everything into a Request. signRequest turns that Request into a RequestParamter, sets
 * HttpDns on the shared http plugin and returns the helper's Observable. The JSON response becomes
 * a success result, and any error goes to handleException.
 */
package com.galdarix.uhome.uplus.plugin.upsignrequestplugin.action;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.MultiDataCenterProvider;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.NebulaHelper;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.UpSignRequestHelper;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.UpSignRequestPluginManager;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.log.Log;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model.Request;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model.RequestParamter;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model.UpRequestMethod;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model.UpSigner;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import okhttp3.internal.http.HttpMethod;

import org.json.JSONObject;

public class UpSignRequestAction extends UpSignRequestPluginAction {

    private static final String TAG = UpSignRequestAction.class.getSimpleName();

    public static final String ACTION = "signRequestForSignRequest";

    public UpSignRequestAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity context) {
        super.execute(action, params, context);
        Log.logger().info("module: {},H5 {},param:{}", getClass().getSimpleName(), this, params);

        String url = NebulaHelper.optString(params, "url");
        if (UpBaseHelper.isBlank(url)) {
            invokeArgumentFailResult(params.toString());
            return;
        }

        String signType = NebulaHelper.optString(params, "signType");
        // Only the exact string "SHA256" is kept; anything else, including "sha256" or an empty
        // value, falls back to MD5.
        if (!"SHA256".equals(signType)) {
            signType = "MD5";
        }

        String body = NebulaHelper.optString(params, "body");
        Map<String, String> headers = UpSignRequestHelper.convertToMap(NebulaHelper.optJsonObject(params, "headers"));
        // The converted headers map goes to each getter, and the same map is later extended and
        // sent with the request.
        String timestamp = UpSignRequestHelper.getTimestamp(context, headers);
        String appId = UpSignRequestHelper.getAppId(context, headers);

        UpSigner upSigner = new UpSigner();
        upSigner.setAppId(appId);
        upSigner.setBody(body);
        upSigner.setUrl(url);
        upSigner.setSignType(signType);
        upSigner.setTimestamp(timestamp);

        String appKey = UpSignRequestHelper.getAppKey(context, headers);

        // A blank appKey from the helper falls back to the app-wide key from AppUtils.
        upSigner.setAppKey(UpBaseHelper.isBlank(appKey) ? AppUtils.getAppKey(context) : appKey);

        String method = NebulaHelper.optString(params, "method");
        boolean transform = NebulaHelper.optBoolean(params, "transform", false);
        // useCache is true only when its string value is exactly "1", while the two boolean flags
        // around it default to false.
        boolean useCache = "1".equals(NebulaHelper.optString(params, "useCache"));
        boolean isUpdateCache = NebulaHelper.optBoolean(params, "isUpdateCache", false);

        // Region headers are added only when the manager flag is on and the url starts with a
        // listed prefix. A non-empty value the caller already supplied is never overwritten.
        if (UpSignRequestPluginManager.getInstance().isAddCountryAndLanguageToHeader() && isSeasiaServerHost(url)) {
            if (TextUtils.isEmpty(headers.get("zoneInfo"))) {
                headers.put("zoneInfo", getZoneInfo());
            }
            if (TextUtils.isEmpty(headers.get("langCode"))) {
                headers.put("langCode",
                        UpStorageInjection.INSTANCE.getStorage().getStringValue("app_current_lan_key", ""));
            }
        }

        if (UpSignRequestPluginManager.getInstance().isAddIdentifyToHeader() && isSeasiaServerHost(url)) {
            if (TextUtils.isEmpty(headers.get("identify"))) {
                headers.put("identify", getIdentify());
            }
        }

        Request request = new Request();
        request.setUpSigner(upSigner);
        request.setHeaders(headers);
        request.setTransform(transform);
        request.setMethod(method);
        request.setUseCache(useCache);
        request.setUpdateCache(isUpdateCache);

        // The request runs on an io thread and is observed on the main thread, so onResult and
        // handleException run there.
        signRequest(request, context.getApplication(), this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((String data) -> {

                    // A response that is not valid JSON throws here; RxJava 2 routes an exception
                    // from the success consumer to the error consumer, so it also ends in
                    // handleException.
                    JSONObject jsonData = new JSONObject(data);
                    onResult(createSuccessResult(jsonData));

                }, e -> {
                    handleException(getAction(), e);
                });
    }

    /**
     * Plain case-sensitive prefix test on the raw url; a different scheme or host casing does not
     * match.
     */
    private boolean isSeasiaServerHost(String url) {
        return url.startsWith("https://sea.example")
                || url.startsWith("https://sea-test.example")
                || url.startsWith("https://sgp.example")
                || url.startsWith("https://sgp-test.example");
    }

    /**
     * Returns an empty string rather than null when no provider is registered or it has no value,
     * so the header gets "" instead of null; getIdentify follows the same rule.
     */
    private String getZoneInfo() {
        MultiDataCenterProvider multiDataCenterProvider = UpSignRequestPluginManager.getInstance().getMultiDataCenterProvider();
        if (multiDataCenterProvider == null) {
            return "";
        }
        String value = multiDataCenterProvider.getZoneInfo();
        return value == null ? "" : value;
    }

    private String getIdentify() {
        MultiDataCenterProvider multiDataCenterProvider = UpSignRequestPluginManager.getInstance().getMultiDataCenterProvider();
        if (multiDataCenterProvider == null) {
            return "";
        }
        String value = multiDataCenterProvider.getIdentify();
        return value == null ? "" : value;
    }

    public Observable<String> signRequest(Request request, Application app, UpSignRequestPluginAction action) {

        UpSigner upSigner = request.getUpSigner();
        Map<String, String> headers = request.getHeaders();
        String method = request.getMethod();
        String url = upSigner.getUrl();

        // This mutates the Request's signer in place, giving it the url from getSignUrl, while
        // RequestParamter below keeps the original url.
        upSigner.setUrl(UpSignRequestHelper.getSignUrl(url));

        String body = upSigner.getBody();
        if (!HttpMethod.permitsRequestBody(method) && UpBaseHelper.isBlank(body)) {
            body = null;
        }

        RequestParamter requestParamter = new RequestParamter(url, body, method, headers);
        requestParamter.setUseCache(request.isUseCache());
        requestParamter.setUpdateCache(request.isUpdateCache());

        // GET, compared case-insensitively, is the only method marked cacheable, while useCache
        // and updateCache are copied for every method.
        if (UpRequestMethod.GET.getText().equalsIgnoreCase(method)) {
            requestParamter.setShouldCache(true);
        }

        //设置是否开启HttpDns
        UpSignRequestHelper.setHttpDnsEnable(UpSignRequestPluginManager.getInstance().getHttpPlugin(), request.isTransform(), app);

        // 开始请求接口
        return UpSignRequestHelper.signRequest(upSigner, requestParamter, UpSignRequestPluginManager.getInstance().getHttpPlugin(), action);
    }
}
