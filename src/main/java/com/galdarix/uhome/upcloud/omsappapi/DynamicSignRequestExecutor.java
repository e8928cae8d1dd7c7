/*
 * Runs one HTTP request whose signature depends on parameters fetched beforehand. The signKey is
 * sent to omsAppApi.getRasputinInfo, and the returned Rasputin supplies a salt and an algorithm
 * code. The target request is then built with common headers and a signature and executed on
 * okHttpClient. enqueue runs this chain on the io scheduler and reports every outcome through the
 * callback, while execute blocks the caller; the executed flag allows a single run per instance.
 */
package com.galdarix.uhome.upcloud.omsappapi;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upbase.callback.UpTextResult;
import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloudConstants;
import com.galdarix.uhome.upcloud.UpCloudLog;
import com.galdarix.uhome.upcloud.Utils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DynamicSignRequestExecutor
{
    /**
     * Algorithm codes carried in Rasputin: "1" selects MD5, "2" selects SHA-256, and "0" produces
     * an empty sign.
     */
    private static final String ALGORITHM_NONE = "0";
    private static final String ALGORITHM_MD5 = "1";
    private static final String ALGORITHM_SHA256 = "2";
    
    private final OmsAppApi omsAppApi;
    private final OkHttpClient okHttpClient;
    private final DynamicSignRequest dynSignRequest;
    /**
     * Set on the first call to request, so a second enqueue or execute throws instead of sending
     * again.
     */
    private final AtomicBoolean executed;
    
    public DynamicSignRequestExecutor(OmsAppApi omsAppApi, OkHttpClient okHttpClient, DynamicSignRequest dynSignRequest)
    {
        this.omsAppApi = omsAppApi;
        this.okHttpClient = okHttpClient;
        this.dynSignRequest = dynSignRequest;
        this.executed = new AtomicBoolean(false);
    }
    
    private Map<String, String> addCommonHeaders(String url,
                                                 Map<String, String> headers,
                                                 MediaType contentType,
                                                 String content,
                                                 DynamicSignRespBody.Rasputin rasputin)
    {
        // When a map is given it is filled in place and returned; otherwise a fresh map is used.
        if(headers == null)
        {
            headers = new HashMap<>();
        }

        // Order matters: addTimestamp must run before addSignature, which reads the timestamp back
        // from the map. Caller values for appId, appKey, appVersion and accessToken survive unless
        // blank. clientId, sequenceId and sign are always overwritten.
        addContentType(headers, contentType);
        addServerConfig(headers, "appId", "appId");
        addServerConfig(headers, "appKey", "appKey");
        addServerConfig(headers, "appVersion", "appVersion");
        headers.put("clientId", ApiServer.getClientId());
        addServerConfig(headers, "accessToken", "accessToken");
        addTimestamp(headers);
        addSignature(headers, url, content, rasputin);

        return headers;
    }
    
    private void addContentType(Map<String, String> headers, MediaType contentType)
    {
        // An explicit media type on DynamicSignRequest wins. Any Content-Type in the map is
        // dropped and the explicit type goes only to the request body, and the warning is logged
        // even when the map had no such entry.
        if(contentType != null)
        {
            headers.remove("Content-Type");
            UpCloudLog.logger().warn("ContentType value in header map is overwrite by DynamicSignRequest's field.");
        }
        else
        {
            if(Utils.isBlank(headers.get("Content-Type")))
            {
                headers.put("Content-Type", ApiServer.getDefaultConfig("contentType"));
            }
        }
    }
    
    private void addServerConfig(Map<String, String> headers, String headerKey, String serverConfigKey)
    {
        if(Utils.isBlank(headers.get(headerKey)))
        {
            headers.put(headerKey, ApiServer.getDefaultConfig(serverConfigKey));
        }
    }
    
    private void addSignature(Map<String, String> headers,
                              String url,
                              String content,
                              DynamicSignRespBody.Rasputin rasputin)
    {
        int algorithmCode = -1;
        String sign = "";
        
        // With no Rasputin, for example when the response carried no data, the request still goes
        // out with an empty sign header.
        if(rasputin == null)
        {
            headers.put("sign", "");
            return;
        }
        
        String urlParam = url;
        String urlParamSign = Utils.isBlank(urlParam) ? urlParam : urlParam.replaceAll("^(http://|https://)[^/]*", "");
        
        String bodyFotSign = (content == null) ? "" : content.replaceAll(" ", "")
                                                             .replaceAll("\t", "")
                                                             .replaceAll("\r", "")
                                                             .replaceAll("\n", "");

        // The signature always uses the default appId and appKey config, not any value the caller
        // put in the header map.
        String appId = ApiServer.getDefaultConfig("appId");
        String appSecret = ApiServer.getDefaultConfig("appKey");
        String timestamp = headers.get("timestamp");
        String salt = rasputin.getSaltValue();

        // The source is path, compacted body, appId, appKey, timestamp and salt, concatenated in
        // that order.
        String source = urlParamSign + bodyFotSign + appId + appSecret + timestamp + salt;
        
        String algorithm = rasputin.getAlgorithm();
        // The first switch maps the string code to an internal number, and the second computes the
        // digest. "1" gives md5(source), "2" gives sha256(source), and "0" or any other code
        // leaves sign as the empty string.
        switch(algorithm)
        {
            case ALGORITHM_NONE:
                algorithmCode = 2;
                break;
            case ALGORITHM_MD5:
                algorithmCode = 0;
                break;
            case ALGORITHM_SHA256:
                algorithmCode = 1;
                break;
            default:
                break;
        }
        
        switch(algorithmCode)
        {
            case 0:
                sign = Utils.md5(source);
                break;
            case 1:
                sign = Utils.sha256(source);
                break;
            case 2:
                break;
            default:
                break;
        }
        
        headers.put("sign", sign);
    }
    
    private void addTimestamp(Map<String, String> headers)
    {
        // A caller-supplied timestamp is kept so the signature covers that value; otherwise the
        // current time is formatted and stored.
        String timestamp = headers.get("timestamp");
        if(Utils.isBlank(timestamp))
        {
            timestamp = UpCloudConstants.TIMESTAMP_FORMAT.format(new Date());
            headers.put("timestamp", timestamp);
        }
        
        // sequenceId is always derived from the final timestamp, replacing any value already in
        // the map.
        headers.put("sequenceId", Utils.generateSequenceId(timestamp));
    }
    
    private Request createOkHttpRequest(DynamicSignRespBody.Rasputin rasputin)
    {
        // A blank URL or method yields null, which requestTarget reports as an
        // IllegalArgumentException.
        if(Utils.isBlank(dynSignRequest.getUrl()) || Utils.isBlank(dynSignRequest.getMethod()))
        {
            return null;
        }
        
        MediaType contentType = dynSignRequest.getContentType();
        String content = dynSignRequest.getContent();
        RequestBody body = (content == null) ? null : RequestBody.create(contentType, content);
        
        Request.Builder builder = new Request.Builder()
                .url(dynSignRequest.getUrl())
                .method(dynSignRequest.getMethod(), body);

        // The same URL string given to the builder is passed for signing, so the signed path
        // matches the one sent.
        Map<String, String> headers = addCommonHeaders(dynSignRequest.getUrl(),
                                                       dynSignRequest.getHeaders(),
                                                       contentType,
                                                       content,
                                                       rasputin);
        
        for(Map.Entry<String, String> entry : headers.entrySet())
        {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        
        return builder.build();
    }
    
    private Observable<DynamicSignReqBody> createRasputinReqBody()
    {
        // These checks run on subscription, not when this method is called. An exception thrown
        // inside Observable.create reaches subscribers as onError, so enqueue turns a missing
        // request or a blank signKey into a failure result.
        return Observable.create(emitter -> {
            
            if(dynSignRequest == null)
            {
                throw new IllegalArgumentException("DynamicSignRequest is missing.");
            }
            
            String signKey = dynSignRequest.getSignKey();
            if(Utils.isBlank(signKey))
            {
                throw new IllegalArgumentException("DynamicSignRequest's signKey cannot be BLANK.");
            }
            
            DynamicSignReqBody reqBody = new DynamicSignReqBody(signKey);
            emitter.onNext(reqBody);
            
            emitter.onComplete();
        });
    }
    
    private UpBaseResult<String> httpRequestForString(Request request, OkHttpClient client) throws IOException
    {
        if(client == null)
        {
            throw new IllegalArgumentException("Cannot do request without OkHttpClient.");
        }
        
        UpBaseCode upCode;
        String info = null;
        String errorCode = null;
        String errorInfo = null;
        
        // Blocks the current scheduler thread. A network failure escapes as IOException and
        // becomes an error of the surrounding Observable.
        Response response = client.newCall(request).execute();
        if(response.isSuccessful())
        {
            upCode = UpBaseCode.SUCCESS;
            ResponseBody body = response.body();
            if(body != null)
            {
                // body.string() reads the whole body and closes it, so only the failure branch
                // closes the response explicitly.
                info = body.string();
            }
        }
        else
        {
            upCode = UpBaseCode.FAILURE;
            errorCode = Integer.toString(response.code());
            errorInfo = response.message();
            response.close();
        }
        
        return new UpTextResult(upCode, info, errorCode, errorInfo);
    }
    
    private Observable<UpBaseResult<String>> request()
    {
        // The check runs eagerly when request is called. A second run therefore throws
        // IllegalStateException straight to the caller, not through the Observable or the
        // callback.
        if(executed.get())
        {
            throw new IllegalStateException("This DynamicSignRequestExecutor had already been executed.");
        }
        else
        {
            executed.set(true);
        }
        
        // The signKey body goes to getRasputinInfo, and each emitted response is passed to
        // requestTarget, which performs the real request.
        return createRasputinReqBody().flatMap(omsAppApi::getRasputinInfo)
                                      .flatMap(this::requestTarget);
    }
    
    private Observable<UpBaseResult<String>> requestTarget(DynamicSignRespBody respBody)
    {
        return Observable.create(emitter -> {
            
            if(!respBody.isSuccess())
            {
                emitter.onError(new RuntimeException("Request Rasputin Failed. RespBody=" + respBody.toString()));
                return;
            }
            
            DynamicSignRespBody.DynamicSignData data = respBody.getData();
            // A response without data still proceeds, with a null Rasputin that leads to an empty
            // sign.
            DynamicSignRespBody.Rasputin rasputin = (data == null) ? null : data.getRasputin();
            
            Request okHttpRequest = createOkHttpRequest(rasputin);

            if(okHttpRequest == null)
            {
                emitter.onError(new IllegalArgumentException("Create request failed by " + dynSignRequest.toString()));
            }
            else
            {
                emitter.onNext(httpRequestForString(okHttpRequest, okHttpClient));
                emitter.onComplete();
            }
        });
    }
    
    public void enqueue(UpBaseCallback<String> callback)
    {
        // Results and errors are delivered on the io thread because no observeOn is applied;
        // callback may be null.
        request().subscribeOn(Schedulers.io())
                 .subscribe(
                         result -> {
                             if(callback != null)
                             {
                                 callback.onResult(result);
                             }
                         },
                         e -> {
                             UpCloudLog.logger().error(e.getMessage(), e);
                             // Any error from the argument checks, the Rasputin call or the target
                             // request is logged and turned into a FAILURE result with code 999999
                             // and the exception message.
                             UpTextResult result = new UpTextResult(UpBaseCode.FAILURE,
                                                                    null,
                                                                    "999999",
                                                                    e.getMessage());
                             if(callback != null)
                             {
                                 callback.onResult(result);
                             }
                         }
                 );
    }
    
    public UpBaseResult<String> execute() throws IOException
    {
        // Runs the whole chain on the caller's thread and waits for the single result. Unlike
        // enqueue, errors are not turned into results but surface from blockingSingle.
        return request().blockingSingle();
    }
}
